/*
 * Mutable bean holding one agreement's latest version string and its resign content.
 * PrivacyVersionInfoResult holds two of these, one for each agreement.
 */
package com.galdarix.uhome.uplus.seasia.main.domain.privacy;

public class PrivacyVersionInfo {
    private String version;
    private String resignContent;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getResignContent() {
        return resignContent;
    }

    public void setResignContent(String resignContent) {
        this.resignContent = resignContent;
    }

    @Override
    public String toString() {
        return "PrivacyVersionInfo{" +
                "version='" + version + '\'' +
                ", resignContent='" + resignContent + '\'' +
                '}';
    }
}
