/*
 * Acts as the MIDlet entry point and as a static hub that the rest of the program reaches through
 * public fields and helpers. The constructor records the single instance and then builds shared
 * services and registers the modules. showDialog, show and onPrimary work together to put up a
 * modal message screen: the screen underneath is saved, later screens may be held back, and the
 * saved one comes back when the dialog's primary action fires.
 */
package com.hp.mobile.SnapfishPrints;

import com.hp.mobile.components.Preferences;
import com.hp.mobile.components.RecordStorePrefs;
import com.hp.mobile.components.i18n238.LocaleStrings;
import com.hp.mobile.components.image.ImageManager;
import com.hp.mobile.modules.dispatch.DispatchModule;
import com.hp.mobile.modules.prints.PrintModule;
import com.hp.mobile.modules.request.RequestModule;
import com.hp.mobile.ui.MessageForm;
import com.hp.mobile.ui.MessageListener;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SnapfishPrints extends MIDlet implements CommandListener, MessageListener {
    public static LocaleStrings localization;
    public static RecordStorePrefs storage;
    public static ImageManager imageManager;
    public static com.hp.mobile.modules.ModuleManager modules;
    public static com.hp.mobile.networking.impl.NetworkService network;
    public static Preferences environment;
    /** Analytics events; the tracker is an outside library (a stand-in here). */
    public static analytics.Tracker tracker = new analytics.Tracker();
    /**
     * Every static helper dereferences this, so calling one before the constructor runs throws
     * NullPointerException.
     */
    private static SnapfishPrints instance;
    public static int thumbnailHeight = 60;
    public static int thumbnailWidth = 80;
    /**
     * These defaults are always overwritten by init from application properties.
     */
    public static int uploadHeight = 1200;
    public static int uploadWidth = 1600;
    /**
     * Screen to restore once the dialog's primary action fires; null when nothing is held back.
     */
    private static Displayable savedDisplayable;
    private static Displayable currentDisplayable;
    /**
     * False only while the dialog from showDialog is up.
     */
    private static boolean displayEnabled = true;

    public SnapfishPrints() {
        new Command("PRINT", 1, 1);
        new Command("EXIT", 1, 0);
        new Command("All", 1, 2);
        // This must come before init, because init reads properties through getProperty, which
        // uses instance.
        instance = this;
        init();
        // The second argument is true when PushRegistry lists at least one connection with input
        // waiting.
        new com.hp.mobile.components.chapi.FileInvocationHandler(this, PushRegistry.listConnections(true).length > 0, true);
    }

    public static void show(Displayable displayable) {
        // Screens are only held back when a current screen exists but is hidden; otherwise the new
        // screen is shown at once, even while displayEnabled is false.
        if (getCurrent() != null && !getCurrent().isShown()) {
            if (displayEnabled) {
                currentDisplayable = displayable;
                Display.getDisplay(instance).setCurrent(displayable);
            } else {
                // a dialog has taken over: keep the screen until it closes
                savedDisplayable = displayable;
            }
        } else {
            currentDisplayable = displayable;
            Display.getDisplay(instance).setCurrent(displayable);
        }
    }

    public static Displayable getCurrent() {
        return Display.getDisplay(instance).getCurrent();
    }

    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static void exit(boolean stopModules) {
        if (stopModules) {
            // The request, print and upload modules are stopped one by one, in that order, before
            // stopAll.
            RequestModule requestModule = (RequestModule)modules.getModule(4);
            requestModule.stop();
            PrintModule printsModule = (PrintModule)modules.getModule(3);
            com.hp.mobile.modules.upload.UploadModule uploadModule = (com.hp.mobile.modules.upload.UploadModule)modules.getModule(2);
            printsModule.stop();
            uploadModule.stop();
            modules.stopAll();
        }

        exit();
    }

    public static String getProperty(String key) {
        return instance.getAppProperty(key);
    }

    public static boolean openUrl(String url) {
        try {
            return instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            return false;
        }
    }

    private static void init() {
        // A missing or non-numeric property makes parseInt throw NumberFormatException, which
        // aborts construction.
        uploadHeight = Integer.parseInt(getProperty("SnapfishPrints-UploadHeight"));
        uploadWidth = Integer.parseInt(getProperty("SnapfishPrints-UploadWidth"));
        storage = new RecordStorePrefs();
        environment = new Preferences();
        environment.load();
        localization = new LocaleStrings();
        network = new com.hp.mobile.networking.impl.NetworkService();
        imageManager = new ImageManager();
        modules = new com.hp.mobile.modules.ModuleManager();
        modules.register(new DispatchModule());
        modules.register(new com.hp.mobile.modules.upload.UploadModule());
        modules.register(new PrintModule());
        modules.register(new RequestModule());
        modules.register(new com.hp.mobile.modules.registration.RegistrationCallback());
    }

    /**
     * Image state is saved before the record store is closed.
     */
    private static void release() {
        imageManager.saveState();
        storage.close();
    }

    protected final void destroyApp(boolean unconditional) {
        release();
    }

    protected final void pauseApp() {
    }

    /**
     * Nothing happens here, since all setup is done in the constructor.
     */
    protected final void startApp() throws MIDletStateChangeException {
    }

    /**
     * If a screen is already held back, it is kept, so a second call does not replace it with the
     * dialog.
     */
    public static void showDialog() {
        if (savedDisplayable == null) {
            savedDisplayable = getCurrent();
        }

        MessageForm dialog = new MessageForm(instance, localization.getString2(151));
        dialog.update(localization.getString2(214), localization.getString2(210));
        show(dialog);
        // This is set only after show, so the dialog itself goes through show before later screens
        // start being held back.
        displayEnabled = false;
    }

    public final void onPrimary() {
        displayEnabled = true;
        // With nothing held back, the last screen passed to show is shown again.
        if (savedDisplayable == null) {
            show(currentDisplayable);
        } else {
            show(savedDisplayable);
            savedDisplayable = null;
        }
    }

    public final void onSecondary() {
    }

    public final void onTertiary() {
    }

    public final void commandAction(Command command, Displayable displayable) {
    }
}
