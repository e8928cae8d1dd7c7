/*
 * Builds a single appliance as an engine device whose config is served as a cloud resource, then
 * drives it from a Flutter page through the logic engine plugin's channel. Setup runs in order:
 * the app and user domain start, the config is published, the resource manager is initialised and
 * its local data cleared. Only once the device's engine exists is the plugin given the device
 * manager and its actions registered. Each test then checks the reply's retCode and the operations
 * the appliance recorded.
 */
package com.galdarix.uhome.uplus.plugin.logicengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkit;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterDevices;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.cloud.CloudRule;
import standin.flutter.Dart;

/**
 * A page switches an appliance on through the logic engine plugin: the engine turns the display
 * value into the device's group command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogicEnginePluginChannelTest {
    /**
     * Type id under which the config resource is published and the appliance is created, tying the
     * two together.
     */
    private static final String TYPE_ID = "201c120000118674061800418000000000000000000000000000000000000040";
    @Rule
    public final CloudRule cloud = new CloudRule();
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        FlutterPages.startUserDomain(cloud, app);
        // onOffStatus shows on and off for the device codes true and false, the power group sends
        // it as grPower, and the powerOn business function fills onOffStatus with off by default.
        cloud.state().addResource("config", TYPE_ID, "1.0.0", "config.json", (""
                + "{\"attributes\":[{\"name\":\"onOffStatus\",\"operationType\":\"G\",\"valueRange\":{\"type\":\"LIST\","
                + "  \"dataList\":[{\"data\":\"on\",\"code\":\"true\"},{\"data\":\"off\",\"code\":\"false\"}]}}],"
                + " \"groupCommands\":[{\"name\":\"power\",\"code\":\"grPower\",\"attrNameList\":[\"onOffStatus\"]}],"
                + " \"businessAttr\":[{\"name\":\"powerOn\",\"cmdPara\":{\"cmdName\":\"power\",\"businessAttrNameList\":"
                + "  [{\"name\":\"onOffStatus\",\"valueType\":\"3\",\"defaultValue\":\"off\"}]}}]}")
                .getBytes(StandardCharsets.UTF_8));
        UpResourceInjection.initialize(app, UpResourceEnv.SE_ASIA, true, false);
        UpResourceManager resources = UpResourceInjection.provideManager();
        AtomicBoolean cleaned = new AtomicBoolean();
        // The flag is set by the clean's callback, and waitFor holds setup until it has fired.
        resources.cleanLocalData(result -> cleaned.set(true));
        FlutterPages.waitFor(cleaned::get);
        Log.initialize();
        // The appliance starts with onOffStatus false, and its factory gives each engine device it
        // builds the same resource manager so it can load the config above.
        UpDeviceManager manager = FlutterDevices.oneAppliance(Collections.singletonMap("onOffStatus", "false"), TYPE_ID,
                (id, info, broker, factory, scheduler) -> {
                    UpEngineDevice device = new UpEngineDevice(id, info, broker, factory, scheduler);
                    device.setResourceManager(resources);
                    return device;
                });
        UpEngineDevice device = (UpEngineDevice) manager.getDevice(WifiDeviceToolkit.PROTOCOL, FlutterDevices.DEVICE_ID);
        // The engine appears after the device, so setup blocks until getLogicEngine returns it.
        FlutterPages.waitFor(() -> device.getLogicEngine() != null);
        LogicEnginePluginManager.getInstance().setUpDeviceManager(manager);
        LogicEnginePluginManager.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://device/control").getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aPageSwitchesTheApplianceOnThroughItsEngine() {
        Dart.Call call = dart.invokeMethod("flutterBasecore", "operateForLogicEngine", FlutterPages.map(
                "deviceId", FlutterDevices.DEVICE_ID,
                "commands", Collections.singletonList(FlutterPages.map("name", "onOffStatus", "value", "on"))));
        FlutterPages.waitFor(call::isReplied);

        // The call is the failure message, so a wrong retCode shows the whole reply.
        assertEquals(call.toString(), "000000", ((Map<?, ?>) call.result()).get("retCode"));
        assertTrue(FlutterDevices.OPERATIONS.toString(), FlutterDevices.OPERATIONS.contains("grPower"));
        // The display value on reaches the device as its code true.
        assertTrue(FlutterDevices.OPERATIONS.contains("onOffStatus=true"));
    }

    @Test
    public void aPageStartsABusinessFunctionSetsItAndSendsIt() {
        // Starts powerOn, changes its onOffStatus to on, reads the cached attribute back in
        // display form, then executes it.
        assertEquals("000000", call("startDeviceBusinessFunctionForLogicEngine", "name", "powerOn").get("retCode"));
        assertEquals("000000", call("modifyBusinessFunctionForLogicEngine", "name", "onOffStatus", "value", "on").get("retCode"));
        assertEquals(Collections.singletonList(FlutterPages.map("name", "onOffStatus", "value", "on")),
                call("getBusinessFunctionCachedAttributesForLogicEngine").get("retData"));

        assertEquals("000000", call("executeBusinessFunctionForLogicEngine").get("retCode"));
        // Whole-list equality: executing records exactly the grPower group with onOffStatus true
        // and nothing else in this test.
        assertEquals(Arrays.asList("grPower", "onOffStatus=true"), FlutterDevices.OPERATIONS);
    }

    private Map<?, ?> call(String method, Object... arguments) {
        // Appends deviceId and the appliance's id as one more key and value pair after the
        // caller's pairs; call("x", "name", "powerOn") passes name, powerOn, deviceId, then the id
        // to FlutterPages.map.
        Object[] all = Arrays.copyOf(arguments, arguments.length + 2);
        all[arguments.length] = "deviceId";
        all[arguments.length + 1] = FlutterDevices.DEVICE_ID;
        Dart.Call call = dart.invokeMethod("flutterBasecore", method, FlutterPages.map(all));
        FlutterPages.waitFor(call::isReplied);
        return (Map<?, ?>) call.result();
    }
}
