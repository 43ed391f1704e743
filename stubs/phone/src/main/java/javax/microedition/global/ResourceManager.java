/* Stand-in for JSR-238 (Mobile Internationalization API), which no registry serves. */
package javax.microedition.global;

public class ResourceManager {
    public static String[] getSupportedLocales(String baseName) { return new String[0]; }
    public static ResourceManager getManager(String baseName) { throw new ResourceException(1, baseName); }
    public static ResourceManager getManager(String baseName, String locale) { throw new ResourceException(1, baseName); }
    public String getLocale() { return null; }
    public String getString(int id) { throw new ResourceException(1, "" + id); }
    public byte[] getData(int id) { throw new ResourceException(1, "" + id); }
}
