/*
 * Stand-in for JSR-238 (Mobile Internationalization API), which no registry serves. It reads the
 * MIDlet's own resource files from its jar (or class folder):
 *   /global/<locale>/<baseName>.res   resources of one locale, e.g. /global/en/Snapfish.res
 *   /global/<baseName>.res            locale-neutral resources
 * Each file is UTF-8 text, one resource per line: "<id>=<text>". Lines that are empty or start
 * with '#' are skipped; in the text, "\n" stands for a line break and "\\" for a backslash.
 * getString gives the text; getData gives the text's UTF-8 bytes. A manager looks a resource up
 * in its locale, then in the locale's parents ("en-US", "en") and last in the neutral file.
 */
package javax.microedition.global;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.microemu.app.util.MIDletResourceLoader;

public class ResourceManager {

    private final String locale;
    /** One table of id to text per file, most specific first. */
    private final Vector tables;

    private ResourceManager(String locale, Vector tables) {
        this.locale = locale;
        this.tables = tables;
    }

    /** The locales that have a resource file for the base name, found by listing the MIDlet's jar. */
    public static String[] getSupportedLocales(String baseName) {
        TreeSet found = new TreeSet();
        ClassLoader loader = MIDletResourceLoader.classLoader;
        if (loader instanceof URLClassLoader) {
            URL[] urls = ((URLClassLoader) loader).getURLs();
            for (int i = 0; i < urls.length; i++) {
                listLocales(urls[i], baseName, found);
            }
        }
        return (String[]) found.toArray(new String[found.size()]);
    }

    private static void listLocales(URL url, String baseName, TreeSet found) {
        String suffix = "/" + baseName + ".res";
        try {
            File file = new File(url.toURI());
            if (file.isDirectory()) {
                File[] dirs = new File(file, "global").listFiles();
                for (int i = 0; dirs != null && i < dirs.length; i++) {
                    if (new File(dirs[i], baseName + ".res").isFile()) {
                        found.add(dirs[i].getName());
                    }
                }
            } else if (file.isFile()) {
                JarFile jar = new JarFile(file);
                try {
                    for (Enumeration e = jar.entries(); e.hasMoreElements();) {
                        String name = ((ZipEntry) e.nextElement()).getName();
                        if (name.startsWith("global/") && name.endsWith(suffix)
                                && name.indexOf('/', "global/".length()) == name.length() - suffix.length()) {
                            found.add(name.substring("global/".length(), name.length() - suffix.length()));
                        }
                    }
                } finally {
                    jar.close();
                }
            }
        } catch (Exception e) {
            // a class path entry that cannot be read has no resources
        }
    }

    /** The manager of the device's locale (microedition.locale). */
    public static ResourceManager getManager(String baseName) {
        String device = System.getProperty("microedition.locale");
        return getManager(baseName, device == null ? "" : device);
    }

    /**
     * A null baseName is not rejected here and is looked up as "null"; JSR-238 throws
     * NullPointerException.
     */
    public static ResourceManager getManager(String baseName, String locale) {
        if (locale == null) {
            throw new NullPointerException("locale");
        }
        Vector tables = new Vector();
        String current = locale;
        while (true) {
            Hashtable table = read(current.length() == 0 ? "/global/" + baseName + ".res"
                    : "/global/" + current + "/" + baseName + ".res");
            if (table != null) {
                tables.addElement(table);
            }
            if (current.length() == 0) {
                break;
            }
            int cut = Math.max(current.lastIndexOf('-'), current.lastIndexOf('_'));
            current = cut < 0 ? "" : current.substring(0, cut);
        }
        if (tables.isEmpty()) {
            throw new ResourceException(ResourceException.NO_RESOURCES_FOR_BASE_NAME,
                    "no resources for " + baseName + " in locale '" + locale + "'");
        }
        return new ResourceManager(locale, tables);
    }

    private static Hashtable read(String path) {
        ClassLoader loader = MIDletResourceLoader.classLoader;
        InputStream in = loader == null ? null : loader.getResourceAsStream(path.substring(1));
        if (in == null) {
            return null;
        }
        Hashtable table = new Hashtable();
        try {
            BufferedReader lines = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = lines.readLine()) != null) {
                int eq = line.indexOf('=');
                if (line.length() == 0 || line.charAt(0) == '#' || eq < 0) {
                    continue;
                }
                table.put(Integer.valueOf(line.substring(0, eq).trim()), unescape(line.substring(eq + 1)));
            }
            lines.close();
        } catch (IOException e) {
            throw new ResourceException(ResourceException.DATA_ERROR, path + ": " + e.getMessage());
        }
        return table;
    }

    private static String unescape(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                out.append(next == 'n' ? '\n' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public String getLocale() {
        return locale;
    }

    public String getString(int id) {
        for (int i = 0; i < tables.size(); i++) {
            String text = (String) ((Hashtable) tables.elementAt(i)).get(Integer.valueOf(id));
            if (text != null) {
                return text;
            }
        }
        throw new ResourceException(ResourceException.RESOURCE_NOT_FOUND, "resource " + id + " not found");
    }

    public byte[] getData(int id) {
        try {
            return getString(id).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ResourceException(ResourceException.DATA_ERROR, e.getMessage());
        }
    }
}
