package com.galvilio.utilities;

/**
 * This defines a set of common methods that are used by the different TaskScheduler implementations
 *
 */
public interface TaskScheduler
{
    /**
     * Starts running methods on this TaskScheduler
     */
    void start();

    /**
     * Stop running all tasks indefinitely
     */
    void stop();


    /**
     * Tries to reprioritize tasks on this TaskScheduler
     */
    void enablePriorityProcessing();

    /**
     * Disables priority methods
     */
    void disablePriorityProcessing();

    /**
     * Schedule a runnable to be ran now
     *
     * @param r The runnable to run
     */
    void queueNow(Runnable r);
    /**
     * Schedule a runnable to be ran later
     *
     * @param r     The runnable to run
     * @param delay When to run it (ms from now)
     */
    void queueLater(Runnable r, long delay);

    /**
     * Schedule a runnable to be ran later. Might use higher priority
     *
     * @param r     The runnable to run
     * @param delay When to run it (ms from now)
     */
    void schedule(Runnable r, long delay);

    /**
     * Schedule a runnable to be ran at a specific point in time
     *
     * @param r   The runnable to run
     * @param rtc When the runnable should run (in ms since 1970)
     */
    void scheduleRtc(Runnable r, long rtc);

    /**
     * Cancel a queued (but not yet executing) runnable
     * This removes all instances of the runnable from the TaskScheduler
     *
     * @param r The runnable to cancel
     */
    void cancel(Runnable r);

    /**
     * Cancels a single future scheduled (but not yet executing) runnable.
     * At most, one scheduled runnable will be canceled
     *
     * @param r The runnable to cancel
     */
    void cancelSchedule(Runnable r);
}
