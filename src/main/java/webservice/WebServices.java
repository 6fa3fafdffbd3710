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

import logging.LoggingInterceptor;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import report.EventPayload;

public class WebServices {

    private static final MediaType jsonMediaType = MediaType.c("application/json; charset=utf-8");

    private static final LoggingInterceptor.Level logLevel = LoggingInterceptor.Level.NONE;

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .a(new LoggingInterceptor().setLevel(logLevel))
            .a(new Interceptor() {
                @NonNull
                @Override
                public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    Request newRequest = request.newBuilder()
                            .d("User-Agent", DeviceManager.getInstance().getUserAgent())
                            .method(request.method(), request.body()).build();
                    return chain.proceed(newRequest);
                }
            })
            .build();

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

    public static void sendSentryEvent(EventPayload payload, String fullUrl, String authorization) {
        LogUtil.log(false, "WebServices", "sending sentry event payload");
        Request request = new Request.Builder()
                .j(fullUrl)
                .d("X-Sentry-Auth", authorization)
                .g(RequestBody.create(jsonMediaType, new Gson().toJson(payload)))
                .build();
        client.newCall(request).enqueue(ignoreCallback);
    }

    public static void sendErrorReport(Context context, String message, String exception) {
        LogUtil.log(false, "WebServices", "sendErrorReport");
        Request request = new Request.Builder()
                .j("https://api.adnetwork.example/v2/sdk-error-log")
                .g(RequestBody.create(jsonMediaType, new Gson().toJson(ErrorReportFactory.create(context, message, exception))))
                .build();
        client.newCall(request).enqueue(ignoreCallback);
    }

    public static void sendImpressionReport(String requestId, WaterfallReportModel waterfallReportModel) {
        LogUtil.log(false, "WebServices", "send report");
        Request request = new Request.Builder()
                .j("https://plus.adnetwork.example/" + "event/impression/{requestId}".replace("{requestId}", requestId))
                .g(RequestBody.create(jsonMediaType, new Gson().toJson(waterfallReportModel)))
                .build();
        client.newCall(request).enqueue(ignoreCallback);
    }

    public static void getWaterfall(String appKey, String zoneId, WaterfallRequestModel waterfallRequestModel, ResponseCallback<WaterfallModel, DefaultErrorModel> callback) {
        LogUtil.log(false, "WebServices", "get water fall");
        Request request = new Request.Builder()
                .j("https://plus.adnetwork.example/" + "waterfall/{appId}/{zoneId}".replace("{appId}", appKey).replace("{zoneId}", zoneId))
                .d("user-id", DeviceManager.getInstance().getUserId())
                .d("sdk-version-name", "2.1.7")
                .d("sdk-version-code", String.valueOf(200100799))
                .g(RequestBody.create(jsonMediaType, new Gson().toJson(waterfallRequestModel)))
                .build();
        client.newCall(request).enqueue(callback);
    }

    public static void getAdNetworkList(String appKey, ResponseCallback<AdNetworkListModel, DefaultErrorModel> callback) {
        LogUtil.log(false, "WebServices", "get ad network list");
        Request request = new Request.Builder()
                .j("https://plus.adnetwork.example/" + "{appId}/ids".replace("{appId}", appKey))
                .d("platform", "android")
                .d("sdk-version-name", "2.1.7")
                .d("sdk-version-code", String.valueOf(200100799))
                .g(RequestBody.create(jsonMediaType, new Gson().toJson(DeviceManager.getInstance().deviceInfo)))
                .build();
        client.newCall(request).enqueue(callback);
    }

    public static void getEuropeanLocation(ResponseCallback<LocationEuropean, DefaultErrorModel> callback) {
        LogUtil.log(false, "WebServices", "getSdkConfigurations");
        Request request = new Request.Builder()
                .j("https://api.adnetwork.example/v2/location/european")
                .c()
                .build();
        client.newCall(request).enqueue(callback);
    }

    public static void sendRequestEvent(String requestId, WaterfallReportModel model) {
        LogUtil.log(false, "WebServices", "sendRequestEvents() Called.");
        Request request = new Request.Builder()
                .j("https://plus.adnetwork.example/" + "event/request/{requestId}".replace("{requestId}", requestId))
                .g(RequestBody.create(jsonMediaType, new Gson().toJson(model)))
                .build();
        client.newCall(request).enqueue(ignoreCallback);
    }

    public static void getSdkConfigurations(String bidToken, ResponseCallback<SdkConfigurationModel, DefaultErrorModel> callback) {
        LogUtil.log(false, "WebServices", "getSdkConfigurations");
        String url = "https://plus.adnetwork.example/config?secretKey=" + bidToken;
        Request request = new Request.Builder()
                .j(url)
                .d("content-type", "application/json")
                .d("platform", "android")
                .d("sdk-version-name", "2.1.7")
                .d("sdk-version-code", String.valueOf(200100799))
                .c()
                .build();
        client.newCall(request).enqueue(callback);
    }

}
