package com.hp.mobile.components.image;

import java.util.Vector;

/**
 * Runs the image operations of ImageManager one at a time on a single worker thread. An operation
 * ends when it sets done and calls notifyAll on itself; some never do (an id with no source, a
 * file entry that is not ready), so the worker waits for each one at most TIMEOUT milliseconds.
 */
final class ImageTaskQueue implements Runnable {

    /** The longest wait for one operation, in milliseconds. */
    private static final long TIMEOUT = 10000L;

    /** Operations waiting to run, oldest first. */
    private static Vector pending = new Vector();

    /** The worker thread. */
    private static Thread worker = null;

    /**
     * Only init creates an instance, and that single instance is the worker's Runnable.
     */
    private ImageTaskQueue() {
    }

    /**
     * Starts the worker thread with the given thread priority. A second call keeps the running
     * worker.
     * 
     * @param priority the worker's thread priority
     */
    static synchronized void init(int priority) {
        // The class lock makes the null check and the start one step, so concurrent calls start at
        // most one worker.
        if (worker == null) {
            worker = new Thread(new ImageTaskQueue());
            worker.setPriority(priority);
            worker.start();
        }
    }

    /**
     * Adds an operation at the end of the queue and wakes the worker.
     * 
     * @param task the task
     */
    static void enqueue(ImageOperation task) {
        synchronized (pending) {
            pending.addElement(task);
            // Wakes the worker if it is waiting on pending for work.
            pending.notifyAll();
        }
    }

    /**
     * Tells whether a fetch of the id at this size is still waiting to run.
     * 
     * @param id the id
     * @param row the row
     * @param column the column
     * 
     * @return true, if is queued
     */
    static boolean isQueued(int id, int row, int column) {
        synchronized (pending) {
            for (int i = 0; i < pending.size(); i++) {
                if (fetches((ImageOperation) pending.elementAt(i), id, row, column)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops the waiting fetches of the id at this size; a fetch already running is not stopped.
     * 
     * @param id the id
     * @param row the row
     * @param column the column
     */
    static void cancel(int id, int row, int column) {
        synchronized (pending) {
            // Walks backwards so that removing an element does not skip the one moved into its
            // slot.
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (fetches((ImageOperation) pending.elementAt(i), id, row, column)) {
                    pending.removeElementAt(i);
                }
            }
        }
    }

    private static boolean fetches(ImageOperation task, int id, int row, int column) {
        return (task instanceof ImageManager.ImageFetchTask)
                && ((ImageManager.ImageFetchTask) task).matches(id, row, column);
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        while (true) {
            ImageOperation task = null;

            synchronized (pending) {
                // A loop rather than an if, because the queue is checked again after every wake-up
                // and may still be empty.
                while (pending.size() == 0) {
                    try {
                        pending.wait();
                    } catch (InterruptedException e) {
                        // An interrupt does not end the worker; it goes back to waiting.
                        e.printStackTrace();
                    }
                }
                task = (ImageOperation) pending.elementAt(0);
                // Removed under the lock before it runs, so isQueued and cancel never see the
                // running operation.
                pending.removeElementAt(0);
            }

            // A failing operation is reported and skipped, so the worker goes on with the next.
            try {
                task.execute();

                // The deadline is fixed once, so wake-ups do not extend it: a wake-up after 4000
                // ms leaves 6000 ms.
                long end = System.currentTimeMillis() + TIMEOUT;
                long left = 0;

                // execute may finish before this lock is taken, so isDone is tested before each
                // wait instead of relying on the notify alone.
                synchronized (task) {
                    while (! task.isDone() && (left = end - System.currentTimeMillis()) > 0) {
                        // When the time runs out the loop ends and the worker moves on, even if
                        // the operation is not done.
                        task.wait(left);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
