/*
 * Callback with a single method that receives an Event.
 */
package unnamed;

public interface Listener {
    void onEvent(final Event e);
}
