/*
 * Collects what is known about one device during network configuration as a serializable bean:
 * identifiers, protocol version, address, scanned access points, hotspot credentials, gateway
 * endpoint, timings, region codes, feature switches and the configuration-server result. init
 * fills the core identity fields in one call and resets the gateway endpoint. setUplusId also
 * derives the device type, so type reflects whichever of setUplusId or setType ran last. Several
 * setters turn null into an empty string, and setDevId upper-cases its input.
 */
package app.mesh.callback;

import com.galdarix.uhome.config.entity.ConfigResult;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceConfigInfo implements Serializable {

    public static final long SERIAL_VERSION_ID = 9022068141696663847L;
    /**
     * serialVersionUID is tied to this public constant. Changing the value makes data serialized
     * earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = SERIAL_VERSION_ID;

    /**
     * These string fields start empty rather than null, and getters return that empty string until
     * a setter runs.
     */
    public String uplusId = "";           // 设备的uplusId
    public String eProtocolVer = "";      // 配置协议版本
    public String devId = "";             // 设备Id
    public String ip = "";                // 设备的IP地址
    /**
     * Starts as an empty ArrayList, but init and setAplist store the caller's reference directly,
     * so it can become null or shared.
     */
    public List<ApInfo2> aplist = new ArrayList<ApInfo2>();    // 路由器Ap信息
    /**
     * Unlike apBSsid and apPassword, this field starts as null. Only setApSsid converts null to an
     * empty string.
     */
    public String apSsid;                 // 设备热点
    public String apBSsid = "";           // 设备热点BSSID
    public String apPassword = "";        // 设备热点密码
    public String mainGatewayDomain = "";            // 设备的主网关域名
    public int mainGatewayPort = 0;              // 设备的主网关端口
    /**
     * Starts as null, and init does not reset it, although init does reset the gateway domain and
     * port.
     */
    public String mainGatewayIP;              // 设备的主网关ip
    /**
     * Starts as UNKNOWN, but setUplusId overwrites it, and the result is null when the uplusId
     * cannot be parsed.
     */
    public DeviceType type = DeviceType.UNKNOWN; // DeviceType
    public boolean waiting;                   // 是否等待
    public int serverSeconds;                 // 绑定时长
    public int seconds;                       // 配置时长
    public String country;                    // 设备的country code
    public String countryV2;                   // 设备的countryV2 code
    /**
     * mode starts at 1, while the switches below start at 0.
     */
    public int mode = 1;                       // 模式
    public String token;                      // 设备的拓展token
    public boolean capability;                //是否有服务能力
    public long bindCode;                     //设备bindCode
    public long ts;                           // 查询配置服务器时间
    public ConfigResult configResult;         // 配置服务器结果
    public long ts1;                          // 云端时间
    public int dnsSwitch = 0;               // DNS开关
    public int bleSwitch = 0;               // BLE开关
    /**
     * restartStrat, humanPresence and identify start at -1 rather than 0.
     */
    public int restartStrat = -1;              // 重启策略
    public int humanPresence = -1;             // 人体感应
    public int identify = -1;                 // 标识
    public boolean createGwSubNet = false;    // 是否支持创建子网

    public long getTs() {
        return ts;
    }

    public long getTs1() {
        return ts1;
    }

    public DeviceType getType() {
        return type;
    }

    public String getUplusId() {
        return uplusId;
    }

    public boolean isCapability() {
        return capability;
    }

    public boolean isWaiting() {
        return waiting;
    }

    /**
     * Sets the protocol version, uplusId (which also sets the type), devId (upper-cased), ip,
     * aplist and mode. It then clears the gateway domain to an empty string and the port to 0.
     * eProtocolVer is assigned directly, so null stays null. Credentials, token, gateway IP and
     * timings are left untouched.
     */
    public void init(String eProtocolVer, String uplusId, String devId, String ip, List<ApInfo2> aplist, int mode) {
        this.eProtocolVer = eProtocolVer;
        setUplusId(uplusId);
        setDevId(devId);
        setIp(ip);
        setAplist(aplist);
        setMode(mode);
        setMainGatewayDomain("");
        setMainGatewayPort(0);
    }

    public void setCreateGwSubNet(boolean createGwSubNet) {
        this.createGwSubNet = createGwSubNet;
    }

    public void setHumanPresence(int humanPresence) {
        this.humanPresence = humanPresence;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMainGatewayPort(int mainGatewayPort) {
        this.mainGatewayPort = mainGatewayPort;
    }

    public void setDevId(String devId) {
        // Example: null becomes "" and "ab12cd" becomes "AB12CD". toUpperCase() without arguments
        // uses the default locale.
        this.devId = (devId == null ? "" : devId).toUpperCase();
    }

    public void setRestartStrat(int restartStrat) {
        this.restartStrat = restartStrat;
    }

    public void setMainGatewayDomain(String mainGatewayDomain) {
        this.mainGatewayDomain = mainGatewayDomain;
    }

    public void setServerSeconds(int serverSeconds) {
        this.serverSeconds = serverSeconds;
    }

    public String getCountry() {
        return country;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
        // The type is recomputed from the stored uplusId on every call, so this overwrites any
        // earlier setType.
        SDKUtils.DeviceTypeInfo typeAndSpecialId = SDKUtils.parseDeviceTypeAndSpecialId(this.uplusId);
        // When parsing returns null, the type becomes null rather than UNKNOWN, so callers of
        // getType must handle null.
        this.type = typeAndSpecialId != null ? typeAndSpecialId.getMainType(): null;
    }

    public boolean isCreateGwSubNet() {
        return this.createGwSubNet;
    }

    public String getDevId() {
        return devId;
    }

    public int getDnsSwitch() {
        return dnsSwitch;
    }

    public String getEProtocolVer() {
        return eProtocolVer;
    }

    public int getHumanPresence() {
        return humanPresence;
    }

    public int getIdentify() {
        return identify;
    }

    public String getIp() {
        return ip;
    }

    public String getMainGatewayDomain() {
        return mainGatewayDomain;
    }

    public String getMainGatewayIP() {
        return mainGatewayIP;
    }

    @Override
    public String toString() {
        // Prints every field, with the waiting flag under the label isWait. aplist prints through
        // the list's own toString.
        return "DeviceConfigInfo{" +
                "uplusId='" + uplusId + '\'' +
                ", eProtocolVer='" + eProtocolVer + '\'' +
                ", devId='" + devId + '\'' +
                ", ip='" + ip + '\'' +
                ", aplist=" + aplist +
                ", apSsid='" + apSsid + '\'' +
                ", apBSsid='" + apBSsid + '\'' +
                ", apPassword='" + apPassword + '\'' +
                ", mainGatewayDomain='" + mainGatewayDomain + '\'' +
                ", mainGatewayPort=" + mainGatewayPort +
                ", mainGatewayIP='" + mainGatewayIP + '\'' +
                ", type=" + type +
                ", isWait=" + waiting +
                ", serverSeconds=" + serverSeconds +
                ", seconds=" + seconds +
                ", country='" + country + '\'' +
                ", countryV2='" + countryV2 + '\'' +
                ", identify=" + identify +
                ", mode=" + mode +
                ", token='" + token + '\'' +
                ", capability=" + capability +
                ", bindCode=" + bindCode +
                ", ts=" + ts +
                ", configResult=" + configResult +
                ", ts1=" + ts1 +
                ", dnsSwitch=" + dnsSwitch +
                ", bleSwitch=" + bleSwitch +
                ", restartStrat=" + restartStrat +
                ", humanPresence=" + humanPresence +
                ", createGwSubNet=" + createGwSubNet +
                '}';
    }

    public int getMainGatewayPort() {
        return mainGatewayPort;
    }

    public int getMode() {
        return mode;
    }

    public int getRestartStrat() {
        return restartStrat;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getServerSeconds() {
        return serverSeconds;
    }

    public String getToken() {
        return token;
    }

    public void setApPassword(String password) {
        // Null is stored as an empty string, so getApPassword does not return null after this
        // call.
        apPassword = password == null ? "" :password;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public String getApSsid() {
        return apSsid;
    }

    public void setIp(String ip) {
        // Null becomes an empty string, which keeps ip non-null whether it comes from init or a
        // direct call.
        this.ip = ip == null ? "" : ip;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public ConfigResult getConfigResult() {
        return this.configResult;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setApSsid(String apSsid) {
        // Null becomes an empty string. Before any call, the field is still null.
        this.apSsid = apSsid == null ? "" :apSsid;
    }

    public void setCountryV2(String countryV2) {
        this.countryV2 = countryV2;
    }

    public int getBleSwitch() {
        return bleSwitch;
    }

    public void setMainGatewayIP(String mainGatewayIP) {
        this.mainGatewayIP = mainGatewayIP;
    }

    public List<ApInfo2> getAplist() {
        // Returns the stored list itself, not a copy, so changes made through it alter this
        // object.
        return aplist;
    }

    public String getCountryV2() {
        return countryV2;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getBindCode() {
        return bindCode;
    }

    public void setDnsSwitch(int dnsSwitch) {
        this.dnsSwitch = dnsSwitch;
    }

    public String getApPassword() {
        return apPassword;
    }

    /**
     * Writes ts1, not ts, even though the parameter is named ts.
     */
    public void setTs1(long ts) {
        this.ts1 = ts;
    }

    public void setType(DeviceType type) {
        // Overrides the type derived by setUplusId until setUplusId is called again.
        this.type = type;
    }

    public void setAplist(List<ApInfo2> aplist) {
        // Keeps the caller's list reference, so later changes to that list show up here. Null is
        // accepted.
        this.aplist = aplist;
    }

    public void setApBSsid(String bssid) {
        // Null is stored as an empty string, matching the empty initial value.
        this.apBSsid = bssid == null ? "" :bssid;
    }

    public String getApBSsid() {
        return apBSsid;
    }

    public void setCapability(boolean capability) {
        this.capability = capability;
    }

    public void setBindCode(long code) {
        this.bindCode = code;
    }

    public void setConfigResult(ConfigResult configResult) {
        this.configResult = configResult;
    }

    public void setBleSwitch(int bleSwitch) {
        this.bleSwitch = bleSwitch;
    }

}
