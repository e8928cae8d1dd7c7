/*
 * Pairs the privacy agreement and the user agreement, each a PrivacyVersionInfo, as the data of
 * the agreement info response. Either one stays null until it is set.
 */
package com.galdarix.uhome.uplus.seasia.main.domain.privacy;

public class PrivacyVersionInfoResult {
    private PrivacyVersionInfo privacyAgreement;
    private PrivacyVersionInfo userAgreement;

    public PrivacyVersionInfo getPrivacyAgreement() {
        return privacyAgreement;
    }

    public void setPrivacyAgreement(PrivacyVersionInfo privacyAgreement) {
        this.privacyAgreement = privacyAgreement;
    }

    public PrivacyVersionInfo getUserAgreement() {
        return userAgreement;
    }

    public void setUserAgreement(PrivacyVersionInfo userAgreement) {
        this.userAgreement = userAgreement;
    }

    @Override
    public String toString() {
        return "PrivacyVersionInfoResult{" +
                "privacyAgreement=" + privacyAgreement +
                ", userAgreement=" + userAgreement +
                '}';
    }
}
