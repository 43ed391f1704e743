package com.hp.mobile;

import static com.hp.mobile.Phone.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;

/** Price quote, checkout data, summary, order placement, resuming an interrupted order. */
public class OrderIT extends Phone.Tests {

    @Test
    public void quoteAsksForTheMissingCheckoutDataThenSummaryShowsTotalCardAndAddress() throws Exception {
        phone = Phone.atCart("a.jpg", "b.jpg", "c.jpg");
        // Row 1 becomes 5x7 and row 2 is deleted, leaving one 4x6 and one 5x7 to print.
        phone.selectRow(1);
        phone.press(40);
        phone.waitForScreen("PrintOptionsForm");
        phone.chooseEntry("5x7 prints");
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        phone.selectRow(2);
        phone.press(39);
        // the quote prices the two printable photos: the 4x6 is a free print, the 5x7 0.99, shipping 1.99;
        // the shipping name and address are copied from the card holder and the billing address
        phone.checkout();
        String summary = Phone.text(phone.current());
        // 0.00 for the free 4x6, 0.99 for the 5x7 and 1.99 shipping: 2.98.
        assertTrue(summary, summary.contains("Total $2.98 for 2 prints, paid with the card ending 1111."));
        assertTrue(summary, summary.contains(str(168) + "\nAnn Lee Ray\n1 Main St\nSpringfield, AK 94105\nUnited States"));
        phone.press(35);
        phone.waitForScreen("PrintItemEditForm");
        // the account now has its checkout data: the quote goes straight to the summary
        phone.press(226);
        phone.waitForScreen("PrintSummaryForm");
        phone.press(11);
        phone.waitForScreen("PrintItemEditForm");
    }

    @Test
    public void checkoutFormsLeftWithBackStillSaveTheData() throws Exception {
        phone = Phone.atCart("a.jpg");
        phone.register();
        phone.fillCard("Ann Lee", "4111111111111111", "123");
        phone.press(146);
        phone.waitForScreen("ShippingAddressForm");
        // Back from the billing address opens the shipping form; the billing still missing, its Submit opens the card
        phone.press(11);
        phone.waitForScreen("ShippingNameForm");
        phone.type("First name", "Ann");
        phone.type("Last name", "Lee");
        phone.fillAddress("1 Main St", "Springfield", "94105");
        phone.press(226);
        phone.waitForScreen("CreditCardForm");
        // Back from the card opens the billing address, whose Submit saves it all (no card stored yet)
        phone.press(11);
        phone.waitForScreen("ShippingAddressForm");
        phone.fillAddress("1 Main St", "Springfield", "94105");
        phone.press(226);
        String summary = Phone.text(phone.waitForScreen("PrintSummaryForm"));
        // Both the card and the address entered on the way back reach the summary.
        assertTrue(summary, summary.contains("card ending 1111") && summary.contains("Ann Lee\n1 Main St\nSpringfield, AK 94105"));
    }

    /**
     * Restarts with one new photo and answers the resume question: 0 continues with all, 1 starts
     * a new order, 2 continues without the new photo.
     */
    private void resumeChoosing(int choice, String photo) throws Exception {
        phone.restart(phone.photo(photo, 320, 240));
        phone.waitForScreen("PrintModeForm");
        phone.choose(null, choice);
    }

    @Test
    public void interruptedOrderOffersRestoreDiscardNewOrNewOrderAtTheNextStart() throws Exception {
        phone = Phone.atCart("a.jpg", "b.jpg");
        // The log is marked interrupted as soon as the cart is shown, before any checkout.
        assertEquals("INTERRUPTED:3", Phone.call(phone.app("storage"), "getString", "applog"));
        // signed in (a cart without an account starts over instead), back from the summary to the cart
        phone.checkout();
        phone.press(35);
        phone.waitForScreen("PrintItemEditForm");
        phone.press(203);
        phone.waitForScreen("PrintOptionsForm");
        phone.type(str(169), "2");
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");

        // each start comes with a new photo: continue without it, continue with all, start a new order with it
        resumeChoosing(2, "c.jpg");
        phone.waitForScreen("PrintItemEditForm");
        // c.jpg is left out.
        assertEquals("US-4x6 x2;US-4x6 x1;", phone.cartLines());
        resumeChoosing(0, "d.jpg");
        phone.waitForScreen("PrintItemEditForm");
        // d.jpg joins; c.jpg, dropped before, does not come back.
        assertEquals("US-4x6 x2;US-4x6 x1;US-4x6 x1;", phone.cartLines());
        resumeChoosing(1, "e.jpg");
        phone.waitForScreen("PrintItemEditForm");
        // The new order holds only e.jpg.
        assertEquals("US-4x6 x1;", phone.cartLines());
    }

    @Test
    public void orderLaterEndsTheAppAndTheNextStartResumesTheCart() throws Exception {
        phone = Phone.atCart("a.jpg", "b.jpg");
        phone.press(203);
        phone.waitForScreen("PrintOptionsForm");
        phone.type(str(169), "3");
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        phone.press(37);
        phone.waitForTheAppToEnd();
        phone.restart(phone.photo("c.jpg", 320, 240));
        phone.waitForScreen("PrintItemEditForm");
        // Only the first row took the 3 copies; the new photo joins the resumed cart with one.
        assertEquals("US-4x6 x3;US-4x6 x1;US-4x6 x1;", phone.cartLines());
    }

    @Test
    public void uploadInterruptedContinuesAtTheNextStartThenNewOrderTakesTheNewPhotos() throws Exception {
        phone = Phone.atCart("a.jpg", "b.jpg");
        phone.checkout();
        // the second photo can't be read: the upload stops, and the phone stops the app there
        File b = new File(phone.fs, "c:/pictures/b.jpg");
        // Moving the file out of the phone's file system makes it unreadable to the app.
        File away = new File(phone.dir, "b.jpg");
        assertTrue(b.renameTo(away));
        phone.press(226);
        phone.waitForScreen("UploadMessageForm");
        // Put back once the upload has stopped, so the next start can read it.
        assertTrue(away.renameTo(b));

        // the first choice now continues the upload; the photo that started the app waits for a new order
        phone.restart(phone.photo("c.jpg", 320, 240));
        phone.waitFor(str(209));
        phone.choose(null, 0);
        // The text's {} is filled with the amount, $1.99 here.
        phone.waitFor(str(181).replace("{}", "$1.99"));
        phone.press(44);
        phone.waitForScreen("PrintItemEditForm");
        // The new order holds only c.jpg, the photo that started the app.
        assertEquals("US-4x6 x1;", phone.cartLines());
    }

    /**
     * Looks only at fields declared on the object's own class, not at inherited ones.
     */
    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Test
    public void summaryAddressLineLeavesOutMissingParts() throws Exception {
        phone = Phone.atCart("a.jpg");
        Object cart = phone.moduleState(3);
        Object module = Phone.call(phone.app("modules"), "getModule", 3);
        set(cart, "addressName", "1 Main St");
        set(cart, "addressRegion", "CA");
        set(cart, "addressPostal", "94105");
        Phone.call(module, "showSummary");
        // Region and postal code share a line, separated by a space.
        phone.waitFor("\n1 Main St\nCA 94105\n");
        set(cart, "addressRegion", null);
        Phone.call(module, "showSummary");
        // With no region the postal code stands alone, with no leading space.
        phone.waitFor("\n1 Main St\n94105\n");
    }

    @Test
    public void reloadingTheCartKeepsOneNamePerUploadedPhoto() throws Exception {
        phone = Phone.atCart("a.jpg", "b.jpg");
        Object cart = phone.moduleState(3);
        Phone.call(cart, "setItemNames", (Object) new String[] {"P1", "P2"});
        // Refreshing twice must not add the names again: there is still one per photo.
        Phone.call(cart, "refresh");
        Phone.call(cart, "refresh");
        assertEquals(2, Phone.call(cart, "getItemNameCount"));
    }
}
