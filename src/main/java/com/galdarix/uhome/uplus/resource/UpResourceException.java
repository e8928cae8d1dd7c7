/*
 * Checked exception carrying a result code and result text, each readable on its own.
 */
package com.galdarix.uhome.uplus.resource;

/**
 * 资源服务返回失败时的异常，携带服务端的结果码与描述。
 */
public class UpResourceException extends Exception {

    private final String retCode;
    private final String retInfo;

    public UpResourceException(String retCode, String retInfo) {
        // The message joins code and text with a colon; for example, NotSupportException gives
        // -1:Not supported.
        super(retCode + ":" + retInfo);
        this.retCode = retCode;
        this.retInfo = retInfo;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    /**
     * 数据源不支持的查询。
     */
    public static class NotSupportException extends UpResourceException {

        public NotSupportException() {
            super("-1", "Not supported");
        }
    }
}
