package com.galvilio.utilities;

/**
 * A runnable that is queued on a ServiceWorker at most once at a time. Subclasses implement run().
 */
public abstract class ScheduledRunnable implements Runnable
{
    private boolean isScheduled = false;
    private boolean requireAccurate = false;
    /**
     * The flag is cleared before run() executes, so run() can reschedule itself.
     */
    private final Runnable r = new Runnable()
    {
        public void run()
        {
            synchronized (ScheduledRunnable.this) {
                isScheduled = false;
            }

            ScheduledRunnable.this.run();
        }
    };

    private final ServiceWorker serviceWorker;

    /**
     * Create a scheduled runnable
     * @param serviceWorker Service Worker instance to be used when running the code
     */
    public ScheduledRunnable(ServiceWorker serviceWorker)
    {
        this.serviceWorker = serviceWorker;
    }

    /**
     * Schedules the runnable to run after the given delay.
     *
     * If it's called twice it returns false and ignores it.
     * @param delay The delay after which the runnable will be executed (in millis)
     * @param accurate Whether it should accurately run while the CPU is asleep
     * @return true if it was scheduled, false if it wasn't (if it was already scheduled prior to calling it again
     */
    public final boolean schedule(long delay, boolean accurate)
    {
        synchronized (this) {
            if (isScheduled) {
                return false;
            }

            isScheduled = true;

            // Remembered so cancel() removes the runnable from the same queue (accurate or delayed)
            // it was added to. Queued under the lock, so a cancel() that sees the flag finds it.
            requireAccurate = accurate;
            serviceWorker.schedule(r, delay, accurate);
        }

        return true;
    }

    /**
     * Cancel a scheduled timer
     * @return true if it was scheduled, false otherwise
     */
    public final boolean cancel()
    {
        synchronized (this) {
            if (!isScheduled) {
                return false;
            }

            isScheduled = false;
            serviceWorker.cancel(r, requireAccurate);
        }

        return true;
    }

    /**
     * Whether or not it is scheduled to run.
     * @return true if it's scheduled, false if not.
     */
    public final synchronized boolean isScheduled()
    {
        return isScheduled;
    }
}
