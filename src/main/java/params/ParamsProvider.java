/*
 * Supplies a map of string parameters for a given zone id; each implementation decides what the
 * map contains.
 */
package params;

import java.util.Map;

public interface ParamsProvider {

    Map<String, String> getParams(String zoneId);

}
