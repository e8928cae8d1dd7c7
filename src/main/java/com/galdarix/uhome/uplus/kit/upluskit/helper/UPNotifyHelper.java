/*
 * Turns a message name and optional payload into Intent extras and sends them through
 * LocalBroadcastManager, so only receivers in this app process get them. Generic events use the
 * COMMON_EVENT_MESSAGE action with messageName and messageData. H5 pushes use PUSH_MESSAGE_TO_H5
 * with their own two extra keys. Every public send funnels into sendLocalBroadcast.
 */
package com.galdarix.uhome.uplus.kit.upluskit.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.uplog.core.UpLogLogger;

import java.util.HashMap;
import java.util.Set;

public class UPNotifyHelper {


    //用户域刷新成功消息(HTTP)
    final public static String USER_REFRESH_COMPLETED = "UserRefreshCompleted";
    //用户信息刷新成功消息(NOTIFY)
    final public static String USER_INFO_REFRESHED = "UserInfoRefreshedCompat";
    //token刷新成功消息
    final public static String USER_TOKEN_REFRESHED = "UserTokenRefreshed";
    //账号退出消息
    final public static String USER_LOGOUT = "UserLogout";
    //设备列表变更消息(HTTP)
    final public static String USER_DEVICE_LIST_CHANGE = "UserDeviceListChange";
    //当前家庭变更消息
    final public static String USER_CURRENT_FAMILY_CHANGE = "UserCurrentFamilyChange";
    //当前家庭房间列表变更消息
    final public static String USER_CURRENT_FAMILY_ROOM_LIST_CHANGE = "UserCurrentFamilyRoomListChange";
    //家庭列表变更消息(HTTP)
    final public static String USER_FAMILY_LIST_CHANGE = "UserFamilyListChange";
    //家庭详情刷新成功消息(HTTP)
    final public static String USER_FAMILY_DETAIL_REFRESHED = "FamilyDetailRefreshed";

    final public static String ACTION_COMMON_EVENT_MESSAGE = "com.galdarix.uhome.uplus.message.COMMON_EVENT_MESSAGE";
    final public static String MESSAGE_NAME = "messageName";
    final public static String MESSAGE_DATA = "messageData";

    //服务卡片 PushMessageApi
    final public static String PUSH_MESSAGE_API = "PushMessageApi";

    //推送消息到h5
    public final static String PUSH_MESSAGE_TO_H5 = "PUSH_MESSAGE_TO_H5";
    public final static String H5_MESSAGE_NAME = "H5MessageName";
    public final static String H5_MESSAGE_CONTENT = "H5MessageContent";


    /**
     * Used only to get the LocalBroadcastManager instance on each send.
     */
    private Context context;

    public UPNotifyHelper(Context context) {
        this.context = context;
    }

    public void notifyMessage(String messageName) {
        // Only the name extra is added, so receivers see no messageData entry.
        HashMap<String, String> map = new HashMap<>(1);
        map.put(MESSAGE_NAME, messageName);
        sendLocalBroadcast(ACTION_COMMON_EVENT_MESSAGE, map);
    }

    public void notifyMessage(String messageName, String msg) {
        HashMap<String, String> map = new HashMap<>(2);
        map.put(MESSAGE_NAME, messageName);
        map.put(MESSAGE_DATA, msg);
        sendLocalBroadcast(ACTION_COMMON_EVENT_MESSAGE, map);
    }

    public void sendMessageToH5(String H5MessageName, String H5MessageContent) {
        HashMap<String, String> map = new HashMap<>(2);
        map.put(H5_MESSAGE_NAME, H5MessageName);
        map.put(H5_MESSAGE_CONTENT, H5MessageContent);
        // Both the name and the full content are logged before sending.
        UpLogLogger.logger().info("sendMessageToH5  messageName: {} , messageContent : {}", H5MessageName, H5MessageContent);
        sendLocalBroadcast(PUSH_MESSAGE_TO_H5, map);
    }

    public void sendLocalBroadcast(String action, HashMap<String, String> extraData) {
        // An empty or null action, or null extras, drops the message silently with no broadcast.
        if (!TextUtils.isEmpty(action) && extraData != null) {
            Intent intent = new Intent(action);
            Set<String> stringSet = extraData.keySet();
            for (String key : stringSet) {
                // Each map entry becomes a String extra under the same key.
                intent.putExtra(key, extraData.get(key));
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
