/*
 * Keeps listeners without nulls or duplicates, where addIfAbsent compares by equals. Iteration
 * walks a snapshot of the copy-on-write list, so adding or removing during a loop leaves that loop
 * unchanged.
 */
package repackage.com.haier.uhome.crash.monitor;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听器列表，可在通知过程中安全地增删
 */
class ListenerRegistry<T> implements Iterable<T> {
    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void add(T listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void remove(T listener) {
        listeners.remove(listener);
    }

    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }
}
