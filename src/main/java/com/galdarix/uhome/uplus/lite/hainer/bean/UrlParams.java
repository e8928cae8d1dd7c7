/*
 * Plain mutable bean for the page options read from a container URL; it only stores values and
 * does no parsing or checks. Every boolean has both an is- and a get- accessor over the same
 * field, so callers using either naming see one value. All fields start false or null until set.
 */
package com.galdarix.uhome.uplus.lite.hainer.bean;

/**
 * The page options a container URL carries: title bar, status bar, dark mode and the ads bar.
 */
public class UrlParams {
    /**
     * Flags stay false unless set, so a page without these options gets the false case for each.
     */
    private boolean openWitchTranslucentStatusBar;
    private boolean darkMode;
    private String pageTitle;
    /**
     * Kept as text; no colour format is checked here.
     */
    private String pageTitleColor;
    private boolean showTitle;
    /**
     * The ad fields are independent: nothing ties adShowClose or the ad strings to adShow being
     * true.
     */
    private boolean adShow;
    private boolean adShowClose;
    private String adAction;
    private String adText;
    private String adButton;
    private String adUrl;

    /**
     * Same value as getOpenWitchTranslucentStatusBar; setting the field changes what both
     * accessors return.
     */
    public boolean isOpenWitchTranslucentStatusBar() {
        return openWitchTranslucentStatusBar;
    }

    public boolean getOpenWitchTranslucentStatusBar() {
        return openWitchTranslucentStatusBar;
    }

    public void setOpenWitchTranslucentStatusBar(boolean openWitchTranslucentStatusBar) {
        this.openWitchTranslucentStatusBar = openWitchTranslucentStatusBar;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public boolean getDarkMode() {
        return darkMode;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageTitleColor() {
        return pageTitleColor;
    }

    public void setPageTitleColor(String pageTitleColor) {
        this.pageTitleColor = pageTitleColor;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isAdShow() {
        return adShow;
    }

    public boolean getAdShow() {
        return adShow;
    }

    public void setAdShow(boolean adShow) {
        this.adShow = adShow;
    }

    public boolean isAdShowClose() {
        return adShowClose;
    }

    public boolean getAdShowClose() {
        return adShowClose;
    }

    public void setAdShowClose(boolean adShowClose) {
        this.adShowClose = adShowClose;
    }

    public String getAdAction() {
        return adAction;
    }

    public void setAdAction(String adAction) {
        this.adAction = adAction;
    }

    public String getAdText() {
        return adText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public String getAdButton() {
        return adButton;
    }

    public void setAdButton(String adButton) {
        this.adButton = adButton;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }
}
