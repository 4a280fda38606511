/*
 * Runs the MAS client as an Android service that clients can both start and bind. onCreate builds
 * the task scheduler and worker, creates the licensing check-in, loads native libraries and makes
 * a client controller whose hooks forward every state, connectivity and quality event to remote
 * callbacks. A configuration can come from a start intent extra, from bytes sent over the binder,
 * or from a file that setConfig writes. startRunning needs a configuration and starts the
 * controller and check-in once, guarded by isRunning. onDestroy stops the check-in, joins the
 * worker, then stops the controller and the scheduler.
 */
package com.galvilio.mas.sdk.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.galvilio.licensing.LicensingCheckin;
import com.galvilio.mas.sdk.IMasService;
import com.galvilio.mas.sdk.IMasServiceCallback;
import com.galvilio.mas.sdk.IMasServiceQuality;
import com.galvilio.mas.sdk.IMasServiceQualityCallback;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasMobileBehaviour;
import com.galvilio.quality.QNS;
import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.service.types.NetworkType;
import com.galvilio.socket.SocketUtils;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskScheduler;
import com.galvilio.utilities.TaskSchedulerAndroid;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.security.cert.CertificateException;
import java.util.Map;

/**
 * This class handles the MAS connection, and
 * provides interfaces to start/stop the service,
 * as well as to observe the current status of the connection
 */
public class MasServiceCore extends Service {
    private static final String TAG = MasServiceCore.class.getName();

    /**
     * This is the key used to store an instance of MasConfig in the starting Intent's Extras.
     * The package name prefix is used to ensure its uniqueness.
     */
    protected static final String MAS_CONFIG_EXTRA_KEY = MasServiceCore.class.getPackage() + ".MAS_CONFIG";

    /**
     * Boolean extra read in onStartCommand and passed to clientController.start on the next
     * successful start. Like MAS_CONFIG_EXTRA_KEY, its text comes from the Package object's string
     * form rather than the bare package name, so senders must use this constant and not rebuild
     * the key.
     */
    protected static final String SHOULD_CLEAR_KEY = MasServiceCore.class.getPackage() + ".SHOULD_CLEAR";

    /**
     * The name under which the check-in params are stored.
     */
    private static final String CHECKIN_PARAMS_NAME = "masSDKcheckinParams";

    /**
     * The name of the file where we store MasConfig params.
     * It contains info necessary to run our service.
     */
    private static final String MAS_CONFIG_FILE = "MasClientConfig";

    /**
     * The list of client callbacks that want to be notified of the service state
     */
    private final RemoteCallbackList<IMasServiceCallback> serviceCallbacks
            = new RemoteCallbackList<>();

    /**
     * The list of quality callbacks that want to be notified when we have some quality updates
     */
    private final RemoteCallbackList<IMasServiceQualityCallback> qualityCallbacks
            = new RemoteCallbackList<>();

    /**
     * Scheduler, worker, controller and check-in are created in onCreate; onDestroy sets the first
     * three back to null.
     */
    private TaskScheduler taskScheduler;
    private ServiceWorker serviceWorker;
    private MasClientController clientController;
    private LicensingCheckin checkin;

    /**
     * Stays null until a config arrives from an intent or the binder, or is read from
     * MAS_CONFIG_FILE in startRunning; it is read and written under the instance lock.
     */
    private MasConfig serviceMasConfig = null;

    /**
     * Set only after the controller and check-in have started, so repeated startRunning calls from
     * onBind, onStartCommand and setMasServiceConfig do nothing; onDestroy resets it.
     */
    private boolean isRunning = false;

    /**
     * Taken from the last start intent and used once: startRunning resets it to false after a
     * successful start.
     */
    private boolean shouldClear = false;

    /**
     * {@inheritDoc}
     *
     * <p>Bind request to start service, also starts the service; if it wasn't started before.</p>
     */
    @Override
    public IBinder onBind(final Intent intent) {
        Logger.d(TAG, "onBind() called");

        // If no configuration is available yet, the binder is still returned, so a client can send
        // one through setMasServiceConfig, which retries the start.
        startRunning();

        return serviceBinder;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Service created; Setup the service and start the threads running</p>
     */
    @Override
    public void onCreate() {
        Logger.setIsRelease(false);
        Logger.d(getClass().getName(), TAG + " created");

        // The scheduler must be started before the worker is built on it, and the worker must
        // exist before the check-in, which receives it.
        taskScheduler = new TaskSchedulerAndroid(this);
        taskScheduler.start();

        serviceWorker = new ServiceWorker(taskScheduler);
        serviceWorker.start();

        String checkinParams;

        // Any of these failures is turned into an IllegalStateException that aborts onCreate; the
        // original exception is not attached as the cause.
        try {
            checkinParams = LicensingCheckin.getCheckinParams(CHECKIN_PARAMS_NAME);

            checkin = new LicensingCheckin("com.galvilio.mas.sdk",
                    "1.0", checkinParams, this, serviceWorker);
        } catch (NullPointerException | SecurityException | InvalidParameterException
                | IllegalStateException exc) {
            throw new IllegalStateException("Resources could not be verified");
        }

        // Native libraries are loaded before the controller is created and before anything starts
        // it.
        VTunSocketApi.loadLibraries(this);
        QNS.loadLibraries(this);
        SocketUtils.loadLibraries(this);

        // Anonymous subclass that overrides the controller's notification hooks, turning each
        // event into a broadcast to the registered remote callbacks.
        clientController = new MasClientController(this, serviceWorker) {
            @Override
            public synchronized void masServiceStateUpdated(final MasServiceState newState) {
                // beginBroadcast takes a snapshot of the registered callbacks and must be paired
                // with finishBroadcast. RemoteCallbackList allows one broadcast at a time, which
                // is why this hook is synchronized. The loop visits indices count-1 down to 0, so
                // with 3 clients it visits 2, 1, 0. A RemoteException from a dead client is
                // swallowed, so the rest still get the update.
                final int count = serviceCallbacks.beginBroadcast();
                for (int i = count; i > 0; ) {
                    --i;

                    try {
                        serviceCallbacks.getBroadcastItem(i).masServiceStateUpdated(newState);
                    } catch (RemoteException ignored) {
                    }
                }

                serviceCallbacks.finishBroadcast();
            }

            @Override
            public synchronized void masConnectivityStateUpdated(
                    final MasServiceConnectivityState newState) {
                final int count = serviceCallbacks.beginBroadcast();
                for (int i = count; i > 0; ) {
                    --i;

                    try {
                        serviceCallbacks.getBroadcastItem(i).masConnectivityStateUpdated(newState);
                    } catch (RemoteException ignored) {
                    }
                }

                serviceCallbacks.finishBroadcast();
            }

            @Override
            public void masQualityUpdated(final Map<InterfaceType, IfaceQuality> ifaceQualities) {
                // The keys are copied once, so every client receives the interfaces in the same
                // order.
                final InterfaceType[] modifiedIfaces
                        = ifaceQualities.keySet().toArray(
                        new InterfaceType[ifaceQualities.size()]);

                final int count = qualityCallbacks.beginBroadcast();

                for (int i = count; i > 0; ) {
                    --i;

                    try {
                        // The try encloses the whole inner loop. A RemoteException from one client
                        // skips that client's remaining interfaces, and the outer loop then moves
                        // on to the next client.
                        for (final InterfaceType iType : modifiedIfaces) {
                            final IfaceQuality q = ifaceQualities.get(iType);

                            qualityCallbacks.getBroadcastItem(i).masQualityUpdated(
                                    iType.toNetworkType(), q.metrics, q.score);
                        }
                    } catch (RemoteException ignored) {
                    }
                }

                qualityCallbacks.finishBroadcast();
            }

            @Override
            public void masSeamlessReplicatingUpdated(final boolean newValue) {
                final int count = qualityCallbacks.beginBroadcast();
                for (int i = count; i > 0; ) {
                    --i;

                    try {
                        qualityCallbacks.getBroadcastItem(i).masSeamlessIsReplicatingUpdated(
                                newValue);
                    } catch (RemoteException ignored) {
                    }
                }

                qualityCallbacks.finishBroadcast();
            }

            @Override
            public void masSeamlessSelectedIfaceUpdated(final InterfaceType newIface) {
                // A null interface is forwarded to clients as a null network.
                NetworkType newNetwork = null;
                if (newIface != null) {
                    newNetwork = newIface.toNetworkType();
                }

                final int count = qualityCallbacks.beginBroadcast();
                for (int i = count; i > 0; ) {
                    --i;

                    try {
                        qualityCallbacks.getBroadcastItem(i).masSeamlessSelectedNetworkUpdated(
                                newNetwork);
                    } catch (RemoteException ignored) {
                    }
                }

                qualityCallbacks.finishBroadcast();
            }
        };
    }

    /**
     * {@inheritDoc}
     *
     * <p>Called when client starts the service</p>
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
            throws NullPointerException, IllegalStateException {
        Logger.d(TAG, "onStartCommand() called");

        // With no intent or no extras, as when START_STICKY restarts the service with a null
        // intent, the stored config and shouldClear are left unchanged.
        if (intent != null && intent.getExtras() != null) {
            final Serializable extraConfig
                    = intent.getExtras().getSerializable(MAS_CONFIG_EXTRA_KEY);

            // An extra that is missing or of another type is ignored, and the config keeps its
            // last value.
            if (extraConfig != null && extraConfig instanceof MasConfig) {
                Logger.d(TAG, "Using MasConfig received from starting intent");
                setConfig((MasConfig) extraConfig);
            }

            // Overwritten on every start whose intent has extras, defaulting to false when the
            // flag is absent.
            shouldClear = intent.getBooleanExtra(SHOULD_CLEAR_KEY, false);
        }

        startRunning();
        // START_STICKY lets the system recreate the service after it is killed; the config
        // persisted to MAS_CONFIG_FILE is what lets startRunning proceed in that case.
        return START_STICKY;
    }

    /**
     * Checks whether the important objects needed to run the service are in place,
     * and the service can be started.
     * If so, the clientController (that manages the connection) is started.
     * If not, calling this function does nothing.
     */
    private synchronized void startRunning() {
        if (isRunning) {
            return;
        }

        Logger.d(TAG, "Trying to run the service");

        if (serviceMasConfig == null) {
            try {
                // The class lock serializes file access between this read and the write in
                // setConfig, across all instances.
                synchronized (MasServiceCore.class) {
                    serviceMasConfig = MasConfig.deserializeFrom(this, MAS_CONFIG_FILE);
                }
            } catch (final IOException e) {
                Logger.d(TAG, "Reading config file failed: " + e.toString());
            }

            // Covers both a failed read and a deserializer that returns null; isRunning stays
            // false, so a later call can try again.
            if (serviceMasConfig == null) {
                Logger.d(TAG, "Configuration not set and reading it from the file"
                        + " failed; Not running the service");

                return;
            }

            Logger.d(TAG, "Configuration successfully read from the config file");
        }

        try {
            // A failure here throws out of startRunning before isRunning is set, so the check-in
            // is not started and shouldClear is kept.
            clientController.start(this, serviceMasConfig, shouldClear);
        } catch (IOException | CertificateException exc) {
            throw new IllegalStateException("Error starting client controller: " + exc.toString());
        }

        checkin.start();

        // The clear request has been used by this start, so a later start without the flag will
        // not repeat it.
        shouldClear = false;
        isRunning = true;

        Logger.d(TAG, "Service is now running");
    }

    /**
     * {@inheritDoc}
     *
     * <p>Shutdown the service and stop running the threads</p>
     */
    @Override
    public void onDestroy() {
        if (serviceWorker != null) {
            // The check-in is stopped before the worker it runs on is shut down.
            checkin.stop();

            serviceWorker.shutdown();

            try {
                // Waits for the worker thread to finish before the controller and scheduler are
                // torn down; an interrupt is only printed and teardown continues.
                serviceWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            serviceWorker = null;
        }

        if (clientController != null) {
            clientController.stop();
            clientController = null;
        }

        if (taskScheduler != null) {
            taskScheduler.stop();
            taskScheduler = null;
        }

        // Taken under the same lock as startRunning and setConfig, so they see the reset flag.
        synchronized (this) {
            isRunning = false;
        }

        Logger.d(TAG, "Service stopped");
    }

    /**
     * Sets or updates the service MasConfig object
     *
     * @param config New configuration for the service
     */
    private synchronized void setConfig(final MasConfig config) {
        if (config == null) {
            return;
        }

        // While running, the new config is only stored; the controller keeps its current one until
        // the next successful startRunning.
        if (isRunning) {
            Logger.d(TAG, "Setting new MasConfig; It will NOT be applied right away,"
                    + " since the service is already running");
        } else {
            Logger.d(TAG, "Setting new MasConfig");
        }

        serviceMasConfig = config;

        // Persisted so that a later start, such as a sticky restart or a bind, can load it. If the
        // write fails, the in-memory config is still used.
        try {
            synchronized (MasServiceCore.class) {
                serviceMasConfig.serializeTo(this, MAS_CONFIG_FILE);
            }
        } catch (IOException e) {
            Logger.d(TAG, "Error writing configuration to a file");
            e.printStackTrace();
        }
    }

    /**
     * Binder handed to clients in onBind; its methods run on binder threads and delegate to
     * clientController.
     */
    private final IMasService.Stub serviceBinder = new IMasService.Stub() {
        @Override
        public void registerCallback(
                final IMasServiceCallback callback) throws RemoteException {
            if (callback != null) {
                serviceCallbacks.register(callback);
            }

            // After registering, the current state and connectivity are broadcast through the
            // controller hooks. Every registered client is notified, not only the new one, and
            // this happens even when callback is null.
            clientController.masServiceStateUpdated(getMasServiceState());
            clientController.masConnectivityStateUpdated(getMasServiceConnectivityState());
        }

        @Override
        public void unregisterCallback(
                final IMasServiceCallback callback) throws RemoteException {
            if (callback != null) {
                serviceCallbacks.unregister(callback);
            }
        }

        @Override
        public MasServiceState getMasServiceState() throws RemoteException {
            return clientController.getMasServiceState();
        }

        @Override
        public MasServiceConnectivityState getMasServiceConnectivityState()
                throws RemoteException {
            return clientController.getMasServiceConnectivityState();
        }

        @Override
        public String getWifiMasServer() throws RemoteException {
            return clientController.getFirstMasServer(InterfaceType.WiFi);
        }

        @Override
        public String getMobileMasServer() throws RemoteException {
            return clientController.getFirstMasServer(InterfaceType.Mobile);
        }

        /**
         * Deserializes and stores a new service configuration, then tries to start the service.
         *
         * @param data The serialized configuration for the service.
         */
        @Override
        public void setMasServiceConfig(final byte[] data) throws RemoteException {
            // Returns null for data that cannot be turned into a MasConfig, which is handled by
            // the else branch.
            final MasConfig newConfig = MasConfig.deserialize(data);

            if (newConfig != null) {
                Logger.d(TAG, "Received new service configuration");

                setConfig(newConfig);

                // Has no effect if the service is already running; the new config then waits for
                // the next start.
                startRunning();
            } else {
                Logger.d(TAG, "Invalid configuration data received; Ignoring");
            }
        }

        @Override
        public void setMasMobileBehaviour(final MasMobileBehaviour newBehaviour)
                throws RemoteException {
            clientController.setMasMobileBehaviour(newBehaviour);
        }

        @Override
        public void wakeUpMasService() throws RemoteException {
            clientController.wakeUpMasService();
        }

        @Override
        public IMasServiceQuality getQualityInterface() throws RemoteException {
            // qualityBinder is a local stub, so asInterface returns that same object in this
            // process.
            return IMasServiceQuality.Stub.asInterface(qualityBinder);
        }
    };

    /**
     * Second binder, reached through getQualityInterface, for quality metrics and the
     * seamless-mode state.
     */
    private final IMasServiceQuality.Stub qualityBinder = new IMasServiceQuality.Stub() {
        @Override
        public void registerCallback(final IMasServiceQualityCallback callback)
                throws RemoteException {
            // Registration and the controller's listener-count hook run under one lock, so they
            // stay in step with concurrent unregister calls.
            synchronized (qualityCallbacks) {
                if (callback != null) {
                    qualityCallbacks.register(callback);
                    clientController.masQualityListenerAdded();
                }
            }
        }

        @Override
        public void unregisterCallback(final IMasServiceQualityCallback callback)
                throws RemoteException {
            synchronized (qualityCallbacks) {
                if (callback != null) {
                    qualityCallbacks.unregister(callback);
                    clientController.masQualityListenerRemoved();
                }
            }
        }

        @Override
        public QualityMetrics getQualityMetrics(final NetworkType networkType)
                throws RemoteException {
            // A null IfaceQuality, meaning no data for that network, is returned to the client as
            // null.
            final IfaceQuality q = clientController.getIfaceQuality(
                    networkType.toInterfaceType());

            return (q == null ? null : q.metrics);
        }

        @Override
        public QualityScore getQualityScore(final NetworkType networkType)
                throws RemoteException {
            final IfaceQuality q = clientController.getIfaceQuality(
                    networkType.toInterfaceType());

            return (q == null ? null : q.score);
        }

        @Override
        public boolean getSeamlessIsReplicating() {
            return clientController.getSeamlessIsReplicating();
        }

        @Override
        public NetworkType getSeamlessSelectedNetwork() {
            // A null selected interface is returned as a null network.
            final InterfaceType i = clientController.getSeamlessSelectedIface();

            return (i == null ? null : i.toNetworkType());
        }
    };
}
