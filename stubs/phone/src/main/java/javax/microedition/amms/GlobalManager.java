/* Stand-in for JSR-234 (Advanced Multimedia Supplements), which no registry serves. */
package javax.microedition.amms;

import javax.microedition.media.MediaException;

public class GlobalManager {
    public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
        throw new MediaException(contentType);
    }
}
