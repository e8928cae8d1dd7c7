/*
 * UpBaseResult that carries text; its only constructor takes all four fields, and any of them may
 * be null.
 */
package com.galdarix.uhome.upbase.callback;

/**
 * 数据为文本的结果。
 */
public class UpTextResult extends UpBaseResult<String> {

    public UpTextResult(UpBaseCode errorCode, String extraData, String extraCode, String extraInfo) {
        super(errorCode, extraData, extraCode, extraInfo);
    }
}
