package com.hp.mobile;

import static com.hp.mobile.Phone.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The cart (PrintItemEditForm): size, copies, finish, delete and restore, defaults, help, cancel. */
public class CartIT {

    private Phone phone;

    @Before
    public void onHomeNetwork() {
        System.setProperty("com.sonyericsson.net.isonhomeplmn", "true");
    }

    @After
    public void stop() {
        System.clearProperty("com.sonyericsson.net.isonhomeplmn");
        if (phone != null) {
            phone.stop();
        }
    }

    /** Prints the photos from the gallery and goes through site and photo set-up to the cart; gives the cart controller. */
    private Object toCart(String... names) throws Exception {
        phone = startToCart(names);
        return controller();
    }

    static Phone startToCart(String... names) throws Exception {
        Phone phone = new Phone();
        String[] urls = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            urls[i] = phone.photo(names[i], 320, 240);
        }
        phone.print(urls);
        phone.start();
        phone.waitForScreen("RegionSelectForm");
        phone.press(44);
        phone.waitForScreen("PhotoPickerForm");
        phone.press(44);
        phone.waitForScreen("PrintItemEditForm");
        return phone;
    }

    private Object controller() {
        return controller(phone);
    }

    static Object controller(Phone phone) {
        return Phone.call(phone.appStatic("com.hp.mobile.SnapfishPrints.SnapfishPrints", "modules"), "getModuleState", 3);
    }

    /** Moves the cart's cursor to the row, as the down key does. */
    static void selectRow(Phone phone, int row) {
        Object list = ((Form) phone.current()).get(0);
        Phone.call(list, "traverse", Canvas.DOWN, 240, 320, new int[4]);
        while (!Phone.call(list, "getSelectedQuantity").equals(row)) {
            Phone.call(list, "traverse", Canvas.DOWN, 240, 320, new int[4]);
        }
    }

    static String line(Object cart, int row) {
        Object item = Phone.call(cart, "getItem", row);
        return Phone.call(item, "getPaperTypeName") + " x" + Phone.call(item, "getPrintCount")
                + ((Boolean) Phone.call(item, "isDeleted") ? " deleted" : "");
    }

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
        Object cart = toCart("a.jpg", "b.jpg");
        assertEquals("US-4x6 x1", line(cart, 0));
        assertEquals("glossy", Phone.call(cart, "getCartKey"));

        // size of the first photo; OK on the size it has keeps it
        phone.press(40);
        phone.waitForScreen("PrintOptionsForm");
        phone.chooseEntry("5x7 prints");
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        phone.press(40);
        assertEquals(1, selected((Form) phone.waitForScreen("PrintOptionsForm")));
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("US-5x7 x1", line(cart, 0));
        assertEquals("US-4x6 x1", line(cart, 1));

        // copies for all photos
        phone.press(203);
        phone.waitForScreen("PrintOptionsForm");
        phone.type(str(169), "3");
        phone.chooseEntry(str(156));
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("US-5x7 x3", line(cart, 0));
        assertEquals("US-4x6 x3", line(cart, 1));

        // finish for the order; reopened it shows the chosen one, and OK keeps it
        phone.press(36);
        phone.waitForScreen("PrintOptionsForm");
        phone.chooseEntry("Matte");
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("matte", Phone.call(cart, "getCartKey"));
        phone.press(36);
        assertEquals(1, selected((Form) phone.waitForScreen("PrintOptionsForm")));
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("matte", Phone.call(cart, "getCartKey"));

        // remove the second photo: only Restore is offered for it; the last one can't go
        selectRow(phone, 1);
        phone.press(39);
        assertEquals("US-4x6 x0 deleted", line(cart, 1));
        assertTrue(phone.commands().contains(str(41)));
        assertFalse(phone.commands().contains(str(40)));
        selectRow(phone, 0);
        phone.press(39);
        phone.waitFor(str(161));
        phone.press(51);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("US-5x7 x3", line(cart, 0));
        selectRow(phone, 1);
        phone.press(41);
        assertEquals("US-4x6 x1", line(cart, 1));
        assertEquals(4, Phone.call(cart, "getTotalQuantity"));
    }

    @Test
    public void cancelOrderEndsTheAppAndTheNextPrintStartsAfresh() throws Exception {
        toCart("a.jpg", "b.jpg");
        phone.press(34);
        phone.waitFor("the app to end", d -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        // no unfinished order is offered: set-up runs for the new photo alone
        phone.restart(phone.photo("c.jpg", 320, 240));
        phone.waitForScreen("RegionSelectForm");
        phone.press(44);
        phone.waitForScreen("PhotoPickerForm");
        phone.press(44);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals(1, Phone.call(controller(), "getSelectedCount"));
    }

    @Test
    public void savedSettingsShowAgainAndBecomeTheDefaultsOfTheNextOrder() throws Exception {
        toCart("a.jpg");
        phone.press(202);
        phone.waitForScreen("PrintSettingsForm");
        phone.chooseEntry("5x7 prints");
        phone.type(str(171), "2");
        phone.chooseEntry("Matte");
        phone.chooseEntry(str(237));
        phone.press(43);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("US-4x6 x1", line(controller(), 0));
        phone.press(202);
        phone.waitForScreen("PrintSettingsForm");
        assertEquals(1, ((ChoiceGroup) phone.item(str(178))).getSelectedIndex());
        assertEquals("2", ((TextField) phone.item(str(171))).getString());
        assertEquals(1, ((ChoiceGroup) phone.item(str(167))).getSelectedIndex());
        phone.press(11);
        phone.waitForScreen("PrintItemEditForm");

        phone.press(34);
        phone.waitFor("the app to end", d -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        phone.restart(phone.photo("b.jpg", 320, 240));
        phone.waitForScreen("RegionSelectForm");
        phone.press(44);
        phone.waitForScreen("PhotoPickerForm");
        phone.press(44);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("US-5x7 x2", line(controller(), 0));
        assertEquals("matte", Phone.call(controller(), "getCartKey"));
        assertEquals(true, Phone.call(phone.appStatic("com.hp.mobile.SnapfishPrints.SnapfishPrints", "environment"), "isEnabled"));
    }

    @Test
    public void languageChosenFromTheSettingsReturnsToThem() throws Exception {
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.ITALIAN);
        try {
            phone = new Phone();
            phone.print(phone.photo("a.jpg", 320, 240));
            phone.start();
            phone.waitForScreen("LanguageScreen");
            phone.choose(null, 0);
            phone.press(44);
            phone.waitForScreen("RegionSelectForm");
            phone.press(44);
            phone.waitForScreen("PhotoPickerForm");
            phone.press(44);
            phone.waitForScreen("PrintItemEditForm");
            phone.press(202);
            phone.waitForScreen("PrintSettingsForm");
            phone.pressItem(str(128), str(151));
            phone.waitForScreen("LanguageScreen");
            phone.choose(null, 0);
            phone.waitForScreen("PrintSettingsForm");
            phone.press(43);
            phone.waitForScreen("PrintItemEditForm");
            assertEquals(1, Phone.call(controller(), "getSelectedCount"));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void helpTopicsOpenTheirTextAndLeadBackToTheCart() throws Exception {
        toCart("a.jpg");
        phone.press(119);
        phone.waitForScreen("PrintDetailsForm");
        phone.pressItem(str(99), str(221));
        phone.waitFor(str(98));
        phone.press(151);
        phone.waitForScreen("PrintDetailsForm");
        phone.pressItem(str(123), str(221));
        phone.waitFor(str(225) + "\nhttps://example.invalid/us/print-sizes");
        phone.press(151);
        phone.waitForScreen("PrintDetailsForm");
        phone.press(51);
        phone.waitForScreen("PrintItemEditForm");
    }
}
