/*
 * Checked exception that carries an integer error code and a message in its own public fields; the
 * static codes give callers shared values to build it with.
 */
package app.error;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

public class SdkException extends Exception {
    public static final int START_FAILED_CODE = ErrorConst.ERR_USDK_START_FAILED.getErrorId();
    public static final int CODE_SERVICE = 2;
    public static final int CODE_CLIENT = 3;

    public int errorCode;
    /**
     * Stored separately from the Exception message, because no super constructor receives it;
     * logMessage logs this field.
     */
    public String message;

    public SdkException(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void logMessage() {
        uSDKLogger.e(message);
    }
}
