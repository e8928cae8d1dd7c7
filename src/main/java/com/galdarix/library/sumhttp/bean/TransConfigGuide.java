/*
 * Holds up to five configuration steps, each a text string paired with an image string. The class
 * has only setters and toString, so values written here are read back only through toString's
 * text. A step left unset stays null and prints as null.
 */
package com.galdarix.library.sumhttp.bean;

/**
 * The configuration steps of a model, text and image of each.
 */
public class TransConfigGuide {

    /**
     * Steps are numbered from 1, and each text field stepN pairs with stepNImg; no check links the
     * two.
     */
    private String step1;
    private String step1Img;
    private String step2;
    private String step2Img;
    private String step3;
    private String step3Img;
    private String step4;
    private String step4Img;
    private String step5;
    private String step5Img;

    public void setStep1(String step1) {
        this.step1 = step1;
    }

    public void setStep1Img(String step1Img) {
        this.step1Img = step1Img;
    }

    public void setStep2(String step2) {
        this.step2 = step2;
    }

    public void setStep2Img(String step2Img) {
        this.step2Img = step2Img;
    }

    public void setStep3(String step3) {
        this.step3 = step3;
    }

    public void setStep3Img(String step3Img) {
        this.step3Img = step3Img;
    }

    public void setStep4(String step4) {
        this.step4 = step4;
    }

    public void setStep4Img(String step4Img) {
        this.step4Img = step4Img;
    }

    public void setStep5(String step5) {
        this.step5 = step5;
    }

    public void setStep5Img(String step5Img) {
        this.step5Img = step5Img;
    }

    @Override
    public String toString() {
        // Prints each step before its image, steps 1 to 5 in order.
        return "TransConfigGuide{step1=" + step1 + ", step1Img=" + step1Img + ", step2=" + step2 + ", step2Img=" + step2Img + ", step3=" + step3 + ", step3Img=" + step3Img + ", step4=" + step4 + ", step4Img=" + step4Img + ", step5=" + step5 + ", step5Img=" + step5Img + '}';
    }
}
