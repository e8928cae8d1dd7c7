/*
 * Describes one configured caution and, once it is reported, the time of the report; time is not
 * parsed and is set later through setTime. Identity rests on name and code, so a lookup in a set
 * or list matches a caution whatever its time or clear flag.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * 设备告警的配置：名称、设备上报用的编码、说明、是否为解除告警，以及上报时的时间。
 */
public class Caution implements Cloneable, Serializable {

    private String name;
    private String code;
    private String desc;
    private boolean clear;
    private String time;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isClear() {
        return clear;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public Caution clone() throws CloneNotSupportedException {
        // A shallow copy is enough: every field is a String or a boolean, so setTime on the copy
        // leaves the original alone.
        return (Caution) super.clone();
    }

    /**
     * Name and code identify a caution; the report time does not take part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Caution caution = (Caution) o;
        return Objects.equals(name, caution.name) && Objects.equals(code, caution.code);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps hash-based collections
        // consistent.
        return Objects.hash(name, code);
    }

    @Override
    public String toString() {
        return "Caution{name='" + name + "', code='" + code + "', desc='" + desc + "', clear=" + clear + ", time='" + time + "'}";
    }

    public static Caution fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Caution caution = new Caution();
        caution.name = UPJSONParser.optString(jsonObject, "name");
        caution.code = UPJSONParser.optString(jsonObject, "code");
        caution.desc = UPJSONParser.optString(jsonObject, "desc");
        // A missing clear key means a normal caution, not a clearing one.
        caution.clear = UPJSONParser.optBoolean(jsonObject, "clear", false);
        return caution;
    }
}
