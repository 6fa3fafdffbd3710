/*
 * Bridges plugin-channel method calls to an in-app billing helper: handleMethodCall dispatches on
 * the "method" argument to init, buy, getInfo or destroy, and each branch answers through the
 * channel Result, often later from an asynchronous listener. The helper field is the shared state.
 * initBilling creates it and clears it again if setup fails, and dispose clears it. While it is
 * null, purchase and getSkuInfo answer "initial", so "init" must succeed before "buy" or "getInfo"
 * can work. onActivityResult passes activity results on to the helper while one exists.
 */
package channel;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import billing.BillingHelper;
import billing.BillingResult;
import billing.Inventory;
import billing.Purchase;
import billing.Security;
import billing.SkuDetails;

import channel.PluginCall;
import channel.PluginChannel;

import plugin.PluginHost;

public class BillingHandler {
    private final PluginHost pluginHost;
    /**
     * Assigned by initBilling before setup completes, so it is non-null while setup runs. It is
     * reset to null when setup fails or on dispose, and the billing calls refuse to run while it
     * is null.
     */
    private BillingHelper helper;

    public BillingHandler(PluginHost pluginHost) {
        this.pluginHost = pluginHost;
    }

    /**
     * Starts the purchase flow for one SKU from the host activity. The Result is answered later by
     * the listener with true on success or "unknown" on failure, or at once with "unknown3" if
     * launching throws IllegalArgumentException.
     */
    private void purchase(String sku, PluginChannel.Result result) {
        if (helper == null) {
            result.error("initial", null, null);
            return;
        }
        try {
            BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult result1, Purchase purchase) {
                    if (result1.isSuccess()) {
                        result.success(true);
                    } else {
                        result.error("unknown", null, null);
                    }
                }
            };
            String payload = "payload-string";
            helper.launchPurchaseFlow(pluginHost.activity,
                    sku, 1, purchaseListener,
                    payload);
        } catch (IllegalArgumentException e) {
            result.error("unknown3", "IllegalArgumentException", null);
        }
    }

    /**
     * Queries the inventory with the single requested SKU added. On success it replies with a map
     * of price, desc, title and type. It answers "notFound" if the inventory holds no details for
     * that SKU and "unknown" if the query itself fails.
     */
    private void getSkuInfo(String sku, PluginChannel.Result result) {
        if (helper == null) {
            result.error("initial", null, null);
            return;
        }

        List additionalSkuList = new ArrayList();
        additionalSkuList.add(sku);
        helper.queryInventoryAsync(true, additionalSkuList, new BillingHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result1, Inventory inventory) {
                // Checked again because dispose or a failed init may have cleared helper while the
                // asynchronous query was running.
                if (helper == null) {
                    result.error("initial", null, null);
                    return;
                }
                if (result1.isSuccess()) {
                    SkuDetails skuDetails = inventory.getSkuDetails(sku);
                    if (skuDetails != null) {
                        Map map = new HashMap();
                        map.put("price", skuDetails.getPrice());
                        map.put("desc", skuDetails.getDescription());
                        map.put("title", skuDetails.getTitle());
                        map.put("type", skuDetails.getType());
                        result.success(map);
                    }else {
                        result.error("notFound", null, null);
                    }
                } else {
                    result.error("unknown", null, null);
                }
            }
        });
    }

    /**
     * The key is parsed only to validate it. Any exception answers "RSA" and returns before a new
     * helper is assigned, so any earlier helper stays in place.
     */
    private void initBilling(String RSA, String mService, String mPackage, PluginChannel.Result result) {
        try {
            Security.parsePublicKey(RSA);
        } catch (Exception e) {
            result.error("RSA", null, null);
            return;
        }

        helper = new BillingHelper(pluginHost.activity.getApplicationContext(), RSA);
        helper.setService(mService, mPackage);
        helper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result1) {
                if (!result1.isSuccess()) {
                    // Clearing helper on failure makes later buy and getInfo calls answer
                    // "initial" instead of using a helper whose setup failed.
                    helper = null;
                    result.error("unknown", null, null);
                } else {
                    result.success(true);
                }
            }
        });
    }

    /**
     * Exceptions from the helper are printed and swallowed, so they never propagate out of the
     * host's activity-result callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper != null) {
            try {
                helper.handleActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void dispose() {
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    /**
     * Unknown method names answer success(null) rather than an error. "destroy" always answers
     * true, even when no helper existed.
     */
    public void handleMethodCall(PluginCall call, PluginChannel.Result result) {
        switch ((String) call.argument("method")) {
            case "init":
                initBilling((String) call.argument("RSA"),
                        (String) call.argument("mService"),
                        (String) call.argument("mPackage"),
                        result);
                break;
            case "buy":
                purchase((String) call.argument("SKU"),
                        result);
                break;
            case "getInfo":
                getSkuInfo((String) call.argument("SKU"),
                        result);
                break;
            case "destroy":
                dispose();
                result.success(true);
                break;
            default:
                result.success(null);
                break;
        }
    }

}
