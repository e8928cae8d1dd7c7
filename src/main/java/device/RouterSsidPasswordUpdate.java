package device;

/**
 * State report for updating a device's router SSID and password, identified by devId and bleDevId.
 * Every field, progress and stateCode included, is a string stored exactly as given with no
 * parsing or validation.
 */
public class RouterSsidPasswordUpdate {
    public String devId;
    public String bleDevId;
    public String progress;
    public String result;
    public String state;
    public String stateCode;

    public String getBleDevId() {
        return this.bleDevId;
    }

    public String getDevId() {
        return this.devId;
    }

    public String getProgress() {
        return this.progress;
    }

    public String getResult() {
        return this.result;
    }

    public String getState() {
        return this.state;
    }

    public String getStateCode() {
        return this.stateCode;
    }

    @Override
    public String toString() {
        return "UpdateRouterSsidPassword{devId='" + this.devId + "', bleDevId='" + this.bleDevId + "', progress='" + this.progress + "', result='" + this.result + "', state='" + this.state + "', stateCode='" + this.stateCode + "'}";
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }
}
