/*
 * Spreads tasks across a fixed set of SerialExecutor lanes, one chosen per key, so tasks with the
 * same key run one after another in submission order while tasks with other keys may run in
 * parallel. The constructor builds every lane up front, and dispatchToThread picks a lane through
 * hash and forwards the task to it.
 */
package com.galdarix.library.common.thread;

import java.util.ArrayList;
import java.util.List;

public class ConcurrentExecutor {
    List<SerialExecutor> executorList;
    final int concurrentSize;
    private String TAG = "ConcurrentExecutor";

    public void setTag(String tag) {
        TAG = tag;
        for (SerialExecutor executor : executorList) {
            executor.setTag(TAG);
        }
    }

    private ConcurrentExecutor(int concurrentSize, boolean isDuplicateRemoval) {
        // The lane count is clamped to 1..9, so a request of 0 gives 1 lane and a request of 20
        // gives 9.
        if (concurrentSize > 9) {
            concurrentSize = 9;
        }
        if (concurrentSize < 1) {
            concurrentSize = 1;
        }
        executorList = new ArrayList<>(concurrentSize);
        for (int i = 0; i < concurrentSize; i++) {
            executorList.add(SerialExecutor.getNewInstance(isDuplicateRemoval));
        }
        this.concurrentSize = concurrentSize;
    }

    public static ConcurrentExecutor getNewInstance(int concurrentSize) {
        return new ConcurrentExecutor(concurrentSize, false);
    }

    public static ConcurrentExecutor getNewInstance(int concurrentSize, boolean isDuplicateRemoval) {
        return new ConcurrentExecutor(concurrentSize, isDuplicateRemoval);
    }

    public void dispatchToThread(Object objId, Runnable gotRunnable) {
        int index = hash(objId);
        executorList.get(index).dispatchToThread(gotRunnable);
    }

    /**
     * Maps a key to a lane index in 0..concurrentSize-1, and null goes to lane 0. With 4 lanes,
     * hashCode -7 gives -7 % 4 = -3, and abs turns that into 3.
     */
    final int hash(Object objId) {
        return (objId == null) ? 0 : Math.abs(objId.hashCode() % concurrentSize);
    }
}
