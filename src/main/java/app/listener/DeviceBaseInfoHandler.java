/*
 * Copies the fields of a device base info notification into a DeviceBaseInfoEntity. It then hands
 * the entity to ControlBaseNotifier synchronously on the calling thread and only afterwards logs
 * it.
 */
package app.listener;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.json.entity.DeviceBaseInfoEntity;
import com.galdarix.uhome.control.base.json.notify.DeviceBaseInfoNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceBaseInfoHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        DeviceBaseInfoNotify dbn = (DeviceBaseInfoNotify) notify;
        DeviceBaseInfoEntity dbie = new DeviceBaseInfoEntity();
        dbie.setDevId(dbn.getDevId());
        dbie.setUplusId(dbn.getUplusId());
        dbie.setSwType(dbn.getSwType());
        dbie.setSwVer(dbn.getSwVer());
        dbie.setHwType(dbn.getHwType());
        dbie.setHwVer(dbn.getHwVer());
        dbie.setDevVers(dbn.getDevVers());
        dbie.setMac(dbn.getMac());
        dbie.setChannel(dbn.getChannel());
        dbie.setModuleType(dbn.getModuleType());
        dbie.setIsOtaAble(dbn.getIsOtaAble());
        dbie.setProductCode(dbn.getProductCode());
        // QC bind support arrives as an int. Only 1 becomes true; 0, 2 or any other value becomes
        // false.
        dbie.setQcBindSupport(dbn.getIsQcBindSupport() == 1 ? true : false);
        ControlBaseNotifier.getInstance().notifyDevBaseInfoChange(dbie);
        uSDKLogger.d("notify device %s base info %s", dbn.getDevId(), dbn);
    }
}
