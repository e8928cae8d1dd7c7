package com.galdarix.uhome.uplus.plugins.core;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.UpPluginErrors;

import org.json.JSONObject;

public class UpPluginHelper {

    /** An "operation invalid" result (900001) with the given info. */
    public static UpBaseResult<Object> createInvalidResult(String info) {
        return new UpBaseResult<>(UpBaseCode.INVALID, null, UpPluginErrors.ExtraCode.INVALID, info);
    }

    /** The result as retCode, retInfo and retData (left out when null). */
    public static JSONObject createJsonResult(UpBaseResult<?> result) {
        return ResultUtil.createJsonResult(result);
    }
}
