/*
 * One name/value pair of strings, mapped from the JSON keys "name" and "value", used as an event
 * attribute.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JSONField;

public class KeyValueItem {
    @JSONField(name = "name")
    private String mName;
    @JSONField(name = "value")
    private String mValue;

    public String getName() {
        return mName;
    }

    /**
     * Lazily turns a null value into "" and stores it. After the first call toString shows mValue=
     * with nothing after it instead of null.
     */
    public String getValue() {
        if (mValue==null){
            mValue = "";
        }
        return mValue;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return "KeyValueItem{" +
                "mName=" + mName +
                ", mValue=" + mValue +
                '}';
    }
}
