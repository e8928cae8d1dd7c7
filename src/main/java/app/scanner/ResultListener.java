/*
 * Callback that receives one result of type T, or a failure code and message.
 */
package app.scanner;

import com.galdarix.library.common.logger.uSDKLogger;

public interface ResultListener<T> {
    void onResult(T result);
    /**
     * By default a failure is only debug-logged.
     */
    default void onFailure(String code, String message) {
        uSDKLogger.d("code = %s, message = %s", code, message);
    }
}
