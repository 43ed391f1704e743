package com.hp.mobile;

import static com.hp.mobile.Phone.str;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Module 4: photos that arrive from the gallery while the app runs. */
public class RequestIT {

    private static final String APP = "com.hp.mobile.SnapfishPrints.SnapfishPrints";

    private Phone phone;

    @After
    public void stop() {
        System.clearProperty("com.sonyericsson.net.isonhomeplmn");
        if (phone != null) {
            phone.stop();
        }
    }

    /** The names of the photos the current order holds. */
    private List<String> orderPhotos() {
        Object request = Phone.call(phone.appStatic(APP, "modules"), "getModuleState", 4);
        List<String> names = new ArrayList<>();
        for (int id : (int[]) Phone.call(request, "getIds")) {
            String url = (String) Phone.call(phone.appStatic(APP, "imageManager"), "getImageUrl", id);
            names.add(url.substring(url.lastIndexOf('/') + 1));
        }
        return names;
    }

    /** The gallery's "Print" with one more photo while the app runs: the app asks what to do with it. */
    private void newPhoto(String name, String firstOption) throws Exception {
        phone.print(phone.photo(name, 320, 240));
        phone.waitForScreen("RequestOptionsForm");
        assertEquals(str(215) + "\n" + str(214) + " " + firstOption + ";" + str(212) + ";" + str(213) + ";\n",
                Phone.text(phone.current()));
    }

    @Test
    public void newPhotosAreIgnoredAddedOrStartANewOrderAndBackReturns() throws Exception {
        System.setProperty("com.sonyericsson.net.isonhomeplmn", "true");
        phone = new Phone();
        phone.print(phone.photo("a.jpg", 320, 240));
        phone.start();
        phone.waitForScreen("RegionSelectForm");
        phone.press(44);
        phone.waitForScreen("PhotoPickerForm");
        phone.press(44);
        phone.waitForScreen("PrintItemEditForm");

        newPhoto("b.jpg", str(211));
        phone.choose(null, 1);
        phone.press(221);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals(Arrays.asList("a.jpg"), orderPhotos());

        // asked once more: the first option says "too", and the options come once
        newPhoto("c.jpg", str(210));
        phone.choose(null, 0);
        phone.press(221);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), orderPhotos());

        newPhoto("d.jpg", str(210));
        phone.choose(null, 2);
        phone.press(221);
        // the cart is cleared and set-up runs again for the new photos
        phone.waitForScreen("RegionSelectForm");
        assertEquals(Arrays.asList("d.jpg"), orderPhotos());

        newPhoto("e.jpg", str(210));
        phone.press(11);
        phone.waitForScreen("RegionSelectForm");
        assertEquals(Arrays.asList("d.jpg"), orderPhotos());
    }

    @Test
    public void newPhotosAtTheSummaryLeadBackToTheCart() throws Exception {
        System.setProperty("com.sonyericsson.net.isonhomeplmn", "true");
        phone = CartIT.startToCart("a.jpg");
        phone.press(226);
        phone.waitForScreen("AccountForm");
        phone.type(str(53), "ann@example.com");
        phone.type(str(191), "secret1");
        phone.press(3);
        phone.waitForScreen("CreditCardForm");
        phone.type(str(196), "Ann Lee");
        phone.type(str(197), "4111111111111111");
        phone.type(str(193), "123");
        phone.choose(str(195), 2);
        phone.press(146);
        phone.waitForScreen("ShippingAddressForm");
        phone.type("Street", "1 Main St");
        phone.type("City", "Springfield");
        phone.chooseEntry("CA");
        phone.type("ZIP code", "94105");
        phone.press(226);
        phone.waitForScreen("ShippingNameForm");
        phone.chooseEntry(str(141));
        phone.press(226);
        phone.waitForScreen("PrintSummaryForm");
        newPhoto("b.jpg", str(211));
        phone.choose(null, 0);
        phone.press(221);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), orderPhotos());
    }
}
