/*
 * Exercises HttpRequestManager's bind-code request over the cloud rule's HTTP server. setUp
 * registers an app and a user there and fills SDKRuntime with the app id, area, version and a
 * token from a login. Each test then sets the app key used to sign the request. Success and error
 * results from the response callback go into one queue, which request polls. A third test checks
 * that NetworkMonitor reports no network when ConnectivityManager has no active network.
 */
package com.galdarix.library.sumhttp.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.galdarix.library.common.net.NetworkMonitor;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.response.BindCodeInfoResponse;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudRule;

/**
 * Device-center calls of HttpRequestManager against the cloud stand-in: the request carries the
 * app's sign and the user's token, and the reply is parsed into the caller's response class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestManagerTest {

    /**
     * The rule's state is where the app and the user are registered and where the login token
     * comes from.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Capacity two. Each test issues one request, so one entry is expected; success and error
     * share the queue, and the test tells them apart by type.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);

    private final IResponseCallback<BindCodeInfoResponse> callback = new IResponseCallback<BindCodeInfoResponse>() {
        @Override
        public void onSuccess(BindCodeInfoResponse response) {
            results.offer(response);
        }

        @Override
        public void onError(Exception e) {
            results.offer(e);
        }
    };

    @Before
    public void setUp() {
        // The key registered for the app: a request signed with it succeeds, while one signed with
        // another key gets a 401, as the two tests show.
        cloud.state().registerApp("app-test", "key-test");
        cloud.state().addUser("user@test", "secret");
        SDKRuntime runtime = SDKRuntime.getInstance();
        runtime.setContext(RuntimeEnvironment.getApplication());
        runtime.setArea(3);
        runtime.setAppId("app-test");
        runtime.setAppVersion("5.3.0");
        // A token from a real login of the registered user; the success test expects the reply's
        // access token to equal it.
        runtime.setToken(cloud.state().login("user@test", "secret"));
    }

    private Object request(String deviceTmpId) throws InterruptedException {
        Map<String, Object> param = new HashMap<>();
        param.put("type", 1);
        param.put("deviceTmpId", deviceTmpId);
        // Returns before the answer arrives; the outcome comes only through the callback.
        HttpRequestManager.getInstance().getBindCodeOnceByHttp(param, 5, callback);
        // Waits up to 10 seconds; a null result fails with "no answer" rather than a later cast
        // error.
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", result);
        return result;
    }

    @Test
    public void signedRequestGetsTheParsedBindCode() throws Exception {
        SDKRuntime.getInstance().setAppKey("key-test");

        Object result = request("tmp-1");

        // The failure message is the result itself, so an unexpected exception shows its text.
        assertTrue(String.valueOf(result), result instanceof BindCodeInfoResponse);
        BindCodeInfoResponse response = (BindCodeInfoResponse) result;
        assertTrue(response.isSuccess());
        // A nonzero bind code shows the payload was parsed and not left at its default.
        assertNotEquals(0L, response.getPayload().getBindCode());
        assertEquals(SDKRuntime.getInstance().getToken(), response.getPayload().getAccessToken());
    }

    @Test
    public void requestSignedWithAnotherKeyEndsInOnError() throws Exception {
        // A key other than the registered one, so the sign no longer matches and the server
        // answers 401.
        SDKRuntime.getInstance().setAppKey("other-key");

        Object result = request("tmp-1");

        assertTrue(String.valueOf(result), result instanceof Exception);
        // The HTTP status reaches onError only as part of the exception message.
        assertTrue(((Exception) result).getMessage(), ((Exception) result).getMessage().contains("401"));
    }

    @Test
    public void noActiveNetworkIsNotAvailable() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertFalse(NetworkMonitor.getSingleInstance().isNetworkAvailable(app));
    }
}
