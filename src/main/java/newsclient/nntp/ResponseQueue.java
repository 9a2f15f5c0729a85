package newsclient.nntp;

import java.util.Vector;

/**
 * A queue to manage the passing of items between threads.
 */
public final class ResponseQueue {

    /** A reference to the queue itself. */
    private Vector items = null;

    /** An object to synchronize on. */
    private final Object lock = new Object();


    /**
     * Create an instance.
     */
    public ResponseQueue(final NntpConnectionBase nntpConnectionBase) {
        super();
        this.items = new Vector(8);
    }


    /**
     * Add an item to the queue.
     *
     * <p>If a client is waiting, notify it.</p>
     *
     * @param o A reference to the item.
     */
    public final void enqueue(final Object o) {
        // One notify per added item wakes at most one waiting reader.
        synchronized (this.lock) {
            this.items.addElement(o);
            this.lock.notify();
        }
    }

    /**
     * Return an item from the queue.
     *
     * <p>If the queue is empty, wait until notified.</p>
     *
     * @return A reference to the item, or <code>null</code>
     *         if the queue is empty.
     */
    public final Object dequeue() {
        // A timeout of 0 waits without limit, but this can still return null after wakeWaiter() or
        // an interrupt.
        return dequeueWithTimeout(0);
    }

    /**
     * Return an item from the queue.
     *
     * <p>If the queue is empty, wait until notified or until the specified
     * timeout.</p>
     *
     * @param timeout The timeout value, in milliseconds, or <code>0</code>
     *                to wait without a timeout.
     * @return A reference to the item, or <code>null</code>
     *         if the queue is empty.
     */
    private Object dequeueWithTimeout(final long timeout) {
        Object o = null;
        synchronized (this.lock) {
            // Waits only once, not in a loop. A wake-up with nothing queued returns null instead
            // of waiting again.
            if (this.items.isEmpty()) {
                try {
                    this.lock.wait(timeout);
                } catch (final InterruptedException e) {
                }
            }
            if (!this.items.isEmpty()) {
                // First in, first out.
                o = this.items.firstElement();
                this.items.removeElementAt(0);
            }
        }
        return o;
    }


    /**
     * Wake a thread waiting on the queue for data.
     */
    public final void wakeWaiter() {
        // Releases a reader blocked in dequeue(). The reader then gets null unless an item was
        // added meanwhile.
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

}
