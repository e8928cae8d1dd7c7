/*
 * Holds the per-device state of quick-connect authorization, from the cloud's thresholds and the
 * session key to the control state and phone authorization. The setters only store values.
 * Observers hear of a change only when a caller invokes notifyInfoChanged, which sends code 3001
 * through the observable handed in at construction. reset clears the authorization progress and
 * the trace id while the session key, thresholds and controller stay, and clone gives a
 * field-by-field copy.
 */
package com.galdarix.uhome.usdk.base.api;

import com.galdarix.uhome.usdk.base.api.observer.DeviceInfoObservable;

/**
 * Quick-connect state of a scanned device: the cloud's thresholds for it, the session key, the
 * authorization progress and the signal level shown to the user.
 */
public class QCDeviceInfo implements Cloneable {

    /**
     * Change code sent to the device's observers when this information changed.
     */
    public static final int CODE_QC_INFO_CHANGED = 3001;

    /**
     * May be null; notifyInfoChanged then does nothing.
     */
    private final DeviceInfoObservable observable;

    private QCDeviceController qcDeviceController;
    /**
     * The only volatile field, so a state written on one thread is seen by readers on others; the
     * other fields carry no such guarantee. It starts as NONE, the same value reset returns to.
     */
    private volatile DeviceControlState controlState = DeviceControlState.NONE;
    private String sessionKey;
    private boolean invalidSessionKey;
    private boolean confirmationFlag;
    private boolean qcNewFlow;
    private boolean workOrder;
    private String factor;
    private String deviceRSSIThreshold;
    private int phoneRSSIThreshold;
    private int qcBleSignalLevel;
    private String qcTraceId;
    private boolean phoneAuthorized;
    private long phoneAuthorizedTime;

    public QCDeviceInfo(DeviceInfoObservable observable) {
        this.observable = observable;
    }

    /**
     * Tells the device's observers that the quick-connect information changed.
     */
    public void notifyInfoChanged() {
        // The same code 3001 is sent whichever field changed, so observers have to re-read the
        // fields they care about.
        if (observable != null) {
            observable.notifyChanged(CODE_QC_INFO_CHANGED);
        }
    }

    /**
     * Drops the authorization: no control, no authorized phone, no trace id.
     */
    public void reset() {
        // Session key, its invalid flag, thresholds, factor, signal level and controller are left
        // as they are, so a new authorization can reuse them.
        controlState = DeviceControlState.NONE;
        phoneAuthorized = false;
        phoneAuthorizedTime = 0;
        qcTraceId = null;
    }

    /**
     * Whether the device side has accepted the phone.
     */
    public boolean isAuthCompleted() {
        // Any other state, including NONE after reset, counts as not completed.
        return controlState == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED;
    }

    public QCDeviceController getQCDeviceController() {
        return qcDeviceController;
    }

    public void setQCDeviceController(QCDeviceController controller) {
        this.qcDeviceController = controller;
    }

    public DeviceControlState getControlState() {
        return controlState;
    }

    /**
     * Returns this so a caller can chain the update, e.g. with notifyInfoChanged.
     */
    public QCDeviceInfo setControlState(DeviceControlState controlState) {
        this.controlState = controlState;
        return this;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isInvalidSessionKey() {
        return invalidSessionKey;
    }

    public void setInvalidSessionKey(boolean invalidSessionKey) {
        this.invalidSessionKey = invalidSessionKey;
    }

    public boolean isConfirmationFlag() {
        return confirmationFlag;
    }

    public void setConfirmationFlag(boolean confirmationFlag) {
        this.confirmationFlag = confirmationFlag;
    }

    public boolean isQcNewFlow() {
        return qcNewFlow;
    }

    public void setQcNewFlow(boolean qcNewFlow) {
        this.qcNewFlow = qcNewFlow;
    }

    public boolean isWorkOrder() {
        return workOrder;
    }

    public void setWorkOrder(boolean workOrder) {
        this.workOrder = workOrder;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getDeviceRSSIThreshold() {
        return deviceRSSIThreshold;
    }

    public void setDeviceRSSIThreshold(String deviceRSSIThreshold) {
        this.deviceRSSIThreshold = deviceRSSIThreshold;
    }

    public int getPhoneRSSIThreshold() {
        return phoneRSSIThreshold;
    }

    public void setPhoneRSSIThreshold(int phoneRSSIThreshold) {
        this.phoneRSSIThreshold = phoneRSSIThreshold;
    }

    public int getQcBleSignalLevel() {
        return qcBleSignalLevel;
    }

    public void setQcBleSignalLevel(int qcBleSignalLevel) {
        this.qcBleSignalLevel = qcBleSignalLevel;
    }

    public String getQcTraceId() {
        return qcTraceId;
    }

    public void setQcTraceId(String qcTraceId) {
        this.qcTraceId = qcTraceId;
    }

    public boolean isPhoneAuthorized() {
        return phoneAuthorized;
    }

    public void setPhoneAuthorized(boolean phoneAuthorized) {
        this.phoneAuthorized = phoneAuthorized;
    }

    public long getPhoneAuthorizedTime() {
        return phoneAuthorizedTime;
    }

    public void setPhoneAuthorizedTime(long phoneAuthorizedTime) {
        this.phoneAuthorizedTime = phoneAuthorizedTime;
    }

    /**
     * A copy that shares the controller and the observers.
     */
    @Override
    public QCDeviceInfo clone() throws CloneNotSupportedException {
        // Object.clone copies each field, so primitives and flags are independent afterwards,
        // while String and object references point to the same instances.
        return (QCDeviceInfo) super.clone();
    }

    @Override
    public String toString() {
        // The session key is printed only as *** (or null when unset), so logging this object does
        // not reveal it; every other field is printed as it is.
        return "QCDeviceInfo{controlState=" + controlState + ", sessionKey=" + (sessionKey == null ? "null" : "***")
                + ", invalidSessionKey=" + invalidSessionKey + ", confirmationFlag=" + confirmationFlag
                + ", qcNewFlow=" + qcNewFlow + ", workOrder=" + workOrder + ", factor=" + factor
                + ", deviceRSSIThreshold=" + deviceRSSIThreshold + ", phoneRSSIThreshold=" + phoneRSSIThreshold
                + ", qcBleSignalLevel=" + qcBleSignalLevel + ", qcTraceId=" + qcTraceId
                + ", phoneAuthorized=" + phoneAuthorized + ", phoneAuthorizedTime=" + phoneAuthorizedTime + '}';
    }
}
