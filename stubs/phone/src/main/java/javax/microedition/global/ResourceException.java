/* Stand-in for JSR-238 (Mobile Internationalization API), which no registry serves. */
package javax.microedition.global;

public class ResourceException extends RuntimeException {
    public static final int RESOURCE_NOT_FOUND = 1;
    private final int errorCode;

    public ResourceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
