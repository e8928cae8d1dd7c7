/*
 * Holds the parameters of one BLE configuration attempt as a mutable set of public fields, each
 * also reachable through a plain getter and setter that read or write the field with no checks or
 * conversion. Callers fill it field by field before use, so any field that is never set keeps its
 * Java default: null for strings, 0 for numbers and false for booleans. The one exception is
 * withWifi, which starts as true. The object has no synchronization, so one thread should finish
 * filling it before another reads it.
 */
package ble.config;

/**
 * Because every field is public, code may bypass the accessors; a setter and a direct assignment
 * have the same effect, so there is no single point where values are validated.
 */
public class BleConfigParam {
    public String bleDevId;
    public String devId;
    public int crt;
    public String ssid;
    public String bssid;
    public String token;
    public String sessionKey;
    public int randomNum;
    public String wifiMac;
    public String traceId;
    /**
     * protoVer (an int) and protVers (a String, declared below) are separate fields with separate
     * accessors, and setting one never updates the other, so a reader must use the same one the
     * writer set.
     */
    public int protoVer;
    public int timeout;
    public int bleType;
    /**
     * bindCode and timestamp are longs, so values beyond the int range are kept whole, and their
     * getters return long as well.
     */
    public long bindCode;
    public long timestamp;
    public String mainGatewayDomain;
    /**
     * mainGatewayPort is an int with no range check, and 0 remains if it is never set.
     */
    public int mainGatewayPort;
    public String country;
    public int identify;
    /**
     * This is the only field with a non-default initial value: a new instance reports
     * getWithWifi() as true until setWithWifi(false) is called.
     */
    public boolean withWifi = true;
    public String wifiPassword;
    public String protVers;
    /**
     * qcBind is an int, not a boolean, even though toString labels it isQcBind; any value passed
     * to setQcBind is kept unchanged.
     */
    public int qcBind;
    public String deviceTmpId;
    public String dataFormat;
    public String mainGatewayIP;
    public int wifiChannel;
    /**
     * createGwSubNet starts as false, and like withWifi its accessors use the getX naming pattern
     * rather than isX.
     */
    public boolean createGwSubNet;

    /**
     * The no-argument constructor sets nothing, so the field initializers above are the only
     * defaults.
     */
    public BleConfigParam () {

    }

    public int getBleType() {
        return bleType;
    }

    public void setDevId (String devId) {
        this.devId = devId;
    }

    public void setTimeout (int timeout) {
        this.timeout = timeout;
    }

    public String getDevId () {
        return devId;
    }

    public void setProtVers (String protVers) {
        this.protVers = protVers;
    }

    public void setSessionKey (String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setToken (String token) {
        this.token = token;
    }

    public void setTraceId (String traceId) {
        this.traceId = traceId;
    }

    public void setWifiMac (String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getWifiPassword () {
        return wifiPassword;
    }

    public String getWifiMac () {
        return wifiMac;
    }

    public String getProtVers () {
        return protVers;
    }

    public int getProtoVer () {
        return protoVer;
    }

    public int getRandomNum () {
        return randomNum;
    }

    public String getSessionKey () {
        return sessionKey;
    }

    public String getSsid () {
        return ssid;
    }

    public int getTimeout () {
        return timeout;
    }

    public long getTimestamp () {
        return timestamp;
    }

    public String getToken () {
        return token;
    }

    public String getTraceId () {
        return traceId;
    }

    public int getWifiChannel () {
        return wifiChannel;
    }

    public void setBssid (String bssid) {
        this.bssid = bssid;
    }

    public void setCountry (String country) {
        this.country = country;
    }

    public String getBssid () {
        return bssid;
    }

    public void setMainGatewayPort (int mainGatewayPort) {
        this.mainGatewayPort = mainGatewayPort;
    }

    public void setProtoVer (int protoVer) {
        this.protoVer = protoVer;
    }

    public void setMainGatewayDomain (String mainGatewayDomain) {
        this.mainGatewayDomain = mainGatewayDomain;
    }

    public String getDataFormat () {
        return dataFormat;
    }

    public void setRandomNum (int randomNum) {
        this.randomNum = randomNum;
    }

    public void setWifiPassword (String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String getDeviceTmpId () {
        return deviceTmpId;
    }

    public int getIdentify () {
        return identify;
    }

    public void setSsid (String ssid) {
        this.ssid = ssid;
    }

    public String getMainGatewayDomain () {
        return mainGatewayDomain;
    }

    public String getMainGatewayIP () {
        return mainGatewayIP;
    }

    public int getMainGatewayPort () {
        return mainGatewayPort;
    }

    public void setBleType (int bleType) {
        this.bleType = bleType;
    }

    public void setTimestamp (long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIdentify (int identify) {
        this.identify = identify;
    }

    public void setDataFormat (String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public String getCountry () {
        return country;
    }

    public void setDeviceTmpId (String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public int getCrt () {
        return crt;
    }

    public void setMainGatewayIP (String mainGatewayIP) {
        this.mainGatewayIP = mainGatewayIP;
    }

    public void setWifiChannel (int wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    public long getBindCode () {
        return bindCode;
    }

    public void setWithWifi (boolean withWifi) {
        this.withWifi = withWifi;
    }

    public boolean getWithWifi () {
        return withWifi;
    }

    public void setBindCode (long bindCode) {
        this.bindCode = bindCode;
    }

    public void setCrt (int crt) {
        this.crt = crt;
    }

    public void setBleDevId (String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public String getBleDevId () {
        return bleDevId;
    }

    public void setQcBind (int qcBind) {
        this.qcBind = qcBind;
    }

    public int getQcBind () {
        return qcBind;
    }

    public void setCreateGwSubNet (boolean createGwSubNet) {
        this.createGwSubNet = createGwSubNet;
    }

    public boolean getCreateGwSubNet () {
        return createGwSubNet;
    }

    /**
     * Builds a single-line summary that uses the field names as labels, except qcBind, which
     * appears as isQcBind. The order differs from declaration order, with crt, wifiChannel, qcBind
     * and createGwSubNet placed last. String values are wrapped in single quotes, so a null string
     * prints as 'null'.
     */
    @Override
    public String toString () {
        return "BleConfigParam{" +
                "bleDevId='" + bleDevId + '\'' +
                ", devId='" + devId + '\'' +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", token='" + token + '\'' +
                ", sessionKey='" + sessionKey + '\'' +
                ", randomNum=" + randomNum +
                ", wifiMac='" + wifiMac + '\'' +
                ", traceId='" + traceId + '\'' +
                ", protoVer=" + protoVer +
                ", timeout=" + timeout +
                ", bleType=" + bleType +
                ", bindCode=" + bindCode +
                ", timestamp=" + timestamp +
                ", mainGatewayDomain='" + mainGatewayDomain + '\'' +
                ", mainGatewayPort=" + mainGatewayPort +
                ", country='" + country + '\'' +
                ", identify=" + identify +
                ", withWifi=" + withWifi +
                ", protVers='" + protVers + '\'' +
                ", deviceTmpId='" + deviceTmpId + '\'' +
                ", dataFormat='" + dataFormat + '\'' +
                ", mainGatewayIP='" + mainGatewayIP + '\'' +
                ", crt=" + crt +
                ", wifiChannel=" + wifiChannel +
                ", isQcBind=" + qcBind +
                ", createGwSubNet=" + createGwSubNet +
                '}';
    }
}
