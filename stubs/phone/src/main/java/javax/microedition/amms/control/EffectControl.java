/* Stand-in for JSR-234 (Advanced Multimedia Supplements), which no registry serves. */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface EffectControl extends Control {
    void setEnabled(boolean enable);
    void setEnforced(boolean enforced);
}
