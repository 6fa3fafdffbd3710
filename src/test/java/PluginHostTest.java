/*
 * Drives PluginHost through HostExample's helpers under Robolectric and compares each answer list
 * as a string. JUnit creates a new instance for every test, so each test gets a fresh host, an
 * empty record of channel invocations and a new RSA key pair. The key's public half goes to
 * billing init and its private half signs the purchase data that buy feeds back. The tests cover
 * device IDs, permissions, incoming links, unknown calls, billing setup, item details, purchases
 * and teardown.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import params.EmptyParamsProvider;
import plugin.PluginHost;

@RunWith(RobolectricTestRunner.class)
public class PluginHostTest {
    /**
     * Receives one "method arguments" string for each invokeMethod the host's channel gets.
     */
    private final List<String> invoked = new ArrayList<>();
    private final PluginHost host = HostExample.newHost(invoked);
    private final KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();

    /**
     * The constructor exists only because KeyPairGenerator.getInstance throws a checked exception
     * during field initialization.
     */
    public PluginHostTest() throws Exception {
    }

    /**
     * Returns strings such as "[true]" or "[error initial]", since HostExample's Result turns
     * error(code, ...) into "error code".
     */
    private String call(String handler, String method, String... keyValues) {
        return HostExample.call(host, handler, method, keyValues).toString();
    }

    /**
     * Sets ANDROID_ID in Robolectric's settings first, so each lookup sees the new value.
     */
    private String uniqueId(String androidId) {
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return call("deviceId", "getUniqueId");
    }

    @Test
    public void uniqueIdIsTheAndroidIdUnlessItIsTheKnownBadOne() {
        // The operands run left to right: an ordinary ID comes back as is, while the value treated
        // as bad, with no phone permission yet, answers requestPermission.
        assertEquals("[5f2c9e0a7b41] [requestPermission]", uniqueId("5f2c9e0a7b41") + " " + uniqueId("9774d56d682e549c"));
        // Once both permissions are granted, the bad ID falls back to TelephonyManager's device
        // ID, and when that is null the answer is null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_WIFI_STATE");
        shadowOf(host.activity.getSystemService(TelephonyManager.class)).setDeviceId("35693803564");
        assertEquals("[35693803564]", uniqueId("9774d56d682e549c"));
        shadowOf(host.activity.getSystemService(TelephonyManager.class)).setDeviceId(null);
        assertEquals("[null]", uniqueId("9774d56d682e549c"));
    }

    @Test
    public void permissionRequestAndItsAnswer() {
        // The request is recorded by Robolectric, so the permissions that were asked for can be
        // read back.
        assertEquals("[requested]", call("deviceId", "requestPermission"));
        String[] asked = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
        // Only request code 12 reaches the channel; grant 0 (PERMISSION_GRANTED) gives true, -1
        // (PERMISSION_DENIED) gives false, and code 13 adds nothing.
        host.onRequestPermissionsResult(12, asked, new int[]{0});
        host.onRequestPermissionsResult(12, asked, new int[]{-1});
        host.onRequestPermissionsResult(13, asked, new int[]{0});
        assertEquals("android.permission.READ_PHONE_STATE [onRequestPermissionsResult true, "
                + "onRequestPermissionsResult false]", asked[0] + " " + invoked);
    }

    @Test
    public void onlyPayVerifyLinksReachTheChannel() {
        // Of these three intents, only the verify link with the custom scheme reaches the channel,
        // and its arguments are null.
        host.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hamrahpay://verify?order=7")));
        host.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
        host.onNewIntent(null);
        assertEquals("[onHamrahPayVerify null]", invoked.toString());
    }

    @Test
    public void unknownCallsAnswerNull() {
        // An unknown handler and unknown deviceId and billing methods all answer success(null);
        // the empty params provider prints as {}.
        assertEquals("[null] [null] [null] {}", call("analytics", "track") + " " + call("deviceId", "other") + " "
                + call("billing", "other") + " " + new EmptyParamsProvider().getParams("zone-1"));
    }

    private String init(String service) {
        // getEncoded gives the X.509 form that Security.parsePublicKey expects; NO_WRAP keeps the
        // base64 on one line.
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // store.app matches the package HostExample binds, so only the action decides whether
        // binding works.
        return call("billing", "init", "RSA", key, "mService", service, "mPackage", "store.app");
    }

    @Test
    public void initChecksTheKeyAndTheStoreAndGetInfoAnswersItsDetails() {
        // Calls made before init are answered with error initial.
        assertEquals("[error initial]", call("billing", "getInfo", "SKU", "coins100"));
        // Makes bindService return false for this action, so that init reports error unknown; a
        // key that does not parse gives error RSA, and a good key with store.BIND gives true.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("no.store.BIND");
        assertEquals("[error RSA] [error unknown] [true]", call("billing", "init", "RSA", "not-a-key", "mService",
                "store.BIND", "mPackage", "store.app") + " " + init("no.store.BIND") + " " + init("store.BIND"));
        // Details come back as a map whose desc holds the JSON description; an SKU that the store
        // does not know gives error notFound.
        assertEquals("[{price=10000, title=100 coins, type=inapp, desc=A bag of coins}] [error notFound]",
                call("billing", "getInfo", "SKU", "coins100") + " " + call("billing", "getInfo", "SKU", "gems"));
    }

    // The store answers a purchase of coins100 (-1: RESULT_OK) with data signed by this test's own key.
    private String buy(int resultCode, String signedData) throws Exception {
        // For a started purchase no answer arrives during call's wait, so call returns this list
        // empty; the answer is added to the same list once onActivityResult below completes the
        // flow.
        List<Object> answers = HostExample.call(host, "billing", "buy", "SKU", "coins100");
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        // The extra always carries "{}" as the data, so a different signedData such as "{ }"
        // yields a signature that does not match.
        signature.update(signedData.getBytes());
        host.onActivityResult(1, resultCode, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}")
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature.sign(), 0)));
        return answers.toString();
    }

    @Test
    public void buyIsPaidOnlyWithTheStoreSignature() throws Exception {
        assertEquals("[error initial]", call("billing", "buy", "SKU", "coins100"));
        init("store.BIND");
        // gems gets store code 4 and fails at once; a result code of 0 is a cancel; -1 with
        // matching data pays; -1 with a signature over other bytes fails verification.
        assertEquals("[error unknown] [error unknown] [true] [error unknown]", call("billing", "buy", "SKU", "gems")
                + " " + buy(0, "{}") + " " + buy(-1, "{}") + " " + buy(-1, "{ }"));
    }

    @Test
    public void destroyUnbindsTheStore() {
        init("store.BIND");
        // After destroy, billing is back in its uninitialized state, so getInfo answers error
        // initial.
        assertEquals("[true] [error initial]", call("billing", "destroy") + " " + call("billing", "getInfo", "SKU", "x"));
        init("store.BIND");
        host.onDestroy();
        // Two unbinds are recorded, one from the destroy call and one from onDestroy after the
        // second init.
        assertEquals("[error initial] 2", call("billing", "buy", "SKU", "coins100") + " "
                + shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
