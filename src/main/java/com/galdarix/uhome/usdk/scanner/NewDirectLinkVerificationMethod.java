/*
 * Verification modes for a new direct link, each carrying a fixed integer id.
 */
package com.galdarix.uhome.usdk.scanner;

public enum NewDirectLinkVerificationMethod {
    /**
     * getMethodId returns these ids: 0, 1 and 2.
     */
    VERIFICATION_CODE(0),
    MANUAL_CONFIRM(1),
    WITHOUT_VERIFICATION(2);

    private final int methodId;

    NewDirectLinkVerificationMethod(int methodId) {
        this.methodId = methodId;
    }

    public int getMethodId() {
        return methodId;
    }
}
