/*
 * Models a business function read from config: a name and one CmdPara, which names a command and
 * lists its attribute entries. Both classes parse through fromJson and expose only getters. Their
 * clone methods copy down to each BusinessAttrName, so a copy can be filled in without altering
 * the parsed config.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 业务功能：名称与它下发的组命令（命令名称与命令中的属性）。
 */
public class BusinessAttr implements Cloneable, Serializable {

    /**
     * 业务功能的组命令。
     */
    public static class CmdPara implements Cloneable, Serializable {
        private String cmdName;
        private BusinessAttrName[] businessAttrNameList;

        public String getCmdName() {
            return cmdName;
        }

        public BusinessAttrName[] getBusinessAttrNameList() {
            return businessAttrNameList;
        }

        @Override
        public CmdPara clone() throws CloneNotSupportedException {
            CmdPara clone = (CmdPara) super.clone();
            // A null list stays null; otherwise a new array is filled with copies, because
            // Object.clone would share the original array.
            if (businessAttrNameList != null) {
                clone.businessAttrNameList = new BusinessAttrName[businessAttrNameList.length];
                for (int i = 0; i < businessAttrNameList.length; i++) {
                    // Each entry is cloned, which gives it its own value range as well.
                    clone.businessAttrNameList[i] = businessAttrNameList[i].clone();
                }
            }
            return clone;
        }

        public static CmdPara fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            CmdPara cmdPara = new CmdPara();
            cmdPara.cmdName = UPJSONParser.optString(jsonObject, "cmdName");
            // The empty array is passed as optArray's fallback for this list.
            cmdPara.businessAttrNameList = UPJSONParser.optArray(jsonObject, "businessAttrNameList",
                    BusinessAttrName::fromJson, new BusinessAttrName[0]);
            return cmdPara;
        }
    }

    private String name;
    private CmdPara cmdPara;

    public String getName() {
        return name;
    }

    public CmdPara getCmdPara() {
        return cmdPara;
    }

    /**
     * The clone has its own command and attribute entries, so editing them leaves the config alone.
     */
    @Override
    public BusinessAttr clone() throws CloneNotSupportedException {
        BusinessAttr clone = (BusinessAttr) super.clone();
        // Without this step the clone would share cmdPara and its entries with the config.
        clone.cmdPara = cmdPara != null ? cmdPara.clone() : null;
        return clone;
    }

    @Override
    public String toString() {
        // Only the name and the command name are printed, not the attribute entries.
        return "BusinessAttr{name='" + name + "', cmdName='" + (cmdPara == null ? null : cmdPara.cmdName) + "'}";
    }

    public static BusinessAttr fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        BusinessAttr businessAttr = new BusinessAttr();
        businessAttr.name = UPJSONParser.optString(jsonObject, "name");
        businessAttr.cmdPara = CmdPara.fromJson(UPJSONParser.optJSONObject(jsonObject, "cmdPara"));
        return businessAttr;
    }
}
