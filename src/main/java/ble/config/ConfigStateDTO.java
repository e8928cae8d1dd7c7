/*
 * Holds one configuration state report as an immutable value of wifiMac, uplusId, code,
 * bindChannelType and type. Because equals and hashCode compare the same five fields, instances
 * work as map keys or set elements. fromNotify copies four of the values from a ConfigStateNotify
 * and takes type from the caller.
 */
package ble.config;

import com.galdarix.uhome.config.json.notify.ConfigStateNotify;

import java.util.Objects;

public class ConfigStateDTO {

    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;

    public final String wifiMac;
    public final String uplusId;
    public final Integer code;
    public final Integer bindChannelType;
    public final Integer type;

    /**
     * Takes primitives and stores them boxed, so the Integer fields are never null when built
     * through this constructor, and getCode and getType can unbox them without failing.
     */
    public ConfigStateDTO (String wifiMac, String uplusId, int code, int bindChannelType, int type) {
        this.wifiMac = wifiMac;
        this.uplusId = uplusId;
        this.code = code;
        this.bindChannelType = bindChannelType;
        this.type = type;
    }

    public Integer getBindChannelType () {
        return bindChannelType;
    }

    public int getCode () {
        return code;
    }

    /**
     * Uses integer division that truncates toward zero: a code of 2500 yields 2, 999 yields 0 and
     * -1500 yields -1.
     */
    public int getCodeSeconds () {
        return this.code / 1000;
    }

    public int getType () {
        return type;
    }

    public String getUplusId () {
        return uplusId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        ConfigStateDTO that = (ConfigStateDTO) o;

        return Objects.equals(wifiMac, that.wifiMac)
                && Objects.equals(uplusId, that.uplusId)
                && Objects.equals(code, that.code)
                && Objects.equals(type, that.type)
                && Objects.equals(bindChannelType, that.bindChannelType);
    }

    public String getWifiMac () {
        return wifiMac;
    }

    @Override
    public int hashCode() {
        return Objects.hash(wifiMac, uplusId, code, type, bindChannelType);
    }

    @Override
    public String toString() {
        return "ConfigStateDTO{" +
                "wifiMac='" + wifiMac + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", code=" + code +
                ", type=" + type +
                ", bindChannelType=" + bindChannelType +
                '}';
    }

    /**
     * The type argument is not read from the notify; the caller chooses it.
     */
    public static ConfigStateDTO fromNotify (ConfigStateNotify notify, int type) {
        return new ConfigStateDTO(notify.getWifiMac(), notify.getUplusId(), notify.getCode(), notify.getBindChannelType(), type);
    }
}
