/*
 * Polls a shared AtomicLong deadline once a second on a java.util.Timer, calling onExpired and
 * cancelling once it has passed. Unless pauseWhenInactive is set, time spent in the background or
 * with the screen off is added to the deadline, so only active time counts. Callers read the
 * shared value or remainingTime to see the current limit.
 */
package device.timeout;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.service.AppMonitor;
import com.galdarix.uhome.usdk.base.service.ScreenMonitor;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Deadline时间监控抽象类
 * <p>
 * 1秒检查一次
 */

public abstract class DeadlineTimer {

    public static final long PERIOD_MS = 1000L;
    /**
     * 超时时间
     */
    public AtomicLong deadline;
    /**
     * 为true时不做前后台/亮屏状态的超时顺延处理
     */
    public boolean pauseWhenInactive = false;

    /**
     * Zero means no pause is in progress; otherwise it is the clock time when inactivity was first
     * seen.
     */
    public long pausedAt = 0L;
    public Timer timer = new Timer();
    /**
     * The deadline value at the last active tick; extensions are always computed from it rather
     * than from the current deadline.
     */
    public long deadlineBase;

    public DeadlineTimer(AtomicLong deadline, boolean pauseWhenInactive) {
        this.deadline = deadline;
        this.pauseWhenInactive = pauseWhenInactive;
    }

    /**
     * 是否处于前台且屏幕亮着
     *
     * @return true：前台且亮屏    false：后台或熄屏
     */
    public final boolean isActive() {
        return AppMonitor.getSingleInstance().isForeground()
                && ScreenMonitor.getSingleInstance().isScreenOn();
    }

    /**
     * 开启Timer，每秒检查是否超时；不活跃期间顺延超时时间
     */
    public void start() {
        // A java.util.Timer cannot schedule again once cancelled, so start works only once per
        // instance.
        deadlineBase = deadline.get();
        // Delay 0 makes the first check run immediately, then every PERIOD_MS.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final long now = System.currentTimeMillis();
                if (deadline.get() < now) {
                    onExpired();
                    stop();
                }
                if (pauseWhenInactive) {
                    return;
                }
                if (pausedAt == 0) {
                    if (isActive()) {
                        // While active, the base follows the deadline so any outside change to it
                        // is picked up.
                        deadlineBase = deadline.get();
                    } else {
                        // The first inactive tick only records the pause start; extension begins
                        // on the next tick.
                        pausedAt = now;
                    }
                } else {
                    // Example: base 100000, paused at 50000, now 53000 gives deadline 103000;
                    // recomputing from the base each tick stops extensions from adding up twice.
                    deadline.set(deadlineBase + (now - pausedAt));
                    uSDKLogger.d("dead line add %d to:%d", (now - pausedAt), deadline.get());
                    if (isActive()) {
                        // Once active again, the next tick re-bases from the extended deadline.
                        pausedAt = 0;
                    }
                }
            }
        }, 0, PERIOD_MS);
    }

    /**
     * 停止Timer
     */
    public void stop() {
        timer.cancel();
    }

    /**
     * Goes negative once the deadline has passed.
     */
    public long remainingTime() {
        return deadline.get() - System.currentTimeMillis();
    }

    public abstract void onExpired();
}
