/*
 * Drives the logic engine against an air conditioner built as a dynamic proxy of UpDevice, whose
 * reported attributes come from a map and whose sent commands are kept in a list. Each test starts
 * from an engine given the same config and fed tempSet 260 and mode 2. It then reads what the
 * engine displays, asks it to calculate a change, and checks what operate sends. Display values
 * and device values differ by the config's transform and list codes, so each assertion pairs the
 * two forms of one value.
 */
package com.galdarix.uhome.uplus.logic.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;

import io.reactivex.Observable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The logic engine computing an air conditioner's displayed state, its device commands and its
 * cautions from a device config resource.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogicEngineTest {

    /**
     * targetTemp is shown in degrees but reported as tenths under the device name tempSet (k of
     * 10), and mode maps display names to codes. The F1 caution triggers a modifier that makes
     * targetTemp unwritable, and the caution with code 0 is marked as the clearing one.
     */
    private static final String CONFIG = "{"
            + "\"attributes\":["
            + " {\"name\":\"targetTemp\",\"code\":[\"tempSet\"],\"operationType\":\"IG\",\"valueRange\":{\"type\":\"STEP\","
            + "  \"dataStep\":{\"dataType\":\"Integer\",\"minValue\":\"16\",\"maxValue\":\"30\",\"step\":\"1\",\"transform\":{\"k\":\"10\",\"c\":\"0\"}}}},"
            + " {\"name\":\"mode\",\"operationType\":\"G\",\"valueRange\":{\"type\":\"LIST\",\"dataList\":["
            + "  {\"data\":\"cool\",\"code\":\"1\"},{\"data\":\"heat\",\"code\":\"2\"}]}}],"
            + "\"cautions\":[{\"name\":\"filterAlarm\",\"code\":\"F1\",\"desc\":\"clean the filter\"},"
            + " {\"name\":\"alarmCancel\",\"code\":\"0\",\"clear\":true}],"
            + "\"groupCommands\":[{\"name\":\"setModeTemp\",\"code\":\"grpModeTemp\",\"attrNameList\":[\"mode\",\"targetTemp\"]}],"
            + "\"modifiers\":[{\"priority\":1,\"trigger\":{\"alarmNames\":[\"filterAlarm\"]},"
            + " \"actions\":[{\"name\":\"targetTemp\",\"rewriteFields\":\"W\",\"writable\":false}]}]"
            + "}";

    /**
     * Keyed by device attribute name; the proxy answers getAttributeByName from it, so a value
     * must be put here before the engine can read it.
     */
    private final Map<String, UpDeviceAttribute> reported = new HashMap<>();
    /**
     * Filled only by the proxy's executeCommand; JUnit builds a new instance per test, so each
     * test sees only its own commands.
     */
    private final List<UpDeviceCommand> sent = new ArrayList<>();
    private LogicEngine engine;
    private UpDevice device;

    @Before
    public void setUp() throws Exception {
        Log.initialize();
        // Only deviceId, getAttributeByName and executeCommand have answers, every other method
        // returns null, and executeCommand always completes with a success result.
        device = (UpDevice) Proxy.newProxyInstance(UpDevice.class.getClassLoader(), new Class<?>[]{UpDevice.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "deviceId":
                            return "AC0001";
                        case "getAttributeByName":
                            return reported.get((String) args[0]);
                        case "executeCommand":
                            sent.add((UpDeviceCommand) args[0]);
                            return Observable.just(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, "ok"));
                        default:
                            return null;
                    }
                });
        engine = new LogicEngine(device, DeviceConfig.fromJson(CONFIG));
        report("tempSet", "260");
        report("mode", "2");
        // The engine learns the starting values only through this call; tempSet 260 is later shown
        // as 26 and mode 2 as heat.
        engine.updateAttributes(new ArrayList<>(reported.values()));
    }

    private void report(String name, String value) {
        reported.put(name, new DeviceAttribute(name, value));
    }

    /**
     * Linear search of the engine's list by display name; returns null when no attribute has that
     * name.
     */
    private String displayed(String name) {
        for (Attribute attribute : engine.getAttributeList()) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }

    @Test
    public void reportedValuesAreShownByTheConfigAndACommandIsSentAsTheWholeGroupInDeviceValues() {
        assertEquals("26", displayed("targetTemp"));
        assertEquals("heat", displayed("mode"));

        // Changing mode sends the setModeTemp group: its code grpModeTemp and every member in
        // device form, the new mode code 1 beside the unchanged tempSet 260.
        assertTrue(engine.calculate(Collections.singletonList(new Command("mode", "cool")), true).blockingFirst().isSuccessful());
        assertTrue(engine.operate().blockingFirst().isSuccessful());

        assertEquals(1, sent.size());
        assertEquals("grpModeTemp", sent.get(0).groupName());
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("mode", "1");
        expected.put("tempSet", "260");
        assertEquals(expected, new HashMap<>(sent.get(0).attributes()));
    }

    @Test
    public void aReportedValueIsShownWithTheDecimalsOfItsStep() throws Exception {
        // A Double step of 0.01 with k of 100 turns the reported 5 into 5 / 100, shown as 0.05
        // with the two decimals of the step.
        LogicEngine filter = new LogicEngine(device, DeviceConfig.fromJson("{\"attributes\":[{\"name\":\"filterLife\",\"operationType\":\"G\","
                + "\"valueRange\":{\"type\":\"STEP\",\"dataStep\":{\"dataType\":\"Double\",\"minValue\":\"0\",\"maxValue\":\"1\",\"step\":\"0.01\","
                + "\"transform\":{\"k\":\"100\",\"c\":\"0\"}}}}]}"));
        filter.updateAttributes(Collections.singletonList(new DeviceAttribute("filterLife", "5")));

        assertEquals("0.05", filter.getAttributeList().get(0).getValue());
    }

    @Test
    public void aReportedCautionIsListedAndItsModifierLocksTheAttributeUntilTheClearingCaution() {
        // F1 is the caution's code; the engine lists it under its config name filterAlarm with the
        // time the caution carries.
        engine.updateCautions(Collections.singletonList(caution("F1")));

        List<Caution> cautions = engine.getCautionList();
        assertEquals(1, cautions.size());
        assertEquals("filterAlarm", cautions.get(0).getName());
        assertEquals("12:00", cautions.get(0).getTime());
        assertTrue(engine.isWarning());
        // While filterAlarm is active the modifier makes targetTemp unwritable, so calculating 27
        // gives INVALID, not a success.
        assertEquals(UpDeviceResult.ErrorCode.INVALID,
                engine.calculate(Collections.singletonList(new Command("targetTemp", "27")), true).blockingFirst().getErrorCode());

        // Reporting the code 0 caution beside F1 clears the warning and lifts the lock.
        engine.updateCautions(Arrays.asList(caution("F1"), caution("0")));

        assertFalse(engine.isWarning());
        assertTrue(engine.calculate(Collections.singletonList(new Command("targetTemp", "27")), true).blockingFirst().isSuccessful());
        assertTrue(engine.operate().blockingFirst().isSuccessful());
        // targetTemp goes out alone here, not as the group, and 27 becomes 27 × 10 = 270 under
        // tempSet; the refused change was never operated, so this is the first command sent.
        assertEquals(Collections.singletonMap("tempSet", "270"), new HashMap<>(sent.get(0).attributes()));
    }

    /**
     * Builds a caution whose name is the given code, with a value of 1 and the fixed time 12:00
     * that the caution list reports back.
     */
    private static UpDeviceCaution caution(String name) {
        return new UpDeviceCaution() {
            @Override
            public String name() {
                return name;
            }

            @Override
            public String value() {
                return "1";
            }

            @Override
            public String time() {
                return "12:00";
            }
        };
    }
}
