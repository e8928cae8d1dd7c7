package com.galdarix.uhome.nebula.util;

import com.alibaba.fastjson.JSONObject;

/**
 * The results the H5 modules answer a page with: {retCode, retInfo, retData}; "000000" is
 * success, "900000" a failure.
 */
public class CommonResultHelper {

    public static final String CODE_SUCCESS = "000000";
    public static final String CODE_FAILURE = "900000";
    private static final String INFO_SUCCESS = "操作成功";
    private static final String INFO_FAILURE = "操作失败";

    public static JSONObject obtainSuccessResult(Object retData) {
        return NebulaHelper.createJsonResult(CODE_SUCCESS, INFO_SUCCESS, retData);
    }

    /**
     * A failure without a reason says only that the operation failed.
     */
    public static JSONObject obtainFailedResult(String info) {
        return NebulaHelper.createJsonResult(CODE_FAILURE, info == null ? INFO_FAILURE : info, null);
    }

    public static JSONObject obtainErrorResult(String code, String info) {
        return NebulaHelper.createJsonResult(code, info, null);
    }

    public static JSONObject obtainCommonResult(String code, String info) {
        return NebulaHelper.createJsonResult(code, info, null);
    }

    public static JSONObject obtainCommonResult(String code, String info, Object retData) {
        return NebulaHelper.createJsonResult(code, info, retData);
    }

    /**
     * The data of an error: the module's own error code and what came with it.
     */
    public static JSONObject putErrorRetData(String extraCode, Object extraData) {
        JSONObject data = new JSONObject();
        data.put("extraCode", extraCode);
        data.put("extraData", extraData);
        return data;
    }
}
