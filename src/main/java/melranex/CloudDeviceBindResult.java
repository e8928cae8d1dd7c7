/*
 * Serializable holder for a cloud bind outcome: a protocol string, an integer result and state
 * code, and three string identifiers. Every field is public and can be read directly or through
 * its getter. Every field has a setter, and no field is checked or derived from another.
 */
package melranex;

import java.io.Serializable;

public class CloudDeviceBindResult implements Serializable
{
    public String protocol;

    public int result;

    public String devId;

    public String uplusId;

    public String deviceTmpId;

    public int stateCode;

    public void setResult(int result)
    {
        this.result = result;
    }

    public void setDeviceTmpId(String deviceTmpId)
    {
        this.deviceTmpId = deviceTmpId;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public void setUplusId(String uplusId)
    {
        this.uplusId = uplusId;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getResult() {
        return result;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getUplusId() {
        return uplusId;
    }

    @Override
    public String toString()
    {
        // The string fields are quoted, so a null prints as 'null'. stateCode is quoted as well
        // although it is an int, so 0 prints as '0'.
        return "CloudDeviceBindResult{" +
                "protocol='" + protocol + '\'' +
                ", result=" + result +
                ", devId='" + devId + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", deviceTmpId='" + deviceTmpId + '\'' +
                ", stateCode='" + stateCode + '\'' +
                '}';
    }

    public String getDevId()
    {
        return devId;
    }

    public void setStateCode(int stateCode)
    {
        this.stateCode = stateCode;
    }

    public String getDeviceTmpId()
    {
        return deviceTmpId;
    }

    public void setDevId(String devId)
    {
        this.devId = devId;
    }
}
