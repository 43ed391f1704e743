/* Stand-in for JSR-211 (Content Handler API), which no registry serves. An in-memory registry:
 * the MIDlet counts as installed for its types, a dynamic register() replaces that entry with the
 * values it is given, and invoke() queues requests for the handler until it takes them. */
package javax.microedition.content;

import java.util.Hashtable;
import java.util.Vector;

public class Registry {
    private static final Hashtable servers = new Hashtable();
    private static final Vector unregistered = new Vector();
    /** Invocations not yet handed to a handler, oldest first. */
    static final Vector pending = new Vector();

    private Registry() {
    }

    public static Registry getRegistry(String classname) {
        return new Registry();
    }

    public static ContentHandlerServer getServer(String classname) throws ContentHandlerException {
        synchronized (servers) {
            HandlerServer server = (HandlerServer) servers.get(classname);
            if (server == null) {
                if (unregistered.contains(classname)) {
                    throw new ContentHandlerException(classname, ContentHandlerException.NO_REGISTERED_HANDLER);
                }
                server = new HandlerServer(classname);
                servers.put(classname, server);
            }
            return server;
        }
    }

    public ContentHandlerServer register(String classname, String[] types, String[] suffixes, String[] actions,
            Object actionNames, String id, String[] accessAllowed) throws ContentHandlerException {
        synchronized (servers) {
            HandlerServer server = new HandlerServer(id);
            servers.put(classname, server);
            unregistered.removeElement(classname);
            return server;
        }
    }

    public boolean unregister(String classname) {
        synchronized (servers) {
            if (servers.remove(classname) == null) {
                return false;
            }
            unregistered.addElement(classname);
            return true;
        }
    }

    /** Queues a request for the handler and tells it, if it listens; true if one is registered. */
    public boolean invoke(Invocation invocation) {
        HandlerServer[] all;
        synchronized (servers) {
            pending.addElement(invocation);
            all = new HandlerServer[servers.size()];
            int i = 0;
            for (java.util.Enumeration e = servers.elements(); e.hasMoreElements();) {
                all[i++] = (HandlerServer) e.nextElement();
            }
        }
        for (int i = 0; i < all.length; i++) {
            all[i].notifyListener();
        }
        // True here when any handler exists; JSR-211 gives true when the caller must exit first.
        return all.length > 0;
    }
}
