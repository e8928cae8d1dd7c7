/*
 * Runs an action once a deadline has passed. The deadline is counted from a start time supplied by
 * the caller and checked on a java.util.Timer every 100 ms. start reuses the timer and replaces
 * any earlier task. stop cancels the task and discards the timer, so the next start creates a new
 * one.
 */
package timer;

import java.util.Timer;
import java.util.TimerTask;

public class WatchdogTimer {

    public Timer timer;
    public TimerTask task;

    public void start(long startTime, long timeout, Runnable action) {
        if (this.timer == null) {
            this.timer = new Timer();
        }

        cancelTask();

        task = new TimerTask() {
            @Override
            public void run() {
                // The action runs on every tick past the deadline until the task is cancelled. For
                // example, with startTime 1000 and timeout 500 it runs on each tick after 1500.
                if (System.currentTimeMillis() - startTime > timeout) {
                    action.run();
                }
            }
        };
        this.timer.schedule(task, 0, 100);
    }

    public void stop() {
        cancelTask();
        if (null != timer){
            this.timer.cancel();
            this.timer = null;
        }
    }

    public void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

}
