/*
 * Groups an icon type string with four IconUri slots (mode, entrance, list and tap) that together
 * describe the icons of one resource item. EMPTY is a shared instance with an empty type string
 * and IconUri.EMPTY in every slot.
 */
package com.galdarix.uhome.uplus.logic.model.resource;

/**
 * 资源配置配置文件（LE侧）
 */
public class Icon {
    /**
     * Every holder of EMPTY shares this one object, and its fields are public and settable, so a
     * setter called on it changes the icon seen by all of them.
     */
    public static Icon EMPTY = new Icon("", IconUri.EMPTY, IconUri.EMPTY, IconUri.EMPTY, IconUri.EMPTY);
    /**
     * Plain type string kept as given; nothing in this class checks or interprets it.
     */
    public String iconType;
    public IconUri modeIcon;
    public IconUri entranceIcon;
    public IconUri listIcon;
    public IconUri tapIcon;

    public Icon(String iconType, IconUri modeIcon, IconUri entranceIcon, IconUri listIcon, IconUri tapIcon) {
        this.iconType = iconType;
        this.modeIcon = modeIcon;
        this.entranceIcon = entranceIcon;
        this.listIcon = listIcon;
        this.tapIcon = tapIcon;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public IconUri getModeIcon() {
        return modeIcon;
    }

    public void setModeIcon(IconUri modeIcon) {
        this.modeIcon = modeIcon;
    }

    public IconUri getEntranceIcon() {
        return entranceIcon;
    }

    public void setEntranceIcon(IconUri entranceIcon) {
        this.entranceIcon = entranceIcon;
    }

    public IconUri getListIcon() {
        return listIcon;
    }

    public void setListIcon(IconUri listIcon) {
        this.listIcon = listIcon;
    }

    public IconUri getTapIcon() {
        return tapIcon;
    }

    public void setTapIcon(IconUri tapIcon) {
        this.tapIcon = tapIcon;
    }

    /**
     * Only toString is overridden. Equality stays by identity, so two Icons with identical content
     * are unequal unless they are the same object, which AttributeVariant and Property equality
     * inherit.
     */
    @Override
    public String toString() {
        return "Icon{" +
                "iconType='" + iconType + '\'' +
                ", modeIcon=" + modeIcon +
                ", entranceIcon=" + entranceIcon +
                ", listIcon=" + listIcon +
                ", tapIcon=" + tapIcon +
                '}';
    }
}
