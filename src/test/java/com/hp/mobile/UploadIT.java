package com.hp.mobile;

import static com.hp.mobile.Phone.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** Module 2: the order's photos go to the service one by one, with Stop, Cancel and a failing upload. */
public class UploadIT extends Phone.Tests {

    /** Width x height of each photo the service holds for the account, oldest first. */
    private List<String> sizesUploaded() throws IOException {
        List<String> sizes = new ArrayList<>();
        for (byte[] photo : phone.server.photos(Phone.EMAIL)) {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(photo));
            sizes.add(img.getWidth() + "x" + img.getHeight());
        }
        return sizes;
    }

    /**
     * Puts a camera's big-endian EXIF block after the photo's JFIF header: IFD0 points to an Exif
     * IFD whose pixel width and height are SHORTs, which fill the first half of their value field.
     */
    private String withExif(String url, int width, int height) throws IOException {
        File file = new File(phone.fs, url.substring("file:///".length()));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // The APP1 segment is 66 bytes: marker 2, length 64 (which counts itself but not the
        // marker), "Exif\0\0" 6, then a 56-byte TIFF block. Its IFD0 is at TIFF offset 8, with one
        // entry (0x8769, LONG) pointing to the Exif IFD at 26. That IFD holds 0xA002 and 0xA003 as
        // SHORTs, then a next-IFD offset of 0.
        ByteBuffer app1 = ByteBuffer.allocate(66)
                .putShort((short) 0xFFE1).putShort((short) 64).put("Exif\0\0MM".getBytes(StandardCharsets.US_ASCII))
                .putShort((short) 42).putInt(8)
                .putShort((short) 1).putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(26).putInt(0)
                .putShort((short) 2)
                .putShort((short) 0xA002).putShort((short) 3).putInt(1).putShort((short) width).putShort((short) 0)
                .putShort((short) 0xA003).putShort((short) 3).putInt(1).putShort((short) height).putShort((short) 0)
                .putInt(0);
        // Bytes 0-1 are the SOI marker and 4-5 the first segment's length, which counts its own 2
        // bytes. A 16-byte JFIF segment gives end 20.
        int end = 4 + ByteBuffer.wrap(jpeg).getShort(4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpeg, 0, end);
        out.write(app1.array());
        out.write(jpeg, end, jpeg.length - end);
        // The file is rewritten in place and the same URL returned, so the call can be nested in
        // toCart.
        Files.write(file.toPath(), out.toByteArray());
        return url;
    }

    /** Width x height in the EXIF block of withExif, which a photo sent at upload size keeps where it was. */
    private static String exifSize(byte[] photo) {
        ByteBuffer b = ByteBuffer.wrap(photo);
        // With a 16-byte JFIF segment, APP1 starts at 20 and the TIFF block at 30. Width sits at
        // TIFF offset 36 (file 66) and height at TIFF offset 48 (file 78).
        return b.getShort(66) + "x" + b.getShort(78);
    }

    /** Waits for the byte progress of the photo being sent, "n KB of m KB sent". */
    private void waitForByteProgress() {
        // Pattern.quote wraps the text in \Q...\E. Each placeholder closes the quote, puts \d+ in
        // its place and opens it again. (?s) lets .* run across the screen's line breaks.
        String pattern = "(?s).*" + Pattern.quote(str(241)).replace("{1}", "\\E\\d+\\Q").replace("{2}", "\\E\\d+\\Q") + ".*";
        phone.waitFor("byte progress", d -> Phone.text(d).matches(pattern));
    }

    private void waitForCommand(int label) {
        phone.waitFor("command " + str(label), d -> phone.commands().contains(str(label)));
    }

    /** A 2400x1800 photo with EXIF and a 320x240 one, and the service holds each upload: Submit on the summary starts the first. */
    private void uploadHeld() throws Exception {
        phone = new Phone();
        phone.server.holdUploads(true);
        phone.toCart(withExif(phone.photo("a.jpg", 2400, 1800), 2400, 1800), phone.photo("b.jpg", 320, 240));
        phone.checkout();
        phone.press(226);
        assertTrue(phone.server.awaitHeldUpload());
    }

    /** The service refuses photos larger than 20000 bytes, as b.jpg is at upload size: the upload ends on its message. */
    private void uploadFailing() throws Exception {
        phone = new Phone();
        phone.server.setMaxPhotoBytes(20000);
        phone.toCart(phone.photo("a.jpg", 320, 240), phone.photo("b.jpg", 2400, 1800));
        phone.checkout();
        phone.press(226);
        phone.waitForScreen("UploadMessageForm");
    }

    @Test
    public void uploadsThePhotosAtUploadSizeWithByteProgressThenTheOrderIsPlaced() throws Exception {
        uploadHeld();
        phone.waitFor(str(238).replace("{1}", "1").replace("{2}", "2"));
        // the writer reports each 16 KB chunk of the photo it sends
        waitForByteProgress();
        phone.server.holdUploads(false);
        phone.waitFor(str(181).replace("{}", "$1.99"));
        // The service keeps photos oldest first. 2400x1800 goes at upload size as 1600x1200, two
        // thirds in each direction; 320x240 goes unchanged.
        assertEquals(Arrays.asList("1600x1200", "320x240"), sizesUploaded());
        // the scaled photo keeps the EXIF block, which now gives the size it was scaled to
        assertEquals("1600x1200", exifSize(phone.server.photos(Phone.EMAIL).get(0)));
        // the order is done: nothing is left to resume, and the confirmation's Exit leaves
        assertEquals(null, Phone.call(phone.app("storage"), "getString", "applog"));
        assertEquals(Arrays.asList(), phone.orderPhotos());
        phone.press(94);
        phone.waitForTheAppToEnd();
        // the account's next order gets no free prints, in the cart as in the service's quote
        phone.restart(phone.photo("c.jpg", 320, 240));
        phone.waitForScreen("PrintItemEditForm");
        // A delta of 0 means the total must be exactly 0.15.
        assertEquals(0.15, (Double) Phone.call(phone.moduleState(3), "computeTotal"), 0);
        phone.press(226);
        phone.waitForScreen("PrintSummaryForm");
        assertTrue(Phone.text(phone.current()).contains("Total $2.14 for 1 prints"));
    }

    @Test
    public void fullResolutionSendsThePhotoAsItIs() throws Exception {
        phone = new Phone();
        phone.toCart(phone.photo("a.jpg", 2400, 1800));
        phone.press(202);
        phone.waitForScreen("PrintSettingsForm");
        phone.chooseEntry(str(237));
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        phone.checkout();
        phone.press(226);
        phone.waitFor(str(181).replace("{}", "$1.99"));
        // With the str(237) setting, the 2400x1800 photo reaches the service unscaled.
        assertEquals(Arrays.asList("2400x1800"), sizesUploaded());
    }

    @Test
    public void stopThenResumeSendsThePhotoAgain() throws Exception {
        uploadHeld();
        phone.press(192);
        // the service answers after the stop: the answer is dropped and the upload waits for Resume
        phone.server.holdUploads(false);
        waitForCommand(216);
        assertTrue(Phone.text(phone.current()).contains(str(247).replace("{}", "1")));
        phone.press(216);
        phone.waitFor(str(181).replace("{}", "$1.99"));
        // photo 1 twice (the stopped send had reached the service), photo 2 once
        assertEquals(Arrays.asList("1600x1200", "1600x1200", "320x240"), sizesUploaded());
    }

    @Test
    public void cancelAsksNoResumesTheStoppedPhotoOnceYesEndsTheOrder() throws Exception {
        uploadHeld();
        // The form is kept so that onResult can still be called on it after it stops being the
        // current screen.
        Displayable form = phone.current();
        // more thumbnails than the strip holds: the shown first one again, the second, one of no photo
        int[] ids = (int[]) Phone.call(phone.moduleState(2), "getUnsentIds");
        Phone.call(form, "onResult", 0, null, ids[0]);
        Phone.call(form, "onResult", 0, null, ids[1]);
        Phone.call(form, "onResult", 0, null, 0);
        phone.press(18);
        phone.waitFor(str(16));
        // the stop takes effect while the dialog is up, then No
        phone.server.releaseHeldUploads();
        phone.waitFor("the stop under the dialog", d -> Phone.commands(form).contains(str(216)));
        phone.press(147);
        assertTrue(phone.server.awaitHeldUpload());
        waitForByteProgress();
        assertTrue(Phone.text(phone.current()).contains(str(238).replace("{1}", "1").replace("{2}", "2")));
        // No before the stop takes effect: the late stop does not end the photo sent again
        phone.press(18);
        phone.waitFor(str(16));
        phone.press(147);
        phone.server.releaseHeldUploads();
        assertTrue(phone.server.awaitHeldUpload());
        waitForByteProgress();
        assertTrue(Phone.text(phone.current()).startsWith(str(180)));
        assertEquals(Arrays.asList(str(18), str(192), str(124)), phone.commands());
        // Each release so far let one send of photo 1 through, so the service holds two photos.
        assertEquals(2, phone.server.photos(Phone.EMAIL).size());
        phone.press(18);
        phone.waitFor(str(16));
        phone.server.holdUploads(false);
        phone.press(255);
        phone.waitForTheAppToEnd();
        // a thumbnail that arrives after Yes emptied the strip is dropped
        Phone.call(form, "onResult", 0, null, ids[1]);
    }

    @Test
    public void failedUploadOffersRetryThenOrderingThePhotosAlreadySent() throws Exception {
        uploadFailing();
        String text = Phone.text(phone.current());
        assertTrue(text, text.startsWith(str(236)));
        assertTrue(text, text.contains(str(243).replace("{}", "2") + ":" + str(83)));
        assertEquals(Arrays.asList(str(18), str(217), str(220), str(190)), phone.commands());
        phone.press(217);
        phone.waitForScreen("UploadForm");
        phone.waitForScreen("UploadMessageForm");
        phone.press(190);
        phone.waitFor("1 photos could not be uploaded");
        // Command 226 only appears once the order of the photos already sent is ready.
        waitForCommand(226);
        // the phone stops the app here at two starts in a row: each continues the order
        for (String photo : new String[] {"c.jpg", "d.jpg"}) {
            phone.restart(phone.photo(photo, 320, 240));
            phone.waitForScreen("PrintModeForm");
            // Choice 2 on PrintModeForm continues the unfinished order rather than starting over.
            phone.choose(null, 2);
            phone.waitFor("1 photos could not be uploaded");
            waitForCommand(226);
        }
        phone.press(226);
        phone.waitFor(str(181).replace("{}", "$1.99"));
        // Only a.jpg reached the service: b.jpg was refused at upload size both times.
        assertEquals(Arrays.asList("320x240"), sizesUploaded());
    }

    @Test
    public void failedUploadPausedGoesOnAtTheNextStartAndCancelDropsTheOrder() throws Exception {
        uploadFailing();
        phone.press(220);
        phone.waitForTheAppToEnd();
        // the next start, with a new photo from the gallery
        String c = phone.photo("c.jpg", 320, 240);
        phone.restart(c);
        phone.waitForScreen("PrintModeForm");
        // Choice 0 resumes the paused upload.
        phone.choose(null, 0);
        // only b.jpg goes again: a.jpg was sent before the pause
        phone.waitForScreen("UploadMessageForm");
        assertTrue(Phone.text(phone.current()).contains(str(243).replace("{}", "1")));
        assertTrue(phone.commands().contains(str(190)));
        phone.press(18);
        // the order is dropped; the new photo starts a new one
        phone.waitForScreen("PrintItemEditForm");
        assertEquals(Arrays.asList("c.jpg"), phone.orderPhotos());
        // a.jpg from before the pause is the only photo the service holds.
        assertEquals(1, phone.server.photos(Phone.EMAIL).size());
    }
}
