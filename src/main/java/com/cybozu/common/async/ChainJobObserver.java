/*
 * Composite observer that is also a list of observers, so adding an observer subscribes it to
 * every event the chain receives. Each notify method passes the runner to the observers in list
 * order. It logs any failure with the observer and job name, then goes on, so one failing observer
 * never stops later ones from hearing the event. After all have run, the last failure is rethrown
 * and earlier ones appear only in the log. The List methods delegate straight to the backing list.
 */
package com.cybozu.common.async;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChainJobObserver extends JobObserver implements List<JobObserver> {

    private static final Logger log = LoggerFactory.getLogger(ChainJobObserver.class);

    /**
     * Unsynchronized LinkedList whose order is the notification order; observers must not add or
     * remove entries through this chain while being notified, since the for-each iterator can then
     * throw ConcurrentModificationException outside the try.
     */
    private final List<JobObserver> observers = Lists.newLinkedList();

    @Override
    public void notifyStart(JobRunner runner) {

        // Holds the most recent failure, so a later failure overwrites an earlier one; if
        // observers 1 and 3 of 3 throw, only observer 3's error is rethrown.
        Throwable th = null;

        for (JobObserver e : observers) {

            try {

                e.notifyStart(runner);

            } catch (Throwable t) {

                // Catching Throwable, Errors included, keeps the loop going for the remaining
                // observers.
                log.error("error - " + e + " " + runner.toJobName(), t);

                th = t;
            }
        }

        if (th != null) {

            // Throwables.propagate rethrows RuntimeExceptions and Errors unchanged and wraps
            // checked exceptions in a RuntimeException; with an empty list or no failure the
            // method just returns.
            throw Throwables.propagate(th);
        }
    }

    /**
     * Run event, with the same collect-and-rethrow-last handling as notifyStart.
     */
    @Override
    public void notifyRun(JobRunner runner) {

        Throwable th = null;

        for (JobObserver e : observers) {

            try {

                e.notifyRun(runner);

            } catch (Throwable t) {

                log.error("error - " + e + " " + runner.toJobName(), t);

                th = t;
            }
        }

        if (th != null) {

            throw Throwables.propagate(th);
        }
    }

    /**
     * Success event; every observer is still called even if an earlier one throws.
     */
    @Override
    public void notifySuccess(JobRunner runner) {

        Throwable th = null;

        for (JobObserver e : observers) {

            try {

                e.notifySuccess(runner);

            } catch (Throwable t) {

                log.error("error - " + e + " " + runner.toJobName(), t);

                th = t;
            }
        }

        if (th != null) {

            throw Throwables.propagate(th);
        }
    }

    /**
     * Continue event; each failure is logged and the last is rethrown after the loop.
     */
    @Override
    public void notifyContinue(JobRunner runner) {

        Throwable th = null;

        for (JobObserver e : observers) {

            try {

                e.notifyContinue(runner);

            } catch (Throwable t) {

                log.error("error - " + e + " " + runner.toJobName(), t);

                th = t;
            }
        }

        if (th != null) {

            throw Throwables.propagate(th);
        }
    }

    /**
     * Retry event, handled the same way; each error log line carries runner.toJobName().
     */
    @Override
    public void notifyRetry(JobRunner runner) {

        Throwable th = null;

        for (JobObserver e : observers) {

            try {

                e.notifyRetry(runner);

            } catch (Throwable t) {

                log.error("error - " + e + " " + runner.toJobName(), t);

                th = t;
            }
        }

        if (th != null) {

            throw Throwables.propagate(th);
        }
    }

    /**
     * Abort event; one observer's exception does not stop the rest from being told.
     */
    @Override
    public void notifyAbort(JobRunner runner) {

        Throwable th = null;

        for (JobObserver e : observers) {

            try {

                e.notifyAbort(runner);

            } catch (Throwable t) {

                log.error("error - " + e + " " + runner.toJobName(), t);

                th = t;
            }
        }

        if (th != null) {

            throw Throwables.propagate(th);
        }
    }

    /**
     * Stop event, same loop; an empty chain makes this a no-op.
     */
    @Override
    public void notifyStop(JobRunner runner) {

        Throwable th = null;

        for (JobObserver e : observers) {

            try {

                e.notifyStop(runner);

            } catch (Throwable t) {

                log.error("error - " + e + " " + runner.toJobName(), t);

                th = t;
            }
        }

        if (th != null) {

            throw Throwables.propagate(th);
        }
    }

    /**
     * Terminate event, same loop; the caller sees at most one exception, the last one thrown.
     */
    @Override
    public void notifyTerminate(JobRunner runner) {

        Throwable th = null;

        for (JobObserver e : observers) {

            try {

                e.notifyTerminate(runner);

            } catch (Throwable t) {

                log.error("error - " + e + " " + runner.toJobName(), t);

                th = t;
            }
        }

        if (th != null) {

            throw Throwables.propagate(th);
        }
    }

    @Override
    public int size() {

        return observers.size();
    }

    @Override
    public boolean isEmpty() {

        return observers.isEmpty();
    }

    @Override
    public boolean contains(Object o) {

        return observers.contains(o);
    }

    @Override
    public Iterator<JobObserver> iterator() {

        return observers.iterator();
    }

    @Override
    public Object[] toArray() {

        return observers.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {

        return observers.toArray(a);
    }

    /**
     * Appends at the end, so this observer is notified after all existing ones.
     */
    @Override
    public boolean add(JobObserver e) {

        return observers.add(e);
    }

    @Override
    public boolean remove(Object o) {

        return observers.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {

        return observers.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends JobObserver> c) {

        return observers.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends JobObserver> c) {

        return observers.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {

        return observers.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {

        return observers.retainAll(c);
    }

    @Override
    public void clear() {

        observers.clear();
    }

    /**
     * Equality and hash come from the backing list, so a chain equals any List holding the same
     * observers in the same order.
     */
    @Override
    public boolean equals(Object o) {

        return observers.equals(o);
    }

    @Override
    public int hashCode() {

        return observers.hashCode();
    }

    @Override
    public JobObserver get(int index) {

        return observers.get(index);
    }

    @Override
    public JobObserver set(int index, JobObserver element) {

        return observers.set(index, element);
    }

    /**
     * Inserting at an index sets where this observer falls in the notification order.
     */
    @Override
    public void add(int index, JobObserver element) {

        observers.add(index, element);
    }

    @Override
    public JobObserver remove(int index) {

        return observers.remove(index);
    }

    @Override
    public int indexOf(Object o) {

        return observers.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {

        return observers.lastIndexOf(o);
    }

    @Override
    public ListIterator<JobObserver> listIterator() {

        return observers.listIterator();
    }

    @Override
    public ListIterator<JobObserver> listIterator(int index) {

        return observers.listIterator(index);
    }

    @Override
    public List<JobObserver> subList(int fromIndex, int toIndex) {

        return observers.subList(fromIndex, toIndex);
    }
}
