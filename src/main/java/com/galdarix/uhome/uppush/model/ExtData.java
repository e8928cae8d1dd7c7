package com.galdarix.uhome.uppush.model;

import java.io.Serializable;
import java.util.List;

/**
 * What a message does: the pages its buttons open, the API it runs, and whether it shows UI.
 */
public class ExtData implements Serializable {

    private int isShowUI = 1;
    private Api api;
    private List<ExtDataPage> pages;

    public boolean isShowUI() {
        return isShowUI == 1;
    }

    public Api getApi() {
        return api;
    }

    public List<ExtDataPage> getPages() {
        return pages;
    }

    /**
     * The API a message runs: its type and its parameters (JSON text).
     */
    public static class Api implements Serializable {
        private int callId;
        private String apiType;
        private String params;

        public int getCallId() {
            return callId;
        }

        public String getApiType() {
            return apiType;
        }

        public String getParams() {
            return params;
        }
    }
}
