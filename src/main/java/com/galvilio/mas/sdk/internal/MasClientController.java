/*
 * Runs a native client on its own thread and keeps it in step with the device, talking to it over
 * a local control socket under the app's files directory. start builds a server selector, a
 * certificate manager and the standalone config, then starts the client thread, the route manager
 * and the power monitor; stop takes them down again. Callbacks from the socket manager, route
 * manager, power monitor, client state and certificate manager feed into updateMasClientState,
 * checkHiPri and configureMasIface, which send control messages and take or drop the HiPri lock.
 * Server choices from the selector pass through masSelectorCallback into setMasIfaceConfigs, which
 * stores them and pushes the per-interface configuration. Fields shared by these callbacks are
 * guarded by this object's monitor or, for the quality listener count, by masClientState's
 * monitor.
 */
package com.galvilio.mas.sdk.internal;

import android.content.Context;
import android.os.Build;

import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServicePermissionsHandler;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.MasSocketTag;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasMobileBehaviour;
import com.galvilio.mas.sdk.config.MasSchedulerType;
import com.galvilio.mas.sdk.internal.auto.MasClientExitCodes;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.mas.DisableMasIface;
import com.galvilio.protocol.auto.ctrl.mas.EnableMasIface;
import com.galvilio.protocol.auto.ctrl.mas.IfacePropUpdate;
import com.galvilio.protocol.auto.ctrl.mas.SetMasIfaceConfig;
import com.galvilio.protocol.auto.ctrl.mas.SetTunIfaceEnabled;
import com.galvilio.protocol.auto.ctrl.mas.SetupSsl;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.MasClientStandAloneConfig;
import com.galvilio.protocol.auto.mas.Scheduler;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.quality.QNS;
import com.galvilio.quality.QualityCriteria;
import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.PowerStateMonitor;
import com.galvilio.service.hipri.HiPriLock;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.ObjectUtils;
import com.galvilio.utilities.ScheduledRunnable;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MasClientController {
    private static final String TAG = MasClientController.class.getName();

    /**
     * Name of the control socket file inside dataDir; the same name is also written into the
     * standalone config as the control client socket name.
     */
    private static final String CTRL_CLIENT_SOCK_NAME = "c";
    /**
     * Wait in ms before startMasClient runs again after a recoverable client failure while some
     * interface is still connected.
     */
    private static final int MAS_CLIENT_RESTART_DELAY = 1000;

    // The delay (in ms) for the initial attempt to retry a certificate fetch failure
    private static final int FETCH_CERT_INITIAL_RETRY_DELAY = 1000;
    // The multiplier for the retry delay after each consecutive failure
    private static final double FETCH_CERT_BACKOFF_MULTIPLIER = 2.f;
    // The maximum retry interval
    private static final int FETCH_CERT_MAX_RETRY_INTERVAL = 1800000;

    /**
     * Subdirectory of the app's files directory that createMasClientRunnerDir creates; its path
     * becomes dataDir and the config's data directory.
     */
    public static final String MAS_CLIENT_RUNNER_DIR = "mas";
    public static final String CTRL_SERVER_SOCK_NAME = "s";
    public static final String TUN_SERVER_SOCK_NAME = "t";

    /**
     * Host id written into SetupSsl, SetMasIfaceConfig, Enable/DisableMasIface and the standalone
     * config's requested host id.
     */
    public static short MAS_HOST_ID = 0;

    private final Context context;
    private final ServiceWorker serviceWorker;
    private final AndroidNetworkManager androidNetworkManager;
    private final InterfaceRouteManager interfaceRouteManager;
    private final PowerStateMonitor powerStateMonitor;
    private final MasClientState masClientState;
    private final HiPriLock hiPriLock;
    private final ScheduledRunnable masClientDisabler;
    private final ScheduledRunnable masSelectorRetrier;

    private CertManager certManager = null;
    private MasClientThread masClientThread = null;
    private final SocketMessageManager socketMessageManager;
    private MasConfig masConfig = null;
    private String dataDir = null;
    /**
     * Last connection methods per interface from the selector. start resets it to null, and that
     * null tells updateMasClientState to ask the selector at once rather than schedule a retry.
     * getFirstMasServer also returns null while it is null.
     */
    private Map<InterfaceType, List<ConnectionMethod>> conMethodsForIfaceType = new HashMap<>();
    /**
     * Last enable (true) or disable (false) that configureMasIface sent per interface. It is used
     * only on LOLLIPOP and later, and it is cleared on each socket connect so a new client gets
     * fresh messages.
     */
    private Map<InterfaceType, Boolean> desiredMasIfaceState = new HashMap<>();
    /**
     * Set by start when permissions are missing. The next socket connect then disables the tunnel
     * instead of sending certificates and interface configuration.
     */
    private boolean disableOnCtrlSockConnect = false;
    /**
     * Set after a recoverable failure with no connectivity. connectivityChanged restarts the
     * client once an interface connects, and stop clears it so no restart follows.
     */
    private boolean restartWhenHasConnectivity = false;
    /**
     * Reset to false on every socket connect and set only after SetupSsl was handed to the socket,
     * so each client connection gets certificates once.
     */
    private boolean certsHaveBeenSent = false;
    /**
     * Number of quality listeners, guarded by masClientState's monitor. Quality subscriptions run
     * while it is above zero.
     */
    private int qualityListenerCount = 0;
    /**
     * Null until start calls setMasMobileBehaviour. checkHiPri reads it under this object's
     * monitor, and with null none of the behaviour cases match.
     */
    private MasMobileBehaviour masMobileBehaviour = null;

    /**
     * Starts true, so WhenWiFiPoor does not ask for HiPri on quality grounds until a quality
     * report fails goodWiFiCriteria.
     */
    private boolean isWiFiGood = true;
    private static final int GOOD_WIFI_CRITERIA_LATENCY = 300;
    private static final int GOOD_WIFI_CRITERIA_JITTER = 45;
    private static final int GOOD_WIFI_CRITERIA_PACKET_LOSS = 5;
    private static final int GOOD_WIFI_CRITERIA_QNS = 35;
    /**
     * Used by checkWiFiQuality with QNS.isGoodEnough. MatchAll with the four limits above means
     * every named limit has to be satisfied for Wi-Fi to count as good.
     */
    private QualityCriteria goodWiFiCriteria = new QualityCriteria(QualityCriteria.MatchType.MatchAll,
            GOOD_WIFI_CRITERIA_LATENCY, GOOD_WIFI_CRITERIA_JITTER, GOOD_WIFI_CRITERIA_PACKET_LOSS,
            GOOD_WIFI_CRITERIA_QNS, -1.0F, -1.0F, -1.0F);
    /**
     * While this timer is scheduled, WhenWiFiPoor treats Wi-Fi as slow. Each masLinkSlow report
     * restarts the 30000 ms window, and releaseHiPri cancels it.
     */
    private final ScheduledRunnable wifiLinkSlowTimeout;
    private static final int WIFI_LINK_SLOW_TIMEOUT = 30000;

    /**
     * Created in start: a static selector when no server name is configured, a DNS selector
     * otherwise.
     */
    private MasSelector masSelector = null;
    private final MasSelectorCallback masSelectorCallback = new MasSelectorCallback() {
        @Override
        public void masSelectorDone() {
            // A null list from either accessor means the selector has no result yet.
            List<ConnectionMethod> wifiConnections = masSelector.getWifiConnMethods();
            List<ConnectionMethod> mobileConnections = masSelector.getMobileConnMethods();

            // If we couldn't fetch anything from MasSelector at this time,
            // schedule another try some time in the future
            if (wifiConnections == null || mobileConnections == null) {
                // The retry delay is in seconds and converted to ms, so a nextMasServerDelay of 30
                // gives 30000 ms before masSelectorRetrier runs.
                serviceWorker.schedule(masSelectorRetrier, (masConfig.nextMasServerDelay * 1000),
                        true);
                return;
            }

            // Only IPv4 connection methods are used
            List<ConnectionMethod> v4WifiConnections = new ArrayList<>();
            List<ConnectionMethod> v4MobileConnections = new ArrayList<>();

            // A method with any other address type, such as an Inet6Address, is dropped. A list
            // with no IPv4 entries becomes empty, and the interface is then configured with no
            // methods.
            for (ConnectionMethod connMethod : wifiConnections) {
                if (connMethod.getAddress() instanceof Inet4Address) {
                    v4WifiConnections.add(connMethod);
                }
            }

            for (ConnectionMethod connMethod : mobileConnections) {
                if (connMethod.getAddress() instanceof Inet4Address) {
                    v4MobileConnections.add(connMethod);
                }
            }

            // The new map always holds both WiFi and Mobile keys, even when a list is empty, so
            // setMasIfaceConfigs sends an entry for each.
            final Map<InterfaceType, List<ConnectionMethod>> conMethodsForIfaceTypeNew
                    = new HashMap<>();
            conMethodsForIfaceTypeNew.put(InterfaceType.WiFi, v4WifiConnections);
            conMethodsForIfaceTypeNew.put(InterfaceType.Mobile, v4MobileConnections);

            // Replaces conMethodsForIfaceType, sends the configuration and schedules the next
            // retry.
            setMasIfaceConfigs(conMethodsForIfaceTypeNew);
        }
    };

    /**
     * Builds the helpers and wires their callbacks into this controller. Monitoring does not begin
     * here; start calls start on the route manager and power monitor.
     */
    public MasClientController(Context context, ServiceWorker serviceWorker) {
        this.context = context;
        this.serviceWorker = serviceWorker;

        androidNetworkManager = new AndroidNetworkManager(context);

        // One lock taken from the HiPri maintainer is kept for the controller's lifetime;
        // checkHiPri and releaseHiPri only acquire and release it.
        hiPriLock = androidNetworkManager.getHiPriMaintainer().createHiPriLock();

        socketMessageManager = new SocketMessageManager() {
            @Override
            protected void socketConnected() {
                Logger.d(TAG, "Control socket connected");
                // Each connection is a newly started MAS client, which has no certificates and
                // no interface enabled yet.
                synchronized (MasClientController.this) {
                    certsHaveBeenSent = false;
                    desiredMasIfaceState.clear();
                }
                // The state is marked connected and subscriptions are requested before any
                // configuration, so replies from the new client reach masClientState.
                masClientState.setCtrlSockConnected(true);
                masClientState.sendSubscriptionRequests(socketMessageManager);
                // Without permissions nothing else is sent to the client; disableMasClient sends
                // SetTunIfaceEnabled(false) unless an interface already reports Connected.
                if (disableOnCtrlSockConnect) {
                        disableMasClient();
                } else {
                    // Quality subscriptions are restarted for the new client when listeners are
                    // already registered, under the same monitor that masQualityListenerAdded and
                    // masQualityListenerRemoved use.
                    synchronized (masClientState) {
                        if (qualityListenerCount > 0) {
                            masClientState.startQualitySubscriptions(socketMessageManager);
                        }
                    }
                    // checkHiPri can act only now that the socket is connected, because it returns
                    // early while disconnected. Certificates and the last selector result follow;
                    // the result is null when the selector has not delivered since start.
                    checkHiPri();
                    sendCerts();
                    if (conMethodsForIfaceType != null) {
                        setMasIfaceConfigs(conMethodsForIfaceType);
                    }
                }
            }

            @Override
            protected void socketDisconnected() {
                // A disconnect while a client thread exists is taken as the client going away, and
                // stop tears everything down.
                if (masClientThread == null) {
                    Logger.d(TAG, "Control socket disconnected, " +
                            "but masClientThread is not running, ignoring");
                } else {
                    Logger.d(TAG, "Control socket disconnected");
                    masClientState.setCtrlSockConnected(false);
                    stop();
                }
            }
        };

        interfaceRouteManager = new InterfaceRouteManager(context, serviceWorker,
            androidNetworkManager) {
            @Override
            protected void connectivityChanged(InterfaceType ifaceType, Integer newNetId,
                    boolean isConnected) {
                // Order matters: HiPri is re-evaluated first, then the connectivity branch in
                // updateMasClientState, then the per-interface enable or disable message.
                checkHiPri();
                updateMasClientState();
                configureMasIface(ifaceType, newNetId, isConnected);

                // Second half of the recovery in masClientThreadFailed: the first connect after a
                // recoverable failure starts a fresh client and clears the flag.
                if (isConnected && restartWhenHasConnectivity) {
                    Logger.d(TAG, "We have network connectivity now, "
                            + "restarting masClientThread to fix recoverable error");

                    restartWhenHasConnectivity = false;
                    startMasClient();
                }
            }

            @Override
            protected void airplaneModeChanged(boolean isInAirplaneMode) {
                checkHiPri();
                updateMasClientState();
            }

            @Override
            protected void wifiRssiChanged(int rssi) {
                IfacePropUpdate.IfaceProperties ifaceProps = new IfacePropUpdate.IfaceProperties();
                // The RSSI is narrowed to short for the protocol field.
                ifaceProps.setWifiRssi((short) rssi);

                sendPhysicalQualityUpdate(InterfaceType.WiFi, ifaceProps);
            }

            @Override
            protected void mobileSignalStrengthChanged(int signalStrength) {
                IfacePropUpdate.IfaceProperties ifaceProps = new IfacePropUpdate.IfaceProperties();
                // The signal strength is narrowed to byte, so values outside -128..127 wrap
                // around.
                ifaceProps.setGsmSignalStrength((byte) signalStrength);

                sendPhysicalQualityUpdate(InterfaceType.Mobile, ifaceProps);

                // Also re-send the current Wi-Fi RSSI
                wifiRssiChanged(getWifiRssi());
            }
        };

        powerStateMonitor = new PowerStateMonitor(context, serviceWorker) {
            @Override
            protected void idleModeChanged(boolean isInIdleMode, boolean isIgnoringBatteryOptimizations) {
                checkHiPri();
                updateMasClientState();
            }
        };

        masClientState = new MasClientState() {
            @Override
            protected void isTunnelActiveChanged(boolean isActive) {
                checkHiPri();
            }

            @Override
            protected void hasRecentOutgoingPacketsChanged(boolean hasRecentOutgoingPackets) {
                checkHiPri();
            }

            @Override
            protected void ifaceStateUpdated(InterfaceType ifaceType, IfaceStatus state) {
                // Only Wi-Fi state feeds checkHiPri here, through isWifiUpButNotConnectedToMAS.
                // Every interface change still re-runs updateMasClientState.
                if (ifaceType.equals(InterfaceType.WiFi)) {
                    checkHiPri();
                }

                updateMasClientState();
            }

            @Override
            protected void masServiceStateUpdated(MasServiceState serviceState) {
                MasClientController.this.masServiceStateUpdated(serviceState);
            }

            @Override
            protected void masConnectivityStateUpdated(
                MasServiceConnectivityState connectivityState) {
                MasClientController.this.masConnectivityStateUpdated(connectivityState);
            }

            @Override
            protected void masQualityUpdated(
                Map<InterfaceType, IfaceQuality> changedQualities) {
                IfaceQuality wifiQuality = changedQualities.get(InterfaceType.WiFi);

                // Wi-Fi quality is checked against goodWiFiCriteria before the public hook gets
                // the changed map.
                if (wifiQuality != null) {
                    checkWiFiQuality(wifiQuality);
                }

                MasClientController.this.masQualityUpdated(changedQualities);
            }

            @Override
            protected void masSeamlessReplicatingUpdated(boolean isReplicating) {
                MasClientController.this.masSeamlessReplicatingUpdated(isReplicating);
            }

            @Override
            protected void masSeamlessSelectedIfaceUpdated(InterfaceType selectedIface) {
                MasClientController.this.masSeamlessSelectedIfaceUpdated(selectedIface);
            }

            @Override
            protected void masLinkSlow(InterfaceType slowIface)
            {
                // Only Wi-Fi slowness under WhenWiFiPoor has an effect. Each report pushes the
                // timeout 30000 ms past the latest report. checkHiPri runs only on the first
                // report of a window, because later reports leave the need for HiPri unchanged.
                if (InterfaceType.WiFi.equals(slowIface)) {
                    synchronized (MasClientController.this) {
                        if (MasMobileBehaviour.WhenWiFiPoor.equals(masMobileBehaviour)) {
                            final boolean wasScheduledBefore = wifiLinkSlowTimeout.isScheduled();
                            wifiLinkSlowTimeout.cancel();
                            wifiLinkSlowTimeout.schedule(WIFI_LINK_SLOW_TIMEOUT, true);

                            if (!wasScheduledBefore) {
                                Logger.d(TAG, "Wi-Fi became slower than expected; Checking HiPri; "
                                        + "Will check again in " + WIFI_LINK_SLOW_TIMEOUT + "ms");

                                checkHiPri();
                            }
                        }
                    }
                }
            }
        };

        // Scheduled by updateMasClientState for the grace period. disableMasClient re-checks
        // connectivity, so a late run while an interface is Connected sends nothing.
        masClientDisabler = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                disableMasClient();
            }
        };

        masSelectorRetrier = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                // A new server is sought only while neither interface reports Connected, so a
                // retry firing after a connection succeeded does nothing.
                if (!isMasConnectedOverMobile() && !isMasConnectedOverWifi()) {
                    masSelector.startSelectNextServer();
                }
            }
        };

        wifiLinkSlowTimeout = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                // At expiry isScheduled is false, so under WhenWiFiPoor checkHiPri can release the
                // lock when nothing else needs it.
                synchronized (MasClientController.this) {
                    Logger.d(TAG, "Wi-Fi link slow timer expired; Checking HiPri");
                    checkHiPri();
                }
            }
        };
    }

    /**
     * Starts once: a second call while the client thread exists only logs. The null checks on the
     * final helper fields run before anything is built. A null masConfig throws
     * NullPointerException at the server-name check, before this.masConfig is set.
     */
    public void start(Context context, MasConfig masConfig, boolean shouldClear)
            throws NullPointerException, IllegalStateException,
            InvalidParameterException, IOException, CertificateException  {
        if (masClientThread != null) {
            Logger.d(TAG, "Already started MasClient thread");
            return;
        }

        if (context == null) {
            throw new NullPointerException("Context is null, cannot start MasClient thread");
        }

        if (interfaceRouteManager == null) {
            throw new IllegalStateException("InterfaceRouteManager is null, cannot start MasClient thread");
        }

        if (masClientState == null) {
            throw new IllegalStateException("MasClientState is null, cannot start MasClient thread");
        }

        if (socketMessageManager == null) {
            throw new IllegalStateException("SocketMessageManager is null, cannot start MasClient thread");
        }

        // Permissions are read only here, once per start, and the result decides what
        // socketConnected does.
        if (!MasServicePermissionsHandler.hasPermissions(context)) {
            Logger.d(TAG, "Don't have permissions, setting flag to disable MasClient when the ctrl sock connects");
            disableOnCtrlSockConnect = true;
        } else {
            disableOnCtrlSockConnect = false;
        }

        dataDir = createMasClientRunnerDir(context.getFilesDir());
        // Null means no selector result since this start, so updateMasClientState runs
        // startSelectNextServer directly instead of waiting for the retry timer.
        conMethodsForIfaceType = null;

        if (masConfig.masServerName == null || masConfig.masServerName.isEmpty()) {
            masSelector = new MasStaticSelector(masSelectorCallback, serviceWorker, masConfig);
        } else {
            masSelector = new MasDnsSelector(masSelectorCallback, serviceWorker, masConfig);
        }

        this.masConfig = masConfig;

        // Passing the same behaviour as before is a no-op, and a null one throws
        // NullPointerException. The checkHiPri it triggers returns early because the socket is not
        // connected yet.
        setMasMobileBehaviour(masConfig.masMobileBehaviour);

        // By the constants' meaning, failed fetches are retried after 1000 ms, then 2000, 4000 and
        // so on, doubling until the delay reaches 1800000 ms. On success the state is re-evaluated
        // and the certificates are sent if the channel is up.
        certManager = new CertManager(context, serviceWorker, androidNetworkManager,
                masConfig.certificateUrl, context.getFilesDir().toString(),
                FETCH_CERT_INITIAL_RETRY_DELAY, FETCH_CERT_BACKOFF_MULTIPLIER,
                FETCH_CERT_MAX_RETRY_INTERVAL) {
            @Override
            protected void certFetchSucceeded() {
                updateMasClientState();

                sendCerts();
            }
        };

        // Saved data is cleared before any fetch can begin, since certManager.start is only
        // reached later through updateMasClientState.
        if (shouldClear) {
            Logger.d(TAG, "Clearing saved data");
            certManager.clear(context);
        }

        Logger.d(TAG, "Starting");

        // The client and its socket start before the route and power monitors, so their first
        // callbacks find a registered state and a socket to send on.
        startMasClient();
        interfaceRouteManager.start();
        powerStateMonitor.start();
    }

    /**
     * Does nothing unless the client thread is running or waiting to restart. Otherwise it stops
     * the client, certificate fetches, server selection, timers, the monitors and HiPri. It is
     * also called from failure paths inside startMasClient.
     */
    public void stop() {
        Logger.d(TAG, "Stopping");

        if (masClientThread != null || restartWhenHasConnectivity) {
            // Cleared first, so a later connectivity change cannot restart a client after stop.
            restartWhenHasConnectivity = false;
            // Closes the control socket and joins the client thread before the timers, selector,
            // cert fetches and monitors are stopped.
            stopMasClient();

            masClientDisabler.cancel();
            masSelectorRetrier.cancel();

            if (masSelector != null) {
                masSelector.stop();
            }

            if (certManager != null) {
                certManager.stop();
            }

            if (powerStateMonitor != null) {
                powerStateMonitor.stop();
            }

            if (interfaceRouteManager != null) {
                interfaceRouteManager.stop();
            }

            // releaseHiPri also cancels the Wi-Fi slow timer.
            releaseHiPri();
        }
    }

    private void startSocketMessageManager() {
        // dataDir is set in start, and the socket file sits directly inside it.
        socketMessageManager.start(dataDir + "/" + CTRL_CLIENT_SOCK_NAME,
                SocketMessageManager.LocalServerMode.FilesystemPathServer);
    }

    private void stopSocketMessageManager() {
        if (socketMessageManager != null) {
            Logger.d(TAG, "Closing ctrl socket");

            socketMessageManager.stop();
        }
    }

    private void startMasClient() {
        // Any earlier client is closed and joined first, so at most one thread and one socket
        // session exist.
        stopMasClient();

        masClientThread = new MasClientThread(context) {
            @Override
            public void runnerFailed(final int errorCode) {
                // runnerFailed is posted onto serviceWorker, so masClientThreadFailed runs on the
                // worker rather than on the failing client thread.
                serviceWorker.queue(new Runnable() {
                    @Override
                    public void run() {
                        masClientThreadFailed(errorCode);
                    }
                });
            }
        };

        Logger.d(TAG, "Starting masClientThread");

        // The socket manager is started before the thread so it is already running when the client
        // starts.
        startSocketMessageManager();

        try {
            masClientThread.start(genStandAloneConfig(masConfig, context));
        } catch (Exception e) {
            Logger.d(TAG, "Failed to start masClientThread: " + e.toString());

            // masClientThread is already assigned here, so stop passes its guard and tears down
            // the socket manager started above.
            stop();
            return;
        }

        // The state is registered only after a successful start. updateMasClientState then acts on
        // the connectivity that exists at this moment.
        masClientState.register(socketMessageManager);

        updateMasClientState();
    }

    private void stopMasClient() {
        stopSocketMessageManager();

        if (masClientThread != null) {
            try {
                Logger.d(TAG, "Joining masClientThread");
                // join blocks the caller until the client thread ends. The socket was closed just
                // before this, and an interrupt is only printed before the reference is dropped.
                masClientThread.join();
                Logger.d(TAG, "Joined masClientThread");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            masClientThread = null;
        }

        if (masClientState != null) {
            // Unregisters the state from the socket manager, undoing the register call in
            // startMasClient.
            masClientState.unregister();
        }
    }

    /**
     * Only MAS_RET_CODE_MEM_ERROR is treated as recoverable; any other code stops everything.
     */
    private void masClientThreadFailed(int errorCode) {
        switch (errorCode) {
            // Recoverable error
            case MasClientExitCodes.MAS_RET_CODE_MEM_ERROR: {
                boolean hasConnectivity = interfaceRouteManager.isAnyConnected();

                Logger.d(TAG, "masClientThread failed with recoverable error code: " + errorCode + ", "
                        + (hasConnectivity ?
                            "restarting after " + MAS_CLIENT_RESTART_DELAY + " ms"
                            : "restarting when we have connectivity"));

                // With connectivity a restart is scheduled after 1000 ms, and startMasClient stops
                // the dead client itself. Without connectivity the client is stopped now and the
                // flag hands the restart to connectivityChanged.
                if (hasConnectivity) {
                    serviceWorker.schedule(new Runnable() {
                        @Override
                        public void run() {
                            startMasClient();
                        }
                    }, MAS_CLIENT_RESTART_DELAY, true);
                } else {
                    stopMasClient();
                    restartWhenHasConnectivity = true;
                }

                break;
            }

            default:
            Logger.d(TAG, "masClientThread failed with fatal error code: " + errorCode);

            stop();
        }
    }

    private void sendPhysicalQualityUpdate(InterfaceType ifaceType,
            IfacePropUpdate.IfaceProperties ifaceProps) {
        if (ifaceType == null) {
            Logger.e(TAG, "InterfaceType is null, cannot send quality update");
            return;
        }

        if (ifaceProps == null) {
            Logger.e(TAG, "IfaceProperties is null, cannot send quality update");
            return;
        }

        // The interface index is the InterfaceType ordinal, the same index used in
        // setMasIfaceConfigs, configureMasIface and genStandAloneConfig.
        ifaceProps.setIfaceIndex((byte) ifaceType.ordinal());

        List<IfacePropUpdate.IfaceProperties> properties = new ArrayList<>(1);
        properties.add(ifaceProps);

        IfacePropUpdate msg = new IfacePropUpdate();
        msg.setIfaceProps(properties);

        // The boolean result is ignored, so an update is simply dropped while the channel is down.
        sendMessage(msg);
    }

    /**
     * Certificates are sent at most once per control connection, and only after they have been
     * fetched and the channel is up. If the send fails, the flag stays false and a later socket
     * connect or fetch success sends them again.
     */
    private synchronized void sendCerts() {
        if (!certsHaveBeenSent && certManager.hasValidData()) {
            SetupSsl msg = new SetupSsl();

            msg.setHostId(MAS_HOST_ID);
            msg.setCertData(certManager.getCertData());
            msg.setKeyData(certManager.getKeyData());
            msg.setTrustedCasData(certManager.getCaData());

            // The cipher list is added only when configured; otherwise the message leaves it
            // unset.
            if (masConfig != null && masConfig.cipherList != null) {
                msg.setCipherList(masConfig.cipherList);
            }

            if (!sendMessage(msg)) {
                Logger.e(TAG, "Failed to send SetupSsl message");
            } else {
                certsHaveBeenSent = true;
            }
        }
    }

    /**
     * Returns true only when a client thread exists and the socket is connected, which means the
     * message was handed to send. Callers such as sendCerts use false to retry later.
     */
    private boolean sendMessage(Message msg) {
        boolean sent = false;

        if (msg == null) {
            Logger.d(TAG, "Message is null, cannot send");
        } else if (socketMessageManager == null) {
            Logger.d(TAG, "SocketMessageManager is null, cannot send");
        } else if (masClientThread != null && socketMessageManager.isConnected()) {
            Logger.d(TAG, "Sending '" + msg.getClass().getSimpleName() + "' message");

            socketMessageManager.send(msg,
                null);

            sent = true;
        } else {
            Logger.d(TAG, "Channel is unavailable (started: " + (masClientThread != null)
                    + "; connected: " + socketMessageManager.isConnected()
                    + "), unable to send '"
                    + msg.getClass().getSimpleName()
                    + "' message");
        }

        return sent;
    }

    /**
     * Decides whether the HiPri lock is held. Missing permissions, state or network manager, or a
     * disconnected socket, return without touching the lock, so it stays as it was. Airplane mode,
     * or idle mode without ignored battery optimizations, always releases it.
     */
    private void checkHiPri() {
        if (!MasServicePermissionsHandler.hasPermissions(context)) {
            Logger.d(TAG, "Don't have permissions, cannot check HiPri");

            return;
        }

        if (masClientState == null) {
            Logger.d(TAG, "MasClientState is null, cannot check HiPri");

            return;
        }

        if (androidNetworkManager == null) {
            Logger.d(TAG, "AndroidNetworkManager is null, cannot enable/disable HiPri");

            return;
        }

        if (!socketMessageManager.isConnected()) {
            Logger.d(TAG, "MasClient is not connected, not checking HiPri yet");

            // Once we connect, checkHiPri() will be called again
            return;
        }

        // HiPri is disabled in airplane mode
        // HiPri is disabled in idle mode when battery optimizations are NOT ignored
        if (interfaceRouteManager.isInAirplaneMode()
                || (powerStateMonitor.isInIdleMode()
                    && !powerStateMonitor.isIgnoringBatteryOptimizations())) {
            Logger.v(TAG, "Releasing the HiPri lock; In airplane or idle mode");

            releaseHiPri();
            return;
        }

        // Example: behaviour Normal, tunnel inactive, and masClientState reports Wi-Fi as some
        // state other than Connected. The behaviour test leaves needHiPri false, then the Wi-Fi
        // check below sets it true and the lock is acquired.
        boolean needHiPri = false;

        // Behaviour, isWiFiGood and the slow timer are read under this object's monitor, which
        // setMasMobileBehaviour and checkWiFiQuality also hold while changing them.
        synchronized (this) {
            if (MasMobileBehaviour.AlwaysOn.equals(masMobileBehaviour)
                    || (MasMobileBehaviour.OnAnyOutgoingTraffic.equals(masMobileBehaviour)
                        && masClientState.hasRecentOutgoingPackets())
                    || (MasMobileBehaviour.Normal.equals(masMobileBehaviour)
                        && masClientState.isTunnelActive())
                    || (MasMobileBehaviour.WhenWiFiPoor.equals(masMobileBehaviour)
                        && (masClientState.isTunnelActive() || !isWiFiGood
                                || wifiLinkSlowTimeout.isScheduled()))) {

                needHiPri = true;
            }
        }

        // This check applies whatever the behaviour, including a null behaviour before start.
        if (isWifiUpButNotConnectedToMAS()) {
            needHiPri = true;
        }

        Logger.v(TAG, (needHiPri ? "Acquiring" : "Releasing") + " the HiPri lock"
                + "; MasMobileBehaviour=" + masMobileBehaviour
                + "; hasRecentOutgoingPackets=" + masClientState.hasRecentOutgoingPackets()
                + "; isTunnelActive=" + masClientState.isTunnelActive()
                + "; isWiFiGood=" + isWiFiGood
                + "; wifiLinkSlow=" + wifiLinkSlowTimeout.isScheduled()
                + "; isWifiUpButNotConnectedToMAS=" + isWifiUpButNotConnectedToMAS());

        if (needHiPri) {
            hiPriLock.acquire();
        } else {
            releaseHiPri();
        }
    }

    /**
     * Cancelling the slow timer means the next masLinkSlow report starts a new window and calls
     * checkHiPri again.
     */
    private synchronized void releaseHiPri() {
        wifiLinkSlowTimeout.cancel();
        hiPriLock.release();
    }

    // True when the MAS Wi-Fi interface state is known but not Connected
    private boolean isWifiUpButNotConnectedToMAS() {
        boolean result = false;

        Map<InterfaceType, IfaceStatus> ifStates = masClientState.getIfaceStates();

        if (ifStates == null) {
            Logger.e(TAG, "getIfaceStates returned null, cannot check HiPri");
        } else {
            // A Wi-Fi interface with no recorded state gives false, so HiPri is not requested for
            // an unknown state.
            IfaceStatus ifState = ifStates.get(InterfaceType.WiFi);

            if (ifState != null &&
                    !ifState.equals(IfaceStatus.Connected)) {

                result = true;
            }
        }

        return result;
    }

    private void checkWiFiQuality(IfaceQuality wifiQuality) {
        synchronized (this) {
            // isWiFiGood changes only here, and checkHiPri runs only when it flips. Repeated
            // reports with the same verdict cost just the check.
            boolean newIsWiFiGood = QNS.isGoodEnough(goodWiFiCriteria,
                                                     wifiQuality.metrics,
                                                     wifiQuality.score);

            if (isWiFiGood != newIsWiFiGood) {
                isWiFiGood = newIsWiFiGood;

                Logger.d(TAG, "Wi-Fi quality became " + (isWiFiGood ? "good" : "poor")
                        + "; Latency: " + wifiQuality.metrics.latency + "ms"
                        + "; Jitter: " + wifiQuality.metrics.jitter + "ms"
                        + "; PacketLoss: " + wifiQuality.metrics.packetLoss + "%"
                        + "; QNS: " + wifiQuality.score.qns
                        + "; MosWeb: " + wifiQuality.score.mosWeb
                        + "; MosVoip: " + wifiQuality.score.mosVoip
                        + "; MosVideo: " + wifiQuality.score.mosVideo
                        + "; Checking HiPri");

                checkHiPri();
            }
        }
    }

    /**
     * Chooses one of three branches. With an interface Connected, the tunnel is enabled and
     * selection stops. With internet but no interface Connected, a delayed disable, certificate
     * fetch and server selection run. With neither, all of these are stopped. Internet counts only
     * when something is connected and the device is not in idle mode, or battery optimizations are
     * ignored.
     */
    private synchronized void updateMasClientState() {
        boolean haveMasConnectivity = isMasConnectedOverMobile() || isMasConnectedOverWifi();
        boolean haveInternetConnectivity = interfaceRouteManager.isAnyConnected()
                && (!powerStateMonitor.isInIdleMode()
                    || powerStateMonitor.isIgnoringBatteryOptimizations());

        if (haveMasConnectivity) {
            Logger.d(TAG, "Connected to MAS");

            masClientDisabler.cancel();

            enableMasClient();

            masSelector.stop();
            masSelectorRetrier.cancel();
        } else if (haveInternetConnectivity) {
            Logger.d(TAG, "Have internet connectivity, no MAS connectivity");

            // If the state is already Disabled, no disable is scheduled. Otherwise, for example, a
            // grace period of 10 schedules disableMasClient after 10000 ms unless a connection
            // cancels it.
            if (masClientState.getMasServiceConnectivityState() !=
                MasServiceConnectivityState.Disabled) {

                if (masConfig.masConnectivityGracePeriod < 0) {
                    throw new IllegalStateException("Invalid grace period");
                }

                masClientDisabler.schedule(
                        (masConfig.masConnectivityGracePeriod * 1000), true);
            }

            // The fetch is started each time this branch runs, and only here.
            certManager.start();

            // First pass after start: ask for a server now. Once a result exists, the next try
            // waits nextMasServerDelay seconds.
            if (conMethodsForIfaceType == null) {
                masSelector.startSelectNextServer();
            } else {
                masSelectorRetrier.schedule((masConfig.nextMasServerDelay * 1000),
                        true);
            }
        } else {
            Logger.d(TAG, "No connectivity");

            masClientDisabler.cancel();

            // With no connectivity at all the disabler is cancelled rather than run, and fetching
            // and selection stop until connectivity returns.
            certManager.stop();

            masSelector.stop();
            masSelectorRetrier.cancel();
        }
    }

    /**
     * Sent on every update that finds an interface Connected; repeats are not filtered here.
     */
    private void enableMasClient() {
        SetTunIfaceEnabled msg = new SetTunIfaceEnabled();
        msg.setEnabled(true);

        if (!sendMessage(msg)) {
            Logger.e(TAG, "Failed to send SetTunIfaceEnabled(true) message");
        } else {
            Logger.d(TAG, "Sent SetTunIfaceEnabled(true) message");
        }
    }

    private void disableMasClient() {
        // The tunnel is disabled only when neither interface reports Connected, which makes late
        // disabler runs harmless.
        if (!isMasConnectedOverMobile() && !isMasConnectedOverWifi()) {
            SetTunIfaceEnabled msg = new SetTunIfaceEnabled();
            msg.setEnabled(false);

            if (!sendMessage(msg)) {
                Logger.e(TAG, "Failed to send SetTunIfaceEnabled(false) message");
            } else {
                Logger.d(TAG, "Sent SetTunIfaceEnabled(false) message");
            }
        }
    }

    private boolean isMasConnectedOverMobile() {
        return ObjectUtils.equals(
                masClientState.getIfaceStates().get(InterfaceType.Mobile),
                IfaceStatus.Connected);
    }

    private boolean isMasConnectedOverWifi() {
        return ObjectUtils.equals(
                masClientState.getIfaceStates().get(InterfaceType.WiFi),
                IfaceStatus.Connected);
    }

    /**
     * Builds the config the client thread is started with. Building it creates the runner
     * directory and runs masConfig.validate(). It throws NullPointerException when context,
     * masConfig or the files directory is null; the message names config or dataDir.
     */
    public static MasClientStandAloneConfig genStandAloneConfig(
            MasConfig masConfig, Context context)
            throws NullPointerException, InvalidParameterException {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }

        String dataDir = createMasClientRunnerDir(context.getFilesDir());

        if (masConfig == null || dataDir == null) {
            throw new NullPointerException((masConfig == null ? "config " : "dataDir ")
                    + "is null");
        }

        masConfig.validate();

        MasClientStandAloneConfig msg = new MasClientStandAloneConfig();
        msg.setRequestedHostId(MAS_HOST_ID);
        msg.setDataDir(dataDir);
        msg.setVtunServerSockName(TUN_SERVER_SOCK_NAME);
        msg.setMasCtrlClientSockName(CTRL_CLIENT_SOCK_NAME);
        msg.setMasCtrlServerSockName(CTRL_SERVER_SOCK_NAME);

        // The interface indexes passed here are the InterfaceType ordinals, matching the indexes
        // in later control messages.
        setupSchedulerAndTags(masConfig, InterfaceType.WiFi.ordinal(),
                InterfaceType.Mobile.ordinal(), msg);

        return msg;
    }

    /**
     * Converts the app's criteria into the protocol type, with any negative value meaning the
     * field is unset. It returns null for the Invalid match type or when nothing is set. Example:
     * qns 35 with every other value negative gives a score with only qns 35 and no metrics. qns
     * and packetLoss are narrowed to byte.
     */
    private static com.galvilio.protocol.auto.network.QualityCriteria convertQualityCriteria(
            QualityCriteria in) {
        com.galvilio.protocol.auto.network.QualityCriteria ret = null;
        com.galvilio.protocol.auto.network.QualityCriteria.MatchType type = null;

        switch (in.matchType)
        {
            case MatchAll:
                type = com.galvilio.protocol.auto.network.QualityCriteria.MatchType.MatchAll;
                break;
            case MatchAny:
                type = com.galvilio.protocol.auto.network.QualityCriteria.MatchType.MatchAny;
                break;
            case Invalid:
                type = com.galvilio.protocol.auto.network.QualityCriteria.MatchType.Invalid;
                break;
        }

        // type stays null only if matchType matches none of the three cases; the null is then
        // handled the same way as Invalid.
        if (type == null || type == com.galvilio.protocol.auto.network.QualityCriteria.MatchType.Invalid) {
            Logger.d(TAG, "Invalid match type in QualityCriteria: " + in.matchType);
        } else {
            QualityScore score = new QualityScore();
            QualityMetrics metrics = new QualityMetrics();
            boolean useScore = false;
            boolean useMetrics = false;

            if (in.qns >= 0) {
                score.setQns((byte) in.qns);
                useScore = true;
            }

            if (in.mosWeb >= 0.f) {
                score.setMosWeb(in.mosWeb);
                useScore = true;
            }

            if (in.mosVoip >= 0.f) {
                score.setMosVoip(in.mosVoip);
                useScore = true;
            }

            if (in.mosVideo >= 0.f) {
                score.setMosVideo(in.mosVideo);
                useScore = true;
            }

            if (in.latency >= 0) {
                metrics.setLatency(in.latency);
                useMetrics = true;
            }

            if (in.jitter >= 0) {
                metrics.setJitter(in.jitter);
                useMetrics = true;
            }

            if (in.packetLoss >= 0) {
                metrics.setActivePktLoss((byte) in.packetLoss);
                useMetrics = true;
            }

            // A criteria object with every value negative yields null; the caller then leaves the
            // threshold off.
            if (!useScore && !useMetrics) {
                Logger.d(TAG, "No quality score or quality metrics in QualityCriteria");

            } else {
                ret = new com.galvilio.protocol.auto.network.QualityCriteria();
                ret.setMatchType(type);

                if (useScore) {
                    ret.setQualityScore(score);
                }

                if (useMetrics) {
                    ret.setQualityMetrics(metrics);
                }
            }
        }

        return ret;
    }

    /**
     * Adds four scheduler configs (Seamless, ThresholdSeamless, Priority0 and Priority1) and eight
     * tag configs mapping socket tags to schedulers. Replication and Hash are named only in tag
     * configs. The default scheduler is set only when defaultScheduler matches one of the six
     * listed types; otherwise the message gets no default.
     */
    private static void setupSchedulerAndTags(MasConfig masConfig,
            int wifiIfaceIndex, int mobileIfaceIndex, MasClientStandAloneConfig msg) {

        List<MasClientStandAloneConfig.SchedulerConfig> schedConfig = new ArrayList<>();
        List<MasClientStandAloneConfig.TagConfig> tagConfig = new ArrayList<>();

        MasClientStandAloneConfig.SchedulerConfig c = new MasClientStandAloneConfig.SchedulerConfig();
        c.setScheduler(Scheduler.Seamless);
        // Wi-Fi gets priority 2 and Mobile 1, an order shared by the ThresholdSeamless and
        // Priority0 configs and reversed for Priority1.
        c.setLinkPriorities(generatePriorityList(wifiIfaceIndex, (byte) 2,
                mobileIfaceIndex, (byte) 1));
        schedConfig.add(c);

        MasClientStandAloneConfig.TagConfig t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(Scheduler.Seamless);
        t.setTag(MasSocketTag.Seamless.value());
        tagConfig.add(t);

        MasClientStandAloneConfig.TagConfig t1 = new MasClientStandAloneConfig.TagConfig();
        t1.setScheduler(Scheduler.Seamless);
        t1.setTag(MasSocketTag.HighPrioritySeamless.value());
        // The high-priority flag is the only difference from the Seamless tag above;
        // HighPriorityReplication below gets the same treatment.
        t1.setHighPriority((byte) 1);
        tagConfig.add(t1);

        c = new MasClientStandAloneConfig.SchedulerConfig();
        c.setScheduler(Scheduler.ThresholdSeamless);
        c.setLinkPriorities(generatePriorityList(wifiIfaceIndex, (byte) 2,
                mobileIfaceIndex, (byte) 1));
        // The threshold is attached only when configured and convertible; otherwise the scheduler
        // config is sent without one.
        if (masConfig.thresholdSeamlessQualityThreshold != null) {
            com.galvilio.protocol.auto.network.QualityCriteria qc =
                    convertQualityCriteria(masConfig.thresholdSeamlessQualityThreshold);

            if (qc == null) {
                Logger.d(TAG, "Invalid QualityCriteria in MasConfig; not setting QualityThreshold");
            } else {
                c.setQualityThreshold(qc);
            }
        }
        schedConfig.add(c);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(Scheduler.ThresholdSeamless);
        t.setTag(MasSocketTag.ThresholdSeamless.value());
        tagConfig.add(t);

        // Not used by default
        Scheduler schedPreferWiFi = Scheduler.Priority0;
        c = new MasClientStandAloneConfig.SchedulerConfig();
        c.setScheduler(schedPreferWiFi);
        c.setLinkPriorities(generatePriorityList(wifiIfaceIndex, (byte) 2,
                mobileIfaceIndex, (byte) 1));
        schedConfig.add(c);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(schedPreferWiFi);
        t.setTag(MasSocketTag.PreferWiFi.value());
        tagConfig.add(t);

        // Not used by default
        Scheduler schedPreferMobile = Scheduler.Priority1;
        c = new MasClientStandAloneConfig.SchedulerConfig();
        c.setScheduler(schedPreferMobile);
        // The reversed priorities (Wi-Fi 1, Mobile 2) are all that separate the PreferMobile
        // scheduler from PreferWiFi.
        c.setLinkPriorities(generatePriorityList(wifiIfaceIndex, (byte) 1,
                mobileIfaceIndex, (byte) 2));
        schedConfig.add(c);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(schedPreferMobile);
        t.setTag(MasSocketTag.PreferMobile.value());
        tagConfig.add(t);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(Scheduler.Replication);
        t.setTag(MasSocketTag.Replication.value());
        tagConfig.add(t);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(Scheduler.Replication);
        t.setTag(MasSocketTag.HighPriorityReplication.value());
        t.setHighPriority((byte) 1);
        tagConfig.add(t);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(Scheduler.Hash);
        t.setTag(MasSocketTag.BandwidthAggregation.value());
        tagConfig.add(t);

        msg.setSchedulerConfig(schedConfig);
        msg.setTagConfig(tagConfig);

        if (masConfig.defaultScheduler == MasSchedulerType.Seamless) {
            msg.setDefaultScheduler(Scheduler.Seamless);
        } else if (masConfig.defaultScheduler == MasSchedulerType.ThresholdSeamless) {
            msg.setDefaultScheduler(Scheduler.ThresholdSeamless);
        } else if (masConfig.defaultScheduler == MasSchedulerType.Replication) {
            msg.setDefaultScheduler(Scheduler.Replication);
        } else if (masConfig.defaultScheduler == MasSchedulerType.BandwidthAggregation) {
            msg.setDefaultScheduler(Scheduler.Hash);
        } else if (masConfig.defaultScheduler == MasSchedulerType.PreferWiFi) {
            msg.setDefaultScheduler(schedPreferWiFi);
        } else if (masConfig.defaultScheduler == MasSchedulerType.PreferMobile) {
            msg.setDefaultScheduler(schedPreferMobile);
        }
    }

    /**
     * Returns one priority byte per interface index, with 0 for indexes that are neither. Example:
     * wifiIndex 0, priority 2, mobileIndex 1, priority 1 gives [2, 1, 0, 0]; a wifiIndex of 5
     * would stretch the list to six entries. If both indexes are equal, the Wi-Fi priority is
     * used.
     */
    private static List<Byte> generatePriorityList(int wifiIndex, byte wifiPriority,
           int mobileIndex, byte mobilePriority) {
        List<Byte> list = new ArrayList<>();

        // The list has at least 4 entries and is long enough to cover both iface indexes
        for (int i = 0; i <= wifiIndex || i <= mobileIndex || i < 4; i++) {
            if (i == wifiIndex) {
                list.add(wifiPriority);
            } else if (i == mobileIndex) {
                list.add(mobilePriority);
            } else {
                list.add((byte) 0);
            }
        }

        return list;
    }

    /**
     * Returns null for a null parent. The result of mkdir is ignored because only the existence
     * check matters, so an existing directory is reused. mkdir creates just the last level.
     */
    private static String createMasClientRunnerDir(File appDataDir) {
        if (appDataDir == null) {
            return null;
        }

        File masClientRunnerDir = new File(appDataDir, MAS_CLIENT_RUNNER_DIR);
        masClientRunnerDir.mkdir();

        if (!masClientRunnerDir.exists()) {
            throw new IllegalStateException("Failed to create " + MAS_CLIENT_RUNNER_DIR
                    + " in " + appDataDir);
        }

        return masClientRunnerDir.toString();
    }

    /**
     * Empty hooks that the masClientState callbacks forward to; this method and the four below do
     * nothing in this class.
     */
    public void masServiceStateUpdated(MasServiceState serviceState) {
        // no-op
    }

    public void masConnectivityStateUpdated(
        MasServiceConnectivityState connectivityState) {
        // no-op
    }

    public void masQualityUpdated(
        Map<InterfaceType, IfaceQuality> changedQualities) {
        // no-op
    }

    public void masSeamlessReplicatingUpdated(boolean isReplicating) {
        // no-op
    }

    public void masSeamlessSelectedIfaceUpdated(InterfaceType selectedIface) {
        // no-op
    }

    public MasServiceState getMasServiceState() {
        return masClientState.getMasServiceState();
    }

    public MasServiceConnectivityState getMasServiceConnectivityState() {
        return masClientState.getMasServiceConnectivityState();
    }

    public boolean getSeamlessIsReplicating() {
        return masClientState.getSeamlessIsReplicating();
    }

    public InterfaceType getSeamlessSelectedIface() {
        return masClientState.getSeamlessSelectedIface();
    }

    /**
     * Gives "address:port" for the first method of the interface. It returns null before the
     * selector has delivered since start, or when the list is empty or missing.
     */
    public String getFirstMasServer(InterfaceType type) {
        String s = null;

        if (conMethodsForIfaceType != null) {
            List<ConnectionMethod> conMethods = conMethodsForIfaceType.get(type);

            if (conMethods != null && !conMethods.isEmpty()) {
                ConnectionMethod conMethod = conMethods.get(0);
                s = conMethod.getAddress().getHostAddress() + ":" + conMethod.getPort();
            }
        }

        return s;
    }

    public IfaceQuality getIfaceQuality(InterfaceType ifaceType) {
        return masClientState.getIfaceQuality(ifaceType);
    }

    /**
     * Moving onto WhenWiFiPoor adds one quality listener and moving off it removes one, so
     * switches stay balanced with the listener count. A null behaviour throws
     * NullPointerException.
     */
    public synchronized void setMasMobileBehaviour(MasMobileBehaviour behaviour) {
        if (!behaviour.equals(masMobileBehaviour)) {
            Logger.d(TAG, "Setting MAS mobile behaviour to " + behaviour.toString());

            if (MasMobileBehaviour.WhenWiFiPoor.equals(behaviour)) {
                Logger.v(TAG, "Adding quality listener for WhenWiFiPoor MasMobileBehaviour");

                masQualityListenerAdded();
            } else if (MasMobileBehaviour.WhenWiFiPoor.equals(masMobileBehaviour)) {
                Logger.v(TAG, "Removing quality listener for WhenWiFiPoor MasMobileBehaviour");

                masQualityListenerRemoved();
            }

            masMobileBehaviour = behaviour;

            checkHiPri();
        }
    }

    public void wakeUpMasService() {
        // Both monitors are told to override idle mode, so the two places that read idle state see
        // the same thing.
        powerStateMonitor.overrideIdleMode();
        interfaceRouteManager.overrideIdleMode();
    }

    public void masQualityListenerAdded()
    {
        synchronized(masClientState) {
            // The first listener starts subscriptions; later ones only raise the count.
            ++qualityListenerCount;
            if (1 == qualityListenerCount) {
                masClientState.startQualitySubscriptions(socketMessageManager);
            }
        }
    }

    public void masQualityListenerRemoved()
    {
        synchronized(masClientState) {
            // Subscriptions stop only when the count drops back to exactly zero.
            --qualityListenerCount;
            if (0 == qualityListenerCount) {
                masClientState.stopQualitySubscriptions(socketMessageManager);
            }
        }
    }

    public int getMasQualityListenerCount()
    {
        int count;
        synchronized(masClientState) {
            count = qualityListenerCount;
        }
        return count;
    }

    /**
     * Builds one IfaceActionConfig per map entry and sends them together. On LOLLIPOP and later
     * each entry uses the interface's network id and needs no route, with action Restart when
     * connected and Disable otherwise. Older versions add an explicit route per address and always
     * use Restart. The stored map is then replaced, the retrier rescheduled, unused routes removed
     * and each interface enabled or disabled.
     */
    private void setMasIfaceConfigs(
        Map<InterfaceType, List<ConnectionMethod>> conMethodsToApply) {
        Set<InetAddress> newAddrs = new HashSet<>();
        List<SetMasIfaceConfig.IfaceActionConfig> ifaceConfigs = new ArrayList<>();

        for (Map.Entry<InterfaceType, List<ConnectionMethod>> entry :
                conMethodsToApply.entrySet()) {
            InterfaceType ifaceType = entry.getKey();
            List<ConnectionMethod> connMethods = entry.getValue();

            SetMasIfaceConfig.IfaceActionConfig ifaceCfg = new SetMasIfaceConfig.IfaceActionConfig();

            ifaceCfg.setIfaceIndex((byte) ifaceType.ordinal());

            if (ifaceType == InterfaceType.WiFi) {
                ifaceCfg.setIfaceType(com.galvilio.protocol.auto.network.InterfaceType.WiFi);
                // Only the Wi-Fi entry gets a default-route interface name, and only below
                // ICE_CREAM_SANDWICH does it set anything.
                setConfigDefaultRouteIfaceName(ifaceCfg);
            } else {
                ifaceCfg.setIfaceType(com.galvilio.protocol.auto.network.InterfaceType.Mobile);
            }

            // Timeout and restart delay are included only when positive; zero or negative leaves
            // the fields unset.
            if (masConfig.connectTimeout > 0) {
                ifaceCfg.setConTimeout(masConfig.connectTimeout);
            }

            if (masConfig.restartDelay > 0) {
                ifaceCfg.setMethodListRestartDelay(masConfig.restartDelay);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (interfaceRouteManager.isConnected(ifaceType)) {
                    ifaceCfg.setAssignNetworkId(interfaceRouteManager.getNetId(ifaceType));
                    ifaceCfg.setAction(SetMasIfaceConfig.IfaceAction.Restart);
                } else {
                    ifaceCfg.setAction(SetMasIfaceConfig.IfaceAction.Disable);
                }

                ifaceCfg.setNoRouteNeeded(true);
            } else {
                // Route each MAS server address over this interface explicitly
                for (ConnectionMethod connMethod : connMethods) {
                    newAddrs.add(connMethod.getAddress());

                    try {
                        // A route that cannot be configured is logged and skipped, and the address
                        // stays in newAddrs.
                        interfaceRouteManager.configureRoute(connMethod.getAddress(), ifaceType);
                    } catch (IllegalArgumentException e) {
                        Logger.d(TAG, e.getMessage());
                    }
                }

                ifaceCfg.setAction(SetMasIfaceConfig.IfaceAction.Restart);
            }

            for (ConnectionMethod connMethod : connMethods) {
                Logger.d(TAG, "Configuring MAS server connection over " + ifaceType
                        + "; IfaceIndex: " + ifaceCfg.getIfaceIndex()
                        + "; AssignNetworkId: " + ifaceCfg.getAssignNetworkId()
                        + "; NoRouteNeeded: " + (ifaceCfg.getNoRouteNeeded() ? "true" : "false")
                        + "; Address: "
                        + connMethod.getAddress().getHostAddress() + ":" + connMethod.getPort()
                        + "; Protocol: " + connMethod.getProtocol().toString()
                        + "; Unencrypted: " + (connMethod.getUnencrypted() ? "true" : "false"));
            }

            ifaceCfg.setConMethods(connMethods);
            ifaceConfigs.add(ifaceCfg);
        }

        // The old map is kept so its routes can be compared below once the new one is stored.
        Map<InterfaceType, List<ConnectionMethod>> conMethodsForIfaceTypeOld = conMethodsForIfaceType;
        conMethodsForIfaceType = conMethodsToApply;

        SetMasIfaceConfig msg = new SetMasIfaceConfig();

        msg.setHostId(MAS_HOST_ID);
        msg.setData(ifaceConfigs);

        Logger.d(TAG, "Sending '" + msg.getClass().getSimpleName() + "' message");

        // Sent directly rather than through sendMessage, so it goes through neither the thread
        // check nor the connected check.
        socketMessageManager.send(msg, null);

        // The next selection attempt is scheduled after every applied result; masSelectorRetrier
        // skips it if an interface is Connected by then.
        masSelectorRetrier.schedule((masConfig.nextMasServerDelay * 1000),
                true);

        // Remove routes to old MAS server addresses that are no longer in use
        if (conMethodsForIfaceTypeOld != null) {
            for (Map.Entry<InterfaceType, List<ConnectionMethod>> entry :
                    conMethodsForIfaceTypeOld.entrySet()) {

                for (ConnectionMethod connMethod : entry.getValue()) {
                    if (!newAddrs.contains(connMethod.getAddress())) {
                        interfaceRouteManager.removeRoute(connMethod.getAddress(), entry.getKey());
                    }
                }
            }
        }

        // Runs every InterfaceType through configureMasIface; on LOLLIPOP and later its cache
        // keeps unchanged interfaces from getting repeat messages.
        for (InterfaceType ifaceType : InterfaceType.values()) {
            configureMasIface(
                ifaceType,
                interfaceRouteManager.getNetId(ifaceType),
                interfaceRouteManager.isConnected(ifaceType));
        }
    }

    /**
     * Below ICE_CREAM_SANDWICH this reads the system property wifi.interface through reflection on
     * android.os.SystemProperties. Reflection failures are printed, and if no non-empty name was
     * set a NullPointerException is thrown. On newer versions it does nothing.
     */
    private void setConfigDefaultRouteIfaceName(SetMasIfaceConfig.IfaceActionConfig ifaceCfg)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            try
            {
                Class<?> systemPropertiesClass = context.getClassLoader()
                    .loadClass("android.os.SystemProperties");
                Method getMethod = systemPropertiesClass.getMethod("get", String.class);

                String ifaceName = (String)getMethod.invoke(null, "wifi.interface");

                if (null != ifaceName && 0 < ifaceName.length())
                {
                    ifaceCfg.setDefaultRouteIfaceName(ifaceName);
                }
            }
            catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException
                | IllegalAccessException | IllegalStateException exception)
            {
                exception.printStackTrace();
            }

            if (!ifaceCfg.hasDefaultRouteIfaceName())
            {
                throw new NullPointerException("Unable to get wifi.interface property");
            }
        }
    }

    /**
     * Below LOLLIPOP this adds the interface's routes on every call. From LOLLIPOP on,
     * EnableMasIface or DisableMasIface is sent only when isConnected differs from the last
     * recorded value. Example: true, true, false sends Enable, nothing, then Disable. The value is
     * recorded before sending, and the send is not gated by sendMessage.
     */
    private synchronized void configureMasIface(InterfaceType ifaceType, Integer netId,
            boolean isConnected) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            interfaceRouteManager.addRoutesToSystem(ifaceType);
        } else {
            Boolean oldState = desiredMasIfaceState.get(ifaceType);

            if (oldState != null && oldState == isConnected) {
                // Already done
                return;
            }

            desiredMasIfaceState.put(ifaceType, isConnected);

            if (isConnected) {
                Logger.d(TAG, "Enabling MAS interface over " + ifaceType
                    + "[" + ifaceType.ordinal() + "]"
                    + "; NetId: " + netId
                    + "; " + "ForceReconnect: true");

                EnableMasIface msg = new EnableMasIface();

                msg.setHostId(MAS_HOST_ID);
                msg.setIfaceIndex((byte) ifaceType.ordinal());
                msg.setAssignNetworkId(netId);
                // ForceReconnect is always true, so every enable asks the client to reconnect on
                // that interface.
                msg.setForceReconnect(true);

                socketMessageManager.send(msg, null);
            } else {
                Logger.d(TAG, "Disabling MAS interface over " + ifaceType
                    + "[" + ifaceType.ordinal() + "]; Physical interface is not connected");

                DisableMasIface msg = new DisableMasIface();

                msg.setHostId(MAS_HOST_ID);
                msg.setIfaceIndex((byte) ifaceType.ordinal());

                socketMessageManager.send(msg, null);
            }
        }
    }

}
