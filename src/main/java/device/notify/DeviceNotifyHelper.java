/*
 * Builds device notifications tagged with the "local" or "cloud" module and hands each one
 * straight to the handler returned by its own getNotifyHandler. Single-attribute calls wrap the
 * name/value pair in a one-element list and go through notifyAttrs, so all attribute notifications
 * take the same path.
 */
package device.notify;

import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.json.KeyValueItem;
import com.galdarix.uhome.control.base.json.notify.DeviceAttrNotify;
import com.galdarix.uhome.search.json.notify.DeviceDeleteNotify;
import com.galdarix.uhome.search.json.notify.DeviceUpdateNotify;

import java.util.ArrayList;
import java.util.List;

public class DeviceNotifyHelper {

    public static void dispatchNotify(DeviceUpdateNotify notify) {
        notify.getNotifyHandler().handle(notify);
    }

    public static void notifyLocalAttr(String devId, List<Integer> subdeviceList, String name, String value) {
        notifyAttr("local", devId, subdeviceList, name, value);
    }

    /**
     * securityName is stored as the uplus id, and every local update carries the fixed security
     * version 1.0.0.
     */
    public static void notifyLocalUpdate(String devId, String securityName) {
        DeviceUpdateNotify notify = new DeviceUpdateNotify();
        notify.setDevId(devId);
        notify.setUplusId(securityName);
        notify.setModule("local");
        notify.setSecurityVersionName("1.0.0");
        dispatchNotify(notify);
    }

    public static void notifyLocalAttrs(String devId, List<Integer> subdeviceList, List<? extends DeviceArgument> arguments) {
        notifyAttrs("local", devId, subdeviceList, arguments);
    }

    public static void notifyLocalDelete(String devId) {
        DeviceDeleteNotify notify = new DeviceDeleteNotify();
        notify.setModule("local");
        notify.setDevId(devId);
        // Reason 2 is set for every local delete; callers cannot supply another reason.
        notify.setReason(2);
        notify.getNotifyHandler().handle(notify);
    }

    public static void notifyCloudAttr(String devId, List<Integer> subdeviceList, String name, String value) {
        notifyAttr("cloud", devId, subdeviceList, name, value);
    }

    public static void notifyCloudAttrs(String devId, List<Integer> subdeviceList, List<? extends DeviceArgument> arguments) {
        notifyAttrs("cloud", devId, subdeviceList, arguments);
    }

    /**
     * For example, notifyCloudAttr(id, subs, "power", "on") becomes notifyAttrs("cloud", id, subs,
     * [power=on]).
     */
    public static void notifyAttr(String module, String devId, List<Integer> subdeviceList, String name, String value) {
        List<DeviceArgument> arguments = new ArrayList<>();
        arguments.add(new DeviceArgument(name, value));
        notifyAttrs(module, devId, subdeviceList, arguments);
    }

    public static void notifyAttrs(String module, String devId, List<Integer> subdeviceList, List<? extends DeviceArgument> arguments) {

        DeviceAttrNotify notify = new DeviceAttrNotify();
        notify.setDevId(devId);
        notify.setModule(module);
        notify.setSubdeviceList(subdeviceList);
        // Each DeviceArgument becomes a KeyValueItem with the same name and value.
        notify.setAttrs(ListUtil.transform(arguments, argument -> {
            KeyValueItem result = new KeyValueItem();
            result.setName(argument.getName());
            result.setValue(argument.getValue());
            return result;
        }));

        // Set on every attribute notification built here, for local and cloud modules alike.
        notify.setVirtualManual(true);//虚拟状态
        notify.getNotifyHandler().handle(notify);
    }
}
