/*
 * Drives the firmware upgrade flow against the in-test cloud that CloudRule holds: checking for a
 * version, downloading the package, reporting the result, and turning cloud refusals into errors.
 * setUp registers an app, a user and a bound device of model M1 at firmware 1.0. It then fills
 * SDKRuntime with the app id, the key and a login token, which the calls below use. Every
 * asynchronous answer goes into one queue, which callback() fills and result() drains while
 * pumping the main looper.
 */
package ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudReply;
import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * Firmware upgrade of an appliance against the cloud: the check offers the newer package of the
 * appliance's model, the package downloads, and the upgrade result is reported back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FotaManagerTest {

    /**
     * The payload is both served by the cloud and expected back from the download; its length is
     * also the size the check must report.
     */
    private static final byte[] PACKAGE = "firmware 1.1 image".getBytes(StandardCharsets.UTF_8);

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * With capacity 2, offer drops an answer rather than blocking when the queue is full. Each
     * call's answer is therefore taken with result() before the next call is made.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);
    private CloudState.Device device;

    /**
     * Builds a callback that puts either the data or the error into results, so result() returns
     * whichever arrived and the test casts it.
     */
    private <T> ICallback<T> callback() {
        return new ICallback<T>() {
            @Override
            public void onSuccess(T data) {
                results.offer(data);
            }

            @Override
            public void onFailure(uSDKError error) {
                results.offer(error);
            }
        };
    }

    /**
     * Polls for up to 10 seconds and idles the main looper before each 20 ms poll. Callbacks
     * posted to the main thread run only when the looper is idled, so without this step no answer
     * would ever arrive.
     */
    private Object result() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        // fail throws, so the return after it exists only to satisfy Java's rule that the method
        // returns a value.
        fail("no answer");
        return null;
    }

    @Before
    public void setUp() {
        cloud.state().registerApp("app-test", "key-test");
        CloudState.User user = cloud.state().addUser("user@test", "secret");
        // These attributes are what the check compares against: model M1 at firmware 1.0.
        device = cloud.state().bind(user, null, "dev-1", "purifier", Map.of("model", "M1", "fwVersion", "1.0"));
        SDKRuntime runtime = SDKRuntime.getInstance();
        runtime.setContext(RuntimeEnvironment.getApplication());
        runtime.setArea(3);
        runtime.setAppId("app-test");
        runtime.setAppKey("key-test");
        runtime.setAppVersion("5.3.0");
        // The token comes from logging the user in on the cloud, so the requests run as the user
        // who owns dev-1.
        runtime.setToken(cloud.state().login("user@test", "secret"));
    }

    @Test
    public void newerFirmwareIsFoundDownloadedAndItsUpgradeReported() throws Exception {
        // A 1.1 package for M1 is newer than the device's 1.0, so the check must offer it.
        cloud.state().addResource("firmware", "M1", "1.1", "m1-1.1.bin", PACKAGE);

        FotaManager.checkFotaVersion("dev-1", 10, callback());
        Object checked = result();
        assertTrue(String.valueOf(checked), checked instanceof FOTAInfo);
        FOTAInfo info = (FOTAInfo) checked;
        assertTrue(info.isNeedFOTA());
        assertEquals("1.0", info.getCurrentVersion());
        assertEquals("1.1", info.getNewVersion());
        assertEquals("M1", info.getModel());
        assertEquals(PACKAGE.length, info.getSize());

        FotaManager.downloadFile(info.getUpgradePackageURL(), callback());
        Object downloaded = result();
        assertTrue(String.valueOf(downloaded), downloaded instanceof File);
        assertArrayEquals(PACKAGE, Files.readAllBytes(((File) downloaded).toPath()));
        // The downloaded file must be the one getEncodedFile names for the same URL, so the
        // download lands where that method says it does.
        assertEquals(FotaManager.getEncodedFile(info.getUpgradePackageURL()), downloaded);

        // This callback takes only an error. Success arrives as RET_USDK_OK, which is why the
        // result is compared with sameAs.
        FotaManager.submitUpgradeResult("dev-1", "sn-9", 3, 0, error -> results.offer(error));
        assertTrue(((uSDKError) result()).sameAs(ErrorConst.RET_USDK_OK));
        // The cloud recorded the serial and the status on the device, which shows the report
        // reached it.
        assertEquals("sn-9", device.attributes.get("upgradeSn"));
        assertEquals(3, device.attributes.get("upgradeStatus"));
    }

    @Test
    public void applianceOnItsLatestFirmwareNeedsNoUpgrade() throws Exception {
        cloud.state().addResource("firmware", "M1", "1.0", "m1-1.0.bin", PACKAGE);
        // The M1 package at 1.0 equals the device's version, so no upgrade is due. The M2 2.0
        // package is newer but belongs to another model and must be ignored.
        cloud.state().addResource("firmware", "M2", "2.0", "m2-2.0.bin", PACKAGE);

        FotaManager.checkFotaVersion("dev-1", 10, callback());

        FOTAInfo info = (FOTAInfo) result();
        assertFalse(info.isNeedFOTA());
        assertEquals("1.0", info.getCurrentVersion());
    }

    @Test
    public void theCodeTheAccountRequestRemapsIsReportedRemapped() throws Exception {
        // The cloud answers this path with code B00002-22100, and the account layer is expected to
        // hand B00002-00002 to onResponseFailed instead.
        cloud.cloud().on("/test/remapped-code", request -> CloudReply.fail("B00002-22100", "remapped"));
        CustomReqInfo reqInfo = new CustomReqInfo();
        // The URL uses the runtime's own domain so the request reaches the handler registered
        // above.
        reqInfo.setUrl("https://" + SDKRuntime.getInstance().getUwsDomain() + "/test/remapped-code");
        reqInfo.setRequestType(HttpRequestType.POST);
        reqInfo.setTimeout(10);

        uAccount.getSingleInstance().sendCustomRequest(RuntimeEnvironment.getApplication(), reqInfo, new IAccountListener<String>() {
            public void onResponseSuccess(String data) { results.offer(data); }
            public void onResponseFailed(RespCommonModel model) { results.offer(model.getRetCode()); }
            public void onHttpError(RespCommonModel model) { results.offer(model); }
        });

        assertEquals("B00002-00002", result());
    }

    @Test
    public void cloudRefusalsBecomeErrors() throws Exception {
        // dev-unknown is not bound on the cloud, so the check fails with the common cloud error
        // and carries 404 as its reason.
        FotaManager.checkFotaVersion("dev-unknown", 10, callback());
        uSDKError checkError = (uSDKError) result();
        assertTrue(checkError.sameAs(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR));
        assertEquals("404", checkError.getFailureReason());

        // the report hides the cloud's code behind an internal error
        FotaManager.submitUpgradeResult("dev-unknown", "sn-1", 3, 0, error -> results.offer(error));
        assertTrue(((uSDKError) result()).sameAs(ErrorConst.ERR_INTERNAL));
    }
}
