/* Stand-in for JSR-211 (Content Handler API), which no registry serves. */
package javax.microedition.content;

public class ContentHandlerException extends java.io.IOException {
    public static final int NO_REGISTERED_HANDLER = 1;
    private final int errorCode;

    public ContentHandlerException(String reason, int errorCode) {
        super(reason);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
