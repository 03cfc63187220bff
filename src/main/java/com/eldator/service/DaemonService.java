/*
 * Runs a subclass's doWork loop on a single background thread. startWorkerThread creates a fresh
 * notifier and thread only when none is recorded. stopWorkerThread sets the stop flag and notifies
 * under the notifier's lock. waitForWorkerThread stops, interrupts and joins the thread, while
 * doWork polls shouldStop.
 */
package com.eldator.service;

import android.util.Log;

public abstract class DaemonService {

    private static final String TAG = DaemonService.class.toString();

    private Thread m_workerThread;
    private Object m_notifier;
    private boolean m_notified;

    protected DaemonService() {
        super();
    }

    protected abstract void doWork(Object stopNotification);

    protected final boolean shouldStop() {
        return m_notified;
    }

    public void startWorkerThread() {
        // Repeated starts do nothing while a thread reference is recorded.
        if (m_workerThread == null) {
            m_notifier = new Object();
            m_notified = false;
            m_workerThread = new Thread(new DaemonThread());
            m_workerThread.start();
        }
    }

    public void stopWorkerThread() {
        synchronized (m_notifier) {
            m_notified = true;
            m_notifier.notify();
        }
    }

    public void waitForWorkerThread() {
        Thread worker = m_workerThread;
        if (worker != null) {
            stopWorkerThread();
            try {
                worker.interrupt();
                worker.join();
                // Cleared only after join returns; if the caller is interrupted, the reference
                // stays set, so startWorkerThread will not launch a second thread.
                m_workerThread = null;
            } catch (InterruptedException e) {
                Log.i(TAG, "Interrupted: " + e.toString());
            }
        }
    }

    final Object getNotifier() { return m_notifier; }

    class DaemonThread implements Runnable {

        @Override
        public void run() {
            // runs the subclass work loop until it returns

            try {
                doWork(getNotifier());
                // Cleared on a normal return so the service can be started again; after an
                // exception the reference stays set.
                m_workerThread = null;
            }
            catch (Exception e) {
                Log.e(TAG, "FATAL: daemon abort with error!", e);
            }
        }
    }
}
