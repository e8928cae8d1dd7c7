/*
 * Wraps a ConfigNative instance that starts and stops SmartLink transmission, normalising the
 * arguments and logging both calls and their return codes. startSmartConfig turns null strings
 * into empty strings and the id list into an array. It adds a local address only when NetUtil
 * reports the Wi-Fi hotspot as enabled. The native return code is passed back unchanged, for
 * SmartLinkConfig to interpret. The constructor installs a MessageCommunication instance as the
 * receiver of packets coming from ConfigNative.
 */
package ble.config2;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.uhome.config.service.ConfigNative;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

/**
 * 通过ConfigNative执行SmartLink配置
 */
public class SmartLinkNative implements INativeSender {

    public ConfigNative configNative;

    /**
     * 静态内部类单例构造
     */
    public static class InstanceHolder {
        public static SmartLinkNative INSTANCE = new SmartLinkNative();

        public static SmartLinkNative getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取单例
     *
     * @return 返回对象
     */
    public static SmartLinkNative getInstance() {
        return SmartLinkNative.InstanceHolder.getInstance();
    }

    /**
     * 构造函数
     */
    public SmartLinkNative() {
        configNative = new ConfigNative();
        // 设置回调收包，这里是线程收包
        MessageCommunication messageCommunication = MessageCommunication.newInstance();
        configNative.setUserPackageReceive(messageCommunication);
    }

    @Override
    public int sendReq(BasicReq basicReq) {
        // Returns 0 for every request and does nothing else with it.
        return 0;
    }

    /**
     * 获取wifi热点IP
     *
     * @return 返回String
     */
    public final String getWifiApIp() {
        // Checks every address of every network interface, skipping loopback and link-local ones.
        // It returns the fixed hotspot address in the literal only when some interface holds
        // exactly that address. Otherwise, or when the enumeration throws, it returns an empty
        // string.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        if (inetAddress.getHostAddress() != null && inetAddress.getHostAddress().equals("192.168.43.1")) {
                            return "192.168.43.1";
                        }
                    }
                }
            }
        } catch (Exception ex) {
            uSDKLogger.e("CFG&BD", "SMLK", "get my wifi ap ip fail -> %s", ex);
        }
        return "";
    }

    /**
     * 配置设备
     *
     * @return 配置错误码
     */
    public int startSmartConfig(
            String ssid,
            String bssid,
            String password,
            String deviceId,
            List<String> configUplusIdList,
            int security,
            int intelligentType,
            int duration) {
        ssid = ssid == null ? "" : ssid;
        bssid = bssid == null ? "" : bssid;
        password = password == null ? "" : password;
        deviceId = deviceId == null ? "" : deviceId;
        // A null or blank list gives an empty array. Otherwise toArray copies the list's items in
        // order.
        Object[] typeIds = ListUtil.isNullOrBlank(configUplusIdList) ? new String[]{} : configUplusIdList.toArray();
        // The address is looked up only while the hotspot is on. When it is off, or when no
        // interface matches, an empty string goes to the native call.
        String localAddress = NetUtil.isWifiApEnabled(SDKRuntime.getInstance().getContext()) ? getWifiApIp() : "";
        // Every argument except the password is printed here, with the ids joined by
        // joinArgsToString.
        uSDKLogger.d("CFG&BD", "SMLK", "startSmartConfig(\n ssid = %s,\n bssid = %s,\n devId = %s,\n typeIdList = %s,\n security = %d,\n seedId = %d,\n txtimeout = %d,\n localIp = %s).", ssid, bssid, deviceId, joinArgsToString(typeIds), security, intelligentType, duration, localAddress);

        int ret = configNative.startSmartConfig(
                ssid, bssid, password, deviceId, localAddress, typeIds, security, intelligentType, duration);
        uSDKLogger.d("CFG&BD", "SMLK", "startSmartConfig %s ret %d", deviceId, ret);
        return ret;
    }

    /**
     * 停止配置设备
     *
     * @return 配置错误码
     */
    public int stopSmartConfig() {
        uSDKLogger.d("CFG&BD", "SMLK", "stopSmartConfig().");
        int ret = configNative.stopSmartConfig();
        uSDKLogger.d("CFG&BD", "SMLK", "stopSmartConfig() ret %d", ret);
        return ret;
    }

    /**
     * Joins items with "|", with no separator at either end, and appends each item through
     * StringBuilder.append(Object). For example, ["a", "b", "c"] gives "a|b|c" and a one-item
     * array gives just that item. An empty array or null gives "", and a null element is written
     * as "null".
     */
    public final String joinArgsToString(Object[] joinArgs) {
        if (joinArgs == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (Object arg : joinArgs) {
            if (!first) {
                stringBuilder.append("|");
            }
            first = false;
            stringBuilder.append(arg);
        }
        return stringBuilder.toString();
    }
}
