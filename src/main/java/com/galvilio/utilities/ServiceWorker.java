package com.galvilio.utilities;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Service Worker that allows to simulate a serial-like behavior.
 *
 * Allows to queue closures and guarantees that only one instance of those closures will be
 * executed at a time.
 *
 */
public class ServiceWorker extends Thread
{
    /**
     * List of runnables that have to be executed
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    /**
     * Inner class for storing Runnable data
     */
    private class FutureRunnable implements Comparable
    {
        /**
         * Contains the actual runnable
         */
        public final Runnable r;

        /**
         * Scheduled time to run that runnable, in milliseconds since 1970
         */
        public final long scheduledFor;

        /**
         * Create a future runnable
         *
         * @param r     The runnable
         * @param delay When to run it (ms from current time)
         */
        public FutureRunnable(Runnable r, long delay)
        {
            this.r = r;

            scheduledFor = System.currentTimeMillis() + delay;
        }

        /**
         * Compare two future runnables.
         * The runnable scheduled to run later will be greater than the runnable scheduled to run earlier
         *
         * @param obj The other object
         * @return 1 if this runnable is scheduled later than the other one, -1 otherwise
         */
        public int compareTo(Object obj)
        {
            FutureRunnable that = (FutureRunnable) obj;

            // Never returns 0: equal times compare as -1.
            return (this.scheduledFor > that.scheduledFor) ? 1 : -1;
        }
    }

    /**
     * An inner for handling future runnables.
     * It creates different logic depending of accurate parameter.
     *
     */
    private class FutureRunner
    {
        /**
         * This is the list of future runnables.
         * It will be sorted by scheduled time
         */
        private final SortedLinkedList<FutureRunnable> pending = new SortedLinkedList<>();

        /**
         * Stores whether it is currently scheduled
         */
        private boolean isScheduled = false;

        /**
         * Whether or not it is accurate to run even when CPU is asleep
         */
        private final boolean accurate;

        /**
         * Runnable scheduled
         */
        private final Runnable runner = new Runnable()
        {
            public void run()
            {
                // Cleared first so the scheduleRtc calls below can arm the next wake-up.
                setScheduled(false);

                long currentTime = System.currentTimeMillis();

                synchronized (pending) {
                    // The loop ends with NoSuchElementException once the queue is empty
                    try {
                        // Moves every due item onto the worker queue. For example, at time 1000,
                        // items due at 900 and 1000 run and one due at 1500 is re-armed.
                        while (pending.getFirst().scheduledFor <= currentTime) {
                            queue(pending.removeFirst().r);
                        }
                    }
                    catch (NoSuchElementException ignore) {
                    }

                    if (!pending.isEmpty()) {
                        scheduleRtc(pending.getFirst().scheduledFor);
                    }
                }
            }
        };

        public FutureRunner(boolean _accurate)
        {
            accurate = _accurate;
        }

        /**
         * Adds a future runnable to be ran
         *
         * If the future runnable becomes the top-most runnable, it will reschedule as needed.
         *
         * @param r     The runnable to run
         * @param delay Delay after which it will be ran (ms from now)
         */
        public void add(Runnable r, long delay)
        {
            synchronized (pending) {
                FutureRunnable first = null;
                if (!pending.isEmpty()) {
                    first = pending.getFirst();
                }

                pending.add(new FutureRunnable(r, delay));

                // Re-arms only when the new entry became the earliest one; otherwise the existing
                // wake-up already covers it.
                if (first != pending.getFirst()) {
                    cancel();

                    if (accurate) {
                        scheduleRtc(pending.getFirst().scheduledFor);
                    }
                    else {
                        // The delay here is the new head's own delay, since that entry is the one
                        // now at the head.
                        schedule(delay);
                    }
                }
            }
        }

        public void cancel(Runnable r)
        {
            synchronized (pending) {
                if (!pending.isEmpty()) {
                    FutureRunnable first = pending.getFirst();

                    Iterator<FutureRunnable> it = pending.iterator();

                    while (it.hasNext()) {
                        // Matching is by identity and removes every pending instance of r.
                        if (r == it.next().r) {
                            it.remove();
                        }
                    }

                    if (pending.isEmpty()) {
                        cancel();
                    }
                    else if (first != pending.getFirst()) {
                        cancel();
                        scheduleRtc(pending.getFirst().scheduledFor);
                    }
                }
            }
        }

        private synchronized void schedule(long delay)
        {
            if (getScheduled()) {
                return;
            }

            setScheduled(true);

            if (accurate) {
                getTaskScheduler().schedule(runner, delay);
            }
            else {
                getTaskScheduler().queueLater(runner, delay);
            }

        }

        private synchronized void scheduleRtc(long rtc)
        {
            if (getScheduled()) {
                return;
            }

            setScheduled(true);

            if (accurate) {
                getTaskScheduler().scheduleRtc(runner, rtc);
            }
            else {
                // In non-accurate mode the absolute time is converted to a relative delay; a time
                // already past gives a negative delay.
                getTaskScheduler().queueLater(runner, rtc - System.currentTimeMillis());
            }
        }

        private synchronized void cancel()
        {
            if (!getScheduled()) {
                return;
            }

            setScheduled(false);

            if (accurate) {
                getTaskScheduler().cancelSchedule(runner);
            }
            else {
                getTaskScheduler().cancel(runner);
            }
        }

        private synchronized boolean getScheduled()
        {
            return isScheduled;
        }

        private synchronized void setScheduled(boolean _isScheduled)
        {
            this.isScheduled = _isScheduled;
        }
    }

    /**
     * A handler for accurately scheduled runnables
     */
    private final FutureRunner futureScheduledQueue = new FutureRunner(true);

    /**
     * A handler for delayed runnables
     */
    private final FutureRunner futureDelayQueue = new FutureRunner(false);

    /**
     * Whether important runnables are queued and priority processing is enabled.
     */
    private boolean runningImportant = false;

    /**
     * Store task scheduler used to execute runnables
     */
    private TaskScheduler taskScheduler = null;

    /**
     * Protected getter for external task scheduler
     * @return External task scheduler used
     */
    protected TaskScheduler getTaskScheduler()
    {
        return taskScheduler;
    }

    /**
     * Creates all needed members of this class
     */
    public ServiceWorker(final TaskScheduler taskScheduler)
    {
        super("ServiceWorker");
        this.taskScheduler = taskScheduler;
    }

    /**
     * Run the Instance
     */
    public void run()
    {
        // Runs queued runnables one at a time until the thread is interrupted. A throwing runnable
        // ends the thread.
        while (true) {
            try {
                queue.take().run();
            }
            catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }

            synchronized (this) {
                // Priority processing is turned off once the queue drains or on shutdown, matching
                // queueImportant.
                if (runningImportant && (queue.isEmpty() || isInterrupted())) {
                    getTaskScheduler().disablePriorityProcessing();
                    runningImportant = false;
                }

                if (isInterrupted()) {
                    break;
                }
            }
        }

        // Anything still queued at shutdown is dropped without running.
        queue.clear();
    }

    /**
     * Shuts down the ServiceWorker, ensures queue doesn't keep running
     * needs to be called to clean up resources
     */
    public void shutdown()
    {
        interrupt();
    }

    /**
     * Adds a runnable to the queue to be ran at ServiceWorker's discretion
     *
     * @param r Runnable to queue
     */
    public void queue(Runnable r)
    {
        try {
            queue.put(r);
        }
        catch (InterruptedException ie) {
        }
    }

    /**
     * Adds an important runnable to the queue to be ran at ServiceWorker's discretion
     *
     * @param r Runnable to queue
     */
    public void queueImportant(Runnable r)
    {
        // Synchronized with run() so the runningImportant flag and the priority enable/disable
        // calls stay paired.
        synchronized (this) {
            try {
                queue.put(r);
            }
            catch (InterruptedException ie) {
            }

            if (!runningImportant) {
                getTaskScheduler().enablePriorityProcessing();
                runningImportant = true;
            }
        }
    }

    /**
     * accurate selects the queue that can fire while the CPU sleeps. cancel() must be given the
     * same flag to find r.
     */
    public void schedule(Runnable r, long delay, boolean accurate)
    {
        if (accurate) {
            futureScheduledQueue.add(r, delay);
        }
        else {
            futureDelayQueue.add(r, delay);
        }
    }

    public void cancel(Runnable r, boolean accurate)
    {
        if (accurate) {
            futureScheduledQueue.cancel(r);
        }
        else {
            futureDelayQueue.cancel(r);
        }
    }
}
