/*
 * Wraps one Runnable so that repeated execute calls collapse into fewer runs. The runnable goes to
 * a private de-duplicating SerialExecutor, which skips a request while a copy is still waiting and
 * spaces runs by the configured interval. execute(true) first cancels the waiting or delayed copy
 * and then dispatches again, while stop only cancels.
 */
package com.galdarix.library.common.thread;

public class DeduplicationTask {
    private static final long DEFAULT_FILTER_CAPACITY = 1000L;
    final Runnable singleTask = new Runnable() {
        @Override
        public void run() {
            Runnable runnable = customerRunnable;
            if (runnable != null) {
                runnable.run();
            }
        }
    };
    private Runnable customerRunnable;
    private SerialExecutor executor = SerialExecutor.getNewInstance(true);

    public DeduplicationTask(Runnable gotRunnable) {
        executor.setTag("DeduplicationTask");
        executor.setInterval(DEFAULT_FILTER_CAPACITY);
        customerRunnable = gotRunnable;
    }

    public DeduplicationTask(Runnable gotRunnable, long filterCapacity) {
        executor.setTag("DeduplicationTask");
        // filterCapacity becomes the executor's interval: the number of milliseconds waited after
        // one run before the next queued task starts. The default is 1000.
        executor.setInterval(filterCapacity);
        customerRunnable = gotRunnable;
    }

    public void execute() {
        execute(false);
    }

    public void execute(boolean isImmediately) {
        if (isImmediately) {
            executor.remove(singleTask);
            executor.dispatchToThread(singleTask);
        } else {
            executor.dispatchToThread(singleTask);
        }
    }

    public void stop() {
        executor.remove(singleTask);
    }
}
