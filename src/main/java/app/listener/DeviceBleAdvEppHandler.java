/*
 * Forwards BLE advertisement EPP notifications to ControlBaseNotifier on the calling thread.
 * Notifications flagged as duplicate adverts are dropped; the rest are first copied field by field
 * into a DeviceBleAdvEpp entity.
 */
package app.listener;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.json.entity.DeviceBleAdvEpp;
import com.galdarix.uhome.control.base.json.entity.NameAndValue;
import com.galdarix.uhome.control.base.json.notify.DeviceBleAdvEppNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceBleAdvEppHandler extends NotifyHandler {
    private DeviceBleAdvEpp convertToEpp(DeviceBleAdvEppNotify notify) {
        DeviceBleAdvEpp entity = new DeviceBleAdvEpp();
        entity.setDevId(notify.getDevId());
        entity.setBleDevId(notify.getBleDevId());
        entity.setUplusId(notify.getUplusId());
        entity.setLongProduceCode(notify.getLongProductCode());
        entity.setProtocol(notify.getProtocol());
        entity.setUniqueId(notify.getUniqueId());
        entity.setEppType(notify.getEppType());
        // Every name/value item is copied into a new NameAndValue. Unlike the attribute handlers,
        // items with blank names are not filtered out.
        entity.setEppValue(ListUtil.transform(notify.getEppValue(),
                nai -> new NameAndValue(nai.getName(), nai.getValue())));
        return entity;
    }

    @Override
    public void handleReceive(BasicNotify notify) {
        uSDKLogger.d("DeviceBleAdvEppNotifyHandler : %s", notify);
        DeviceBleAdvEppNotify dbaen = (DeviceBleAdvEppNotify) notify;
        // Only a value of exactly 1 marks a duplicate. Any other value, including 0, is forwarded.
        if (dbaen.getDupAdv() == 1) {
            return;
        }
        DeviceBleAdvEpp dbae = convertToEpp(dbaen);
        ControlBaseNotifier.getInstance().notifyBleAdvEpp(dbae);
    }

}
