/* Stand-in for JSR-211 (Content Handler API): the server side of one registered handler. */
package javax.microedition.content;

final class HandlerServer implements ContentHandlerServer {
    private final String id;
    private RequestListener listener;

    HandlerServer(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
        notifyListener();
    }

    /** Calls the listener once for each request that is waiting. */
    void notifyListener() {
        RequestListener l = listener;
        if (l == null) {
            return;
        }
        int waiting;
        synchronized (Registry.pending) {
            waiting = Registry.pending.size();
        }
        for (int i = 0; i < waiting; i++) {
            l.invocationRequestNotify(this);
        }
    }

    /** The oldest waiting request, or null; this stand-in never blocks. */
    public Invocation getRequest(boolean wait) {
        synchronized (Registry.pending) {
            if (Registry.pending.isEmpty()) {
                return null;
            }
            Invocation next = (Invocation) Registry.pending.elementAt(0);
            Registry.pending.removeElementAt(0);
            return next;
        }
    }

    public boolean finish(Invocation invocation, int status) {
        invocation.setStatus(status);
        // Always false here; in JSR-211, true tells the handler it must exit first.
        return false;
    }
}
