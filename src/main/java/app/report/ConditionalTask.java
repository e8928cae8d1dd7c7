/*
 * Calls a subclass's run() once its condition holds or its timeout has elapsed, whichever is seen
 * first. runNow checks on the calling thread; while neither holds, it re-polls every 50 ms through
 * uSDKAsyncTask, so run() may execute on a background thread.
 */
package app.report;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;

import java.util.concurrent.TimeUnit;

public abstract class ConditionalTask implements Runnable {
    private final long deadline;
    private final String description;

    public ConditionalTask(long timeoutMs, String name) {
        // The deadline is fixed here, so the timeout counts from construction, not from runNow.
        this.deadline = System.currentTimeMillis() + timeoutMs;
        this.description = "WaitDo:" + name;
    }

    //该任务是否已过期
    protected boolean isExpired() {
        return System.currentTimeMillis() >= deadline;
    }

    //检查执行任务的条件
    protected abstract boolean checkCondition();

    private void runWhenReady() {
        if (isExpired()) {
            uSDKLogger.d("%s game over so run", description);
            run();
        } else if (checkCondition()) {
            uSDKLogger.d("%s checkCondition so so run", description);
            run();
        } else {
            uSDKAsyncTask.execute(this::runWhenReady, 50, TimeUnit.MILLISECONDS);
        }
    }

    public void runNow() {
        runWhenReady();
    }
}
