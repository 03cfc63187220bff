package com.eldator.service;

import android.util.Log;

import java.util.LinkedList;

/**
 * A single worker thread takes items from m_workQueue. The queue's monitor guards the queue and
 * the state requests, and it is the monitor the worker waits on.
 */
public abstract class WorkerThreadService extends DaemonService {

    private static final String TAG = WorkerThreadService.class.toString();

    public enum State {
        kAUWorkerThreadServiceStateUnknown,
        kAUWorkerThreadServiceInitializing,
        kAUWorkerThreadServiceStarting,
        kAUWorkerThreadServiceWaiting,
        kAUWorkerThreadServiceWorking,
        kAUWorkerThreadServiceAwaitingPause,
        kAUWorkerThreadServicePaused,
        kAUWorkerThreadServiceAwaitingResume,
        kAUWorkerThreadServiceAwaitingTermination,
        kAUWorkerThreadServiceTerminated
    }

    private State   m_state;
    /**
     * When set, the newest item is taken first instead of the oldest.
     */
    private boolean m_LIFO;
    /**
     * Set when a pause is requested before the thread starts, so it starts paused.
     */
    private boolean m_startPaused;

    protected LinkedList<Object> m_workQueue;

    protected WorkerThreadService() {
        super();
        m_workQueue = new LinkedList<Object>();
        m_state = State.kAUWorkerThreadServiceInitializing;
        m_LIFO  = false;
    }

    public State getState() {
        return m_state;
    }

    public boolean isLIFO() {
        return m_LIFO;
    }

    public void setLIFO(boolean value) {
        m_LIFO = value;
    }

    public boolean isTerminated() {
        return m_state == State.kAUWorkerThreadServiceTerminated;
    }

    public boolean isPaused() {
        return m_state == State.kAUWorkerThreadServicePaused;
    }

    public boolean isTransitioningState() {
        return m_state == State.kAUWorkerThreadServiceAwaitingResume ||
                m_state == State.kAUWorkerThreadServiceAwaitingPause ||
                m_state == State.kAUWorkerThreadServiceAwaitingTermination;
    }

    @Override
    public void startWorkerThread() {
        // Runs only from Initializing. Any later call is ignored, so a terminated service cannot
        // start again.
        if (m_state == State.kAUWorkerThreadServiceInitializing) {
            m_state = m_startPaused ? State.kAUWorkerThreadServiceAwaitingPause : State.kAUWorkerThreadServiceStarting;
            super.startWorkerThread();
        }
    }

    public void startWorkerThreadPaused() {
        if (m_state == State.kAUWorkerThreadServiceInitializing) {
            m_startPaused = true;
            startWorkerThread();
        }
    }

    public void pauseWorkerThread() {
        if (m_state != State.kAUWorkerThreadServiceTerminated &&
                m_state != State.kAUWorkerThreadServiceAwaitingTermination) {
            // Before the thread starts, only the request is recorded, since there is nobody to
            // notify.
            if (m_state == State.kAUWorkerThreadServiceInitializing) {
                m_startPaused = true;
            }
            else {
                synchronized (m_workQueue) {
                    if (m_state != State.kAUWorkerThreadServicePaused &&
                            m_state != State.kAUWorkerThreadServiceAwaitingPause) {
                        m_state = State.kAUWorkerThreadServiceAwaitingPause;
                        // Wakes a worker waiting for work, so it can move into Paused.
                        m_workQueue.notify();
                    }
                }
            }
        }
    }

    public void resumeWorkerThread() {
        if (m_state != State.kAUWorkerThreadServiceInitializing &&
                m_state != State.kAUWorkerThreadServiceTerminated &&
                m_state != State.kAUWorkerThreadServiceAwaitingTermination) {
            synchronized (m_workQueue) {
                if (m_state == State.kAUWorkerThreadServicePaused ||
                        m_state == State.kAUWorkerThreadServiceAwaitingPause) {
                    // Resuming from AwaitingPause cancels the pause before the worker acts on it.
                    m_state = State.kAUWorkerThreadServiceAwaitingResume;
                    m_workQueue.notify();
                }
            }
        }
     }

    public void stopWorkerThread() {
        if (m_state != State.kAUWorkerThreadServiceTerminated) {
            // This is set without the queue lock. The worker waits on the queue monitor rather
            // than the notifier, so the interrupt in waitForWorkerThread is what wakes it.
            m_state = State.kAUWorkerThreadServiceAwaitingTermination;
        }
        super.stopWorkerThread();
    }

    private boolean hasWorkItems() {
        return (workItemsCount() > 0);
    }

    // gets the size of the queue. note the extra synchronization, for calling from outside of the
    // worker thread. careful to not have a deadlock with the queue and the notifier
    public int numberOfPendingWorkItems() {
        synchronized (m_workQueue) {
            return workItemsCount();
        }
    }

    public void addWorkItem(Object workItem) {
        synchronized (m_workQueue) {
            enqueueWorkItem(workItem);
            // Also wakes a paused worker. It finds itself still paused and waits again.
            m_workQueue.notify();
        }
    }

    protected int workItemsCount() { return m_workQueue.size(); }

    protected void enqueueWorkItem(Object workItem) {
        // Null items are dropped, since nextWorkItem uses null to mean no work.
        if (workItem != null) {
            m_workQueue.add(workItem);
        }
    }

    protected void enqueueWorkItemAtFront(Object workItem) {
        if (workItem != null) {
            m_workQueue.addFirst(workItem);
        }
    }

    protected Object nextWorkItem() {
        // Peeks without removing. The item stays queued while it is processed.
        return (m_workQueue.size() == 0) ? null: ((m_LIFO) ? m_workQueue.getLast(): m_workQueue.getFirst());
    }

    protected void removeWorkItem(Object workItem) {
        if (workItem != null) {
            // Removes the first element equal to the item, so with duplicates the earliest copy
            // goes.
            m_workQueue.remove(workItem);
        }
    }

    protected abstract boolean processWorkItem(Object workItem);

    protected void preHandleWorkItems() {
        // nothing
    }

    protected void postHandleWorkItems() {
        // nothing
    }

    protected void finishedWorkItem(Object workItem) {
        // nothing
    }

    protected void workItemFailed(Object workItem) {
        // nothing
    }

    protected void workerThreadEnteredIdle() {
        // nothing
    }

    @Override
    protected final void doWork(Object stopNotification) {

        Log.d(TAG, "worker thread in");

        preHandleWorkItems();

        // the main thread loop is here, it waits for work resumed or work to handle,
        // and then executes it until it should stop.
        do {
            // handles the expected state transitions while waiting
            Object workItem = null;

            synchronized (m_workQueue) {
                // wait for resume notify or work, unless asked to stop
                // or specifically to pause only
                while (m_state != State.kAUWorkerThreadServiceAwaitingTermination) {
                    // handle state transition requests
                    if (m_state == State.kAUWorkerThreadServiceAwaitingPause) {
                        // Pending requests are applied at the top of each pass, under the queue
                        // lock.
                        m_state = State.kAUWorkerThreadServicePaused;
                    }
                    else if (m_state == State.kAUWorkerThreadServiceAwaitingResume) {
                        m_state = State.kAUWorkerThreadServiceWaiting;
                    }

                    // if paused, then wait for next call of resume
                    if (m_state == State.kAUWorkerThreadServicePaused) {
                        try {
                            // An interrupt here just leads to the state being checked again.
                            m_workQueue.wait();
                        } catch (InterruptedException e) {
                            // ignore because we are looking for work anyway
                        }
                    }
                    else if (hasWorkItems()) {
                        workItem = nextWorkItem();
                        // we just acquired a work item, with mutex locking, so it's "safe"
                        if (workItem != null) {
                            m_state = State.kAUWorkerThreadServiceWorking;
                        }
                    }
                    else {
                        // The idle hook fires once per move into Waiting, not on every empty
                        // wakeup.
                        boolean callIdle = (m_state != State.kAUWorkerThreadServiceWaiting);
                        m_state = State.kAUWorkerThreadServiceWaiting;
                        if (callIdle) {
                            // Runs while the queue lock is held, so addWorkItem callers block
                            // until it returns.
                            workerThreadEnteredIdle();
                        }
                        try {
                            m_workQueue.wait();
                        } catch (InterruptedException e) {
                            // ignore because we are looking for work anyway
                        }
                    }

                    if (workItem != null) {
                        // Leaves the wait loop holding the item. Processing runs outside the lock
                        // so others can add work meanwhile.
                        break;
                    }
                }
            }

            // now if we have some work, let's do it (outside of the locks, letting
            // others add stuff to the queue, assuming these will wait)
            if (workItem != null) {
                // process the next work item
                boolean handled = processWorkItem(workItem);

                // report the result, then remove the item from the work queue
                if (handled) {
                    finishedWorkItem(workItem);
                }
                else {
                    workItemFailed(workItem);
                }

                // The item is removed only after the result hooks, so numberOfPendingWorkItems
                // still counts it while it is processed.
                synchronized (m_workQueue) {
                    removeWorkItem(workItem);
                }
            }
        }
        // we got a stop notification, break the loop!
        while (!shouldStop() && m_state != State.kAUWorkerThreadServiceAwaitingTermination);

        Log.d(TAG, "ending worker thread..");

        postHandleWorkItems();
        // Terminated is set only after postHandleWorkItems returns.
        m_state = State.kAUWorkerThreadServiceTerminated;
    }
}
