/*
 * Holds the answer to a start-upgrade request for one device: its id, a canOta value, an error
 * number and a reason code, each with a getter and setter.
 */
package app.ota;

public class BleOtaStartRespDto {
    public String devId;
    public int reason, errNo;
    /**
     * canOta is a boxed Integer, so it stays null until it is set and can tell an absent answer
     * from zero, which the int fields cannot.
     */
    public Integer canOta;

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }

    public int getErrNo() {
        return errNo;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "BleOtaStartRespDto{" +
                "devId='" + devId + '\'' +
                ", canOTA=" + canOta +
                ", errNo=" + errNo +
                ", reason=" + reason +
                '}';
    }

    public Integer getCanOta() {
        return canOta;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setCanOta(Integer canOta) {
        this.canOta = canOta;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }
}
