/*
 * A named, typed event whose attributes are a list of name/value pairs, mapped from the JSON keys
 * "name", "type" and "attrs". The getters return the stored list itself, so changes made to it
 * show in this object.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JSONField;

import java.util.List;

public class Event {
    @JSONField(name = "attrs")
    private List<KeyValueItem> mAttrs;
    @JSONField(name = "name")
    private String mName;
    @JSONField(name = "type")
    private String mType;

    public List<KeyValueItem> getAttrs() {
        return mAttrs;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public void setAttrs(List<KeyValueItem> attrs) {
        mAttrs = attrs;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String toString() {
        // The output has no field labels, for example Event{on,state,[KeyValueItem{...}]}. A null
        // list prints as "null".
        return "Event{" +
                mName + "," + mType + "," + mAttrs +
                '}';
    }
}
