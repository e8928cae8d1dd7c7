/*
 * Lists access-point encryption kinds, each with a display label. It maps a constant name or an
 * ordinal back to a constant, and falls back to AP_ENCRYPTION_UNKNOWN whenever the lookup throws.
 */
package app.mesh.callback;

public enum ApEncryptionType {
    AP_ENCRYPTION_UNKNOWN("未知"),         // 未知
    AP_ENCRYPTION_NONE("无加密"),          // 没有加密
    AP_ENCRYPTION_WEP("WEP加密"),         // WEP加密
    AP_ENCRYPTION_WPA_WPA2("WPA/WPA2加密")  // WPA/WPA2加密
    ;

    public final String label;

    ApEncryptionType(final String label){
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public static ApEncryptionType fromName(String name) {
        try{
            // valueOf throws for a null or unmatched name, and the catch turns that into UNKNOWN.
            return valueOf(name);
        }catch(Exception e) {
            return AP_ENCRYPTION_UNKNOWN;
        }
    }

    public static ApEncryptionType fromIndex(int index) {
        try{
            // Index 0 is UNKNOWN itself, and indexes outside 0 to 3, such as -1 or 4, throw and
            // also yield UNKNOWN.
            return values()[index];
        }catch(Exception e) {
            return AP_ENCRYPTION_UNKNOWN;
        }
    }
}
