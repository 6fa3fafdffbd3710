/*
 * Receives events and errors as Event objects, and Event declares no fields.
 */
package listener;

public interface Listener {
    void handleEvent(Event event);

    void handleError(Event event);

    class Event {
    }
}
