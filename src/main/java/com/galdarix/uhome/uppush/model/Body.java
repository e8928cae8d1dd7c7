package com.galdarix.uhome.uppush.model;

import java.io.Serializable;

/**
 * What a message shows (view), what it does (extData) and how it is handled (extParam).
 */
public class Body implements Serializable {

    private View view;
    private ExtData extData;
    private ExtParam extParam;

    public View getView() {
        return view;
    }

    public ExtData getExtData() {
        return extData;
    }

    public ExtParam getExtParam() {
        return extParam;
    }
}
