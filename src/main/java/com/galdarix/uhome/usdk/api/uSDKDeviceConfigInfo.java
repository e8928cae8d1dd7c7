/*
 * Wraps a DeviceConfigInfo and forwards most getters and setters to it. The AP list and device
 * type are converted into uSDK types on each read, and the MAC accessors map to the wrapped device
 * id. The access-gateway getters return fixed null and 0, and their setters do nothing.
 */
package com.galdarix.uhome.usdk.api;

import app.mesh.callback.DeviceConfigInfo;
import com.galdarix.library.common.util.ListUtil;

import java.io.Serializable;
import java.util.List;

public class uSDKDeviceConfigInfo implements Serializable {
    private static final long serialVersionUID = 9022068141696663847L;

    /**
     * Never null after construction, since both constructors create an empty DeviceConfigInfo when
     * they have none.
     */
    private DeviceConfigInfo mDeviceConfigInfo;

    public uSDKDeviceConfigInfo() {
        mDeviceConfigInfo = new DeviceConfigInfo();
    }

    public String getApPassword() {
        return mDeviceConfigInfo.getApPassword();
    }

    /**
     * @return the apList
     */
    public List<uSDKDeviceConfigInfoAP> getAplist() {
        // Builds a new list on every call; each entry's encryption type is matched by enum name
        // through uSDKApEncryptionTypeConst.getInstance.
        return ListUtil.transform(mDeviceConfigInfo.getAplist(), (source) ->
            new uSDKDeviceConfigInfoAP(source.getSsid(), source.getPower(), uSDKApEncryptionTypeConst.getInstance(source.getEncryptionType().name())));
    }

    public String getApSsid() {
        return mDeviceConfigInfo.getApSsid();
    }

    public String getCountry() {
        return mDeviceConfigInfo.getCountry();
    }

    /**
     * Returns the wrapped object itself, so changes made through this wrapper's setters are
     * visible in it.
     */
    public DeviceConfigInfo getDeviceConfigInfo() {
        return mDeviceConfigInfo;
    }

    /**
     * @deprecated
     * @return null
     */
    @Deprecated
    public String getAccessGatewayDomain() {
        return null;
    }

    /**
     * @deprecated
     * @return 0
     */
    @Deprecated
    public int getAccessGatewayPort() {
        return 0;
    }

    public String getEProtocolVer() {
        return mDeviceConfigInfo.getEProtocolVer();
    }

    /**
     * The MAC and the device id are the same field: setMac writes what getMac reads.
     */
    public String getMac() {
        return mDeviceConfigInfo.getDevId();
    }

    public String getMainGatewayDomain() {
        return mDeviceConfigInfo.getMainGatewayDomain();
    }

    public int getMainGatewayPort() {
        return mDeviceConfigInfo.getMainGatewayPort();
    }

    public int getSeconds() {
        return mDeviceConfigInfo.getSeconds();
    }

    public int getServerSeconds() {
        return mDeviceConfigInfo.getServerSeconds();
    }

    public uSDKDeviceTypeConst getType() {
        // The type is converted by its numeric id, not by its name.
        return uSDKDeviceTypeConst.getInstance(mDeviceConfigInfo.getType().getId());
    }

    public String getTypeIdentifier() {
        return mDeviceConfigInfo.getUplusId();
    }

    public void setApPassword(String pwd) {
        mDeviceConfigInfo.setApPassword(pwd);
    }

    /**
     * @deprecated use {@link #setApSsid(String)}
     */
    @Deprecated
    public void setApSid(String ssid) {
        this.setApSsid(ssid);
    }

    public void setApSsid(String ssid) {
        mDeviceConfigInfo.setApSsid(ssid);
    }

    public void setCountry(String country) {
        mDeviceConfigInfo.setCountry(country);
    }

    /**
     * Has no effect.
     * 
     * @deprecated
     */
    @Deprecated
    public void setAccessGatewayDomain(String gatewayDomain) {

    }

    /**
     * Has no effect.
     * 
     * @deprecated
     */
    @Deprecated
    public void setAccessGatewayPort(int gatewayPort) {

    }

    public void setMac(String mac) {
        mDeviceConfigInfo.setDevId(mac);
    }

    public void setMainGatewayDomain(String gatewayDomain) {
        mDeviceConfigInfo.setMainGatewayDomain(gatewayDomain);
    }

    public void setMainGatewayPort(int mainGatewayPort) {
        mDeviceConfigInfo.setMainGatewayPort(mainGatewayPort);
    }

    public void setSeconds(int seconds) {
        mDeviceConfigInfo.setSeconds(seconds);
    }

    public void setServerSeconds(int serverSeconds) {
        mDeviceConfigInfo.setServerSeconds(serverSeconds);
    }

    @Override
    public String toString() {
        return mDeviceConfigInfo.toString();
    }

    /**
     * A null info is replaced with an empty DeviceConfigInfo instead of being stored.
     */
    public uSDKDeviceConfigInfo(DeviceConfigInfo info) {
        if (info != null) {
            this.mDeviceConfigInfo = info;
        } else {
            this.mDeviceConfigInfo = new DeviceConfigInfo();
        }
    }
}
