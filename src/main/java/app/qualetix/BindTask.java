/*
 * Contract for a bind task that is started, cancelled asynchronously and polled for progress;
 * cancel2 and updateTimeout do nothing unless overridden.
 */
package app.qualetix;

import com.galdarix.uhome.usdk.base.api.ICallback;

public interface BindTask {

    int MODE_SINGLE         = 1;

    int MAX_TIMEOUT_SEC     = 10*60;    // 600 seconds: 10 minutes..
    int DEFAULT_TIMEOUT_SEC = 30;

    void start();
    void cancelAsync(ICallback<Void> callback);
    boolean isBinding();

    default void cancel2() {}

    default void updateTimeout(int timeout) {}
}
