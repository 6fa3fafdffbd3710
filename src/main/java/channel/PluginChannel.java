/*
 * Connection to the host: invokeMethod pushes events out, and a Result answers one incoming call.
 */
package channel;

public interface PluginChannel {
    void invokeMethod(String method, Object arguments);

    interface Result {
        void success(Object result);

        void error(String code, String message, Object details);
    }
}
