/* Stand-in for JSR-211 (Content Handler API), which no registry serves. */
package javax.microedition.content;

public interface RequestListener {
    void invocationRequestNotify(ContentHandlerServer handler);
}
