/*
 * Stand-in for the analytics service the app reports events to; no such library is served.
 * It only keeps the events it is given, so a run can show what was reported.
 */
package analytics;

import java.util.Vector;

public class Tracker {
    private final Vector events = new Vector();

    public synchronized void trackEvent(String event) {
        events.addElement(event);
    }

    public synchronized Vector getEvents() {
        return events;
    }
}
