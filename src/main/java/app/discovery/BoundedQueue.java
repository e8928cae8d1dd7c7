/*
 * Keeps the most recent integers up to a fixed capacity. Once the queue is full, offer drops the
 * oldest item before adding. snapshot copies the items under the same lock that offer holds, so
 * callers can iterate the copy while offers continue.
 */
package app.discovery;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 有界的队列
 *
 */
public class BoundedQueue extends AbstractQueue<Integer> {
    public final LinkedList<Integer> items;
    public final int capacity;

    public BoundedQueue(int capacity) {
        items = new LinkedList<>();
        this.capacity = capacity;
    }

    @Override
    public synchronized boolean offer(Integer integer) {
        // With capacity 6, offering 1 through 7 leaves 2 through 7 in the queue.
        if (items.size() >= capacity) {
            items.poll();
        }
        return items.offer(integer);
    }

    @Override
    public Integer poll() {
        return items.poll();
    }

    @Override
    public Integer peek() {
        return items.peek();
    }

    /**
     * 获取队列的快照视图。如果直接对返回的结果迭代，面临着当队列当中有并发改变时，可能会发生修改异常。
     * @return 队列的快照
     */
    public synchronized List<Integer> snapshot(){
        return new ArrayList<Integer>(items);
    }


    @Override
    public Iterator<Integer> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }
}
