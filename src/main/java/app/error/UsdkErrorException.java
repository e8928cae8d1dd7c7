/*
 * Unchecked IllegalArgumentException that carries a uSDKError, so a catcher can read the failure
 * through getError.
 */
package app.error;

import com.galdarix.uhome.usdk.base.api.uSDKError;

public class UsdkErrorException extends IllegalArgumentException {
    public uSDKError error;

    public UsdkErrorException(uSDKError error) {
        this.error = error;
    }

    public uSDKError getError() {
        return error;
    }
}
