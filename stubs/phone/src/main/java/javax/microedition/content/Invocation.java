/* Stand-in for JSR-211 (Content Handler API), which no registry serves. */
package javax.microedition.content;

public class Invocation {
    public static final int OK = 5;
    public static final int ERROR = 7;
    private String url;
    private String[] args = new String[0];
    private byte[] data;

    public Invocation(String url) {
        this.url = url;
    }

    public String getURL() { return url; }
    public String[] getArgs() { return args; }
    public void setArgs(String[] args) { this.args = args == null ? new String[0] : args; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
}
