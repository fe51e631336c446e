// Stand-in for the host platform: a first-in, first-out queue.
package danger.util;

import java.util.LinkedList;

public class Queue {
    private final LinkedList mItems = new LinkedList();

    public Queue() {
    }

    public synchronized void append(Object item) {
        mItems.addLast(item);
    }

    /** Takes the first item out; null when the queue is empty. */
    public synchronized Object pop() {
        return mItems.isEmpty() ? null : mItems.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return mItems.isEmpty();
    }
}
