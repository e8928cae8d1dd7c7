/*
 * Result keyed by UpBaseCode; the two-argument constructor leaves extraCode and extraInfo null.
 */
package com.galdarix.uhome.upbase.callback;

/**
 * 以 UpBaseCode 为错误码的结果，SUCCESS 即成功。
 */
public class UpBaseResult<ExtraData> extends UpResult<UpBaseCode, ExtraData> {

    public UpBaseResult(UpBaseCode errorCode, ExtraData extraData) {
        this(errorCode, extraData, null, null);
    }

    public UpBaseResult(UpBaseCode errorCode, ExtraData extraData, String extraCode, String extraInfo) {
        super(errorCode, extraData, extraCode, extraInfo);
    }

    @Override
    public boolean isSuccessful() {
        // A null error code counts as failure, the same as FAILURE, INVALID and TIMEOUT.
        return getErrorCode() == UpBaseCode.SUCCESS;
    }
}
