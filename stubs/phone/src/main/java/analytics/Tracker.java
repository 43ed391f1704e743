/*
 * Stand-in for the analytics service the app reports events to; no such library is served.
 * It prints each event on the emulator's output, where a run shows what was reported.
 */
package analytics;

public class Tracker {
    public void trackEvent(String event) {
        System.out.println("analytics event: " + event);
    }
}
