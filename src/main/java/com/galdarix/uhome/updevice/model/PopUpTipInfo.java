/*
 * An immutable pair of tip texts, fixed at construction and with no setters; either text may be
 * null, and toString then prints it as null.
 */
package com.galdarix.uhome.updevice.model;

/**
 * 设备离线时弹出提示的标题与副标题。
 **/
public class PopUpTipInfo {
    private final String title;
    private final String subtitle;

    public PopUpTipInfo(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String toString() {
        return "PopUpTipInfo{title='" + title + "', subtitle='" + subtitle + "'}";
    }
}
