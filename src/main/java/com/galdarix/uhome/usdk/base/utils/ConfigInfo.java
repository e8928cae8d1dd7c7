/*
 * Holds one set of SDK settings bound from JSON: seven integer timing and retry values, the
 * clientId, token and userId strings, and six integer pass levels keyed by connection kind.
 * JSONField annotations tie each field to a JSON key, which differs from the field name only for
 * initNormalTimeInterval, read from initTimeInterval. A single shared instance lives in
 * sConfigInfo and is read through loadConfigInfo; nothing in this class assigns it.
 */
package com.galdarix.uhome.usdk.base.utils;

import com.galdarix.library.json.annotation.JSONField;

public class ConfigInfo {

    /**
     * Package-private, so code in this package can assign it; reads go through loadConfigInfo
     * under the class lock.
     */
    static ConfigInfo sConfigInfo;

    /**
     * Explicit no-argument constructor; each field starts at 0 or null until assigned.
     */
    public ConfigInfo() {
    }

    /**
     * The seven timing and retry fields are public with no accessors and are read or written
     * directly; their units are not fixed by this class.
     */
    @JSONField(name = "initTimeInterval")
    public int initNormalTimeInterval;

    @JSONField(name = "initQuickTimeInterval")
    public int initQuickTimeInterval;

    @JSONField(name = "initRecvTimeout")
    public int initRecvTimeout;

    @JSONField(name = "initTriggerCount")
    public int initTriggerCount;

    @JSONField(name = "newTimeInterval")
    public int newTimeInterval;

    @JSONField(name = "newRecvTimeout")
    public int newRecvTimeout;

    @JSONField(name = "newRetryCount")
    public int newRetryCount;

    /**
     * Fields from here on are package-private and reached from outside the package only through
     * the getters and setters below.
     */
    @JSONField(name="clientId")
    String clientId;

    @JSONField(name="token")
    String token;

    @JSONField(name="userId")
    String userId;

    @JSONField(name="passLevelTalnerix")
    int passLevelTalnerix;

    @JSONField(name="passLevelLocal")
    int passLevelLocal;

    @JSONField(name="passLevelRemote")
    int passLevelRemote;

    @JSONField(name="passLevelGateway")
    int passLevelGateway;

    @JSONField(name="passLevelBle")
    int passLevelBle;

    @JSONField(name="passLevelMesh")
    int passLevelMesh;

    public int getPassLevelTalnerix() {
        return passLevelTalnerix;
    }

    public void setPassLevelTalnerix(int passLevelTalnerix) {
        this.passLevelTalnerix = passLevelTalnerix;
    }

    public int getPassLevelLocal() {
        return passLevelLocal;
    }

    public void setPassLevelLocal(int passLevelLocal) {
        this.passLevelLocal = passLevelLocal;
    }

    public int getPassLevelRemote() {
        return passLevelRemote;
    }

    public void setPassLevelRemote(int passLevelRemote) {
        this.passLevelRemote = passLevelRemote;
    }

    public int getPassLevelGateway() {
        return passLevelGateway;
    }

    public void setPassLevelGateway(int passLevelGateway) {
        this.passLevelGateway = passLevelGateway;
    }

    public int getPassLevelBle() {
        return passLevelBle;
    }

    public void setPassLevelBle(int passLevelBle) {
        this.passLevelBle = passLevelBle;
    }

    public int getPassLevelMesh() {
        return passLevelMesh;
    }


    public void setPassLevelMesh(int passLevelMesh) {
        this.passLevelMesh = passLevelMesh;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Lists all sixteen fields, including the clientId, token and userId values as stored.
        return "ConfigInfo{" +
                "initNormalTimeInterval=" + initNormalTimeInterval +
                ", initQuickTimeInterval=" + initQuickTimeInterval +
                ", initRecvTimeout=" + initRecvTimeout +
                ", initTriggerCount=" + initTriggerCount +
                ", newTimeInterval=" + newTimeInterval +
                ", newRecvTimeout=" + newRecvTimeout +
                ", newRetryCount=" + newRetryCount +
                ", clientId='" + clientId + '\'' +
                ", token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", passLevelTalnerix=" + passLevelTalnerix +
                ", passLevelLocal=" + passLevelLocal +
                ", passLevelRemote=" + passLevelRemote +
                ", passLevelGateway=" + passLevelGateway +
                ", passLevelBle=" + passLevelBle +
                ", passLevelMesh=" + passLevelMesh +
                '}';
    }

    /**
     * Returns the shared instance under the ConfigInfo.class lock, or null when none has been set;
     * the null branch returns the same value as the fall-through.
     */
    public static ConfigInfo loadConfigInfo() {
        synchronized (ConfigInfo.class) {
            if (sConfigInfo == null) {
                return null;
            }
            return sConfigInfo;
        }
    }
}
