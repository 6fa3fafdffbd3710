/*
 * Implements ParamsProvider by ignoring the zone id and returning a new, empty, mutable map on
 * every call.
 */
package params;

import java.util.HashMap;
import java.util.Map;

public class EmptyParamsProvider implements ParamsProvider {

    @Override
    public Map<String, String> getParams(String zoneId) {
        return new HashMap<>();
    }
}
