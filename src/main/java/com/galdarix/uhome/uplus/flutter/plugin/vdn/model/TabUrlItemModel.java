package com.galdarix.uhome.uplus.flutter.plugin.vdn.model;

/**
 * One tab of the main Flutter page, as the "MainPage" config lists it: the tab's page URL, its index
 * on the tab bar and the URL scheme the VDN router matches.
 */
public class TabUrlItemModel {
    private String tabUrl;
    private String tabIndex;
    private String scheme;

    public String getTabUrl() {
        return tabUrl;
    }

    public String getTabIndex() {
        return tabIndex;
    }

    public String getScheme() {
        return scheme;
    }
}
