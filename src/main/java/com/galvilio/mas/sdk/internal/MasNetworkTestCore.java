package com.galvilio.mas.sdk.internal;

import android.content.Context;

import com.galvilio.mas.sdk.networkTest.MasNetworkTest;
import com.galvilio.mas.sdk.networkTest.TestResult;
import com.galvilio.mas.sdk.networkTest.TestType;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.SimpleResponse;
import com.galvilio.protocol.auto.ctrl.mas.NetworkTestResult;
import com.galvilio.protocol.auto.ctrl.mas.NetworkTestType;
import com.galvilio.protocol.auto.ctrl.mas.StartNetworkTest;
import com.galvilio.protocol.auto.ctrl.mas.UpdateNetworkTest;
import com.galvilio.protocol.auto.network.QualityCriteria;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.utilities.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A base class for MasNetworkTest implementations.
 * 
 * It provides the network test functionality.
 */
public abstract class MasNetworkTestCore {
    private static final int MIN_START_DURATION = 500;
    private static final int MIN_UPDATE_DURATION = 200;

    private static final int SOCKET_MESSAGE_MANAGER_CONNECT_TIMEOUT = 200;

    private static final String TAG = MasNetworkTestCore.class.getName();

    private final List<ProtocolMessageHandler> msgHandlers = new ArrayList<>();
    private final Context context;
    private final String masClientCtrlSockPath;
    /**
     * Disconnects matter only while a test runs; failing stops the manager and reports a
     * communication error to the subclass.
     */
    private final SocketMessageManager socketMessageManager = new SocketMessageManager() {
        @Override
        protected void socketConnected() {
            Logger.d(TAG, "SocketMessageManager connected");
        }

        @Override
        protected void socketDisconnected() {
            if (isTestInProgress()) {
                Logger.d(TAG, "SocketMessageManager disconnected; Failing test");
                failNetworkTest(ErrorCode.SocketFailed);
            }
        }
    };

    private int startRequestID = 0;
    private boolean isTestInProgress = false;

    /**
     * Creates the network test instance.
     * 
     * @param context A valid context instance
     * 
     * @throws IllegalArgumentException If the context is null
     */
    protected MasNetworkTestCore(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        this.context = context;
        // Relative path, resolved against the context files directory each time a test starts, not
        // here.
        this.masClientCtrlSockPath = new File("mas", "s").toString();

        // Handlers must exist before registration below; one handler each for test results and
        // simple responses.
        createMsgHandlers();
        for (ProtocolMessageHandler msgHandler : msgHandlers) {
            socketMessageManager.setHandler(msgHandler);
        }
    }

    /**
     * Returns whether a network test is already in progress.
     * 
     * This method should be called in the same thread where manager start was called.
     * 
     * @return Whether the test is in progress
     */
    public boolean isTestInProgress() {
        return isTestInProgress;
    }

    /**
     * Starts the network test.
     * 
     * This method should be only called from one thread. It calls the
     * SocketMessageManager.start() if the socket is not connected yet.
     * 
     * @param testType The type of the network test
     * @param duration The requested duration of a single measurement (in milliseconds)
     * @param criteria Additional criteria used for the test (like what parameters should trigger an early exit from
     *        the test)
     * 
     * @return Whether the test was started properly
     */
    public boolean startNetworkTest(TestType testType, int duration, QualityCriteria criteria) {
        if (isTestInProgress) {
            Logger.e(TAG, "Can't start a test; Test already in progress");
            return false;
        }

        // Checked before anything is sent, because the socket path is built from this directory
        // and a null one would give a path without a base.
        if (context.getFilesDir() == null) {
            Logger.e(TAG, "Can't start a test; Invalid context files directory");
            return false;
        }

        if (duration < MIN_START_DURATION) {
            Logger.e(TAG, "Duration " + duration + " ms is less than " + MIN_START_DURATION + " ms; Using "
                    + MIN_START_DURATION + " ms instead");
        }

        final StartNetworkTest startMsg = new StartNetworkTest();
        // Short durations are raised rather than rejected, so a request of 100 ms is sent as 500
        // ms.
        startMsg.setDuration((duration < MIN_START_DURATION) ? MIN_START_DURATION : duration);
        startMsg.setHostId(MasClientController.MAS_HOST_ID);

        // Only VoIP maps to a protocol test type; any other value fails without touching the
        // socket.
        switch (testType) {
            case VoIP:
                startMsg.setTestType(NetworkTestType.VoIP);
                break;
            default:
                Logger.e(TAG, "Can't start a test; Test type " + testType.toString() + " is not valid");
                return false;
        }

        // A criteria object with no score or metric fields set is left out of the message
        // entirely.
        if (criteria != null && hasCriteria(criteria)) {
            startMsg.setEarlyReturnCriteria(criteria);
        }

        Logger.d(TAG, "Starting test");

        // The manager is started only when not connected, so a repeated start reuses an open
        // connection.
        if (!socketMessageManager.isConnected()) {
            if (!socketMessageManager.start(new File(context.getFilesDir(), masClientCtrlSockPath).toString(),
                    SocketMessageManager.LocalServerMode.FilesystemPathClient,
                    SOCKET_MESSAGE_MANAGER_CONNECT_TIMEOUT)) {
                Logger.e(TAG, "Can't start a test; Socket message manager failed to start");
                return false;
            }
        }

        // Incremented only after the socket is ready, so failed starts consume no ID; responses
        // carrying an older ID are ignored.
        startMsg.setRequestId(++startRequestID);

        // Set before sending: the reply is handled on the manager's I/O thread and may arrive
        // before send() returns.
        isTestInProgress = true;
        Logger.d(TAG, "Sending start request");
        socketMessageManager.send(startMsg);

        return true;
    }

    /**
     * Updates the network test. The test must be in progress before calling this method.
     * 
     * This method should be called in the same thread where manager start was called.
     * 
     * @param duration The requested duration of a single measurement (in milliseconds)
     * @param criteria Additional criteria used for the test (like what parameters should trigger an early exit from
     *        the test)
     * 
     * @return Whether the test was updated properly
     */
    public boolean updateNetworkTest(int duration, QualityCriteria criteria) {
        if (!isTestInProgress()) {
            Logger.d(TAG, "Can't update the test; No test in progress");
            return false;
        }

        // Updates use a lower floor than starts, so a request of 50 ms becomes 200 ms.
        if (duration < MIN_UPDATE_DURATION) {
            Logger.e(TAG, "Duration " + duration + " ms is less than " + MIN_UPDATE_DURATION + " ms; Using "
                    + MIN_UPDATE_DURATION + " ms instead");
        }

        final UpdateNetworkTest updateMsg = new UpdateNetworkTest();
        updateMsg.setDuration((duration < MIN_UPDATE_DURATION) ? MIN_UPDATE_DURATION : duration);
        updateMsg.setHostId(MasClientController.MAS_HOST_ID);

        if (criteria != null && hasCriteria(criteria)) {
            updateMsg.setEarlyReturnCriteria(criteria);
        }

        Logger.d(TAG, "Sending update request");
        // No request ID is set, and replies to updates are only logged, never treated as success
        // or failure.
        socketMessageManager.send(updateMsg);
        return true;
    }

    /**
     * Stops the network test.
     * 
     * This method should be called in the same thread where manager start was called.
     */
    public void stopNetworkTest() {
        // Cleared before stopping the manager so a disconnect callback triggered by the stop does
        // not fail the test again.
        isTestInProgress = false;

        Logger.d(TAG, "Stopping the socket message manager");
        socketMessageManager.stop();
    }

    /**
     * Returns true if the specified criteria object has at least one criteria set.
     * 
     * @param criteria The criteria object to check
     * 
     * @return True if the specified criteria object has at least one criteria set
     */
    private boolean hasCriteria(QualityCriteria criteria) {
        // Only QNS and the three MOS values count for the score; only latency, jitter and active
        // packet loss count for metrics.
        if (criteria.hasQualityScore()) {
            QualityScore qs = criteria.getQualityScore();
            if (qs.hasQns() || qs.hasMosWeb() || qs.hasMosVoip() || qs.hasMosVideo()) {
                return true;
            }
        }

        if (criteria.hasQualityMetrics()) {
            QualityMetrics qm = criteria.getQualityMetrics();
            if (qm.hasLatency() || qm.hasJitter() || qm.hasActivePktLoss()) {
                return true;
            }
        }

        return false;
    }

    private void failNetworkTest(ErrorCode eCode) {
        // Stopping comes first so the test is no longer in progress when the subclass callback
        // runs and may start a new one.
        stopNetworkTest();

        MasNetworkTest.Error error;

        // Error codes not listed here are reported as internal errors.
        switch (eCode) {
            case NotAvailable:
            case NotConnected:
                error = MasNetworkTest.Error.NoNetworkConnection;
                break;

            case SocketFailed:
            case ProtocolError:
                error = MasNetworkTest.Error.ServiceCommunicationError;
                break;

            default:
                error = MasNetworkTest.Error.InternalError;
        }

        networkTestFailed(error);
    }

    private void completeNetworkTest(NetworkTestResult result) {
        // As with failure, the test is marked stopped before the subclass receives the result.
        stopNetworkTest();

        // The score fields are read without has-checks, so they are expected to be present in a
        // result that passed validation.
        final QualityScore qs = result.getQualityScore();
        final QualityMetrics qm = result.getQualityMetrics();

        // 99 is used as the 'not available' value for WifiRssi, mobile signal strength and mobile error rate

        networkTestComplete(new TestResult(
                new com.galvilio.quality.types.QualityScore(
                        qs.getQns().byteValue(), qs.getMosWeb().floatValue(), qs.getMosVoip().floatValue(),
                        qs.getMosVideo().floatValue()),
                new com.galvilio.quality.types.QualityMetrics(
                        qm.hasLatency() ? qm.getLatency().intValue() : -1,
                        qm.hasJitter() ? qm.getJitter().intValue() : -1,
                        qm.hasActivePktLoss() ? (int) qm.getActivePktLoss().byteValue() : -1,
                        qm.hasWifiRssi() ? (int) qm.getWifiRssi().byteValue() : com.galvilio.quality.types.QualityMetrics.UNKNOWN_SIGNAL_LEVEL,
                        qm.hasMobileSignalStrength() ? (int) qm.getMobileSignalStrength().byteValue() : com.galvilio.quality.types.QualityMetrics.UNKNOWN_SIGNAL_LEVEL,
                        qm.hasMobileErrorRate() ? (int) qm.getMobileErrorRate().byteValue() : com.galvilio.quality.types.QualityMetrics.UNKNOWN_SIGNAL_LEVEL
                )));
    }

    /**
     * Called when the server sends a successful NetworkTestResult message.
     * 
     * @param result The network test result
     */
    protected abstract void networkTestComplete(TestResult result);

    /**
     * Called when the network test fails for any reason (the connection to the server could not be opened, the
     * server reported a failure, etc).
     * 
     * @param error The cause of the error
     */
    protected abstract void networkTestFailed(MasNetworkTest.Error error);

    private void createMsgHandlers() {
        msgHandlers.add(new ProtocolMessageHandler<NetworkTestResult>(new NetworkTestResult()) {
            @Override
            protected void receivedMessage(NetworkTestResult message) {
                // Results that arrive after a stop, or before any start, are dropped.
                if (!isTestInProgress) {
                    Logger.d(TAG, "Not running a test; Ignoring NetworkTestResult message");
                    return;
                }

                try {
                    message.validate();
                } catch (CodecException e) {
                    Logger.e(TAG, "Got invalid test result");
                    failNetworkTest(ErrorCode.ProtocolError);
                    return;
                }

                // A result for another host is ignored without failing the test, so the test stays
                // in progress.
                if (message.getHostId().shortValue() != MasClientController.MAS_HOST_ID) {
                    Logger.d(TAG, "Received host ID " + message.getHostId()
                            + " does not match expected host ID " + MasClientController.MAS_HOST_ID);
                    return;
                }

                // A result with no code is treated as success.
                if (message.hasCode() && message.getCode() != ErrorCode.Success) {
                    Logger.e(TAG, "Test result denotes failure; " + message.getCode().toString());
                    failNetworkTest(message.getCode());
                    return;
                }

                Logger.d(TAG, "Got successful test result");
                completeNetworkTest(message);
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<SimpleResponse>(new SimpleResponse()) {
            @Override
            protected void receivedMessage(SimpleResponse message) {
                if (!isTestInProgress()) {
                    Logger.d(TAG, "Not running a test; Ignoring the response");
                    return;
                }

                try {
                    message.validate();
                } catch (CodecException e) {
                    Logger.e(TAG, "Got an invalid response; Failing the test");
                    failNetworkTest(ErrorCode.ProtocolError);
                    return;
                }

                // A response that names no request type fails the test, since it cannot be matched
                // to either request.
                if (!message.hasRequestType()) {
                    Logger.e(TAG, "Got a response to an unknown request; Failing the test");
                    failNetworkTest(ErrorCode.ProtocolError);
                    return;
                }

                // Update replies end here, before the request ID check, because update messages
                // carry no ID.
                if (UpdateNetworkTest.DEF_TYPE.equals(message.getRequestType())) {
                    String code = "";

                    if (message.hasCode()) {
                        code = " Result code: " + message.getCode() + ";";
                    }

                    Logger.d(TAG, "Got a response to an update request;" + code + " Ignoring");
                    return;
                }

                if (!message.hasRequestId()) {
                    Logger.d(TAG, "Got a response to a start request with no request ID; Ignoring");
                    return;
                }

                // Only the reply to the latest start request may fail the test; stale replies are
                // ignored.
                if (message.getRequestId().intValue() != startRequestID) {
                    Logger.d(TAG, "Received request ID " + message.getRequestId()
                            + " does not match expected request ID " + startRequestID + "; Ignoring");
                    return;
                }

                // A successful start reply changes nothing; the test stays in progress until a
                // result arrives.
                if (message.hasCode() && message.getCode() != ErrorCode.Success) {
                    Logger.e(TAG, "Response denotes failure: " + message.getCode().toString() + "; Failing the test");
                    failNetworkTest(message.getCode());
                }
            }
        });
    }
}
