/*
 * Runs both test classes as one suite and holds their helpers: newHost binds a billing service
 * that knows coins100 and builds a host whose channel prints and records calls, while call and
 * received wait for answers from the host and the server.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import channel.PluginCall;
import channel.PluginChannel;
import okhttp3.Call;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import plugin.PluginHost;
import webservice.ResponseCallback;

/**
 * The example host: the host app under Robolectric, with a channel that prints, the store stand-in bound and a
 * MockWebServer as the ad network's servers. Run alone, it prints every job's calls and answers.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({PluginHostTest.class, WebServicesTest.class})
public class HostExample {
    /** Stand-in for the app store's billing service: it knows the SKUs it is given; no purchase is ever paid. */
    static class StoreStandIn extends IInAppBillingService.Stub {
        private final Map<String, String> details;

        StoreStandIn(Map<String, String> details) {
            this.details = details;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Always reports support, whatever the version or item type, whereas a real store can
            // refuse unsupported versions or types with a nonzero code.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> list = skusBundle.getStringArrayList("ITEM_ID_LIST");
            list.retainAll(details.keySet());
            list.replaceAll(details::get);
            Bundle answer = new Bundle();
            // No RESPONSE_CODE is put here, unlike the billing service, which includes one;
            // BillingHelper reads the missing key as 0.
            answer.putStringArrayList("DETAILS_LIST", list);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", details.containsKey(sku) ? 0 : 4);
            Intent storeScreen = new Intent("store.BUY").putExtra("sku", sku);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    storeScreen, PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    static PluginHost newHost(List<String> invoked) {
        StoreStandIn store = new StoreStandIn(Map.of("coins100", "{\"productId\": \"coins100\", \"type\": \"inapp\", "
                + "\"title\": \"100 coins\", \"description\": \"A bag of coins\", \"price\": \"10000\"}"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("store.BIND").setPackage("store.app"), new ComponentName("store.app", "Store"), store);
        return new PluginHost(Robolectric.buildActivity(Activity.class).setup().get(), (method, arguments) -> {
            System.out.println("channel got " + method + " " + arguments);
            invoked.add(method + " " + arguments);
        });
    }

    /** Sends one call; answers come once the main looper and the billing thread settle. */
    static List<Object> call(PluginHost host, String handler, String method, String... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("method", method);
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put(keyValues[i], keyValues[i + 1]);
        }
        System.out.println("call " + handler + " " + arguments);
        List<Object> answers = new ArrayList<>();
        host.onMethodCall(new PluginCall(handler, arguments), new PluginChannel.Result() {
            public void success(Object result) {
                System.out.println("  answer " + result);
                answers.add(result);
            }

            public void error(String code, String message, Object details) {
                success("error " + code);
            }
        });
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        return answers;
    }

    /** Prints the server's next request; returns its request line, body and the given headers. */
    static String received(MockWebServer server, String... headers) throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String body = request.getBody().readUtf8();
        System.out.println("server got " + request.getRequestLine() + " " + request.getHeaders().toMultimap() + " " + body);
        String text = request.getRequestLine() + " " + body;
        for (String header : headers) {
            text += " " + request.getHeader(header);
        }
        return text;
    }

    /** Each use is an anonymous subclass, naming both types for ResponseCallback. */
    abstract static class Recorder<R, E> extends ResponseCallback<R, E> {
        private final BlockingQueue<String> got = new LinkedBlockingQueue<>();

        String next() throws InterruptedException {
            return got.poll(5, TimeUnit.SECONDS);
        }

        private void record(String what) {
            System.out.println("callback " + what);
            got.add(what);
        }

        public void onSuccess(Call call, R response) {
            record("onSuccess " + response.getClass().getSimpleName());
        }

        public void onError(Call call, E errorResponse) {
            record("onError " + errorResponse.getClass().getSimpleName());
        }

        public void onException(Call call, Throwable e) {
            record("onException " + e.getClass().getName());
        }
    }
}
