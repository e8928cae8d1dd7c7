/*
 * Pairs an error code with a text; that text fills two of the parent constructor's arguments, and
 * the remaining one is null.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

/**
 * 逻辑引擎操作的结果，附带数据为说明文本。
 */
public class OperationResult extends UpDeviceResult<String> {

    public OperationResult(ErrorCode errorCode, String info) {
        super(errorCode, info, null, info);
    }
}
