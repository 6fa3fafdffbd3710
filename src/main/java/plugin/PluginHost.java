/*
 * Routes each incoming call by its name to the device-ID handler or the billing handler; both are
 * built with this host, so they can reach its activity and channel. Activity results go to
 * billing, while permission results and new intents go to device-ID handling. onDestroy releases
 * billing.
 */
package plugin;

import android.app.Activity;
import android.content.Intent;

import channel.BillingHandler;
import channel.DeviceIdHandler;
import channel.PluginCall;
import channel.PluginChannel;

/**
 * The plug-in's start: the host app hands it every call, activity result, permission result and new intent.
 */
public class PluginHost {
    public final Activity activity;
    public final PluginChannel channel;
    private final DeviceIdHandler deviceIdHandler = new DeviceIdHandler(this);
    private final BillingHandler billingHandler = new BillingHandler(this);

    public PluginHost(Activity activity, PluginChannel channel) {
        this.activity = activity;
        this.channel = channel;
    }

    public void onMethodCall(PluginCall call, PluginChannel.Result result) {
        switch (call.method) {
            case "deviceId":
                deviceIdHandler.handleMethodCall(call, result);
                break;
            case "billing":
                billingHandler.handleMethodCall(call, result);
                break;
            default:
                // An unknown name answers success with null rather than an error, as
                // unknownCallsAnswerNull expects.
                result.success(null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        billingHandler.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        deviceIdHandler.handlePermissionResult(requestCode, permissions, grantResults);
    }

    public void onNewIntent(Intent intent) {
        deviceIdHandler.handleVerifyIntent(intent);
    }

    public void onDestroy() {
        billingHandler.dispose();
    }
}
