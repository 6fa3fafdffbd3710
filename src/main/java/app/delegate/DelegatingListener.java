/*
 * Implements Listener around a Dispatcher that is supplied when the listener is constructed and
 * kept in a field.
 */
package app.delegate;

import dispatch.Dispatcher;
import listener.Listener;

public class DelegatingListener implements Listener {
    private Dispatcher delegate;

    /**
     * Stores the given dispatcher as is; a null argument is not rejected.
     */
    public DelegatingListener(Dispatcher delegate) {
        this.delegate = delegate;
    }

    public void reset() {

    }

    @Override
    public void handleEvent(Listener.Event event) {
    }

    @Override
    public void handleError(Listener.Event event) {
    }
}
