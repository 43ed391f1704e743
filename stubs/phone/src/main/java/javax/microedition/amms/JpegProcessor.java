/* Stand-in for JSR-234 (Advanced Multimedia Supplements): a JPEG media processor whose image
 * transform scales the chosen part of the input to the target size and writes it as JPEG,
 * through Java's ImageIO. */
package javax.microedition.amms;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

final class JpegProcessor implements MediaProcessor, ImageTransformControl {
    private BufferedImage source;
    private OutputStream output;
    private int x, y, width, height;
    private int targetWidth = -1, targetHeight = -1;
    private boolean enabled;

    public void setInput(InputStream input, int length) throws MediaException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((length < 0 || bytes.size() < length) && (n = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            source = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        if (source == null) {
            throw new MediaException("not a readable image");
        }
        x = 0;
        y = 0;
        width = source.getWidth();
        height = source.getHeight();
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public Control getControl(String controlType) {
        return controlType.equals(ImageTransformControl.class.getName()) ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public int getSourceWidth() {
        return source.getWidth();
    }

    public int getSourceHeight() {
        return source.getHeight();
    }

    public void setSourceRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The rotation argument is ignored in this stub, so the output is never rotated, unlike
     * JSR-234, where the target image is also turned by the given angle.
     */
    public void setTargetSize(int width, int height, int rotation) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void setEnforced(boolean enforced) {
    }

    /** Runs the transform (when enabled) and writes the JPEG to the output. */
    public void start() throws MediaException {
        if (source == null || output == null) {
            throw new MediaException("input and output must be set");
        }
        BufferedImage part = source.getSubimage(x, y, width, height);
        int w = enabled && targetWidth > 0 ? targetWidth : width;
        int h = enabled && targetHeight > 0 ? targetHeight : height;
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(part, 0, 0, w, h, null);
        g.dispose();
        // Unlike JSR-234, where start() returns at once and the processing runs on its own, this
        // stub writes the whole JPEG to the output before start() returns.
        try {
            ImageIO.write(result, "jpg", output);
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
    }

    /** start() already finished the work. */
    public void complete() {
    }
}
