/*
 * Exercises RetrofitManager against an OkHttp MockWebServer. Each test queues a canned JSON
 * envelope, or none, and sends a POST through an EchoApi proxy. It then runs the main looper until
 * RetrofitCallback.onResult has stored data and error in fields for the assertions. The
 * ErrorHandler supplied through AndroidHttpParams appends to the handled list, which records which
 * failures reach it. setUp sets the base-URL property before calling init, and tearDown clears it
 * and stops the server, so every test starts from its own server.
 */
package com.peltenix.eframework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.peltenix.eframework.TestApplication;
import com.peltenix.eframework.app.BaseApplication;
import com.peltenix.eframework.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class RetrofitManagerTest {

    /**
     * Both methods post to the same path. cachedEcho adds only the POST_CACHE header, which the
     * offline test uses to reach the cached answer.
     */
    interface EchoApi {
        @POST("/echo")
        Call<RetrofitResult<String>> echo(@Body Object body);

        @Headers("POST_CACHE: 1")
        @POST("/echo")
        Call<RetrofitResult<String>> cachedEcho(@Body Object body);
    }

    /**
     * Collects errors in arrival order, so a test can check both how many reached the handler and
     * what they were.
     */
    private final List<RetrofitException> handled = new ArrayList<>();
    private MockWebServer server;
    private String data;
    private RetrofitException error;
    /**
     * Set once onResult has run, which ends the wait loop in call.
     */
    private boolean done;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Set before init below, so the client built there sends its requests to this server, as
        // the recorded-request checks expect.
        System.setProperty("redediting.api.url", server.url("/").toString());
        Context context = BaseApplication.getApplication();
        RetrofitManager.init(new AndroidHttpParams(context) {
            @Override
            public String getToken() {
                return "token-1";
            }

            @Override
            public ErrorHandler getErrorHandler() {
                // Each error handed to the handler becomes one list entry.
                return handled::add;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("redediting.api.url");
        server.shutdown();
    }

    private void call() throws InterruptedException {
        call(RetrofitManager.getRetrofit().create(EchoApi.class).echo("hi"));
    }

    private void call(Call<RetrofitResult<String>> call) throws InterruptedException {
        // The callback only copies its two arguments into fields. The assertions read them after
        // the loop below has run the main looper, where Retrofit on Android delivers callbacks.
        call.enqueue(new RetrofitCallback<String>() {
            @Override
            public void onResult(String d, RetrofitException e) {
                data = d;
                error = e;
                done = true;
            }
        });
        // Waits at most 10 seconds. On timeout done stays false and the assertions fail on the
        // unset fields.
        long end = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void successPassesDataAndSendsHeaders() throws Exception {
        // Code 0 is the success envelope: its data "hello" reaches onResult and the error stays
        // null.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"ok\",\"data\":\"hello\"}"));
        call();
        assertEquals("hello", data);
        assertNull(error);
        // The timed takeRequest returns null if no request arrived, so the checks below would then
        // fail.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/echo", request.getPath());
        assertEquals("token-1", request.getHeader("token"));
        // The token comes from the test's getToken, and the appId header is added by the client on
        // its own.
        assertEquals("android", request.getHeader("appId"));
        // The String body is sent as a JSON string, quotes included.
        assertEquals("\"hi\"", request.getBody().readUtf8());
    }

    @Test
    public void serverCodeBecomesErrorAndReachesHandler() throws Exception {
        // A non-zero code inside an ordinary response becomes an error. Its code arrives as the
        // string "403" with the envelope's message, and it goes to the callback and once to the
        // handler.
        server.enqueue(new MockResponse().setBody("{\"code\":403,\"message\":\"need login\"}"));
        call();
        assertNull(data);
        assertEquals("403", error.getCode());
        assertEquals("need login", error.getMessage());
        assertEquals(1, handled.size());
        assertEquals("403", handled.get(0).getCode());
    }

    @Test
    public void networkFailureIsLoadFailure() throws Exception {
        // With the server down the connection fails. The error then carries the load-failure code
        // instead of a server code.
        server.shutdown();
        call();
        assertNull(data);
        assertEquals("LOAD_FAILRE", error.getCode());
    }

    @Test
    public void offlineCachedPostAnswersFromTheCache() throws Exception {
        // The cache key is the request URL followed by the JSON body, so it becomes the echo URL
        // plus "hi" in quotes. The value is the envelope to answer with.
        PrefsUtils.putString("request_cache", server.url("/echo") + "\"hi\"", "{\"code\":0,\"data\":\"cached\"}");
        Context context = BaseApplication.getApplication();
        // A null active network marks the device as offline. No response is queued, so only the
        // cached entry can yield "cached".
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        call(RetrofitManager.getRetrofit().create(EchoApi.class).cachedEcho("hi"));
        assertEquals("cached", data);
        assertNull(error);
    }
}
