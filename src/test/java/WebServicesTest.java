/*
 * Checks every WebServices request against a MockWebServer whose root both base URLs point to.
 * Each assertion joins the recorded request line, the body and chosen headers into one string, so
 * method, path, JSON body and headers are checked together. Callbacks are captured by
 * HostExample.Recorder, which queues one string for each callback so a test can wait for it. The
 * second test covers an error status and a server that cannot be reached.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.DeviceManager;
import ir.tapsell.plus.model.*;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import report.EventPayload;
import webservice.WebServices;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {
    /**
     * JUnit starts this server before each test and shuts it down afterwards.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Before
    public void pointTheUrlsAtTheServer() {
        // Both properties get the same root, so every asserted path is relative to this one
        // server.
        System.setProperty("adnetwork.api.url", server.url("/").toString());
        System.setProperty("adnetwork.plus.url", server.url("/").toString());
    }

    private String getWaterfall() throws InterruptedException {
        HostExample.Recorder<WaterfallModel, DefaultErrorModel> callback = new HostExample.Recorder<>() { };
        WebServices.getWaterfall("app-1", "zone-1", new WaterfallRequestModel(), callback);
        // Waits up to 5 seconds and gives null if no callback arrived in that time.
        return callback.next();
    }

    @Test
    public void eachCallSendsItsRequestAndFetchesParseTheAnswer() throws Exception {
        // Eight answers, one for each call below in order: the four fetches get {} to parse, and
        // the four reports get an empty body.
        for (int i = 0; i < 8; i++) {
            server.enqueue(new MockResponse().setBody(i < 4 ? "{}" : ""));
        }
        DeviceManager device = DeviceManager.getInstance();
        // getWaterfall runs first in this concatenation, so the callback has arrived before the
        // request is taken. user-id must equal the singleton's random UUID, and User-Agent must
        // equal getUserAgent.
        assertEquals("onSuccess WaterfallModel POST /waterfall/app-1/zone-1 HTTP/1.1 {} " + device.getUserId() + " 2.1.7 "
                + "200100799 " + device.getUserAgent() + " application/json; charset=utf-8", getWaterfall() + " "
                + HostExample.received(server, "user-id", "sdk-version-name", "sdk-version-code", "User-Agent", "Content-Type"));
        // Here the callback is not awaited; received blocks on takeRequest for up to 5 seconds
        // instead. The body is DeviceInfo with the Build values Robolectric reports.
        WebServices.getAdNetworkList("app-1", new HostExample.Recorder<AdNetworkListModel, DefaultErrorModel>() { });
        assertEquals("POST /app-1/ids HTTP/1.1 {\"model\":\"robolectric\",\"manufacturer\":\"robolectric\","
                + "\"osVersion\":\"15\"} android", HostExample.received(server, "platform"));
        WebServices.getSdkConfigurations("secret-1", new HostExample.Recorder<SdkConfigurationModel, DefaultErrorModel>() { });
        // A GET has an empty body, which leaves two spaces between the request line and the
        // platform header.
        assertEquals("GET /config?secretKey=secret-1 HTTP/1.1  android", HostExample.received(server, "platform"));
        WebServices.getEuropeanLocation(new HostExample.Recorder<LocationEuropean, DefaultErrorModel>() { });
        assertEquals("GET /v2/location/european HTTP/1.1 ", HostExample.received(server));
        // The expected key order is the one the report's HashMap yields, not the order of the put
        // calls.
        WebServices.sendErrorReport(RuntimeEnvironment.getApplication(), "ad failed", "java.lang.Error");
        assertEquals("POST /v2/sdk-error-log HTTP/1.1 {\"exception\":\"java.lang.Error\","
                + "\"packageName\":\"org.robolectric.default\",\"message\":\"ad failed\"}", HostExample.received(server));
        WebServices.sendImpressionReport("req-1", new WaterfallReportModel());
        assertEquals("POST /event/impression/req-1 HTTP/1.1 {}", HostExample.received(server));
        WebServices.sendRequestEvent("req-1", new WaterfallReportModel());
        assertEquals("POST /event/request/req-1 HTTP/1.1 {}", HostExample.received(server));
        // The Sentry URL is given in full instead of coming from the properties, and the auth
        // string is expected back unchanged as X-Sentry-Auth.
        WebServices.sendSentryEvent(new EventPayload(), server.url("/api/1/store/").toString(), "Sentry sentry_key=k1");
        assertEquals("POST /api/1/store/ HTTP/1.1 {} Sentry sentry_key=k1", HostExample.received(server, "X-Sentry-Auth"));
    }

    @Test
    public void errorAnswersAndNoServerReachTheirCallbacks() throws Exception {
        // A 404 with a JSON body is routed to onError and parsed into DefaultErrorModel.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{}"));
        assertEquals("onError DefaultErrorModel", getWaterfall());
        // With the server stopped, the connection is refused, which reaches onException as
        // ConnectException.
        server.shutdown();
        assertEquals("onException java.net.ConnectException", getWaterfall());
    }
}
