/*
 * Holds seven version and identifier strings as public fields, with plain getters and setters and
 * a toString; ConfigDevInfo has fields of the same names. It has no equals or hashCode, so
 * instances compare by identity.
 */
package device;

public class DiscoveryField {

    public String protoVer;
    public String configVer;
    public String keyVer;
    public String hwPlatform;
    public String hwVer;
    public String swShortId;
    public String modelShortId;

    /**
     * All getters return the stored string unchanged; configVer is not parsed here, unlike
     * ConfigDevInfo.getConfigVerInt.
     */
    public String getConfigVer() {
        return configVer;
    }

    public String getHwPlatform() {
        return hwPlatform;
    }

    public String getHwVer() {
        return hwVer;
    }

    public String getKeyVer() {
        return keyVer;
    }

    public String getModelShortId() {
        return modelShortId;
    }

    public String getProtoVer() {
        return protoVer;
    }

    public String getSwShortId() {
        return swShortId;
    }

    @Override
    public String toString() {
        // Prints swShortId and modelShortId under the spellings swShortID and modelShortID, which
        // match the field names in ConfigDevInfo.
        return "DiscoveryField{" + "protoVer='" + protoVer + '\'' + ", configVer='" + configVer + '\'' + ", keyVer='" + keyVer + '\''
                + ", hwPlatform='" + hwPlatform + '\'' + ", hwVer='" + hwVer + '\'' + ", swShortID='" + swShortId + '\'' + ", modelShortID='" + modelShortId
                + '\'' + '}';
    }

    public void setConfigVer(String configVer) {
        this.configVer = configVer;
    }

    public void setHwPlatform(String hwPlatform) {
        this.hwPlatform = hwPlatform;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    public void setKeyVer(String keyVer) {
        this.keyVer = keyVer;
    }

    public void setModelShortId(String modelShortId) {
        this.modelShortId = modelShortId;
    }

    public void setProtoVer(String protoVer) {
        this.protoVer = protoVer;
    }

    public void setSwShortId(String swShortId) {
        this.swShortId = swShortId;
    }
}
