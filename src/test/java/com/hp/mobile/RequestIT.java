package com.hp.mobile;

import static com.hp.mobile.Phone.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** Module 4: photos that arrive from the gallery while the app runs. */
public class RequestIT extends Phone.Tests {

    /** The gallery's "Print" with one more photo while the app runs: the app asks what to do with it. */
    private void newPhoto(String name, String firstOption) throws Exception {
        phone.print(phone.photo(name, 320, 240));
        phone.waitForScreen("RequestOptionsForm");
        // The question must show str(215) on its own line, then str(214) joined to the first
        // option, then str(212) and str(213), each option ending in ";".
        assertEquals(str(215) + "\n" + str(214) + " " + firstOption + ";" + str(212) + ";" + str(213) + ";\n",
                Phone.text(phone.current()));
    }

    /** Picks the answer to the question and confirms it (Select). */
    private void answer(int choice) {
        // The choice index follows the order checked in newPhoto: 0 is the first option, 1 is
        // str(212), 2 is str(213).
        phone.choose(null, choice);
        phone.press(221);
    }

    @Test
    public void newPhotosAreIgnoredAddedOrStartANewOrderAndBackReturns() throws Exception {
        phone = Phone.atCart("a.jpg");

        // The first time the app asks, the first option reads str(211); answer 1 leaves the cart
        // as it was, so b.jpg is not added.
        newPhoto("b.jpg", str(211));
        answer(1);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals(Arrays.asList("a.jpg"), phone.orderPhotos());

        // asked once more: the first option says "too", and the options come once
        newPhoto("c.jpg", str(210));
        // Answer 0 adds the new photo to the order already in the cart.
        answer(0);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), phone.orderPhotos());

        newPhoto("d.jpg", str(210));
        // Answer 2 drops a.jpg and c.jpg and keeps only d.jpg.
        answer(2);
        // the cart is cleared and set-up runs again for the new photos
        phone.waitForScreen("RegionSelectForm");
        assertEquals(Arrays.asList("d.jpg"), phone.orderPhotos());

        newPhoto("e.jpg", str(210));
        // Command 11 answers nothing: e.jpg is not added and the set-up screen comes back as it
        // was.
        phone.press(11);
        phone.waitForScreen("RegionSelectForm");
        assertEquals(Arrays.asList("d.jpg"), phone.orderPhotos());
    }

    @Test
    public void newPhotosAtTheSummaryLeadBackToTheCart() throws Exception {
        phone = Phone.atCart("a.jpg");
        phone.checkout();
        // A new Phone has not been asked before, so the first option is still str(211); answer 0
        // adds b.jpg even after checkout.
        newPhoto("b.jpg", str(211));
        answer(0);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), phone.orderPhotos());
    }

    @Test
    public void newPhotosDuringTheUploadAreIgnoredOrJoinItAndAfterTheOrderStartANewOne() throws Exception {
        phone = new Phone();
        phone.server.holdUploads(true);
        phone.toCart(phone.photo("a.jpg", 320, 240), phone.photo("b.jpg", 320, 240));
        phone.checkout();
        phone.press(226);
        // The first photo is held by the service, so the question below comes in the middle of the
        // upload.
        assertTrue(phone.server.awaitHeldUpload());
        Displayable upload = phone.current();
        newPhoto("c.jpg", str(211));
        answer(1);
        // the running upload goes on on its own screen
        assertSame(upload, phone.waitForScreen("UploadForm"));
        newPhoto("d.jpg", str(210));
        answer(0);
        assertSame(upload, phone.waitForScreen("UploadForm"));
        // The three lines are a.jpg, b.jpg and d.jpg; c.jpg, answered with 1, never joins.
        assertEquals("US-4x6 x1;US-4x6 x1;US-4x6 x1;", phone.cartLines());
        phone.server.holdUploads(false);
        // each photo sent once, and the order placed with all three
        assertFalse(Phone.text(phone.waitFor(str(181).replace("{}", "$1.99"))).contains(str(154)));
        // Three photos on the service: a.jpg, b.jpg and d.jpg, each sent once.
        assertEquals(3, phone.server.photos(Phone.EMAIL).size());
        // the order is placed: added photos start a new one
        newPhoto("e.jpg", str(210));
        answer(0);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals(Arrays.asList("e.jpg"), phone.orderPhotos());
    }

    @Test
    public void newPhotosAtTheConfirmationAreIgnoredOrStartANewOrder() throws Exception {
        phone = Phone.atCart("a.jpg");
        phone.checkout();
        phone.press(226);
        Displayable placed = phone.waitFor(str(181).replace("{}", "$1.99"));
        newPhoto("b.jpg", str(211));
        answer(1);
        // Answer 1 keeps the same confirmation screen, and the placed order leaves nothing in it.
        assertSame(placed, phone.waitForScreen("PrintSelectionForm"));
        assertEquals(Arrays.asList(), phone.orderPhotos());
        newPhoto("c.jpg", str(210));
        answer(2);
        // signed in, the new order opens its cart
        phone.waitForScreen("PrintItemEditForm");
        assertEquals(Arrays.asList("c.jpg"), phone.orderPhotos());
    }
}
