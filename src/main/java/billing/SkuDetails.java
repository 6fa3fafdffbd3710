/*
 * Parses one item-details JSON object from the store. Only invalid JSON throws; any missing field
 * becomes an empty string through optString.
 */
package billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    /**
     * Package-visible so that Inventory can key entries by it; the other fields are reached only
     * through getters.
     */
    final String sku;
    private final String type;
    private final String price;
    private final String title;
    private final String description;

    SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        type = object.optString("type");
        price = object.optString("price");
        title = object.optString("title");
        description = object.optString("description");
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
