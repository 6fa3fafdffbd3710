/*
 * Carries a method name and its argument map. argument casts without checking, so a wrong type
 * fails only where the caller assigns the value.
 */
package channel;

import java.util.Map;

public class PluginCall {
    public final String method;
    private final Map<String, Object> arguments;

    public PluginCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return (T) arguments.get(key);
    }
}
