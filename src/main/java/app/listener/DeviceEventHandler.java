/*
 * Converts device event notifications into DeviceEvent lists and forwards them, with the module
 * and device id, to ControlBaseNotifier on the calling thread.
 */
package app.listener;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.Converter;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.json.Event;
import com.galdarix.uhome.control.base.json.KeyValueItem;
import com.galdarix.uhome.control.base.json.notify.DeviceEventNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.ArrayList;

public class DeviceEventHandler extends NotifyHandler {
    /**
     * Both converters are per-instance fields reused on every call. eventConverter applies
     * attrConverter to each event's attributes, so the events and their nested attributes are
     * converted in one pass. Blank attribute names are kept here, unlike in the attribute handler.
     */
    private final Converter<KeyValueItem, DeviceAttribute> attrConverter =
            kvi -> new DeviceAttribute(kvi.getName(), kvi.getValue());
    private final Converter<Event, DeviceEvent> eventConverter =
            e -> new DeviceEvent(e.getName(), e.getType(), ListUtil.transform(e.getAttrs(), attrConverter));

    @Override
    public void handleReceive(BasicNotify notify) {
        DeviceEventNotify den = (DeviceEventNotify) notify;
        uSDKLogger.d("notify device %s event msg %s", den.getDevId(), den);
        ArrayList<DeviceEvent> deviceEvents = ListUtil.transform(den.getEvents(), eventConverter);

        ControlBaseNotifier.getInstance().notifyDevEventChange(den.getModule(),
                den.getDevId(), deviceEvents);
    }
}
