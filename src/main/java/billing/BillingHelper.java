/*
 * Binds to a store's in-app billing service, checks that API 3 in-app items are supported, fetches
 * item details off the main thread, and runs the store's purchase screen, accepting a purchase
 * only when its signature verifies. Calls must come in order: setService, then startSetup, and
 * only after its listener reports success can queries or purchases run, because the service field
 * is set only once the binding connects. launchPurchaseFlow stores one request code and listener,
 * which handleActivityResult consumes exactly once when the activity forwards its result. dispose
 * unbinds the connection that startSetup created.
 */
package billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the app store's billing service (API 3, in-app items) bound by setService's action and package.
 */
public class BillingHelper {
    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private final Context context;
    /**
     * Base64 X.509 RSA key, passed to Security only when a purchase result arrives.
     */
    private final String publicKey;
    private Intent serviceIntent;
    /**
     * Null until onServiceConnected assigns it; queries and purchases call it directly.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * These two hold at most one pending purchase; a later launch overwrites both.
     */
    private int purchaseRequestCode;
    private OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    /**
     * Package plus action make the bind intent explicit; this must run before startSetup, which
     * binds with serviceIntent.
     */
    public void setService(String action, String packageName) {
        serviceIntent = new Intent(action).setPackage(packageName);
    }

    /**
     * The listener runs at once with ERROR if bindService refuses; otherwise it runs on the main
     * thread each time the service connects, which can happen again after a reconnect.
     */
    public void startSetup(OnSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Arguments are API version 3, this app's package and the in-app item type; a
                    // reply of 0 makes BillingResult.isSuccess true.
                    response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                } catch (RemoteException e) {
                    // A failed remote call is reported as ERROR (6), like a failed bind.
                    response = BillingResult.ERROR;
                }
                listener.onSetupFinished(new BillingResult(response));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose never unbinds a connection that was not bound.
            connection = null;
            listener.onSetupFinished(new BillingResult(BillingResult.ERROR));
        }
    }

    /**
     * getSkuDetails is a blocking remote call, so it runs on a new thread and the listener is
     * posted back to the main looper. With querySkuDetails false, the listener gets an empty
     * inventory and OK.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
        new Thread(() -> {
            Inventory inventory = new Inventory();
            int response = BillingResult.OK;
            if (querySkuDetails) {
                try {
                    Bundle query = new Bundle();
                    // The SKUs are copied into an ArrayList because Bundle stores only ArrayList
                    // string lists.
                    query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
                    Bundle details = service.getSkuDetails(3, context.getPackageName(), "inapp", query);
                    // A bundle without RESPONSE_CODE reads as 0, which counts as OK.
                    response = details.getInt("RESPONSE_CODE");
                    ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                    // A missing DETAILS_LIST leaves the inventory empty, without an error.
                    for (int i = 0; list != null && i < list.size(); i++) {
                        // One malformed JSON entry makes the result ERROR while keeping the
                        // entries added before it.
                        inventory.addSkuDetails(new SkuDetails(list.get(i)));
                    }
                } catch (RemoteException | JSONException e) {
                    response = BillingResult.ERROR;
                }
            }
            BillingResult result = new BillingResult(response);
            new Handler(Looper.getMainLooper()).post(() -> listener.onQueryInventoryFinished(result, inventory));
        }).start();
    }

    /**
     * Runs on the caller's thread. A non-OK reply from getBuyIntent goes straight to the listener
     * with a null purchase; otherwise the store screen starts and the outcome arrives later
     * through the activity's onActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String payload) {
        try {
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", payload);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BillingResult.OK) {
                listener.onPurchaseFinished(new BillingResult(response), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // The fill-in intent is empty and all three flag arguments are 0, so the PendingIntent
            // is sent unchanged.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            // These are recorded only after the screen starts, so a failed launch sets no new
            // pending listener.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
        } catch (RemoteException | IntentSender.SendIntentException e) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.ERROR), null);
        }
    }

    /** Succeeds only on RESULT_OK, response 0 and data signed with the given key. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is read and then cleared before it is called, so each flow is answered
        // once; later results with the same code are ignored.
        OnPurchaseFinishedListener listener = purchaseListener;
        if (requestCode != purchaseRequestCode || listener == null) {
            return;
        }
        purchaseListener = null;
        Purchase purchase = null;
        int response = BillingResult.ERROR;
        // Example: resultCode 0 (cancelled) skips this block and reports ERROR with a null
        // purchase. A missing RESPONSE_CODE extra reads as 0 and passes.
        if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == BillingResult.OK) {
            // The purchase object is created before verification, so a bad signature still hands
            // it to the listener, but with ERROR.
            purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            if (Security.verifyPurchase(publicKey, purchase)) {
                response = BillingResult.OK;
            }
        }
        listener.onPurchaseFinished(new BillingResult(response), purchase);
    }

    public void dispose() {
        // After the first call connection is null, so repeated calls do nothing; service keeps its
        // last binder.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
    }
}
