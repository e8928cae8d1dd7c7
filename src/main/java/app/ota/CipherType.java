/*
 * Maps a cipher name string to a numeric code, and only AES_256, with name aes256 and code 1, is
 * defined.
 */
package app.ota;

import com.galdarix.library.common.util.StringUtil;

public enum CipherType {
    AES_256("aes256", 1);

    public final String name;
    public final int code;

    CipherType(final String name, final int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return this.name;
    }

    public int getCode() {
        return this.code;
    }

    // Unknown names fall back to AES_256.
    public static CipherType fromName(String name) {
        // fromName("aes256") matches here and returns AES_256, and any string that does not match
        // also ends with AES_256.
        for (CipherType type : values()) {
            if (StringUtil.equals(type.getName(), name)) {
                return type;
            }
        }
        return AES_256;
    }
}
