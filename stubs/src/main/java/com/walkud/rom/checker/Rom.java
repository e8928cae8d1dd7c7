package com.walkud.rom.checker;

/**
 * Stand-in for Rom of the ROM checker library (com.walkud.rom.checker), which no registry serves:
 * the known phone ROMs, each with its maker ("ma") and the version name found on the phone.
 */
public enum Rom {
    MIUI("Xiaomi"),
    EMUI("HUAWEI"),
    ColorOS("OPPO"),
    FuntouchOS("vivo"),
    Flyme("Meizu"),
    _360OS("360"),
    Other("");

    private String ma;
    private String versionName;
    private int versionCode;

    Rom(String ma) {
        this.ma = ma;
    }

    public String getMa() {
        return ma;
    }

    public void setMa(String ma) {
        this.ma = ma;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
