/*
 * Digest algorithms a sign can use, each with the exact text that names it.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model;

public enum UpSignType {
    MD5("MD5"),
    SHA256("SHA256");

    private final String text;

    UpSignType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Exact text ("SHA256", "MD5"); anything else is null.
     */
    public static UpSignType fromText(String text) {
        // The match is case-sensitive: "sha256" gives null, not SHA256. A null argument also gives
        // null.
        for (UpSignType type : values()) {
            if (type.text.equals(text)) {
                return type;
            }
        }
        return null;
    }
}
