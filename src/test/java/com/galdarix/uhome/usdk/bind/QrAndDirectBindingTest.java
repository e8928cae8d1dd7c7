/*
 * Drives each bind entry point of Binding against the cloud state held by CloudRule: QR code, QR
 * auth, a QR code read by an appliance's camera, the three kinds of new direct link, single and
 * batch slave binds, and one-key connect through a router. Each test passes a BlockingQueue to the
 * SDK callbacks and reads it with BindingTest.next, so the test thread blocks until an outcome
 * arrives: a uSDKDevice on success, a uSDKError on failure. Most tests end by reading the cloud
 * record back to check which family the appliance joined. The direct link tests must open a
 * configurable device scan with scanFor before binding and close it with stopScan afterwards, and
 * the slave and one-key tests first need a device that connectedInTheCloud has made ready.
 */
package com.galdarix.uhome.usdk.bind;

import static com.galdarix.uhome.usdk.bind.BindingTest.into;
import static com.galdarix.uhome.usdk.bind.BindingTest.next;
import static com.galdarix.uhome.usdk.bind.BindingTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceOnlineStateV2;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.entity.BindProgressInfo;
import com.galdarix.uhome.usdk.bind.entity.QRAuthCodeInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener;
import com.galdarix.uhome.usdk.scanner.NewDirectLinkVerificationMethod;
import com.galdarix.uhome.usdk.scanner.OneKeyConnectScanner;
import com.galdarix.uhome.usdk.scanner.OneKeyConnectScannerListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;
import standin.usdk.CameraAppliance;

/** QR code and QR auth binds, new direct link, slave, batch and one-key binds of Binding on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrAndDirectBindingTest {

    /**
     * Device id that the issued QR codes name; the bound uSDKDevice is checked against it.
     */
    private static final String AC = "0007A8C1A001";
    /**
     * Type id stored with the QR code; it is passed through unchanged and never checked.
     */
    private static final String AC_TYPE_ID = "111c120024000810010100418000614300000000000000000000000000000000";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void aQrCodeTheCloudKnowsBindsItsApplianceToTheUser() throws InterruptedException {
        // One queue is given to signIn and to the bind, so it receives every asynchronous answer
        // of the test in the order the answers arrive.
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        // The cloud stores the code with a type, device id, type id and display name, and returns
        // the code string the bind is given.
        String qrCode = cloud.state().issueQrCode("NAHUI", AC, AC_TYPE_ID, "Bedroom air conditioner");

        // The bind times out at 60 and the wait below lasts 90, so a bind that times out still
        // puts its uSDKError on the queue before the wait ends.
        Binding.getSingleInstance().bindDeviceByQRCode(new QRCodeBindInfo.Builder().code(qrCode).timeout(60).build(), into(results));

        Object bound = next(results, 90);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals(AC, ((uSDKDevice) bound).getDeviceId());
        // A successful bind places the appliance in the first family of the signed-in user, not in
        // some other family.
        assertEquals(ann.families.get(0).familyId, cloud.state().device(AC).familyId);
    }

    @Test
    public void aScannedQrAuthCodeNamesItsApplianceAndConfirmingItBindsIt() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        String qrCode = cloud.state().issueQrCode("QRCODE_BIND", AC, AC_TYPE_ID, "Bedroom air conditioner");
        QRCodeAuthInfo authInfo = new QRCodeAuthInfo.Builder().code(qrCode).timeout(60).build();

        // getQRAuthType only reads what the code names; the bind comes in a separate call.
        Binding.getSingleInstance().getQRAuthType(authInfo, into(results));
        Object type = next(results, 30);
        assertTrue("no auth type: " + type, type instanceof QRAuthCodeInfo);
        // The type reported back is the first argument given to issueQrCode.
        assertEquals("QRCODE_BIND", ((QRAuthCodeInfo) type).getQRCodeType());
        assertEquals(AC, ((QRAuthCodeInfo) type).getDeviceId());
        // Asking for the type already changes the code's status in the cloud to 1, before any bind
        // is attempted.
        assertEquals(1, cloud.state().qrCode(qrCode).status);

        // The same authInfo object is used again, so the bind refers to the code that was just
        // queried.
        Binding.getSingleInstance().bindDeviceByQRAuth(authInfo, into(results));
        Object bound = next(results, 60);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals(AC, ((uSDKDevice) bound).getDeviceId());
        // This is checked first so that a missing cloud record fails with an assertion message
        // rather than a NullPointerException on the next line.
        assertNotNull(cloud.state().device(AC));
        assertEquals(ann.families.get(0).familyId, cloud.state().device(AC).familyId);
    }

    @Test
    public void theCameraOfAnApplianceReadsTheQrCodeTheCloudDrewAndTheApplianceIsBound() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        // The image callback writes to its own queue, so a Bitmap can never be read as the outcome
        // of the bind.
        BlockingQueue<Object> shown = new LinkedBlockingQueue<>();
        // The bind carries the Wi-Fi credentials, product code, uplusID and the image size as a
        // string; its timeout of 90 matches the wait on the result.
        CameraQRCodeBindInfo bindInfo = new CameraQRCodeBindInfo.Builder().ssid("home-wifi").password("secret-99")
                .productCode("CM-SEA-19").uplusID("201c120000118674000d0000000000000000000000000000000000000000c190")
                .QRCodeImgSize("300").timeout(90).build();

        // The callback splits its three kinds of output across the two queues: the QR image goes
        // to shown, success and failure go to results.
        Binding.getSingleInstance().bindDeviceByCameraScanQRCode(bindInfo, new IBindByCameraScanQRCodeCallback() {
            @Override
            public void onQRCodeImageCallback(Bitmap image) {
                shown.offer(image);
            }

            @Override
            public void onSuccess(uSDKDevice device) {
                results.offer(device);
            }

            @Override
            public void onFailure(uSDKError error) {
                results.offer(error);
            }
        });
        Object image = next(shown, 30);
        assertTrue("no QR code shown: " + image, image instanceof Bitmap);
        // show returns true only if it accepts the image; the test waits for the bind result only
        // after handing the image over.
        assertTrue("the camera can't read it", CameraAppliance.show((Bitmap) image));

        Object bound = next(results, 90);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        // The expected id is not in the bind info, so the test compares against a fixed id rather
        // than anything it sent.
        assertEquals("0007A8C1C019", ((uSDKDevice) bound).getDeviceId());
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1C019").familyId);
    }

    /**
     * Adapter for binds that report through IBindResultCallback: progress is dropped, and the
     * device or the error is offered to the queue. RetryBindAndBindUserTest also uses it.
     */
    static IBindResultCallback<uSDKDevice> bindInto(BlockingQueue<Object> results) {
        return new IBindResultCallback<uSDKDevice>() {
            @Override
            public void notifyProgress(BindProgress progress, String deviceId, String typeId) {
            }

            @Override
            public void onSuccess(uSDKDevice device) {
                results.offer(device);
            }

            @Override
            public void onFailure(uSDKError error) {
                results.offer(error);
            }
        };
    }

    /** Starts a scan for configurable devices and waits for the one of devId (the scan goes on: binds look for the device in it). */
    static ConfigurableDevice scanFor(String devId, BlockingQueue<Object> results) throws InterruptedException {
        // Matches go to a private queue; results is left for the stop and start replies.
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        IDeviceScannerListener listener = new IDeviceScannerListener() {
            @Override
            public void onDeviceAdd(ConfigurableDevice device) {
                // Only the requested device is queued; events for any other device are ignored.
                if (devId.equals(device.getDevId())) {
                    found.offer(device);
                }
            }

            @Override
            public void onDeviceRemove(ConfigurableDevice device) {
            }

            @Override
            public void onDeviceUpdate(ConfigurableDevice device) {
                // An update is handled like an add, so a device the listener first hears about
                // through an update is still found.
                onDeviceAdd(device);
            }
        };
        DeviceScanner scanner = DeviceScanner.getSingleInstance();
        scanner.addDeviceScannerListener(listener);
        scanner.stopScanConfigurableDevice(results::offer); // a scan an earlier test left running would refuse this start
        // Only some reply is required here, not RET_USDK_OK, because there may be no scan running
        // to stop.
        assertNotNull(next(results, 30));
        scanner.startScanConfigurableDevice(results::offer);
        // Starting must succeed, otherwise no device events will ever come.
        assertEquals(uSDKErrorConst.RET_USDK_OK, next(results, 30));
        Object device = next(found, 30);
        // The listener is removed once the device is found, so later events do not pile up in a
        // queue nobody reads; the scan itself keeps running.
        scanner.removeDeviceScannerListener(listener);
        assertTrue("not found: " + devId, device instanceof ConfigurableDevice);
        return (ConfigurableDevice) device;
    }

    /**
     * Closes the scan that scanFor left open; the stop must return RET_USDK_OK.
     */
    static void stopScan(BlockingQueue<Object> results) throws InterruptedException {
        DeviceScanner.getSingleInstance().stopScanConfigurableDevice(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, next(results, 30));
    }

    @Test
    public void anApplianceWaitingForADirectLinkBindWithoutVerificationIsBound() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        ConfigurableDevice dishwasher = scanFor("0007A8C1F006", results);
        // The bind info type used below has to match the verification method the scanned device
        // reports.
        assertEquals(NewDirectLinkVerificationMethod.WITHOUT_VERIFICATION, dishwasher.getVerificationMethod());

        NewDirectLinkWithoutVerificationBindInfo bindInfo = new NewDirectLinkWithoutVerificationBindInfo.Builder()
                .setConfigurableDevice(dishwasher).timeout(60).build();
        Binding.getSingleInstance().bindNewDirectLinkDevice(bindInfo, bindInto(results));

        Object bound = next(results, 90);
        // The scan is stopped before the outcome is checked, so it stops even when the bind
        // failed.
        stopScan(results);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals("0007A8C1F006", ((uSDKDevice) bound).getDeviceId());
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1F006").familyId);
    }

    @Test
    public void aDirectLinkBindWithTheCodeTheApplianceShowsBindsIt() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        ConfigurableDevice oven = scanFor("0007A8C1F017", results);
        assertEquals(NewDirectLinkVerificationMethod.VERIFICATION_CODE, oven.getVerificationMethod());
        // The builder is kept unbuilt so the same device can be bound twice with different codes.
        NewDirectLinkVerificationCodeBindInfo.Builder bindInfo = new NewDirectLinkVerificationCodeBindInfo.Builder()
                .setConfigurableDevice(oven);

        // With the code "000000" the bind must end in ERR_USDK_DEVICE_VERIFY_FAILED, not a timeout
        // or success.
        Binding.getSingleInstance().bindNewDirectLinkDevice(bindInfo.setVerificationCode("000000").timeout(60).build(), bindInto(results));
        Object refused = next(results, 90);
        assertTrue("wrong code taken: " + refused, refused instanceof uSDKError);
        // The error is identified by comparing uSDKError.getCode with the ErrorConst's error id.
        assertEquals(ErrorConst.ERR_USDK_DEVICE_VERIFY_FAILED.getErrorId(), ((uSDKError) refused).getCode());

        // A second bind on the same device with "582046" succeeds, which shows the rejected code
        // did not lock the device out.
        Binding.getSingleInstance().bindNewDirectLinkDevice(bindInfo.setVerificationCode("582046").timeout(60).build(), bindInto(results));
        Object bound = next(results, 90);
        stopScan(results);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1F017").familyId);
    }

    @Test
    public void aDirectLinkBindConfirmedAtTheApplianceBindsIt() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        ConfigurableDevice microwave = scanFor("0007A8C1F018", results);
        assertEquals(NewDirectLinkVerificationMethod.MANUAL_CONFIRM, microwave.getVerificationMethod());

        // Manual confirmation needs no code in the bind info, only the scanned device and a
        // timeout.
        Binding.getSingleInstance().bindNewDirectLinkDevice(new NewDirectLinkManualConfirmBindInfo.Builder()
                .setConfigurableDevice(microwave).timeout(60).build(), bindInto(results));

        Object bound = next(results, 90);
        stopScan(results);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals("0007A8C1F018", ((uSDKDevice) bound).getDeviceId());
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1F018").familyId);
    }

    /**
     * Gateway that the slave bind tests connect before pairing the door sensor.
     */
    private static final String GATEWAY = "0007A8C1A00A";
    private static final String DOOR_SENSOR = "00158D0001A2B30B";
    /**
     * uplusID given to the single slave bind; the bound device has to come back as DOOR_SENSOR.
     */
    private static final String DOOR_SENSOR_UPLUS_ID = "201c120000118674000d0000000000000000000000000000000000000000b0b0";

    /** The appliance, bound in the cloud to the signed-in user, listed with its cloud channel and connected. */
    private uSDKDevice connectedInTheCloud(String deviceId, BlockingQueue<Object> results) throws InterruptedException {
        // Each caller signs in here, so the tests that use this helper do not sign in themselves.
        CloudState.User ann = signIn(cloud, results);
        // The device id is also used as its name in the cloud record.
        cloud.state().bind(ann, null, deviceId, deviceId, Map.of());
        // Refreshing the list lets the SDK see the binding just made in the cloud.
        uSDKDeviceManager.getSingleInstance().refreshDeviceList(into(results));
        assertEquals(uSDKError.RET_USDK_OK, next(results, 30));
        uSDKDevice gateway = null;
        // Polls up to 60 rounds, each a one-unit wait on a fresh empty queue, until the device is
        // listed and reachable over NET_REMOTE; for example, a device that is listed at round 3
        // and reachable at round 5 ends the loop at round 5.
        for (int i = 0; i < 60 && (gateway == null || !gateway.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)); i++) {
            next(new LinkedBlockingQueue<>(), 1);
            gateway = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        }
        // This only fails if the device was never listed; a listed device without NET_REMOTE gets
        // past this check.
        assertNotNull(deviceId + " is not listed", gateway);
        // The connect must be accepted before the loop below waits for OnlineReady.
        gateway.connectNeedProperties(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, next(results, 30));
        // Waits at most 30 rounds for OnlineReady; the assertion after the loop catches the case
        // where it never comes.
        for (int i = 0; i < 30 && gateway.getOnlineStateV2() != uSDKDeviceOnlineStateV2.OnlineReady; i++) {
            next(new LinkedBlockingQueue<>(), 1);
        }
        assertEquals(uSDKDeviceOnlineStateV2.OnlineReady, gateway.getOnlineStateV2());
        return gateway;
    }

    @Test
    public void aGatewayPairsTheSlaveDeviceAskedForAndTheCloudBindsIt() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        uSDKDevice gateway = connectedInTheCloud(GATEWAY, results);
        // A single slave bind names its sub-device by uplusID and product code, with the connected
        // gateway as master.
        SlaveDeviceBindInfo bindInfo = new SlaveDeviceBindInfo.Builder().masterDevice(gateway)
                .uplusID(DOOR_SENSOR_UPLUS_ID).productCode("DS-SEA-11").timeout(60).build();

        Binding.getSingleInstance().bindSlaveDevice(bindInfo, bindInto(results));

        Object bound = next(results, 90);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals(DOOR_SENSOR, ((uSDKDevice) bound).getDeviceId());
        // The sub-device ends up in the gateway's family; the user's family is never compared
        // directly.
        assertEquals(cloud.state().device(GATEWAY).familyId, cloud.state().device(DOOR_SENSOR).familyId);
    }

    @Test
    public void aBatchSlaveBindReportsEachSubDeviceTheGatewayPairsUntilStopped() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        uSDKDevice gateway = connectedInTheCloud(GATEWAY, results);
        // The batch bind has no uplusID; apart from the master it is configured only by the
        // extendInfo JSON string and a timeout.
        SlaveDeviceBindInfo bindInfo = new SlaveDeviceBindInfo.Builder().masterDevice(gateway)
                .extendInfo("{\"qualetix\":1,\"timeout\":60}").timeout(60).build();
        BlockingQueue<Object> bound = new LinkedBlockingQueue<>();

        Binding.getSingleInstance().bindSlaveDevicesWithBindInfo(bindInfo, new IBindSlaveDevicesCallback() {
            @Override
            public void progressNotify(BindProgressInfo info, uSDKDevice device) {
                // Only BIND_DEVICE_SUCCESS progress is queued; every other progress step is
                // dropped.
                if (info.getBindProgress() == BindProgress.BIND_DEVICE_SUCCESS) {
                    bound.offer(device);
                }
            }

            @Override
            public void completionHandler(uSDKError error) {
                // A null error means normal completion and is queued as the string "completed", so
                // the queue can tell it apart from an error.
                bound.offer(error == null ? "completed" : error);
            }
        });

        // The first item must be the sensor; if the completion or an error arrives first, it is a
        // String or uSDKError and the check below fails.
        Object sensor = next(bound, 90);
        assertTrue("no sub-device bound: " + sensor, sensor instanceof uSDKDevice);
        assertEquals(DOOR_SENSOR, ((uSDKDevice) sensor).getDeviceId());
        assertEquals(cloud.state().device(GATEWAY).familyId, cloud.state().device(DOOR_SENSOR).familyId);
        // The batch keeps going until it is stopped, so the test ends it explicitly and requires
        // RET_USDK_OK.
        Binding.getSingleInstance().stopBindSlaveDevices(into(results));
        assertEquals(uSDKError.RET_USDK_OK, next(results, 30));
    }

    @Test
    public void aRouterBringsTheApplianceWaitingForOneKeyConnectOntoItsWifiAndTheCloudBindsIt() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        uSDKDevice router = connectedInTheCloud("0007A8C1A00C", results);
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        // The scanner is tied to the router device and reports only the appliances that router
        // finds.
        OneKeyConnectScanner scanner = new OneKeyConnectScanner(router);
        scanner.setListener(new OneKeyConnectScannerListener() {
            @Override
            public void findNewDevices(List<ConfigurableDevice> devices) {
                // Every device found is queued; the test uses the first one.
                found.addAll(devices);
            }

            @Override
            public void updateDevices(List<ConfigurableDevice> devices) {
            }

            @Override
            public void removeDevices(List<ConfigurableDevice> devices) {
            }
        });
        scanner.startScanConfigurableDevice(into(results));
        assertEquals(uSDKError.RET_USDK_OK, next(results, 30));
        Object purifier = next(found, 30);
        assertTrue("nothing waits for one-key connect", purifier instanceof ConfigurableDevice);

        OneKeyConnectBindInfo bindInfo = new OneKeyConnectBindInfo.Builder().routerDevice(router)
                .devicesInfo(List.of((ConfigurableDevice) purifier)).timeout(60).build();
        // Both completionHandler and onFailure write to results; progress and onSuccess are
        // dropped.
        Binding.getSingleInstance().bindOneKeyConnectDevice(bindInfo, new OneKeyConnectCallback() {
            @Override
            public void progressNotify(BindProgress progress, ConfigurableDevice device) {
            }

            @Override
            public void completionHandler(uSDKError error) {
                results.offer(error == null ? "completed" : error);
            }

            @Override
            public void onSuccess(Void data) {
            }

            @Override
            public void onFailure(uSDKError error) {
                results.offer(error);
            }
        });

        // The bind has to finish through completionHandler with a null error; an error on the
        // queue would not equal "completed".
        assertEquals("completed", next(results, 90));
        // The router scan is stopped only after the bind has finished.
        scanner.stopScanConfigurableDevice();
        // The newly bound appliance is looked up by a fixed id, and it must join the router's
        // family.
        assertEquals(cloud.state().device("0007A8C1A00C").familyId, cloud.state().device("0007A8C1A00D").familyId);
    }

    @Test
    public void aOneKeyConnectWhoseApplianceTheRouterNeverFindsEndsInATimeout() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        uSDKDevice router = connectedInTheCloud("0007A8C1A00C", results);
        // Builds device info for an id the router never reports, so the bind has nothing to reach.
        UHomeDeviceInfo info = UHomeDeviceManager.getInstance().newTmpInfo("", "0007A8C1A0FF", "0007A8C1A0FF");
        // The id is also set on the configurable info so that the ConfigurableDevice built from it
        // carries that id.
        info.getConfigurableInfo().setDevId("0007A8C1A0FF");
        // The timeout of 30 is shorter than the wait of 60, so the timeout error reaches the queue
        // within the wait.
        OneKeyConnectBindInfo bindInfo = new OneKeyConnectBindInfo.Builder().routerDevice(router)
                .devicesInfo(List.of(new ConfigurableDevice(info))).timeout(30).build();
        Binding.getSingleInstance().bindOneKeyConnectDevice(bindInfo, new OneKeyConnectCallback() {
            @Override
            public void progressNotify(BindProgress progress, ConfigurableDevice device) {
            }

            @Override
            public void completionHandler(uSDKError error) {
                results.offer(error == null ? "completed" : error);
            }

            @Override
            public void onSuccess(Void data) {
            }

            @Override
            public void onFailure(uSDKError error) {
                results.offer(error);
            }
        });

        Object end = next(results, 60);
        assertTrue("not a timeout: " + end, end instanceof uSDKError);
        // The failure can come through either onFailure or completionHandler, because both queue
        // the error; it has to be ERR_USDK_TIMEOUT.
        assertEquals(ErrorConst.ERR_USDK_TIMEOUT.getErrorId(), ((uSDKError) end).getCode());
    }
}
