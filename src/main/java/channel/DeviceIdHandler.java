/*
 * Produces a device identifier for the channel and manages the phone-state permission that
 * identifier may need. getUniqueId prefers ANDROID_ID on newer platforms; otherwise it falls back
 * through the telephony device id, then the Wi-Fi MAC address, then ANDROID_ID. Without
 * READ_PHONE_STATE it answers "requestPermission", after which the caller can invoke the
 * "requestPermission" method. handlePermissionResult then reports the user's choice over the
 * channel as onRequestPermissionsResult, and request code 12 links the two. handleVerifyIntent
 * separately forwards intents with one particular scheme as an onHamrahPayVerify call.
 */
package channel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import channel.PluginCall;
import channel.PluginChannel;

import plugin.Permissions;
import plugin.PluginHost;

public class DeviceIdHandler {
    private final PluginHost pluginHost;

    public DeviceIdHandler(PluginHost pluginHost) {
        this.pluginHost = pluginHost;
    }

    @SuppressLint("MissingPermission")
    public void getUniqueId(PluginChannel.Result result) {
        Context context = pluginHost.activity;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // One specific ANDROID_ID value is treated as no id, so control falls through to the other
        // sources.
        if ("9774d56d682e549c".equals(androidId)) {
            androidId = null;
        }
        // Above Android P a usable ANDROID_ID is returned directly. On P and below, or when the id
        // was null or discarded, the telephony path is tried.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && androidId != null) {
            result.success(androidId);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Permissions.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                String deviceId = null;
                // A SecurityException is ignored and leaves deviceId null, which sends control to
                // the MAC fallback.
                try {
                    deviceId = telephonyManager.getDeviceId();
                } catch (SecurityException ignored) {
                }
                if (deviceId == null) {
                    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    String macAddress = manager.getConnectionInfo().getMacAddress();
                    // One fixed MAC value is rejected along with null. The last fallback is
                    // androidId, which may itself be null.
                    if (macAddress != null && !macAddress.equals("02:00:00:00:00:00")) {
                        result.success(macAddress);
                    } else {
                        result.success(androidId);
                    }
                } else {
                    result.success(deviceId);
                }
            } else {
                // The literal matches the method name the caller sends to trigger
                // requestPhonePermission.
                result.success("requestPermission");
            }
        }
    }

    public void handleVerifyIntent(Intent intent) {
        if (intent == null)
            return;
        // The scheme is checked for null before equals is called on it, so intents without a
        // scheme return quietly.
        if (intent.getScheme() == null)
            return;
        if (intent.getScheme().equals("hamrahpay")) {
            pluginHost.channel.invokeMethod("onHamrahPayVerify", null);
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for code 12, the code requestPhonePermission uses, are handled. The first
        // grant result decides the answer, and an empty array counts as denied.
        if (requestCode == 12) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pluginHost.channel.invokeMethod("onRequestPermissionsResult", true);
            } else {
                pluginHost.channel.invokeMethod("onRequestPermissionsResult", false);
            }
        }
    }

    public void requestPhonePermission(PluginChannel.Result result) {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        ActivityCompat.requestPermissions(pluginHost.activity, permissions, 12);
        // Answers "requested" immediately; the actual outcome arrives later through
        // handlePermissionResult.
        result.success("requested");
    }

    public void handleMethodCall(PluginCall call, PluginChannel.Result result) {
        switch ((String) call.argument("method")) {
            case "getUniqueId":
                getUniqueId(result);
                break;
            case "requestPermission":
                requestPhonePermission(result);
                break;
            default:
                result.success(null);
        }
    }
}
