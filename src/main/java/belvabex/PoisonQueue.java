/*
 * Blocking FIFO queue shared between threads and guarded by the instance monitor; each enqueue
 * wakes waiting takers. A private sentinel object acts as poison: taking it sets the stopped
 * state, after which every take throws InterruptedException until reset clears both the items and
 * the flag.
 */
package belvabex;

import java.util.Collection;
import java.util.LinkedList;

public final class PoisonQueue {

    private LinkedList items;
    private Object poison;
    /**
     * Set once the sentinel has been taken; while it is set, take throws immediately instead of
     * waiting.
     */
    private boolean stopped;

    public PoisonQueue() {
        poison = new Object();
        items = new LinkedList();
    }

    public synchronized void reset() {
        items.clear();
        stopped = false;
    }

    public synchronized void enqueue(Object item) {
        items.add(item);
        notifyAll();
    }

    public synchronized void enqueueAll(Collection collection) {
        items.addAll(collection);
        notifyAll();
    }

    /**
     * Lets a pending item jump ahead of the others; if the item is absent, nothing changes. Only
     * the first equal occurrence is moved.
     */
    public synchronized void moveToFront(Object item) {
        if (items.contains(item)) {
            items.remove(item);
            items.addFirst(item);
            notifyAll();
        }
    }

    public synchronized Object take() throws InterruptedException {
        // A loop rather than a single wait, because a woken thread may find another taker already
        // removed the item.
        while (!stopped && items.size() == 0) {
            wait();
        }
        if (stopped) {
            throw new InterruptedException();
        } else {
            Object item = items.removeFirst();
            if (item == poison) {
                stopped = true;
                throw new InterruptedException();
            } else {
                return item;
            }
        }
    }

}
