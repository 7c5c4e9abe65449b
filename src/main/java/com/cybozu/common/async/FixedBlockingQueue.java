/*
 * Bounds a wrapped BlockingQueue with a semaphore of capacity permits. Every insert first takes a
 * permit, and every element removed through poll, take or drainTo gives one back. As a result,
 * remainingCapacity reports free permits rather than the inner queue's own space. Reads such as
 * peek, size and iterator go straight to the inner queue.
 */
package com.cybozu.common.async;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class FixedBlockingQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {

    private final BlockingQueue<E> queue;

    private final Semaphore enqueuePermits;

    @SuppressWarnings("unchecked")
    public FixedBlockingQueue(int capacity, BlockingQueue<? extends E> queue) {

        this.queue = (BlockingQueue<E>) queue;
        // Fair mode gives permits to blocked put and timed offer callers in arrival order; with
        // capacity 2, a third put blocks until a take or poll frees a permit.
        this.enqueuePermits = new Semaphore(capacity, true);
    }

    @Override
    public E poll() {

        E e = queue.poll();
        // Only a real element returns a permit; a null poll on an empty queue releases nothing.
        if (e != null) {

            enqueuePermits.release();
        }

        return e;
    }

    @Override
    public E peek() {

        return queue.peek();
    }

    @Override
    public boolean offer(E e) {

        if (enqueuePermits.tryAcquire()) {
            return queue.offer(e);
        } else {
            return false;
        }
    }

    @Override
    public void put(E e) throws InterruptedException {

        enqueuePermits.acquire();

        queue.put(e);
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {

        if (enqueuePermits.tryAcquire(timeout, unit)) {

            // The timeout applies twice, once for the permit and once for the inner offer, so the
            // total wait can reach about double the given timeout.
            return queue.offer(e, timeout, unit);

        } else {

            return false;
        }
    }

    @Override
    public E take() throws InterruptedException {

        E e = queue.take();

        enqueuePermits.release();

        return e;
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {

        E e = queue.poll(timeout, unit);
        if (e != null) {

            enqueuePermits.release();
        }

        return e;
    }

    @Override
    public int remainingCapacity() {

        return enqueuePermits.availablePermits();
    }

    @Override
    public int drainTo(Collection<? super E> c) {

        int numDrained = queue.drainTo(c);

        // One permit per drained element, so draining 3 elements frees 3 permits.
        enqueuePermits.release(numDrained);

        return numDrained;
    }

    @Override
    public int drainTo(Collection<? super E> c, int maxElements) {

        int numDrained = queue.drainTo(c, maxElements);

        enqueuePermits.release(numDrained);

        return numDrained;
    }

    @Override
    public Iterator<E> iterator() {

        // Removing elements from the queue with the iterator bypasses the
        // queue's permission acquisition and will not release permits properly.
        // BEWARE!
        return queue.iterator();
    }

    @Override
    public int size() {

        return queue.size();
    }
}
