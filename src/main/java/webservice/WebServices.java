/*
 * Static entry points build JSON HTTP requests to two base hosts and send them asynchronously
 * through one shared OkHttp client. Every request passes through the client's interceptors, which
 * add a User-Agent from DeviceManager and log at level NONE. Report-style calls for events, error
 * logs and impressions discard their outcome through ignoreCallback. Lookup calls take the
 * caller's ResponseCallback, which decodes the body into the matching model. Base URLs are read
 * from system properties with built-in defaults.
 */
package webservice;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import device.DeviceManager;

import ir.tapsell.plus.ErrorReportFactory;
import ir.tapsell.plus.LogUtil;
import ir.tapsell.plus.model.AdNetworkListModel;
import ir.tapsell.plus.model.DefaultErrorModel;
import ir.tapsell.plus.model.LocationEuropean;
import ir.tapsell.plus.model.SdkConfigurationModel;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.plus.model.WaterfallReportModel;
import ir.tapsell.plus.model.WaterfallRequestModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import report.EventPayload;

public class WebServices {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private static final HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;

    /**
     * Built once and shared by every method, so all calls use the same interceptors, connection
     * pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new HttpLoggingInterceptor().setLevel(logLevel))
            .addInterceptor(new Interceptor() {
                @NonNull
                @Override
                public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    // Rebuilding with the same method and body changes only the User-Agent header,
                    // and header() replaces any value already set.
                    Request newRequest = request.newBuilder()
                            .header("User-Agent", DeviceManager.getInstance().getUserAgent())
                            .method(request.method(), request.body()).build();
                    return chain.proceed(newRequest);
                }
            })
            .build();

    /**
     * Its handlers are empty, so responses, error bodies and failures of the report calls are
     * discarded. The concrete type arguments still satisfy ResponseCallback's reflective lookup.
     */
    private static final ResponseCallback<Void, DefaultErrorModel> ignoreCallback = new ResponseCallback<Void, DefaultErrorModel>() {
        @Override
        public void onSuccess(Call call, Void response) {
        }

        @Override
        public void onError(Call call, DefaultErrorModel errorResponse) {
        }

        @Override
        public void onException(Call call, Throwable e) {
        }
    };

    /**
     * Read on every call, so a changed system property applies to the next request. The paths
     * appended by callers assume the base ends with a slash.
     */
    private static String apiUrl() {
        return System.getProperty("adnetwork.api.url", "https://api.adnetwork.example/");
    }

    private static String plusUrl() {
        return System.getProperty("adnetwork.plus.url", "https://plus.adnetwork.example/");
    }

    /**
     * The caller supplies both the full endpoint URL and the auth header value, and the payload is
     * serialized with Gson as the JSON body.
     */
    public static void sendSentryEvent(EventPayload payload, String fullUrl, String authorization) {
        LogUtil.log(false, "WebServices", "sending sentry event payload");
        Request request = new Request.Builder()
                .url(fullUrl)
                .header("X-Sentry-Auth", authorization)
                .post(RequestBody.create(jsonMediaType, new Gson().toJson(payload)))
                .build();
        client.newCall(request).enqueue(ignoreCallback);
    }

    /**
     * The body is built by ErrorReportFactory from the context, the message and the exception
     * text.
     */
    public static void sendErrorReport(Context context, String message, String exception) {
        LogUtil.log(false, "WebServices", "sendErrorReport");
        Request request = new Request.Builder()
                .url(apiUrl() + "v2/sdk-error-log")
                .post(RequestBody.create(jsonMediaType, new Gson().toJson(ErrorReportFactory.create(context, message, exception))))
                .build();
        client.newCall(request).enqueue(ignoreCallback);
    }

    /**
     * requestId is spliced into the path by plain string replacement with no escaping, so it must
     * already be URL-safe.
     */
    public static void sendImpressionReport(String requestId, WaterfallReportModel waterfallReportModel) {
        LogUtil.log(false, "WebServices", "send report");
        Request request = new Request.Builder()
                .url(plusUrl() + "event/impression/{requestId}".replace("{requestId}", requestId))
                .post(RequestBody.create(jsonMediaType, new Gson().toJson(waterfallReportModel)))
                .build();
        client.newCall(request).enqueue(ignoreCallback);
    }

    /**
     * appKey and zoneId are substituted into the path. The user-id header comes from
     * DeviceManager, and the SDK version name and code are sent as headers with the serialized
     * request model.
     */
    public static void getWaterfall(String appKey, String zoneId, WaterfallRequestModel waterfallRequestModel, ResponseCallback<WaterfallModel, DefaultErrorModel> callback) {
        LogUtil.log(false, "WebServices", "get water fall");
        Request request = new Request.Builder()
                .url(plusUrl() + "waterfall/{appId}/{zoneId}".replace("{appId}", appKey).replace("{zoneId}", zoneId))
                .header("user-id", DeviceManager.getInstance().getUserId())
                .header("sdk-version-name", "2.1.7")
                .header("sdk-version-code", String.valueOf(200100799))
                .post(RequestBody.create(jsonMediaType, new Gson().toJson(waterfallRequestModel)))
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Posts the device info held by DeviceManager and expects an AdNetworkListModel back.
     */
    public static void getAdNetworkList(String appKey, ResponseCallback<AdNetworkListModel, DefaultErrorModel> callback) {
        LogUtil.log(false, "WebServices", "get ad network list");
        Request request = new Request.Builder()
                .url(plusUrl() + "{appId}/ids".replace("{appId}", appKey))
                .header("platform", "android")
                .header("sdk-version-name", "2.1.7")
                .header("sdk-version-code", String.valueOf(200100799))
                .post(RequestBody.create(jsonMediaType, new Gson().toJson(DeviceManager.getInstance().deviceInfo)))
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * A plain GET with no body and no headers beyond the interceptor's User-Agent.
     */
    public static void getEuropeanLocation(ResponseCallback<LocationEuropean, DefaultErrorModel> callback) {
        LogUtil.log(false, "WebServices", "getSdkConfigurations");
        Request request = new Request.Builder()
                .url(apiUrl() + "v2/location/european")
                .get()
                .build();
        client.newCall(request).enqueue(callback);
    }

    public static void sendRequestEvent(String requestId, WaterfallReportModel model) {
        LogUtil.log(false, "WebServices", "sendRequestEvents() Called.");
        Request request = new Request.Builder()
                .url(plusUrl() + "event/request/{requestId}".replace("{requestId}", requestId))
                .post(RequestBody.create(jsonMediaType, new Gson().toJson(model)))
                .build();
        client.newCall(request).enqueue(ignoreCallback);
    }

    /**
     * A GET with no body. bidToken is appended to the query string unencoded as the secretKey
     * parameter.
     */
    public static void getSdkConfigurations(String bidToken, ResponseCallback<SdkConfigurationModel, DefaultErrorModel> callback) {
        LogUtil.log(false, "WebServices", "getSdkConfigurations");
        Request request = new Request.Builder()
                .url(plusUrl() + "config?secretKey=" + bidToken)
                .header("content-type", "application/json")
                .header("platform", "android")
                .header("sdk-version-name", "2.1.7")
                .header("sdk-version-code", String.valueOf(200100799))
                .get()
                .build();
        client.newCall(request).enqueue(callback);
    }

}
