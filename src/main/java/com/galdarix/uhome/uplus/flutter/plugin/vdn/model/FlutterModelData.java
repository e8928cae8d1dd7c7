package com.galdarix.uhome.uplus.flutter.plugin.vdn.model;

import java.util.List;

/**
 * The "MainPage" config of the Flutter container: the tabs of the main page, and the class of a main
 * page that replaces UpFlutterMainActivity (empty for none).
 */
public class FlutterModelData {
    private List<TabUrlItemModel> tabUrlArray;
    private String customMainPageName;

    public List<TabUrlItemModel> getTabUrlArray() {
        return tabUrlArray;
    }

    public String getCustomMainPageName() {
        return customMainPageName;
    }
}
