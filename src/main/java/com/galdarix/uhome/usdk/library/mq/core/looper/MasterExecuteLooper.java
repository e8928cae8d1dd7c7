/*
 * Adds load-based scaling to the execute looper. Before each message, loop() maps the queue size
 * to a Level. When that differs from mLevel, it steps mLevel one level at a time, waking or
 * sleeping the slave registered for each level it passes. Slaves are created by addSlaver, started
 * with the master in looper() and released with it in release().
 */
package com.galdarix.uhome.usdk.library.mq.core.looper;

import com.galdarix.uhome.usdk.library.mq.MessageQueue;
import com.galdarix.uhome.usdk.library.mq.core.Level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MasterExecuteLooper extends ExecuteLooper {

    /**
     * Level the master last stepped to. It starts at IDLE and changes only through levelUp and
     * levelDown.
     */
    private Level mLevel = Level.IDLE;
    /**
     * Null until addSlaver runs, so every reader checks for null first.
     */
    private Map<Level, SlaverExecuteLooper> mSlaverMap;

    public MasterExecuteLooper(MessageQueue queue) {
        super(queue);
    }

    /**
     * Call before looper() so the new slaves get started. If a level is given twice, the later
     * slave replaces the earlier one, which this class then never starts or releases.
     */
    public void addSlaver(Level... levels) {
        if (this.mSlaverMap == null) {
            this.mSlaverMap = new ConcurrentHashMap<>();
        }
        for (Level level : levels) {
            this.mSlaverMap.put(level, new SlaverExecuteLooper(mQueue));
        }
    }

    @Override
    public void looper() {
        super.looper();

        if (this.mSlaverMap == null) return;

        for (SlaverExecuteLooper slaverExecuteLooper : mSlaverMap.values()) {
            slaverExecuteLooper.looper();
        }
    }

    @Override
    public void release() {
        super.release();
        if (this.mSlaverMap == null) return;
        for (SlaverExecuteLooper slaverExecuteLooper : mSlaverMap.values()) {
            slaverExecuteLooper.release();
        }

    }

    @Override
    protected void loop() {

        Level level = Level.level(mQueue.size());
        if (level != mLevel) {
            // With no slaves, mLevel is never updated and stays IDLE.
            if (this.mSlaverMap != null && !this.mSlaverMap.isEmpty()) {
                // Levels are compared by count. For example, if the queue maps two steps above
                // mLevel, levelUp calls Level.up twice and wakes the slave at each step.
                if (level.count > mLevel.count) {
                    levelUp(level);
                } else {
                    levelDown(level);
                }
            }
        }

        super.loop();
    }

    private void levelUp(Level targetLevel) {
        // Moves one step per iteration so every intermediate slave is woken. A level without a
        // slave is still passed through.
        while (targetLevel.count > mLevel.count) {
            Level nextLevel = Level.up(mLevel);
            SlaverExecuteLooper slaverExecuteLooper = this.mSlaverMap.get(nextLevel);
            if (slaverExecuteLooper != null)
                slaverExecuteLooper.wakeUp();

            mLevel = nextLevel;
        }
    }

    private void levelDown(Level targetLevel) {
        // Mirrors levelUp: each level passed on the way down has its slave put to sleep.
        while (targetLevel.count < mLevel.count) {
            Level nextLevel = Level.down(mLevel);
            SlaverExecuteLooper slaverExecuteLooper = this.mSlaverMap.get(nextLevel);
            if (slaverExecuteLooper != null)
                slaverExecuteLooper.sleeping();

            mLevel = nextLevel;
        }
    }
}
