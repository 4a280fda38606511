package com.galvilio.mas.sdk.networkTest;

import android.content.Context;

import com.galvilio.mas.sdk.internal.MasNetworkTestCore;

/**
 * This class is a facade over MasNetworkTestCore. Subclasses receive results through the two
 * abstract callbacks.
 */
public abstract class MasNetworkTest
{
    protected abstract void networkTestComplete(TestResult result);

    protected abstract void networkTestFailed(Error errorCode);

    public MasNetworkTest(Context context)
    {
        // The anonymous core forwards its callbacks to this instance's overrides. This keeps the
        // core's own callback types out of the public API.
        masNetworkTestCore = new MasNetworkTestCore(context) {

            @Override
            protected void networkTestComplete(TestResult result)
            {
                MasNetworkTest.this.networkTestComplete(result);
            }

            @Override
            protected void networkTestFailed(Error error)
            {
                MasNetworkTest.this.networkTestFailed(error);
            }
        };
    }

    /**
     * Starts a quality test on a 'device default MAS route'.
     * <p>
     * Results (and errors) will be delivered asynchronously (using {@link #networkTestComplete(TestResult)}
     * and {@link #networkTestFailed(Error)} callbacks.
     *
     * @param testType type of test to be run.
     * @param durationSeconds duration of testing mode in seconds.
     * @param criteria criteria that allow the test to return early.
     *
     * @return true if test has been initiated.
     */
    public boolean startNetworkTest(TestType testType, int durationSeconds, EarlyReturnCriteria criteria)
    {
        // The criteria argument must not be null, because its field is read here. Use the
        // two-argument overload when no early return is wanted.
        return masNetworkTestCore.startNetworkTest(testType, durationSeconds * 1000, criteria.criteria);
    }

    /**
     * Starts a quality test on a 'device default MAS route', without early return criteria.
     * <p>
     * Results (and errors) will be delivered asynchronously (using {@link #networkTestComplete(TestResult)}
     * and {@link #networkTestFailed(Error)} callbacks.
     *
     * @param testType type of test to be run.
     * @param durationSeconds duration of testing mode in seconds.
     *
     * @return true if test has been initiated.
     */
    public boolean startNetworkTest(TestType testType, int durationSeconds)
    {
        // A null criteria tells the core that the test runs for its full duration.
        return masNetworkTestCore.startNetworkTest(testType, durationSeconds * 1000, null);
    }

    /**
     * Updates the duration and the early return criteria of the test in progress.
     *
     * @param durationSeconds new duration of testing mode in seconds.
     * @param criteria criteria that allow the test to return early.
     *
     * @return true if the test has been updated.
     */
    public boolean updateNetworkTest(int durationSeconds, EarlyReturnCriteria criteria)
    {
        // The criteria argument must not be null, because its field is read here.
        return masNetworkTestCore.updateNetworkTest(durationSeconds * 1000, criteria.criteria);
    }

    /**
     * Updates the duration of the test in progress, without early return criteria.
     *
     * @param durationSeconds new duration of testing mode in seconds.
     *
     * @return true if the test has been updated.
     */
    public boolean updateNetworkTest(int durationSeconds)
    {
        // Passes null criteria. Whether this clears earlier criteria is decided by the core.
        return masNetworkTestCore.updateNetworkTest(durationSeconds * 1000, null);
    }

    /**
     * Stops the 'device default MAS route' quality test that is currently in progress.
     */
    public void stopNetworkTest()
    {
        masNetworkTestCore.stopNetworkTest();
    }

    /**
     * Checks whether test is in progress.
     * @return true if test is in progress.
     */
    public boolean isTestInProgress()
    {
        return masNetworkTestCore.isTestInProgress();
    }

    /**
     * Error codes that may be returned by the {@link #networkTestFailed(Error)} callback.
     */
    public enum Error
    {
        NoNetworkConnection, // MAS Service does not have any network connection to work on
        ServiceCommunicationError, // There was an error communicating with MAS Service
        InternalError // Service reported internal error
    }

    private MasNetworkTestCore masNetworkTestCore;
}
