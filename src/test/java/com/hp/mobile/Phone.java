package com.hp.mobile;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import gallery.Gallery;
import photoservice.PhotoService;

/**
 * Test harness: runs the built MIDlet (its JAD and jar) in a headless MicroEmulator inside the
 * test JVM, with JSR-75 FileConnection rooted in a temporary folder holding c: and e:, and the
 * photo-service stand-in on loopback. Tests act as the user through the shown screen's commands.
 */
public final class Phone {

    /**
     * The MIDlet's class name: the key of its content-handler server and the owner of the app
     * statics.
     */
    private static final String MIDLET_CLASS = "com.hp.mobile.SnapfishPrints.SnapfishPrints";
    /**
     * System property telling the app it is on its home network; atHome sets it and stop clears
     * it.
     */
    private static final String HOME_NETWORK = "com.sonyericsson.net.isonhomeplmn";
    /** The account the shared flows register. */
    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "secret1";
    /**
     * Build output folder holding the jar, the JAD, the classes and the resources; the midlet.dir
     * property overrides it.
     */
    private static final File TARGET = new File(System.getProperty("midlet.dir", "target"));
    /**
     * Loaded once, on the first str call, and shared by every Phone.
     */
    private static Map<Integer, String> strings;

    public final File dir;
    public final File fs;
    public final PhotoService server;
    /**
     * URLs the app asked the platform to open, added from threads other than the test's.
     */
    public final List<String> openedUrls = Collections.synchronizedList(new ArrayList<String>());
    private final File jad;
    private Common emulator;

    /** A phone whose app talks to a fresh photo-service stand-in. */
    public Phone() throws IOException, ContentHandlerException {
        this(PhotoService.start(0));
    }

    /** A phone whose app talks to the given server, or to a closed port when it is null. */
    public Phone(PhotoService server) throws IOException, ContentHandlerException {
        this(server, server != null ? server.getPort() : closedPort());
    }

    /** A phone whose app talks to 127.0.0.1 at this port; the server, if any, is stopped with it. */
    public Phone(PhotoService server, int port) throws IOException, ContentHandlerException {
        this.server = server;
        // the handler of an app started earlier in this JVM stops listening, as when it ended
        Registry.getServer(MIDLET_CLASS).setListener(null);
        // Each phone gets its own temporary folder, so files from one test never reach the next.
        dir = Files.createTempDirectory("phone").toFile();
        fs = new File(dir, "fs");
        // c:/pictures is where photo() writes; e: exists as an empty second root.
        new File(fs, "c:/pictures").mkdirs();
        new File(fs, "e:").mkdirs();
        Files.copy(new File(TARGET, "SnapfishPrints.jar").toPath(), new File(dir, "SnapfishPrints.jar").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        String text = new String(Files.readAllBytes(new File(TARGET, "SnapfishPrints.jad").toPath()), StandardCharsets.UTF_8);
        jad = new File(dir, "SnapfishPrints.jad");
        // Only the port of the server URL changes: $1 keeps the scheme, host and colon, and a JAD
        // with another host is left as it was.
        Files.write(jad.toPath(), text.replaceAll("(SnapfishPrints-Server-URL: http://127.0.0.1:)\\d+", "$1" + port)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static int closedPort() throws IOException {
        // Binds a free port and closes it at once, so the app's connections there find nothing
        // listening.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The English text of a string id, as the app's resources hold it. */
    public static synchronized String str(int id) {
        // Lines are id=text; lines starting with # and lines with nothing before '=' are skipped,
        // and a literal \n becomes a newline. A non-numeric id throws NumberFormatException, and
        // an unknown id gives null.
        if (strings == null) {
            strings = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File(TARGET, "classes/global/en/Snapfish.res")), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (!line.startsWith("#") && eq > 0) {
                        strings.put(Integer.valueOf(line.substring(0, eq)), line.substring(eq + 1).replace("\\n", "\n"));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return strings.get(id);
    }

    /** Writes a JPEG of the given size under c:/pictures and gives its file URL. */
    public String photo(String name, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Red grows left to right and green top to bottom, so every size gives different
                // bytes.
                img.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | name.length() * 40);
            }
        }
        ImageIO.write(img, "jpg", new File(fs, "c:/pictures/" + name));
        // The URL form the gallery passes and the app opens, on the c: root under fs.
        return "file:///c:/pictures/" + name;
    }

    /** The gallery's "Print" with these files. */
    public Invocation print(String... fileUrls) {
        return Gallery.print(fileUrls);
    }

    /** Starts the MIDlet, as the phone does when the gallery invokes it. */
    public Phone start() {
        // Headless context: no window, with the standard J2SE input, display and fonts.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the running MIDlet's jar, not from the test classpath.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Records the URL and answers false, as MIDP's platformRequest does when the
                // MIDlet need not exit for it.
                openedUrls.add(url);
                return false;
            }
        };
        emulator = new Common(context);
        List<String> params = new ArrayList<>();
        // Record stores live in memory, so they last as long as this emulator, across restarts,
        // and vanish with the JVM.
        Collections.addAll(params, "--rms", "memory", "--appclassloader", "delegating", jad.getAbsolutePath());
        emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        Map<String, String> fsConfig = new HashMap<>();
        fsConfig.put("fsRoot", fs.getAbsolutePath());
        // The JSR-75 file roots map onto fs.
        emulator.registerImplementation("org.microemu.cldc.file.FileSystem", fsConfig, true);
        emulator.initMIDlet(true);
        return this;
    }

    public void stop() {
        // Cleared so that the next test is not on its home network unless it calls atHome. The
        // emulator itself is left running.
        System.clearProperty(HOME_NETWORK);
        if (server != null) {
            server.stop();
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public Displayable current() {
        org.microemu.MIDletAccess access = MIDletBridge.getMIDletAccess();
        // Null when no MIDlet runs or it has no display yet; waitFor polls through that.
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    /** Waits until the shown screen's text contains the given text. */
    public Displayable waitFor(String text) {
        return waitFor("a screen showing \"" + text + "\"", d -> text(d).contains(text));
    }

    /** Waits until the shown screen is of the app's class with this simple name. */
    public Displayable waitForScreen(String simpleName) {
        return waitFor("screen " + simpleName, d -> d.getClass().getSimpleName().equals(simpleName));
    }

    public Displayable waitFor(String what, Predicate<Displayable> test) {
        // Polls every 50 ms for up to 20 s; the error shows the last screen seen, or nothing.
        long end = System.currentTimeMillis() + 20000;
        Displayable d = null;
        while (System.currentTimeMillis() < end) {
            d = current();
            if (d != null && test.test(d)) {
                return d;
            }
            sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + "; showing "
                + (d == null ? "nothing" : d.getClass().getSimpleName() + ": " + text(d)));
    }

    /** Title, ticker and the texts of the shown screen's items. */
    public static String text(Displayable d) {
        // One line each for title, ticker and alert text; a form item as label, a space, then its
        // content, with choice entries each followed by ';'.
        StringBuilder s = new StringBuilder();
        if (d.getTitle() != null) {
            s.append(d.getTitle()).append('\n');
        }
        if (d.getTicker() != null) {
            s.append(d.getTicker().getString()).append('\n');
        }
        if (d instanceof Alert && ((Alert) d).getString() != null) {
            s.append(((Alert) d).getString()).append('\n');
        }
        if (d instanceof javax.microedition.lcdui.List) {
            for (int i = 0; i < ((javax.microedition.lcdui.List) d).size(); i++) {
                s.append(((javax.microedition.lcdui.List) d).getString(i)).append('\n');
            }
        }
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item item = f.get(i);
                if (item.getLabel() != null) {
                    s.append(item.getLabel()).append(' ');
                }
                if (item instanceof StringItem && ((StringItem) item).getText() != null) {
                    s.append(((StringItem) item).getText());
                } else if (item instanceof TextField) {
                    s.append(((TextField) item).getString());
                } else if (item instanceof ChoiceGroup) {
                    for (int c = 0; c < ((ChoiceGroup) item).size(); c++) {
                        s.append(((ChoiceGroup) item).getString(c)).append(';');
                    }
                }
                s.append('\n');
            }
        }
        return s.toString();
    }

    /** The labels of the shown screen's commands. */
    public List<String> commands() {
        return commands(current());
    }

    /** The labels of a screen's commands, shown or not. */
    public static List<String> commands(Displayable d) {
        List<String> labels = new ArrayList<>();
        for (Command c : commandsOf(d)) {
            labels.add(c.getLabel());
        }
        return labels;
    }

    private static List<Command> commandsOf(Displayable d) {
        List<Command> list = new ArrayList<>();
        // a copy: the app may add commands on another thread meanwhile
        Vector<?> shown = ((org.microemu.device.ui.DisplayableUI) field(d, Displayable.class, "ui")).getCommandsUI();
        for (Object ui : new ArrayList<Object>(shown)) {
            list.add(((org.microemu.device.ui.CommandUI) ui).getCommand());
        }
        return list;
    }

    /** Fires the shown screen's command with this label. */
    public void press(String label) {
        // a screen may show its commands before the app sets its listener, which would drop the press
        Displayable d = waitFor("a command listener", s -> field(s, Displayable.class, "listener") != null);
        for (Command c : commandsOf(d)) {
            if (label.equals(c.getLabel())) {
                // Fired through the display, as the device does for a soft key.
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command \"" + label + "\" on " + text(d) + " commands " + commands());
    }

    public void press(int stringId) {
        press(str(stringId));
    }

    /** Selects an entry of the shown List and fires the command its select key fires (the List's own one when it set one). */
    public void select(int index) {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        // The List's private select command, set by setSelectCommand; while it is null the List
        // fires SELECT_COMMAND.
        Command own = (Command) field(list, javax.microedition.lcdui.List.class, "selCommand");
        list.setSelectedIndex(index, true);
        display().commandAction(own != null ? own : javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    /** The select key, as the user presses it: on a form the emulator selects the focused item (a popup opens its list). */
    public void fire() {
        // FIRE goes through the device's key map, so the emulator handles a real key code.
        display().keyPressed(org.microemu.device.DeviceFactory.getDevice().getInputMethod().getKeyCode(Canvas.FIRE));
    }

    /** The shown form's item whose label or text contains the text. */
    public Item item(String text) {
        Form f = (Form) current();
        for (int i = 0; i < f.size(); i++) {
            Item item = f.get(i);
            String own = item instanceof StringItem ? ((StringItem) item).getText() : null;
            // Matches by substring, so the first item whose label or text contains the text wins.
            if ((item.getLabel() != null && item.getLabel().contains(text)) || (own != null && own.contains(text))) {
                return item;
            }
        }
        throw new AssertionError("no item \"" + text + "\" on " + text(f));
    }

    /** Types into the text field with this label, as the user does. */
    public void type(String label, String value) {
        TextField field = (TextField) item(label);
        // In MIDP, setString does not notify the form's ItemStateListener, so changed() does what
        // a user's edit would.
        field.setString(value);
        changed(field);
    }

    /** Chooses an entry of the choice group with this label (null: the first one), as the user does. */
    public void choose(String label, int index) {
        ChoiceGroup group = label != null ? (ChoiceGroup) item(label) : firstChoiceGroup();
        // A multiple group toggles the entry, as a tap does; other groups select it.
        if ((Integer) field(group, ChoiceGroup.class, "choiceType") == ChoiceGroup.MULTIPLE) {
            group.setSelectedIndex(index, !group.isSelected(index));
        } else {
            group.setSelectedIndex(index, true);
        }
        changed(group);
    }

    private ChoiceGroup firstChoiceGroup() {
        Form f = (Form) current();
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof ChoiceGroup) {
                return (ChoiceGroup) f.get(i);
            }
        }
        throw new AssertionError("no choice on " + text(f));
    }

    private void changed(Item item) {
        // The form's private listener field; while it is null nobody is told of the change.
        ItemStateListener l = (ItemStateListener) field(current(), Form.class, "itemStateListener");
        if (l != null) {
            l.itemStateChanged(item);
        }
    }

    /** Fires the item's command with this label (items such as links carry their own commands). */
    public void pressItem(String itemText, String label) {
        Item item = item(itemText);
        // An item's commands and their listener live in private Item fields, read directly.
        Vector<?> commands = (Vector<?>) field(item, Item.class, "commands");
        ItemCommandListener l = (ItemCommandListener) field(item, Item.class, "commandListener");
        for (Object c : commands) {
            if (label.equals(((Command) c).getLabel())) {
                l.commandAction((Command) c, item);
                return;
            }
        }
        throw new AssertionError("no item command \"" + label + "\" on " + itemText);
    }

    /**
     * Reads a private field declared on owner; any reflection failure becomes an
     * IllegalStateException.
     */
    private static Object field(Object target, Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A static field of one of the app's classes (loaded by the MIDlet's class loader). */
    public Object appStatic(String className, String fieldName) {
        try {
            // The class comes from the MIDlet's loader, whose statics are the running app's.
            Class<?> c = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className);
            return field(null, c, fieldName);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method of the app by reflection, for checks on state the screens do not show. */
    public static Object call(Object target, String method, Object... args) {
        // Searches the class, then its superclasses, and takes the first declared method with this
        // name and fitting arguments.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && fits(m.getParameterTypes(), args)) {
                    // a method handle: after 15 Method.invoke calls of one method the JDK defines an
                    // accessor class in the app's class loader, which refuses it
                    List<Object> all = new ArrayList<>();
                    if (!Modifier.isStatic(m.getModifiers())) {
                        all.add(target);
                    }
                    Collections.addAll(all, args);
                    try {
                        m.setAccessible(true);
                        return MethodHandles.lookup().unreflect(m).invokeWithArguments(all);
                    } catch (Throwable e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + method);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A primitive parameter is checked against its wrapper, since boxed arguments arrive;
            // a null argument fits any type.
            Class<?> type = types[i].isPrimitive()
                    ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller instead of throwing.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops the app as the phone does (destroyApp, then gone) if it still runs, then the gallery's
     * "Print" with these files starts it again on this emulator: its record stores are kept.
     */
    public Invocation restart(String... fileUrls) throws Exception {
        // The Launcher is current once the app has ended; only a running app is destroyed.
        if (!(MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher)) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
            MIDletBridge.notifyDestroyed();
        }
        // As in the constructor, the previous app's handler stops listening before the new
        // invocation.
        Registry.getServer(MIDLET_CLASS).setListener(null);
        // The invocation comes before initMIDlet, as in toCart, so the app finds it when it
        // starts.
        Invocation print = print(fileUrls);
        emulator.initMIDlet(true);
        return print;
    }

    /** Picks or ticks the entry with this text in the shown form's choice group that holds it, as the user does. */
    public void chooseEntry(String entry) {
        Form f = (Form) current();
        for (int i = 0; i < f.size(); i++) {
            for (int c = 0; f.get(i) instanceof ChoiceGroup && c < ((ChoiceGroup) f.get(i)).size(); c++) {
                ChoiceGroup group = (ChoiceGroup) f.get(i);
                if (group.getString(c).equals(entry)) {
                    // getSelectedIndex is -1 for a multiple group (or an empty one): there the
                    // entry is toggled, elsewhere it is selected.
                    group.setSelectedIndex(c, group.getSelectedIndex() != -1 || !group.isSelected(c));
                    changed(group);
                    return;
                }
            }
        }
        throw new AssertionError("no choice \"" + entry + "\" on " + text(f));
    }

    /** The phone says it is on its home network, so the app asks no roaming question; stop() clears it. */
    public Phone atHome() {
        System.setProperty(HOME_NETWORK, "true");
        return this;
    }

    /** A phone on its home network whose gallery prints 320x240 photos of these names: the cart. */
    public static Phone atCart(String... names) throws IOException, ContentHandlerException {
        // Each cart gets a fresh server on its own port.
        Phone phone = new Phone();
        String[] urls = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            urls[i] = phone.photo(names[i], 320, 240);
        }
        return phone.toCart(urls);
    }

    /** On the home network, the gallery's "Print" with these files starts the app; set-up leads to the cart. */
    public Phone toCart(String... fileUrls) {
        // Set before the app starts, so it asks no roaming question.
        atHome();
        print(fileUrls);
        start();
        throughSetUp();
        return this;
    }

    /** From the site choice: the first site, then the photo picker's Continue: the cart. */
    public void throughSetUp() {
        waitForScreen("RegionSelectForm");
        press(44);
        waitForScreen("PhotoPickerForm");
        press(44);
        waitForScreen("PrintItemEditForm");
    }

    public void signIn(String email, String password) {
        type(str(53), email);
        type(str(191), password);
        press(3);
    }

    /** From the cart: Submit registers a new account, and the card form asks for the missing data. */
    public void register() {
        press(226);
        waitForScreen("AccountForm");
        signIn(EMAIL, PASSWORD);
        // A new account lacks card data, so the card form follows.
        waitForScreen("CreditCardForm");
    }

    /** From the cart: a new account, its card, billing address and that address copied for shipping: the summary. */
    public void checkout() {
        register();
        fillCard("Ann Lee Ray", "4111111111111111", "123");
        press(146);
        waitForScreen("ShippingAddressForm");
        fillAddress("1 Main St", "Springfield", "94105");
        press(226);
        waitForScreen("ShippingNameForm");
        // This entry copies the billing address for shipping, as checkout's description says.
        chooseEntry(str(141));
        press(226);
        waitForScreen("PrintSummaryForm");
    }

    /** The card form's fields; the card expires next year. */
    public void fillCard(String name, String number, String cvv) {
        type(str(196), name);
        type(str(197), number);
        type(str(193), cvv);
        choose(str(195), 1);
    }

    /** The US address fields; the state is the second of the list (AK). */
    public void fillAddress(String street, String city, String zip) {
        type("Street", street);
        type("City", city);
        choose("State", 1);
        type("ZIP code", zip);
    }

    public void waitForTheAppToEnd() {
        // The MIDlet has ended once the launcher is the current MIDlet again.
        waitFor("the app to end", d -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    /** A static field of the MIDlet class: storage, network, modules, environment, imageManager. */
    public Object app(String field) {
        return appStatic(MIDLET_CLASS, field);
    }

    /** The state object of a module: 3 the cart, 4 the request (the order's photos). */
    public Object moduleState(int id) {
        return call(app("modules"), "getModuleState", id);
    }

    /** The file names of the photos the current order holds. */
    public List<String> orderPhotos() {
        List<String> names = new ArrayList<>();
        // The order's ids map to file URLs through the image manager; the name is what follows the
        // last '/'.
        for (int id : (int[]) call(moduleState(4), "getIds")) {
            String url = (String) call(app("imageManager"), "getImageUrl", id);
            names.add(url.substring(url.lastIndexOf('/') + 1));
        }
        return names;
    }

    /** Moves the cart's cursor to the row, as the down key does. */
    public void selectRow(int row) {
        Object list = ((Form) current()).get(0);
        // CustomItem.traverse with a 240x320 viewport and an in/out visible rectangle of four
        // ints, as the device passes them.
        call(list, "traverse", Canvas.DOWN, 240, 320, new int[4]);
        // The first move always happens; after it the cursor keeps moving down until it reaches
        // the row.
        while (!call(list, "getSelectedQuantity").equals(row)) {
            call(list, "traverse", Canvas.DOWN, 240, 320, new int[4]);
        }
    }

    /** A line of the cart: "size xcopies", " deleted" for a removed photo. */
    public String cartLine(int row) {
        Object item = call(moduleState(3), "getItem", row);
        return call(item, "getPaperTypeName") + " x" + call(item, "getPrintCount")
                + ((Boolean) call(item, "isDeleted") ? " deleted" : "");
    }

    /** The cart's lines, each followed by ';'. */
    public String cartLines() {
        StringBuilder s = new StringBuilder();
        // Covers every selected photo, deleted rows included.
        for (int i = 0; i < (Integer) call(moduleState(3), "getSelectedCount"); i++) {
            s.append(cartLine(i)).append(';');
        }
        return s.toString();
    }

    /** Base of the test classes: the phone a test sets up is stopped after it. */
    public abstract static class Tests {
        protected Phone phone;

        @After
        public void stopPhone() {
            // A test may fail before it creates its phone.
            if (phone != null) {
                phone.stop();
            }
        }
    }
}
