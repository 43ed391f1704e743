/*
 * Stand-in for the phone's photo gallery, which sends photos to the app with "Print": it makes the
 * JSR-211 invocations the app's content handler receives. One invocation carries the photos the
 * start command names; while the emulator runs, each line appended to the inbox file is one more
 * "Print" with the file URLs on that line (separated by spaces).
 *
 * Usage: Gallery <inbox-file> [file-url ...] -- <MicroEmulator arguments>
 */
package gallery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import java.util.Vector;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

public final class Gallery {

    private Gallery() {
    }

    /** Sends the files to the handler as one "Print"; the invocation reports the handler's status. */
    public static Invocation print(String[] fileUrls) {
        Invocation invocation = new Invocation(null, "image/jpeg");
        invocation.setArgs(fileUrls);
        Registry.getRegistry(Gallery.class.getName()).invoke(invocation);
        return invocation;
    }

    public static void main(String[] args) throws Exception {
        final File inbox = new File(args[0]);
        List photos = new ArrayList();
        List emulatorArgs = new ArrayList();
        int i = 1;
        for (; i < args.length && !args[i].equals("--"); i++) {
            photos.add(args[i]);
        }
        for (i++; i < args.length; i++) {
            emulatorArgs.add(args[i]);
        }
        if (!photos.isEmpty()) {
            print((String[]) photos.toArray(new String[photos.size()]));
        }
        Thread watcher = new Thread(new Runnable() {
            public void run() {
                watch(inbox);
            }
        }, "gallery-inbox");
        watcher.setDaemon(true);
        watcher.start();
        org.microemu.app.Main.main((String[]) emulatorArgs.toArray(new String[emulatorArgs.size()]));
        launch();
    }

    /** The emulator opens on its launcher; once it is drawn, start the app, as the phone does for an invocation. */
    private static void launch() throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 100 && display.getCurrentUI() == null; i++) {
            Thread.sleep(100);
        }
        Displayable launcher = display.getCurrent();
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getCommandType() == Command.ITEM) {
                display.serviceRepaints();
                display.commandAction(command, launcher);
                return;
            }
        }
    }

    /** Reads the lines appended to the inbox, once a second, and prints each one. */
    private static void watch(File inbox) {
        long read = inbox.length();
        while (true) {
            try {
                Thread.sleep(1000);
                if (inbox.length() <= read) {
                    continue;
                }
                FileInputStream in = new FileInputStream(inbox);
                in.skip(read);
                BufferedReader lines = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = lines.readLine()) != null) {
                    read += line.getBytes("UTF-8").length + 1;
                    StringTokenizer files = new StringTokenizer(line);
                    String[] urls = new String[files.countTokens()];
                    for (int n = 0; n < urls.length; n++) {
                        urls[n] = files.nextToken();
                    }
                    if (urls.length > 0) {
                        print(urls);
                    }
                }
                lines.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
