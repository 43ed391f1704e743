/* Stand-in for JSR-211 (Content Handler API), which no registry serves. */
package javax.microedition.content;

public class Registry {
    public static Registry getRegistry(String classname) { return new Registry(); }

    public static ContentHandlerServer getServer(String classname) throws ContentHandlerException {
        throw new ContentHandlerException("no handler", ContentHandlerException.NO_REGISTERED_HANDLER);
    }

    public ContentHandlerServer register(String classname, String[] types, String[] suffixes, String[] actions,
            Object actionNames, String id, String[] accessAllowed) throws ContentHandlerException {
        throw new ContentHandlerException("no handler", ContentHandlerException.NO_REGISTERED_HANDLER);
    }

    public boolean unregister(String classname) { return false; }
}
