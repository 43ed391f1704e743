package com.hp.mobile;

import static com.hp.mobile.Phone.str;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The cart (PrintItemEditForm): size, copies, finish, delete and restore, defaults, help, cancel. */
public class CartIT extends Phone.Tests {

    /**
     * Sets up a fresh phone at the cart and gives the cart's state object, module 3, for
     * reflective checks.
     */
    private Object toCart(String... names) throws Exception {
        phone = Phone.atCart(names);
        return phone.moduleState(3);
    }

    /**
     * Selected index of the form's first choice group, or -1 when there is none or it allows
     * several picks, as MIDP's getSelectedIndex gives for a multiple group.
     */
    private static int selected(Form form) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup) {
                return ((ChoiceGroup) form.get(i)).getSelectedIndex();
            }
        }
        return -1;
    }

    @Test
    public void sizeCopiesFinishForOneOrAllThenDeleteAndRestore() throws Exception {
        // Both photos start at the default size with one copy, and the cart with the glossy
        // finish.
        Object cart = toCart("a.jpg", "b.jpg");
        assertEquals("US-4x6 x1", phone.cartLine(0));
        assertEquals("glossy", Phone.call(cart, "getCartKey"));

        // size of the first photo; OK on the size it has keeps it
        phone.press(40);
        phone.waitForScreen("PrintOptionsForm");
        phone.chooseEntry("5x7 prints");
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        // Reopening shows the new size as the second entry, index 1.
        phone.press(40);
        assertEquals(1, selected((Form) phone.waitForScreen("PrintOptionsForm")));
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        // Only the first row changed; the second keeps its default size.
        assertEquals("US-5x7 x1", phone.cartLine(0));
        assertEquals("US-4x6 x1", phone.cartLine(1));

        // copies for all photos; a negative number starts with a lone minus sign
        phone.press(203);
        phone.waitForScreen("PrintOptionsForm");
        phone.type(str(169), "-");
        phone.type(str(169), "3");
        // Choosing this entry makes the copies apply to every row, not only the selected one.
        phone.chooseEntry(str(156));
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("US-5x7 x3", phone.cartLine(0));
        assertEquals("US-4x6 x3", phone.cartLine(1));

        // finish for the order; reopened it shows the chosen one, and OK keeps it
        phone.press(36);
        phone.waitForScreen("PrintOptionsForm");
        phone.chooseEntry("Matte");
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        // The finish belongs to the whole cart and is read back through its key.
        assertEquals("matte", Phone.call(cart, "getCartKey"));
        phone.press(36);
        assertEquals(1, selected((Form) phone.waitForScreen("PrintOptionsForm")));
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("matte", Phone.call(cart, "getCartKey"));

        // remove the second photo: only Restore is offered for it; the last one can't go
        phone.selectRow(1);
        // A removed row keeps its size but shows zero copies, and its commands change.
        phone.press(39);
        assertEquals("US-4x6 x0 deleted", phone.cartLine(1));
        assertTrue(phone.commands().contains(str(41)));
        assertFalse(phone.commands().contains(str(40)));
        phone.selectRow(0);
        // Removing the only printable row is refused with a message, and the row stays as it was.
        phone.press(39);
        phone.waitFor(str(161));
        phone.press(51);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("US-5x7 x3", phone.cartLine(0));
        phone.selectRow(1);
        // Restoring brings the row back with one copy, not its former three.
        phone.press(41);
        assertEquals("US-4x6 x1", phone.cartLine(1));
        // 3 plus 1: only the copies of rows that are not deleted count.
        assertEquals(4, Phone.call(cart, "getTotalQuantity"));
    }

    @Test
    public void savedSettingsShowAgainThenCancelOrderEndsTheAppAndTheNextOrderStartsAfreshWithThem() throws Exception {
        toCart("a.jpg");
        // Saved settings are defaults for photos added later; the existing row keeps 4x6 x1, as
        // the next assert shows.
        phone.press(202);
        phone.waitForScreen("PrintSettingsForm");
        phone.chooseEntry("5x7 prints");
        phone.type(str(171), "2");
        phone.chooseEntry("Matte");
        phone.chooseEntry(str(237));
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("US-4x6 x1", phone.cartLine(0));
        phone.press(202);
        phone.waitForScreen("PrintSettingsForm");
        // Reopened, the form shows the saved size, copies and finish again.
        assertEquals(1, ((ChoiceGroup) phone.item(str(178))).getSelectedIndex());
        assertEquals("2", ((TextField) phone.item(str(171))).getString());
        assertEquals(1, ((ChoiceGroup) phone.item(str(167))).getSelectedIndex());
        phone.press(11);
        phone.waitForScreen("PrintItemEditForm");

        phone.press(34);
        phone.waitForTheAppToEnd();
        // no unfinished order is offered: set-up runs for the new photo alone
        phone.restart(phone.photo("b.jpg", 320, 240));
        phone.throughSetUp();
        // The single new photo takes the saved size and copies, and the cart takes the saved
        // finish.
        assertEquals("US-5x7 x2;", phone.cartLines());
        assertEquals("matte", Phone.call(phone.moduleState(3), "getCartKey"));
        assertEquals(true, Phone.call(phone.app("environment"), "isFullResolution"));

        // a size key holding the separator and an empty finish key come back as saved at the next start
        Object prefs = phone.app("environment");
        Phone.call(prefs, "setSizeKey", "US|5x7");
        Phone.call(prefs, "setFinishKey", "");
        Phone.call(prefs, "save");
        phone.restart(phone.photo("c.jpg", 320, 240));
        phone.waitForScreen("PrintModeForm");
        prefs = phone.app("environment");
        // The two spaces surround the empty finish key: an empty value survives the save as empty,
        // not as a default.
        assertEquals("US|5x7 2  true", Phone.call(prefs, "getSizeKey") + " " + Phone.call(prefs, "getCopies") + " "
                + Phone.call(prefs, "getFinishKey") + " " + Phone.call(prefs, "isFullResolution"));
    }

    @Test
    public void helpTopicsOpenTheirTextAndLeadBackToTheCart() throws Exception {
        toCart("a.jpg");
        phone.press(119);
        phone.waitForScreen("PrintDetailsForm");
        // Help topics are items with their own command, fired through the item's listener rather
        // than the screen's.
        phone.pressItem(str(99), str(221));
        phone.waitFor(str(98));
        phone.press(151);
        phone.waitForScreen("PrintDetailsForm");
        phone.pressItem(str(123), str(221));
        // The second topic's text ends with a link on its own line.
        phone.waitFor(str(225) + "\nhttps://example.invalid/us/print-sizes");
        phone.press(151);
        phone.waitForScreen("PrintDetailsForm");
        phone.press(51);
        phone.waitForScreen("PrintItemEditForm");
    }

    private static double total(Object cart) {
        return (Double) Phone.call(cart, "computeTotal");
    }

    private static String price(Object cart, int row) {
        return (String) Phone.call(Phone.call(cart, "getItem", row), "getPrice");
    }

    @Test
    public void totalsUnitPricesAndPriceTexts() throws Exception {
        // US: 4x6 tiered 1-99 0.15, 100-499 0.12, 500- 0.10 with its first 10 prints free; 5x7 0.99
        Object cart = toCart("a.jpg", "b.jpg", "c.jpg");
        // Rows 0 and 1 stay 4x6; row 2 becomes 5x7 (option 1) with 3 copies.
        Phone.call(cart, "setQuantity", 0, 6);
        Phone.call(cart, "setQuantity", 1, 8);
        Phone.call(cart, "setItemOption", 2, 1);
        Phone.call(cart, "setQuantity", 2, 3);
        // the free prints go to the first line, 4 of the second are charged; 0.99 x 3 is rounded to cents
        assertEquals(3.57, total(cart), 0);
        assertEquals("0.15", price(cart, 0));
        assertEquals("0.99", price(cart, 2));
        // the tier follows the size's prints in the whole cart: 106 takes 0.12 for the 96 charged
        Phone.call(cart, "setQuantity", 1, 100);
        // 106 prints of 4x6: 96 x 0.12 = 11.52, plus 2.97 for the 5x7 row, gives 14.49.
        assertEquals(14.49, total(cart), 0);
        assertEquals("0.12", price(cart, 0));
        // a removed line is priced 0 and leaves the tier: the 6 left are free
        Phone.call(cart, "setItemDeleted", 1, true);
        // Only row 0's 6 prints of 4x6 remain, all within the 10 free, so the 5x7 row's 2.97 is
        // the total.
        assertEquals(2.97, total(cart), 0);
        // A deleted row reports its price as 0.0, not as an empty text.
        assertEquals("0.0", price(cart, 1));
        // from 500 prints on the open tier, 596 of them charged
        Phone.call(cart, "setItemDeleted", 1, false);
        Phone.call(cart, "setQuantity", 1, 600);
        // 606 prints of 4x6: 596 x 0.10 = 59.60, plus 2.97, gives 62.57.
        assertEquals(62.57, total(cart), 0);
        // The count includes the 5x7 row: 6 + 600 + 3.
        assertEquals(609, Phone.call(cart, "getTotalQuantity"));
        // Prices show at least two decimals; further digits are kept, not rounded to cents.
        assertEquals("$2.50", Phone.call(cart, "formatPrice", 2.5));
        assertEquals("$0.666", Phone.call(cart, "formatPrice", 0.666));

        // another site (DE: 10x15 1-99 0.12, 100- 0.09, 20 free): the cart starts again with its
        // default size, and its currency goes after the amount
        phone.press(11);
        phone.waitForScreen("RegionSelectForm");
        phone.chooseEntry("Deutschland");
        phone.waitForScreen("PhotoPickerForm");
        phone.press(44);
        phone.waitForScreen("PrintItemEditForm");
        // Changing site resets the rows to the new site's default size with one copy; the same
        // cart object stays in use.
        assertEquals("DE-10x15 x1", phone.cartLine(0));
        assertEquals("3.00\u20ac", Phone.call(cart, "formatPrice", 3.0));
        Phone.call(cart, "setQuantity", 0, 25);
        // The rows hold 25 + 1 + 1 = 27 prints, 20 of them free: 7 x 0.12 = 0.84.
        assertEquals(0.84, total(cart), 0);
        // once the order is read-only (it is being printed) no prints are free
        Phone.call(cart, "setReadOnly", true);
        // All 27 prints are charged: 27 x 0.12 = 3.24.
        assertEquals(3.24, total(cart), 0);
    }

    /** Loads the selection again with only the first photo, then all: the others come back as new photos. */
    private static void reloadOthers(Object cart, Object prefs, String size, int copies, String finish) {
        // The ids are taken first, because after the narrowed load the cart holds only the first
        // one.
        int[] ids = (int[]) Phone.call(cart, "getCartIndexes");
        Phone.call(prefs, "setSizeKey", size);
        Phone.call(prefs, "setCopies", copies);
        Phone.call(prefs, "setFinishKey", finish);
        Phone.call(cart, "loadSelection", new int[] {ids[0]});
        // meanwhile the order prints the first photo alone
        assertArrayEquals(new int[] {ids[0]}, (int[]) Phone.call(cart, "getCartIndexes"));
        // The other photos are new to the cart again, so they take the preferences just set; the
        // first keeps its row.
        Phone.call(cart, "loadSelection", ids);
    }

    @Test
    public void newPhotosTakeTheDefaultsAndQuantityRulesHold() throws Exception {
        Object cart = toCart("a.jpg", "b.jpg", "c.jpg");
        Object prefs = phone.app("environment");
        Phone.call(cart, "setQuantity", 0, 4);
        reloadOthers(cart, prefs, "US-8x10", 2, "matte");
        // Row 0 keeps its 4 copies from before the reload.
        assertEquals("US-4x6 x4;US-8x10 x2;US-8x10 x2;", phone.cartLines());
        assertEquals("matte", Phone.call(cart, "getCartKey"));
        // a size or finish no longer offered gives the default ones, copies below 1 give 1
        reloadOthers(cart, prefs, "US-11x14", -1, "satin");
        assertEquals("US-4x6 x4;US-4x6 x1;US-4x6 x1;", phone.cartLines());
        // An unknown finish falls back to glossy.
        assertEquals("glossy", Phone.call(cart, "getCartKey"));

        // 0 copies removes a photo, which takes no copies until it is restored with 1; every
        // change clears the line's price
        total(cart);
        Phone.call(cart, "setQuantity", 1, 0);
        // Ignored: a deleted row stays at 0 until it is restored.
        Phone.call(cart, "setQuantity", 1, 5);
        Phone.call(cart, "setQuantity", 2, 2);
        assertEquals("US-4x6 x4;US-4x6 x0 deleted;US-4x6 x2;", phone.cartLines());
        assertEquals("0.0", price(cart, 2));
        // Restoring gives 1 copy, not the 5 asked for while the row was deleted.
        Phone.call(cart, "setItemDeleted", 1, false);
        assertEquals("US-4x6 x4;US-4x6 x1;US-4x6 x2;", phone.cartLines());
        // with no photo left to print, Submit says so
        phone.press(203);
        phone.waitForScreen("PrintOptionsForm");
        // 0 copies for every row deletes them all, so the cart offers the same command a deleted
        // row does.
        phone.type(str(169), "0");
        phone.chooseEntry(str(156));
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        assertTrue(phone.commands().contains(str(41)));
        phone.press(226);
        phone.waitFor(str(161));
    }
}
