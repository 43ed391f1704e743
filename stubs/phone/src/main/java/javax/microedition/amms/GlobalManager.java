/* Stand-in for JSR-234 (Advanced Multimedia Supplements), which no registry serves. Only JPEG
 * image processing is offered. */
package javax.microedition.amms;

import javax.microedition.media.MediaException;

public class GlobalManager {
    /**
     * Only "image/jpeg" is accepted here; JSR-234 implementations may offer other input types.
     */
    public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
        if (!"image/jpeg".equals(contentType)) {
            throw new MediaException("unsupported content type " + contentType);
        }
        return new JpegProcessor();
    }
}
