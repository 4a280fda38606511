package com.galvilio.utilities;

/**
 * Calls exponentialCallback again and again, growing the interval by backoffMultiplier each time
 * up to maxInterval, until stop() is called.
 */
public abstract class ExponentialBackoff {

    private final ScheduledRunnable runner;

    private final int startingInterval;
    private final int maxInterval;

    private int currentInterval;

    private boolean started = false;

    private final double backoffMultiplier;

    /**
     * Creates a new exponential backoff helper.
     *
     * @param serviceWorker   The service worker on which to schedule the events.
     * @param startingInterval   The starting interval for the exponential
     *   backoffs, in milliseconds.
     * @param backoffMultiplier   The multiplier to use to calculate the next interval
     * @param maxInterval   The max interval that should be used. If a backoff multiplication results in a
     *   value above this interval, this interval will be used.
     *
     * @throws java.lang.IllegalArgumentException   If the given interval is less than or equal 0,
     *   if the backoff multiplier is less than 1, or if the max interval is less than the starting interval
     */
    public ExponentialBackoff(ServiceWorker serviceWorker, int startingInterval, double backoffMultiplier,
                              int maxInterval)
            throws IllegalArgumentException
    {
        if (startingInterval <= 0) {
            throw new IllegalArgumentException("The starting interval must be greater than 0");
        }

        // A multiplier of exactly 1 is accepted and gives a fixed interval.
        if (backoffMultiplier < 1) {
            throw new IllegalArgumentException("The backoff multiplier must be greater than 1");
        }

        if (maxInterval < startingInterval) {
            throw new IllegalArgumentException("The max interval must be greater than the starting interval");
        }

        this.backoffMultiplier = backoffMultiplier;

        this.startingInterval = startingInterval;
        this.maxInterval = maxInterval;

        this.currentInterval  = startingInterval;

        this.runner = new ScheduledRunnable(serviceWorker)
        {
            @Override
            public void run()
            {
                // Checked so that a run already queued when stop() was called does nothing.
                if (started) {
                    // The interval grows before the callback, so the first callback sees
                    // startingInterval * multiplier. Example: 2, 2.0, 10 gives 4, 8, 10, 10.
                    double newInterval = currentInterval * backoffMultiplier;

                    if (newInterval > maxInterval) {
                        currentInterval = maxInterval;
                    }
                    else {
                        // The compound assignment truncates the double result back to int.
                        currentInterval *= backoffMultiplier;
                    }

                    exponentialCallback(ExponentialBackoff.this);

                    runner.schedule(currentInterval, true);
                }
            }
        };
    }

    /**
     * Starts the exponential backoff.
     */
    public synchronized void start()
    {
        if (!started) {
            // The interval is reset on every start, so restarting after stop() begins again from
            // startingInterval.
            currentInterval = startingInterval;
            started         = true;

            runner.schedule(currentInterval, true);
        }
    }

    /**
     * Stops the exponential backoff.
     */
    public synchronized void stop()
    {
        if (started) {
            runner.cancel();
            started = false;
        }
    }

    /**
     * Returns the current interval.
     */
    public int getCurrentInterval()
    {
        return currentInterval;
    }

    /**
     * Users of this class need to override this method.
     * This will be called from the ServiceWorker thread every time the exponential
     * backoff timer is triggered.
     *
     * @param exponentialBackoff   The exponential backoff that triggered this callback
     */
    protected abstract void exponentialCallback(ExponentialBackoff exponentialBackoff);
}
