/*
 * Reports whether an SDK error occurred, and the first and last one.
 */
package app.scanner;

import com.galdarix.uhome.usdk.base.api.uSDKError;

public interface ErrorState {
    boolean hasError();

    uSDKError getFirstError();

    uSDKError getLastError();
}
