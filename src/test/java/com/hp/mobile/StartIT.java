/*
 * Runs the app end to end on a simulated phone. Each test builds the device in the phone field
 * inherited from Phone.Tests, hands photos to the gallery's print invocation, then starts the app.
 * It then waits for screens or texts and presses commands by their string ids. Print comes before
 * start, so the invocation is already waiting when the app launches. Tests that change the port or
 * the default locale undo that in try-with-resources or finally.
 */
package com.hp.mobile;

import static com.hp.mobile.Phone.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Locale;

import javax.microedition.content.Invocation;

import org.junit.Test;

import photoservice.PhotoService;

/** Start-up: the gallery's "Print", the splash, About, Exit, a failing ClientInit, the language. */
public class StartIT extends Phone.Tests {

    @Test
    public void startWithPhotosRoamingThenSetUp() throws Exception {
        phone = new Phone();
        Invocation print = phone.print(phone.photo("a.jpg", 640, 480), phone.photo("b.jpg", 320, 240));
        phone.start();
        phone.waitFor(str(218));
        // Waits up to 5000 for the invocation and expects OK once both photos have become the
        // order.
        assertEquals(Invocation.OK, print.waitForStatus(5000));
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), phone.orderPhotos());
        phone.press(44);
        // ClientInit and the catalog went to the server: set-up goes on to the site choice
        phone.waitForScreen("RegionSelectForm");
    }

    @Test
    public void roamingExitLeavesTheApp() throws Exception {
        phone = new Phone();
        phone.print(phone.photo("a.jpg", 640, 480));
        phone.start();
        phone.waitFor(str(218));
        phone.press(94);
        phone.waitForTheAppToEnd();
    }

    @Test
    public void startWithNoUsableFileShowsTheErrorAndItsButtonLeaves() throws Exception {
        phone = new Phone(null);
        // Gives a path to a missing file and a video path, neither an image the app can load, so
        // start-up ends on the error text instead of set-up.
        phone.print("file:///c:/pictures/missing.jpg", "/usb/video/clip.3gp");
        phone.start();
        phone.waitFor(str(162));
        phone.press(94);
        phone.waitForTheAppToEnd();
    }

    @Test
    public void aboutShowsTheVersionAndExitStopsTheApp() throws Exception {
        // Port 0 lets the system pick a free port. The kernel accepts connections, but nothing
        // ever reads or replies while the try block holds the socket open.
        try (ServerSocket silent = new ServerSocket(0)) {
            // a server that never answers keeps the splash up while ClientInit waits
            phone = new Phone(null, silent.getLocalPort()).atHome();
            phone.print(phone.photo("a.jpg", 640, 480));
            phone.start();
            phone.waitForScreen("SplashScreen");
            phone.press(124);
            phone.waitFor("1.0.0");
            phone.press(51);
            phone.waitForScreen("SplashScreen");
            // The image folder exists while the app runs, so its removal at the end shows that
            // Exit ran the shutdown.
            assertTrue(new File(phone.fs, "c:/other/PSMImages").isDirectory());
            phone.press(11);
            phone.waitForTheAppToEnd();
            // destroyApp closed the image manager, which removes the image folder
            assertFalse(new File(phone.fs, "c:/other/PSMImages").exists());
        }
    }

    @Test
    public void clientInitFailureOffersRetryAndExit() throws Exception {
        int port;
        // The socket is closed right after its port is read, so connections to that port are
        // refused and ClientInit fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        phone = new Phone(null, port).atHome();
        phone.print(phone.photo("a.jpg", 640, 480));
        phone.start();
        phone.waitFor("(-10001)");
        assertEquals(Arrays.asList(str(217), str(94)), phone.commands());
        // a saved log of an interrupted order that names no module: set-up goes on after the retry
        Phone.call(phone.app("storage"), "putString", "applog", "INTERRUPTED:9");
        // The service starts on that same port only after the failure, so Retry reaches a live
        // server; finally stops it even if the wait throws.
        PhotoService server = PhotoService.start(port);
        try {
            phone.press(217);
            phone.waitForScreen("RegionSelectForm");
        } finally {
            server.stop();
        }
    }

    @Test
    public void unsupportedDeviceLocaleAsksForTheLanguageAtTheStartAndInTheSettings() throws Exception {
        Locale device = Locale.getDefault();
        // The default locale is saved first and restored in finally, so later tests in the same
        // JVM are not affected.
        Locale.setDefault(Locale.ITALIAN);
        try {
            phone = new Phone().atHome();
            phone.print(phone.photo("a.jpg", 640, 480));
            phone.start();
            phone.waitForScreen("LanguageScreen");
            // choosing already moves on
            phone.choose(null, 0);
            phone.throughSetUp();
            // Choice 0 on the language screen is stored as the Language setting "en".
            assertEquals("en", Phone.call(phone.app("storage"), "getString", "Language"));
            // the print settings offer the language too; the choice returns to them
            phone.press(202);
            phone.waitForScreen("PrintSettingsForm");
            phone.pressItem(str(128), str(151));
            phone.waitForScreen("LanguageScreen");
            phone.choose(null, 0);
            phone.waitForScreen("PrintSettingsForm");
            phone.press(43);
            phone.waitForScreen("PrintItemEditForm");
            // Returning from the settings keeps the cart unchanged: one US-4x6 print of the single
            // photo.
            assertEquals("US-4x6 x1;", phone.cartLines());
        } finally {
            Locale.setDefault(device);
        }
    }
}
