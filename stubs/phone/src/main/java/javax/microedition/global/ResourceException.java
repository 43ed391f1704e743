/* Stand-in for JSR-238 (Mobile Internationalization API), which no registry serves. */
package javax.microedition.global;

public class ResourceException extends RuntimeException {
    public static final int NO_RESOURCES_FOR_BASE_NAME = 2;
    public static final int RESOURCE_NOT_FOUND = 3;
    public static final int DATA_ERROR = 4;
    private final int errorCode;

    public ResourceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
