/*
 * Holds a device id with its network quality level as an int in a mutable bean; the level reads 0
 * until setQualityLevel is called, and no range is checked.
 */
package com.galdarix.uhome.control.base.json.entity;

/**
 * 返回设备的网络质量
 */
public class DeviceNewQualityLevelEntity {

    private String id;

    private int qualityLevel;

    public String getId() {
        return id;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    @Override
    public String toString() {
        return "DeviceNewQualityLevleEntity{" +
                "id='" + id + '\'' +
                ", qualityLevel=" + qualityLevel +
                '}';
    }
}
