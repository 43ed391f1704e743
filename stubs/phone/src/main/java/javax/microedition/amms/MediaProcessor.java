/* Stand-in for JSR-234 (Advanced Multimedia Supplements), which no registry serves. */
package javax.microedition.amms;

import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

/**
 * Unlike JSR-234, this has no abort, state or listener methods.
 */
public interface MediaProcessor extends Controllable {
    void setInput(InputStream input, int length) throws MediaException;
    void setOutput(OutputStream output);
    void start() throws MediaException;
    void complete() throws MediaException;
}
