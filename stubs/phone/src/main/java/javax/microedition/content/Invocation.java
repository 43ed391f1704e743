/* Stand-in for JSR-211 (Content Handler API), which no registry serves: a request to a content
 * handler, carrying a URL or a list of arguments (the gallery stand-in sends file URLs). */
package javax.microedition.content;

public class Invocation {
    public static final int OK = 5;
    public static final int ERROR = 7;
    /** Status of an invocation the handler has not finished yet. */
    public static final int ACTIVE = 2;

    private final String url;
    private final String type;
    private String[] args = new String[0];
    private byte[] data;
    /**
     * A new invocation starts ACTIVE here; in JSR-211 it starts INIT until invoked.
     */
    private int status = ACTIVE;

    public Invocation(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public String getURL() { return url; }
    public String getType() { return type; }
    public String[] getArgs() { return args; }
    public void setArgs(String[] args) { this.args = args == null ? new String[0] : args; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public synchronized int getStatus() { return status; }

    synchronized void setStatus(int status) {
        this.status = status;
        notifyAll();
    }

    /** Waits until the handler finishes this invocation, and gives its status. */
    public synchronized int waitForStatus(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (status == ACTIVE && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return status;
    }
}
