/*
 * Holds the plugin's result codes with their Chinese messages and looks up the message for a code.
 * errorMap pairs each ExtraCode with the ExtraInfo of the same name, and getInfoByCode falls back
 * to the unknown-error message.
 */
package com.galdarix.uhome.uplus.plugin.basecore.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UpPluginErrors {

    public static String getInfoByCode(String code) {

        // Null, empty and unregistered codes all give ExtraInfo.UNKNOWN, so "123456" yields the
        // same text as "999999".
        String ret = TextUtils.isEmpty(code) ? null : errorMap.get(code);
        return TextUtils.isEmpty(ret) ? ExtraInfo.UNKNOWN : ret;
    }


    private static final Map<String, String> errorMap = new LinkedHashMap<String, String>() {
        {
            put(ExtraCode.SUCCESS, ExtraInfo.SUCCESS);
            put(ExtraCode.UPLOADING, ExtraInfo.UPLOADING);

            put(ExtraCode.UNKNOWN, ExtraInfo.UNKNOWN);
            put(ExtraCode.FAILURE, ExtraInfo.FAILURE);
            put(ExtraCode.INVALID, ExtraInfo.INVALID);
            put(ExtraCode.TIMEOUT, ExtraInfo.TIMEOUT);
            put(ExtraCode.ILLEGAL_ARGUMENT, ExtraInfo.ILLEGAL_ARGUMENT);
            put(ExtraCode.PARSE_JSON_ERROR, ExtraInfo.PARSE_JSON_ERROR);

        }
    };


    public interface ExtraCode {
        /**
         * SUCCESS is the only code that ResultUtil.isSuccessful accepts; UPLOADING, a progress
         * code, goes to the error path there.
         */
        String SUCCESS = "000000";
        String UPLOADING = "150001";

        String UNKNOWN = "999999";
        String FAILURE = "900000";
        String INVALID = "900001";
        String TIMEOUT = "900002";
        String ILLEGAL_ARGUMENT = "900003";
        String PARSE_JSON_ERROR = "900004";

    }

    public interface ExtraInfo {

        String SUCCESS = "操作成功";
        String UPLOADING = "进度";

        String UNKNOWN = "未知错误";
        String FAILURE = "操作失败";
        String INVALID = "操作无效";

        String TIMEOUT = "操作超时";
        String ILLEGAL_ARGUMENT = "非法参数错误";
        String PARSE_JSON_ERROR = "JSON转换错误";

    }
}
