/*
 * Drives the app's sign-in, registration, account-menu and checkout-data screens the way a user
 * would, through Phone. Each test builds a phone at the cart, presses commands by their resource
 * string ids, types into fields found by label, and waits up to twenty seconds for a screen by its
 * class's simple name or by its text. It then checks state the screens don't show, such as the
 * network object's client id and secret or a module's state, by reflection on the app's own
 * classes. The flows at the end are shared by several tests. The inherited stopPhone stops the
 * server after each test and clears the home-network property.
 */
package com.hp.mobile;

import static com.hp.mobile.Phone.EMAIL;
import static com.hp.mobile.Phone.PASSWORD;
import static com.hp.mobile.Phone.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Sign-in, registration and checkout data (module 5), from the gallery's "Print" through the site
 * choice and the cart, against the photo-service stand-in. Completing the checkout data for the
 * quote: OrderIT.
 */
public class RegistrationIT extends Phone.Tests {

    // ---- jobs

    @Test
    public void signInChecksTheFieldsThenRegistersAndEndsTheModule() throws Exception {
        // atCart writes both photos as 320x240 JPEGs, marks the home network and follows set-up to
        // PrintItemEditForm, so no account exists yet.
        phone = Phone.atCart("a.jpg", "b.jpg");
        phone.press(226);
        phone.waitForScreen("AccountForm");
        // Each press with a field still wrong must show that check's message: first the empty
        // form's, then the email's, then the password's.
        phone.press(3);
        phone.waitFor(str(130));
        // "ann@example" has no dot after the '@', like "a@bc", which isValidEmail refuses in
        // emailPasswordAndNameRules.
        phone.type(str(53), "ann@example");
        phone.type(str(191), PASSWORD);
        phone.press(226);
        phone.waitFor(str(131));
        phone.type(str(53), EMAIL);
        // Three characters are too short: message 132 holds "{}", which the app fills with 5,
        // matching isValidLength refusing four characters below.
        phone.type(str(191), "abc");
        phone.press(226);
        phone.waitFor(str(132).replace("{}", "5"));
        phone.type(str(191), PASSWORD);
        phone.press(226);
        // the module ended: the price quote asks for the missing checkout data, the card first
        phone.waitForScreen("CreditCardForm");
        // appStatic reads the MIDlet class's static field, so these are the credentials the app
        // keeps for its later requests.
        Object network = phone.app("network");
        assertEquals(EMAIL, Phone.call(network, "getClientId"));
        assertEquals(PASSWORD, Phone.call(network, "getClientSecret"));
    }

    @Test
    public void accountOfAnotherCountryOffersToOrderThere() throws Exception {
        // Registers on the first site, then goes to the second, so the account's country differs
        // from the chosen site.
        signedInAtCart();
        otherSiteAtCart();
        phone.press(226);
        phone.waitForScreen("AccountForm");
        phone.signIn(EMAIL, "wrong1");
        // the server's refusal: the error layout, whose Submit tries again
        phone.waitFor(str(133));
        phone.type(str(191), PASSWORD);
        phone.press(226);
        // This text comes from the server's reply, not from a string id, so it is matched
        // literally.
        phone.waitFor("registered for United States, but United Kingdom is selected");
        phone.press(145);
        // another account: the session is dropped and the form is empty
        Displayable form = phone.waitForScreen("AccountForm");
        assertEquals(str(139), form.getTitle());
        assertFalse(Phone.text(form).contains(EMAIL));
        assertEquals("", Phone.call(phone.app("network"), "getClientId"));
        phone.signIn(EMAIL, PASSWORD);
        phone.waitFor("registered for United States");
        // Accepting switches the cart to the account's site: its product size reads US, where the
        // second site gives GB.
        phone.press(44);
        phone.waitForScreen("PrintItemEditForm");
        assertEquals("US", Phone.call(phone.moduleState(3), "getProductSize"));
    }

    @Test
    public void passwordReminderIsSentAndItsPasswordSignsIn() throws Exception {
        // Every byte still reaches the real System.out and is also copied into log; the reader
        // below locks the same object.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true));
        try {
            // Registered at the cart, so the sign-out dialog of id 33 has a session to drop.
            signedInAtCart();
            // signed out (Change account), the sign-in form offers the reminder
            phone.press(33);
            phone.waitFor(str(19));
            // Press 255 ends at RegionSelectForm, as
            // startOverFromTheRetryAndTheChangeAccountDialogs checks, hence the set-up again.
            phone.press(255);
            phone.throughSetUp();
            phone.press(226);
            phone.waitForScreen("AccountForm");
            phone.pressItem(str(136), str(151));
            phone.waitFor(str(96));
            phone.type(str(53), "nobody@example.com");
            phone.press(226);
            // no such account: the error shows on the form, whose Cancel leads back
            phone.waitFor("nobody@example.com", d -> d.getTicker() != null);
            phone.press(18);
            phone.waitForScreen("AccountForm");
            phone.type(str(53), EMAIL);
            phone.pressItem(str(136), str(151));
            phone.waitFor(str(96));
            // The email typed on the sign-in form must be carried into the reminder form.
            assertTrue(Phone.text(phone.current()).contains(EMAIL));
            phone.press(226);
            phone.waitFor(str(95));
            phone.press(11);
            phone.waitForScreen("AccountForm");
            // the password the reminder mail sent (the server's output) signs in
            Matcher mail = Pattern.compile("password reminder for " + EMAIL + ": password (\\S+)").matcher("");
            phone.waitFor("the reminder mail", d -> {
                synchronized (log) {
                    return mail.reset(new String(log.toByteArray())).find();
                }
            });
            // group(1) holds the match from the poll that returned true, the last one waitFor
            // made.
            phone.signIn(EMAIL, mail.group(1));
            phone.waitForScreen("CreditCardForm");
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void passwordConfirmationOpensTheAccountMenu() throws Exception {
        signedInAtCart();
        phone.press(32);
        phone.waitFor(str(254));
        phone.type(str(191), "abc");
        phone.press(226);
        // "abc" fails locally with the same length message as the sign-in form.
        phone.waitFor(str(132).replace("{}", "5"));
        phone.type(str(191), "wrong1");
        phone.press(226);
        // the server's refusal comes back to the same screen, its field emptied
        Displayable pending = phone.waitFor("a refused code", d -> d.getClass().getSimpleName().equals("EmailVerificationForm")
                && d.getTicker() != null && !d.getTicker().getString().contains(str(132).replace("{}", "5")));
        // The refused password must not stay in the field.
        assertFalse(Phone.text(pending).contains("wrong1"));
        phone.type(str(191), PASSWORD);
        phone.press(226);
        phone.waitForScreen("RegistrationMenu");
        phone.press(11);
        phone.waitForScreen("PrintItemEditForm");
    }

    @Test
    public void signUpOpensTheSitesLink() throws Exception {
        phone = Phone.atCart("a.jpg", "b.jpg");
        phone.press(226);
        phone.waitForScreen("AccountForm");
        phone.pressItem(str(137), str(151));
        // openedUrls records every platformRequest, so equality proves exactly one URL was opened.
        assertEquals(Arrays.asList("https://example.invalid/us/sign-up"), phone.openedUrls);
    }

    @Test
    public void accountMenuSavesEachPart() throws Exception {
        signedInAtCart();
        accountMenu();
        // The menu's entries are picked by index: 0 card, 1 shipping, 2 password, 3 email, as the
        // forms that open show.
        phone.select(0);
        phone.waitForScreen("CreditCardForm");
        phone.fillCard("Ann Lee", "5555555555554444", "321");
        phone.press(146);
        phone.waitForScreen("ShippingAddressForm");
        phone.fillAddress("2 Oak Ave", "Portland", "97201");
        saved();
        phone.select(0);
        // stored: the number is kept as its last four digits
        assertTrue(Phone.text(phone.waitForScreen("CreditCardForm")).contains("Card number: 4444\n"));
        phone.press(11);
        phone.waitForScreen("RegistrationMenu");
        phone.select(1);
        phone.waitForScreen("ShippingNameForm");
        // type finds each field by a label containing the text, so these labels must stay
        // distinct.
        phone.type("First name", "Ann");
        phone.type("Last name", "Lee");
        phone.fillAddress("3 Elm Rd", "Salem", "97301");
        saved();
        phone.select(2);
        phone.waitFor(str(28));
        phone.type(str(26), "secret2");
        phone.type(str(25), "secret2");
        saved();
        phone.select(3);
        phone.waitFor(str(23));
        phone.type(str(21), "bob@example.com");
        phone.type(str(20), "bob@example.com");
        saved();
        // The new email and password must be in the network's credentials once the menu is left.
        phone.press(51);
        phone.waitForScreen("PrintItemEditForm");
        Object network = phone.app("network");
        assertEquals("bob@example.com", Phone.call(network, "getClientId"));
        assertEquals("secret2", Phone.call(network, "getClientSecret"));
        // the server has it all: the quote needs no more data
        phone.press(226);
        String summary = Phone.text(phone.waitForScreen("PrintSummaryForm"));
        // The state reads AK because fillAddress picks the State list's second entry.
        assertTrue(summary, summary.contains("card ending 4444") && summary.contains("Ann Lee\n3 Elm Rd\nSalem, AK 97301"));
    }

    @Test
    public void siteChoiceResetsTheSessionAndThePickerLeadsOnOrBack() throws Exception {
        signedInAtCart();
        phone.press(11);
        phone.waitForScreen("RegionSelectForm");
        // the select key opens the popup's list (the emulator tells the form at once) to pick the second site
        phone.fire();
        phone.waitFor("the sites' list", d -> d instanceof javax.microedition.lcdui.List);
        phone.select(1);
        // the pick reaches the form's listener only when the form has its focus back by then: it goes on by itself
        if (phone.waitFor("the site choice or the picker", d -> d.getClass().getSimpleName().matches("RegionSelectForm|PhotoPickerForm"))
                .getClass().getSimpleName().equals("RegionSelectForm")) {
            phone.press(44);
        }
        phone.waitFor("FREE15");
        Object network = phone.app("network");
        // The site change drops the session: the client id is empty and the cart's size is GB.
        assertEquals("", Phone.call(network, "getClientId"));
        assertEquals("GB", Phone.call(phone.moduleState(3), "getProductSize"));
        // 148 opens the offer's detail, and two backs return through the picker to the site
        // choice.
        phone.press(148);
        phone.waitFor("15 free 6x4 prints for new members");
        phone.press(11);
        phone.waitFor("FREE15");
        phone.press(11);
        phone.waitForScreen("RegionSelectForm");
        phone.press(44);
        phone.waitFor("FREE15");
        phone.press(44);
        phone.waitForScreen("PrintItemEditForm");
        // formatPrice(2.5) must format in pounds on this site.
        assertEquals("\u00a32.50", Phone.call(phone.moduleState(3), "formatPrice", 2.5));
        // no account: its commands are gone
        assertFalse(phone.commands().contains(str(32)));
        phone.press(226);
        phone.waitForScreen("AccountForm");
    }

    @Test
    public void startOverFromTheRetryAndTheChangeAccountDialogs() throws Exception {
        signedInAtCart();
        phone.press(33);
        phone.waitFor(str(19));
        // 147 closes the dialog and keeps the session, so the cart comes back.
        phone.press(147);
        phone.waitForScreen("PrintItemEditForm");
        phone.press(33);
        phone.waitFor(str(19));
        phone.press(255);
        phone.waitForScreen("RegionSelectForm");
        Object network = phone.app("network");
        assertEquals("", Phone.call(network, "getClientId"));
        // 255 empties both the client id and the auth code, so the next Submit must sign in again.
        assertEquals("", Phone.call(network, "getAuthCode"));
        phone.throughSetUp();
        phone.press(226);
        phone.waitForScreen("AccountForm");
        phone.signIn(EMAIL, PASSWORD);
        phone.waitForScreen("CreditCardForm");
        phone.press(11);
        phone.waitForScreen("PrintItemEditForm");
        phone.press(32);
        phone.waitForScreen("EmailVerificationForm");
        // Item 33 on the verification form carries its own command 151, which leads to the same
        // dialog as the cart's command.
        phone.pressItem(str(33), str(151));
        phone.waitFor(str(19));
        phone.press(147);
        phone.waitForScreen("EmailVerificationForm");
        phone.pressItem(str(33), str(151));
        phone.waitFor(str(19));
        phone.press(255);
        phone.waitForScreen("RegionSelectForm");
        assertEquals("", Phone.call(network, "getClientId"));
    }

    // ---- rules

    @Test
    public void emailPasswordAndNameRules() throws Exception {
        signedInAtCart();
        assertEquals(Boolean.TRUE, appCall("com.hp.mobile.components.FileUtil", "isValidEmail", "a@b.c"));
        // The last address is "a@" plus 76 b's plus ".c", 80 characters, the length isValidLength
        // refuses. A null entry still reaches the call as one argument.
        for (String bad : new String[] { null, "@b.c", "a@", "a@.bc", "a@bc.", "a@bc", "a@b..c", "a@" + repeat('b', 76) + ".c" }) {
            assertEquals(bad, Boolean.FALSE, appCall("com.hp.mobile.components.FileUtil", "isValidEmail", bad));
        }
        assertEquals(Boolean.FALSE, appCall("com.hp.mobile.components.FileUtil", "isValidLength", "abcd"));
        assertEquals(Boolean.TRUE, appCall("com.hp.mobile.components.FileUtil", "isValidLength", repeat('a', 79)));
        assertEquals(Boolean.FALSE, appCall("com.hp.mobile.components.FileUtil", "isValidLength", repeat('a', 80)));
        String flow = "com.hp.mobile.modules.registration.RegistrationFlow";
        // Each row holds input, expected first word and expected rest, so a leading space gives an
        // empty first word and null counts as empty.
        String[][] names = { { "Ann Lee Ray", "Ann", "Lee Ray" }, { " Ann", "", " Ann" }, { "Ann ", "Ann", "" },
                { "Ann", "Ann", "" }, { " ", "", "" }, { "", "", "" }, { null, "", "" } };
        for (String[] n : names) {
            assertEquals(n[1], appCall(flow, "firstWord", n[0]));
            assertEquals(n[2], appCall(flow, "restAfterFirstWord", n[0]));
        }
        accountMenu();
        phone.select(3);
        phone.waitFor(str(23));
        // Addresses that differ must show message 22; a matching pair with no dot after the '@'
        // must show the format message 131.
        phone.type(str(21), "Bob@Example.com");
        phone.type(str(20), "bob@example.org");
        phone.press(226);
        phone.waitFor(str(22));
        phone.type(str(21), "bob@example");
        phone.type(str(20), "BOB@example");
        phone.press(226);
        phone.waitFor(str(131));
        phone.press(11);
        phone.waitForScreen("RegistrationMenu");
        phone.select(2);
        phone.waitFor(str(28));
        // Passwords differing only in case give 27; equal four-character ones give the length
        // message filled with 5.
        phone.type(str(26), "secret2");
        phone.type(str(25), "Secret2");
        phone.press(226);
        phone.waitFor(str(27));
        phone.type(str(26), "abcd");
        phone.type(str(25), "abcd");
        phone.press(226);
        phone.waitFor(str(132).replace("{}", "5"));
    }

    @Test
    public void cardAndAddressRules() throws Exception {
        phone = Phone.atCart("a.jpg", "b.jpg");
        phone.register();
        phone.press(146);
        // every empty field is marked
        String marked = Phone.text(phone.waitFor(str(125)));
        assertTrue(marked, marked.contains("* " + str(196)) && marked.contains("* " + str(197)) && marked.contains("* " + str(193)));
        phone.type(str(196), "Ann Lee");
        // An 11-digit number and "-12" are refused, while the name is accepted.
        phone.type(str(197), "41111111111");
        phone.type(str(193), "-12");
        phone.press(146);
        marked = Phone.text(phone.waitFor(str(125)));
        assertTrue(marked, !marked.contains("* " + str(196)) && marked.contains("* " + str(197)) && marked.contains("* " + str(193)));
        // A dot in the number is refused even with enough digits; "123" clears the code field.
        phone.type(str(197), "4111.11111111");
        phone.type(str(193), "123");
        phone.press(146);
        marked = Phone.text(phone.waitFor(str(125)));
        assertTrue(marked, marked.contains("* " + str(197)) && !marked.contains("* " + str(193)));
        phone.type(str(197), "411111111111");
        // Calendar.MONTH counts from 0, so in March it is 2 and index 1, February, is picked; in
        // January no earlier month exists and this step is skipped.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        if (month > 0) {
            // a month of this year that has passed
            phone.choose(str(194), month - 1);
            phone.choose(str(195), 0);
            phone.press(146);
            marked = Phone.text(phone.waitFor(str(125)));
            assertTrue(marked, marked.contains("* " + str(194)) && marked.contains("* " + str(195)) && !marked.contains("* " + str(197)));
        }
        phone.choose(str(194), month);
        phone.choose(str(195), 0);
        phone.press(146);
        phone.waitForScreen("ShippingAddressForm");
        // Only Street 2 is filled: "* Street \n" matches the empty Street field's line, label,
        // space and empty value, but not "Street 2".
        phone.type("Street 2", "Apt 4");
        phone.press(226);
        marked = Phone.text(phone.waitFor(str(125)));
        assertTrue(marked, marked.contains("* Street \n") && marked.contains("* City \n") && marked.contains("* ZIP code \n")
                && !marked.contains("* Street 2"));
        phone.fillAddress("1 Main St", "Springfield", "12345");
        phone.press(226);
        phone.waitForScreen("ShippingNameForm");
        phone.press(226);
        // The shipping form's empty names and street must be marked too.
        marked = Phone.text(phone.waitFor(str(125)));
        assertTrue(marked, marked.contains("* First name \n") && marked.contains("* Last name \n") && marked.contains("* Street \n"));
    }

    @Test
    public void serverErrorsLeadBackToTheFormOfTheField() throws Exception {
        phone = Phone.atCart("a.jpg", "b.jpg");
        phone.register();
        // The card number and both ZIP codes pass the local checks but are refused by the server.
        phone.fillCard("Ann Lee Ray", "4111111111111112", "123");
        phone.press(146);
        phone.waitForScreen("ShippingAddressForm");
        phone.fillAddress("1 Main St", "Springfield", "1234");
        phone.press(226);
        phone.waitForScreen("ShippingNameForm");
        phone.type("First name", "Ann");
        phone.type("Last name", "Lee");
        phone.fillAddress("1 Main St", "Springfield", "123");
        phone.press(226);
        // the card is checked first: its error, then Back opens the card form with what was typed
        backFromTheStatus();
        assertTrue(Phone.text(phone.waitForScreen("CreditCardForm")).contains("Card number: 4111111111111112\n"));
        phone.type(str(197), "4111111111111111");
        phone.press(146);
        phone.waitForScreen("ShippingAddressForm");
        phone.press(226);
        backFromTheStatus();
        assertTrue(Phone.text(phone.waitForScreen("ShippingAddressForm")).contains("ZIP code 1234\n"));
        phone.type("ZIP code", "12345");
        phone.press(226);
        backFromTheStatus();
        assertTrue(Phone.text(phone.waitForScreen("ShippingNameForm")).contains("ZIP code 123\n"));
        phone.type("ZIP code", "12345");
        phone.press(226);
        phone.waitForScreen("PrintSummaryForm");
        // in the account menu a refused email leads back to the email form
        phone.press(11);
        phone.waitForScreen("PrintItemEditForm");
        accountMenu();
        phone.select(3);
        phone.waitFor(str(23));
        // An address with a space is sent; the server's refusal returns to the email form with the
        // typed text kept.
        phone.type(str(21), "ann lee@example.com");
        phone.type(str(20), "ann lee@example.com");
        phone.press(226);
        backFromTheStatus();
        assertTrue(Phone.text(phone.waitFor(str(23))).contains(str(21) + " ann lee@example.com\n"));
    }

    // ---- flows the tests share

    private void signedInAtCart() throws Exception {
        // Back from the card form leaves the cart signed in but without checkout data.
        phone = Phone.atCart("a.jpg", "b.jpg");
        phone.register();
        phone.press(11);
        phone.waitForScreen("PrintItemEditForm");
    }

    /** From the cart back to the site choice, the next site, its picker: the cart, signed out. */
    private void otherSiteAtCart() {
        phone.press(11);
        phone.waitForScreen("RegionSelectForm");
        // A null label takes the form's first choice group, the site list; choose tells the form's
        // listener, which leads on to the second site's picker.
        phone.choose(null, 1);
        phone.waitFor("FREE15");
        phone.press(44);
        phone.waitForScreen("PrintItemEditForm");
    }

    /** From the cart: My account and the password open the account menu. */
    private void accountMenu() {
        phone.press(32);
        phone.waitForScreen("EmailVerificationForm");
        phone.type(str(191), PASSWORD);
        phone.press(226);
        phone.waitForScreen("RegistrationMenu");
    }

    /** Submits an account menu form: its saved message, whose OK returns to the menu. */
    private void saved() {
        phone.press(226);
        phone.waitFor(str(30));
        phone.press(51);
        phone.waitForScreen("RegistrationMenu");
    }

    /** Waits for the submit's status on the progress screen and presses its Back. */
    private void backFromTheStatus() {
        // The status is in once the progress screen offers command 11; press throws when no
        // command has that label.
        phone.waitFor("a status", d -> d.getClass().getSimpleName().equals("ProgressForm") && phone.commands().contains(str(11)));
        phone.press(11);
    }

    /** Calls a static method of the app's classes. */
    private static Object appCall(String className, String method, Object... args) throws Exception {
        // Loading through the MIDlet's class loader calls the app's own classes. Methods match by
        // name and argument count only, so the first one with that count wins.
        Class<?> c = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className);
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new IllegalArgumentException("no method " + method);
    }

    private static String repeat(char c, int n) {
        // Gives n copies of c, for strings just under and over a length limit.
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
