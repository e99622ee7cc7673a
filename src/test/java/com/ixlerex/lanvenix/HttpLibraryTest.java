/*
 * Exercises the com.lanvenix.http request classes against two local servers: a JDK HttpServer that
 * echoes method, content type and body or counts hits under /count, and the rule's StubServer for
 * JSON, text, bitmap and error responses. Each request is built, configured with headers, body or
 * expiry, and then run synchronously by fetchResult, which returns null on failure and leaves the
 * reason in getError and getStatusCode. The java.net requests from the builders and the Apache
 * request classes are checked side by side and must give the same results.
 */
package com.ixlerex.lanvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.ixlerex.StubServerRule;
import com.lanvenix.http.HttpError;
import com.lanvenix.http.HttpErrorCode;
import com.lanvenix.http.apache.ApacheHttpDeleteRequest;
import com.lanvenix.http.apache.ApacheHttpGetRequest;
import com.lanvenix.http.apache.ApacheHttpPostRequest;
import com.lanvenix.http.apache.ApacheHttpPutRequest;
import com.lanvenix.http.cache.Data;
import com.lanvenix.http.converter.BitmapConverter;
import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.converter.JSONArrayConverter;
import com.lanvenix.http.converter.JSONObjectConverter;
import com.lanvenix.http.converter.TextConverter;
import com.lanvenix.http.dialog.HttpErrorDialogFactory;
import com.lanvenix.http.request.BaseHttpRequest;
import com.lanvenix.http.request.HttpDeleteRequestBuilder;
import com.lanvenix.http.request.HttpGetRequest;
import com.lanvenix.http.request.HttpGetRequestBuilder;
import com.lanvenix.http.request.HttpPostRequestBuilder;
import com.lanvenix.http.request.HttpPutRequestBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpLibraryTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new echo server is started and stopped around each test, on its own free port.
     */
    private HttpServer echo;
    private String echoUrl;
    /**
     * JUnit makes a new instance for each test method, so the counter starts at zero in every
     * test; all /count paths share it.
     */
    private int hits;

    @Before
    public void startEchoServer() throws IOException {
        // Bound to loopback with port 0 for a free port; a backlog of 0 means the system default.
        echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // For a POST with a JSON content type the reply is "POST application/json"
                // followed by the body. A GET sends no Content-Type, so getFirst gives null, which
                // concatenates as "null", and the empty body leaves a trailing space: "GET null ".
                String reply = ex.getRequestURI().getPath().startsWith("/count") ? "hit " + (++hits)
                        : ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + read(ex.getRequestBody());
                byte[] bytes = reply.getBytes("UTF-8");
                // The exact length is sent, so the client reads the whole reply and nothing more.
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        echo.start();
        // The trailing slash lets tests append a bare path such as "a" or "count/fresh".
        echoUrl = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
    }

    @After
    public void stopEchoServer() {
        echo.stop(0);
    }

    @Test
    public void javaNetAndApacheRequestsSendEachMethod() throws Exception {
        String json = "{\"name\":\"Jane\"}";
        BaseHttpRequest<String> post = HttpPostRequestBuilder.getRequestBuilder().buildRequest(context, echoUrl + "a", TextConverter.instance);
        BaseHttpRequest<String> put = HttpPutRequestBuilder.getRequestBuilder().buildRequest(context, echoUrl + "b", TextConverter.instance);
        BaseHttpRequest<String> apachePost = new ApacheHttpPostRequest<String>(context, echoUrl + "c", TextConverter.instance);
        BaseHttpRequest<String> apachePut = new ApacheHttpPutRequest<String>(context, echoUrl + "d", TextConverter.instance);
        // Header and body must be set before fetchResult, which sends them with the request.
        for (BaseHttpRequest<String> request : new BaseHttpRequest[]{post, put, apachePost, apachePut}) {
            request.addHeader("Content-Type", "application/json");
            request.setPostBody(json);
        }
        assertEquals("POST application/json " + json, post.fetchResult());
        assertEquals("PUT application/json " + json, put.fetchResult());
        assertEquals("POST application/json " + json, apachePost.fetchResult());
        assertEquals("PUT application/json " + json, apachePut.fetchResult());
        // Requests without a body: GET and DELETE send no content type, hence "null", and nothing
        // after it.
        assertEquals("GET null ", HttpGetRequestBuilder.getRequestBuilder().buildRequest(context, echoUrl + "e", TextConverter.instance).fetchResult());
        assertEquals("GET null ", new ApacheHttpGetRequest<String>(context, echoUrl + "f", TextConverter.instance).fetchResult());
        assertEquals("DELETE null ", HttpDeleteRequestBuilder.getRequestBuilder().buildRequest(context, echoUrl + "g", TextConverter.instance).fetchResult());
        assertEquals("DELETE null ", new ApacheHttpDeleteRequest<String>(context, echoUrl + "h", TextConverter.instance).fetchResult());
    }

    @Test
    public void convertersTurnResponsesIntoJsonTextAndBitmaps() throws Exception {
        String base = stub.server.baseUrl();
        // The server sorts salons by distance from the given point and returns no more than max,
        // here 2.
        JSONArray nearest = get(base + "salons/nearest?lat=40.0197&lng=-105.2720&max=2", JSONArrayConverter.instance);
        assertEquals(2, nearest.length());
        assertEquals("Pearl Street", nearest.getJSONObject(0).getString("title"));
        assertEquals("Aurora Town Center", get(base + "salons/1003", JSONObjectConverter.instance).getString("title"));
        // The feedback text contains the coordinates it was asked for.
        assertTrue(get(base + "feedback?lat=1.5&lng=2.5", TextConverter.instance).contains("Salon near 1.5, 2.5"));
        // BitmapConverter decodes the response bytes; the size shows the image was decoded as
        // sent, 64 by 32.
        Bitmap banner = get(base + "promotions/1.png", BitmapConverter.instance);
        assertEquals(64, banner.getWidth());
        assertEquals(32, banner.getHeight());
    }

    @Test
    public void cacheServesFreshResponseAndFetchesStaleOneAgain() throws Exception {
        // The first request reaches the server, so the counter reads 1.
        assertEquals("hit 1", get(echoUrl + "count/fresh", TextConverter.instance));
        // NO_CONVERSION returns the raw Data so the cache flag can be read; the bytes still say
        // "hit 1" because the counter was not touched.
        Data cached = get(echoUrl + "count/fresh", IDataConverter.NO_CONVERSION);
        assertTrue(cached.isFromCache());
        assertEquals("hit 1", new String(cached.getBytes(), "UTF-8"));

        BaseHttpRequest<String> shortLived = HttpGetRequestBuilder.getRequestBuilder().buildRequest(context, echoUrl + "count/stale", TextConverter.instance);
        // An expiry of one second; the counter reads 2 since /count/fresh already used 1.
        shortLived.setExpirationInterval(1000);
        assertEquals("hit 2", shortLived.fetchResult());
        // After 1.1 s the entry is stale. The next request uses the default interval yet fetches
        // again, reading 3, so the expiry stored with the entry decides.
        Thread.sleep(1100);
        Data refetched = get(echoUrl + "count/stale", IDataConverter.NO_CONVERSION);
        assertFalse(refetched.isFromCache());
        assertEquals("hit 3", new String(refetched.getBytes(), "UTF-8"));
    }

    @Test
    public void errorStatusBecomesHttpErrorAndDialogOffersRetry() throws Exception {
        // An unknown path gets a 404 from the server.
        BaseHttpRequest<JSONObject> javaNet = HttpGetRequestBuilder.getRequestBuilder()
                .buildRequest(context, stub.server.baseUrl() + "nowhere", JSONObjectConverter.instance);
        BaseHttpRequest<JSONObject> apache = new ApacheHttpGetRequest<JSONObject>(context, stub.server.baseUrl() + "nowhere", JSONObjectConverter.instance);
        for (BaseHttpRequest<JSONObject> request : new BaseHttpRequest[]{javaNet, apache}) {
            // Both stacks return null and report the same error code, description and status for
            // the 404.
            assertNull(request.fetchResult());
            HttpError error = request.getError();
            assertEquals(HttpErrorCode.UNEXPECTED_HTTP_RESPONSE_STATUS, error.getCode());
            assertEquals("Unexpected HTTP status: 404", error.getDescription());
            assertEquals(404, request.getStatusCode());
        }

        // A one-element array lets the anonymous listener record the call.
        final boolean[] retried = new boolean[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = (AlertDialog) HttpErrorDialogFactory.createNoDataDialog(activity, new HttpErrorDialogFactory.HttpErrorDialogListener() {
            @Override
            public void onRetryClicked() {
                retried[0] = true;
            }
        });
        dialog.show();
        assertEquals("No data was received.", Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The click posts its handling to the main looper, so the looper must be idled before the
        // listener can have run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(retried[0]);
    }

    /**
     * Asserts no error, with the error's text as the failure message, before handing back the
     * converted result.
     */
    private <T> T get(String url, IDataConverter<T> converter) {
        HttpGetRequest<T> request = HttpGetRequestBuilder.getRequestBuilder().buildRequest(context, url, converter);
        T result = request.fetchResult();
        assertNull(String.valueOf(request.getError()), request.getError());
        return result;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop ends
        // only when the body is fully read.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
