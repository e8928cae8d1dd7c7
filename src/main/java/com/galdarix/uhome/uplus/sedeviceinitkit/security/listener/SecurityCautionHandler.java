/*
 * Template that turns a device caution into at most one notification per caution name and time.
 * Subclasses decide which names count, and supply the title, the text and whether to link to a
 * detail page. handle builds a name_time label, drops unhandled or already-seen labels, and posts
 * with an id taken from the label's hash. It then records the label.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.security.listener;

import androidx.annotation.Nullable;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.sedeviceinitkit.security.SecurityNotifier;

import java.util.HashSet;
import java.util.Set;

public abstract class SecurityCautionHandler  {

    /**
     * 空字符串
     */
    public static final String EMPTY_STRING = "";

    /**
     * Base ends in '?', so generateDetailUrl only appends the devicemac parameter.
     */
    public static final String DEVICE_URL = "http://portal.example/redirect/deviceRedirect.html?";


    /**
     * 保存已经处理过的紧急消息标签（经过SecurityCautionHandler处理过的紧急消息,即:name_time）
     */
    private final Set<String> labelSet = new HashSet<>();

    /**
     * 判断是否处理,有些消息只需要关注某几类即可
     * @param cautionName 消息名称
     * @return 是否处理
     */
    protected abstract boolean isHandledCaution(String cautionName);


    /**
     * 通知内容
     * @param cautionName 消息名称
     * @return 返回通知内容,默认为空字符串
     */
    protected abstract String getNotifyMessage(String cautionName);

    /**
     * 通知标题
     * @return 返回通知标题
     */
    protected abstract String getNotifyTitle();


    /**
     * 跳转到新界面
     * @param cautionName caution名称
     * @return 点击通知时是否打开设备详情页
     */
    protected abstract  boolean isOpenDetailView(String cautionName);



    /**
     * 对紧急消息的处理,判断是否应该通知
     * @param notifier 通知Helper
     * @param engine 设备逻辑引擎
     * @param caution 紧急消息
     */
    void handle(SecurityNotifier notifier, LogicEngine engine, Caution caution) {
        String cautionName = caution.getName();
        String label = generateCautionLabel(cautionName, caution.getTime());
        // A null label means isHandledCaution rejected the name; a handled name always yields a
        // non-blank label.
        if (UpBaseHelper.isBlank(label)) {
            return;
        }
        // The check, notify and add share one lock, so two threads handling the same caution post
        // it only once.
        synchronized (labelSet) {
            // 消息已经通知过，不再重复通知
            if (labelSet.contains(label)) {
                return;
            }
            // 通知栏的ID
            int notificationId = label.hashCode();
            // 通知标题
            String title = getNotifyTitle();
            // 通知内容
            String message = getNotifyMessage(cautionName);
            notifier.notify(notificationId, title, message, isOpenDetailView(cautionName)?generateDetailUrl(engine):EMPTY_STRING);
            // Added only after notify returns, and nothing removes entries, so the set grows by
            // one per distinct caution.
            labelSet.add(label);
        }
    }

    /**
     *
     * @param cautionName caution的名字
     * @param timstamp caution的触发时间
     * @return 经过SecurityCautionHandler处理后的标记值
     */
    @Nullable
    private String generateCautionLabel(String cautionName, String timstamp) {
        if (!isHandledCaution(cautionName)) {
            return null;
        }
        // For name "infraredAlarm" and time "T1" this gives "infraredAlarm_T1"; a null time
        // becomes the text "null".
        return String.format("%s_%s", cautionName, timstamp);
    }

    /**
     * 设备详情页面的Url
     * @param engine 设备逻辑引擎
     * @return 返回设备详情的完整路径
     */
    private String generateDetailUrl(LogicEngine engine) {
        // The empty result makes the notifier skip the click action.
        if (engine == null || UpBaseHelper.isBlank(engine.getDeviceId())) {
            return EMPTY_STRING;
        }
        return DEVICE_URL + "devicemac=" + engine.getDeviceId();
    }

}
