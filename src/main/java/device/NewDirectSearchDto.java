/*
 * Holds a device's search data as sixteen public fields with no accessors, plus equals, hashCode
 * and toString. Equality uses twelve fields and leaves out mac, protocolVers, protocol and extra.
 * Instances that differ only in those four fields are equal and collapse to one entry in a set.
 */
package device;

import com.galdarix.uhome.usdk.base.api.ProtocolType;

import java.util.Objects;

public class NewDirectSearchDto {

    /**
     * module is a String here, unlike the int module of DeviceBleEvent.
     */
    public String module;
    public String devId;
    public String uplusId;
    public String ipV4;
    public int portV4;
    public String name;
    public String productCode;
    public int verificationMethod;
    public String onLineVersion;
    public int devState;
    public String wifiMac;
    public String mac;
    public String configureBindingMode;
    public String protocolVers;
    public ProtocolType protocol;

    /**
     * extra appears in none of equals, hashCode or toString.
     */
    public String extra;



    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewDirectSearchDto that = (NewDirectSearchDto) o;
        // Ints are compared with ==, strings with Objects.equals, so null matches null.
        return portV4 == that.portV4
                && verificationMethod == that.verificationMethod
                && devState == that.devState
                && Objects.equals(module, that.module)
                && Objects.equals(devId, that.devId)
                && Objects.equals(uplusId, that.uplusId)
                && Objects.equals(ipV4, that.ipV4)
                && Objects.equals(name, that.name)
                && Objects.equals(productCode, that.productCode)
                && Objects.equals(onLineVersion, that.onLineVersion)
                && Objects.equals(wifiMac, that.wifiMac)
                && Objects.equals(configureBindingMode, that.configureBindingMode);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares.
        return Objects.hash(module, devId, uplusId, ipV4, portV4, name, productCode, verificationMethod, onLineVersion, devState, wifiMac,
                configureBindingMode);
    }

    @Override
    public String toString() {
        // Prints protocolVers and protocol, which equality ignores, but leaves out mac and extra.
        return "NewDirectSearchDto{"
                + "module='" + module + '\''
                + ", devId='" + devId + '\''
                + ", uplusId='" + uplusId + '\''
                + ", ipV4='" + ipV4 + '\''
                + ", portV4=" + portV4
                + ", name='" + name + '\''
                + ", productCode='" + productCode + '\''
                + ", verificationMethod=" + verificationMethod
                + ", onLineVersion='" + onLineVersion + '\''
                + ", devState=" + devState
                + ", wifiMac='" + wifiMac + '\''
                + ", configureBindingMode='" + configureBindingMode + '\''
                + ", protocolVers='" + protocolVers + '\''
                + ", protocol=" + protocol
                + '}';
    }
}
