package com.galvilio.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.service.types.NetworkData;
import com.galvilio.utilities.NetworkInfoHelper;
import com.galvilio.utilities.ObjectUtils;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A class responsible for monitoring the state of the mobile and WiFi interfaces.
 */
public class InterfaceStateMonitor
{
    private static final String TAG = InterfaceStateMonitor.class.getName();
    protected final Context context;

    private final ServiceWorker serviceWorker;

    private final ConnectivityManager osConMgr;
    private final WifiManager osWifiMgr;
    private final TelephonyManager osTelMgr;
    private PowerStateMonitor powerStateMonitor;

    private ConnectivityManager.NetworkCallback networkCapablitiesListener;

    /** Delay between consecutive polls in milliseconds */
    private static final long POLL_DELAY = 500;

    /** Polling time in milliseconds */
    private static final long POLLING_TIME = 4 * 1000;

    /**
     * A class for polling the interface state.
     * It polls on the service worker's queue, repeatedly until a given time,
     * in addition to the state changes reported by the OS callbacks.
     */
    private class InterfacePoller implements Runnable
    {
        /**
         * Zero means no poll is queued or scheduled; 1 means a single pass is queued with no
         * repeat; any larger value is a wall-clock end time in milliseconds for repeated polling.
         */
        private long pollEndTime = 0;

        public synchronized void schedulePollUntil(long when)
        {
            // Queue a pass first, then set the end time. When a poll is already pending,
            // scheduleOnce does nothing, so the new end time only extends the running sequence and
            // no second runnable is queued.
            scheduleOnce();

            pollEndTime = when;
        }

        public synchronized void scheduleOnce()
        {
            // This guard keeps at most one poller runnable pending on the worker. It relies on
            // run() setting the value back to zero once polling ends.
            if (pollEndTime == 0) {
                serviceWorker.queueImportant(this);
                // The value 1 marks "queued" without allowing any repeat, because the current time
                // is always later than 1 ms, so run() ends the sequence after one pass.
                pollEndTime = 1;
            }
        }

        public synchronized void stop()
        {
            if (pollEndTime != 0) {
                // The runnable is cancelled only when something is pending. Either way the state
                // is reset, so the next schedule call queues a fresh run.
                serviceWorker.cancel(this, true);
            }

            pollEndTime = 0;
        }

        @Override
        public void run()
        {
            // The next run is decided under the lock before polling, so a schedulePollUntil that
            // arrives during the poll extends this sequence instead of starting a parallel one.
            synchronized (this) {
                if (System.currentTimeMillis() < pollEndTime) {
                    // With a 500 ms delay and a 4000 ms window, one event leads to about 8 or 9
                    // polls. Each new event pushes the end time out again.
                    serviceWorker.schedule(this, POLL_DELAY, true);
                }
                else {
                    // We're done
                    pollEndTime = 0;
                }
            }

            // The poll runs outside the poller's lock, so the subclass callbacks never run while
            // this monitor holds it.
            pollInterfaceState();
        }
    }

    private final InterfacePoller interfacePoller = new InterfacePoller();

    /**
     * A receiver for OS intents related to the interface states.
     */
    private final BroadcastReceiver broadcastIntentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null) {
                return;
            }

            if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
                // RSSI is read again on the worker instead of from the intent extras, so every
                // read and change notification happens on the worker's queue.
                serviceWorker.queueImportant(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateWifiRssi();
                    }
                });
            }
            else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Logger.d(TAG, "Got wifi state change intent");
                // Keep polling the interface state for the polling time.
                interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
            }
            else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Logger.d(TAG, "Got connectivity change intent");
                // Keep polling the interface state for the polling time.
                interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
            }
            else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                Logger.d(TAG, "Got airplane mode change intent");
                // Keep polling the interface state for the polling time.
                interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
            }
        }
    };

    /**
     * A receiver for OS phone state events.
     */
    private final PhoneStateListener phoneListener = new PhoneStateListener()
    {
        @Override
        public void onSignalStrengthsChanged(final SignalStrength sigStr)
        {
            // A null signal strength is dropped here. The update method also checks for null, but
            // that path only logs an error.
            if (sigStr != null) {
                // Update the signal strength on the service worker's queue.
                serviceWorker.queueImportant(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateMobileSignalStrength(sigStr);
                    }
                });
            }
        }

        @Override
        public void onDataConnectionStateChanged(int state)
        {
            Logger.d(TAG, "Got mobile data connection state change intent");
            // Keep polling the interface state for the polling time.
            interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState)
        {
            Logger.d(TAG, "Got mobile service state change intent");
            // Keep polling the interface state for the polling time.
            interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
        }
    };

    /**
     * Keeps track of whether the interface monitor is running (started) or not (stopped).
     */
    private boolean started = false;

    /**
     * Contains the types of interfaces that are currently connected.
     * Also holds network IDs for those interfaces.
     */
    private Map<InterfaceType, Integer> connectedInterfaces = new HashMap<>();

    /**
     * Contains information on whether airplane mode is currently active
     */
    private boolean airplaneMode = false;

    /**
     * Contains current Wifi RSSI measurement
     */
    private int wifiRssi = QualityMetrics.UNKNOWN_SIGNAL_LEVEL;

    /**
     * Contains current Mobile signal strength level (in ASU)
     */
    private int mobileSignalStrength = QualityMetrics.UNKNOWN_SIGNAL_LEVEL;

    /**
     * Contains current Mobile error rate
     */
    private int mobileErrorRate = QualityMetrics.UNKNOWN_SIGNAL_LEVEL;

    /**
     * Creates the InterfaceMonitor
     *
     * @param context The context to use for communication with the OS
     * @param worker The service worker that handles the OS callbacks
     */
    public InterfaceStateMonitor(Context context, ServiceWorker worker)
    {
        this.context = context;
        this.serviceWorker = worker;

        osConMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        osWifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        osTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Call this method to start the interface state monitor.
     * This will queue polling the interface states on the service worker's queue.
     *
     * If the monitor was already started, calling this method has no effect.
     */
    @SuppressWarnings("deprecation")
    public void start()
    {
        // The started flag and all OS registrations change under the same lock that stop() holds,
        // so start and stop cannot interleave.
        synchronized (this) {
            if (started) {
                return;
            }

            started = true;

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

            context.registerReceiver(broadcastIntentReceiver, intentFilter);

            // Phone state changes only trigger polling. The signal strength path also updates the
            // cached ASU and error-rate values.
            osTelMgr.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE |
                    PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The callback object is created once and reused after a stop and restart. That
                // matters because stop() unregisters this same instance.
                if (networkCapablitiesListener == null) {
                    networkCapablitiesListener = new ConnectivityManager.NetworkCallback()
                    {
                        @Override
                        public void onAvailable(Network network)
                        {
                            Logger.d(TAG, "Got network available callback");

                            interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
                        }

                        @Override
                        public void onLost(Network network)
                        {
                            Logger.d(TAG, "Got network lost callback");

                            interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
                        }

                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities)
                        {
                            Logger.d(TAG, "Got network capabilities changed callback");

                            interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
                        }
                    };
                }

                NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();

                // The request only covers networks with INTERNET on Wi-Fi or cellular. Changes on
                // other transports rely on the broadcast intents to trigger polling.
                networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

                osConMgr.registerNetworkCallback(networkRequestBuilder.build(), networkCapablitiesListener);

                if (powerStateMonitor == null) {
                    powerStateMonitor = new PowerStateMonitor(context, serviceWorker)
                    {
                        @Override
                        protected void idleModeChanged(boolean isInIdleMode, boolean isIgnoringBatteryOptimizations)
                        {
                            // This locks the outer monitor, not the PowerStateMonitor, so the
                            // started check and the poller reset are atomic with start() and
                            // stop().
                            synchronized (InterfaceStateMonitor.this) {
                                if (!started) {
                                    return;
                                }

                                // Stop any ongoing interface state polling, and schedule a new one
                                // (which will check if we're in idle mode, and won't schedule a new polling
                                // after that)
                                interfacePoller.stop();
                                // Stopping first wipes any pending end time, so the fresh single
                                // poll sees the new idle state and does not keep repeating.
                                interfacePoller.scheduleOnce();
                            }
                        }
                    };
                }

                powerStateMonitor.start();
            }

            // The first poll is queued even when no OS event has arrived, so the connection state
            // gets filled in right after start.
            interfacePoller.scheduleOnce();
        }

        // Runs outside the lock on the caller's thread, unlike the later updates, which run on the
        // worker.
        updateWifiRssi();
    }

    /**
     * Call this method to stop the interface state monitor.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public synchronized void stop()
    {
        if (started) {
            started = false;

            // The callback is only non-null when it was created on M or newer, so this also works
            // as the API-level guard behind @TargetApi.
            if (networkCapablitiesListener != null) {
                osConMgr.unregisterNetworkCallback(networkCapablitiesListener);
            }

            if (powerStateMonitor != null) {
                powerStateMonitor.stop();
            }

            // Listeners and receivers are removed before the poller is stopped. A poll that is
            // already running still checks started and returns early.
            osTelMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

            context.unregisterReceiver(broadcastIntentReceiver);

            interfacePoller.stop();
        }
    }

    /**
     * Returns true if the interface with given type is currently connected (and the interface state
     * monitor is running). False otherwise.
     *
     * @param ifaceType The connection type that is checked.
     */
    public synchronized boolean isConnected(InterfaceType ifaceType)
    {
        return started && connectedInterfaces.containsKey(ifaceType);
    }

    /**
     * Determines whether there is any interface connected.
     *
     * @return True if there is any active interface, false otherwise.
     */
    public synchronized boolean isAnyConnected()
    {
        return started && !connectedInterfaces.isEmpty();
    }

    /**
     * Gives the network ID that the interface of given type is currently connected to.
     *
     * @param ifaceType The interface type to check
     *
     * @return The network ID for the interface, if it is currently connected.
     * Returns NULL if the interface is NOT connected.
     */
    public synchronized Integer getNetId(InterfaceType ifaceType)
    {
        return started ? connectedInterfaces.get(ifaceType) : null;
    }

    /**
     * Returns true if "Airplane mode" is turned on.
     */
    public boolean isInAirplaneMode()
    {
        // Not synchronized. The value can lag behind a poll in progress on another thread.
        return airplaneMode;
    }

    /**
     * Returns the current Wifi signal strength.
     */
    public int getWifiRssi()
    {
        return wifiRssi;
    }

    /**
     * Returns the current Mobile signal strength.
     */
    public int getMobileSignalStrength()
    {
        return mobileSignalStrength;
    }

    /**
     * Returns the current Mobile GSM error rate.
     */
    public int getMobileErrorRate()
    {
        return mobileErrorRate;
    }

    /**
     * Temporary overrides the device's idle mode state.
     * This may be useful when we just woke up from an idle mode, but are
     * still doing some work even though the OS still think we are in idle.
     *
     * This is only possible on Android 6 and newer. The overriding is valid
     * only for a few seconds.
     *
     * If the InterfaceStateMonitor is not running, calling this method has no effect.
     */
    public void overrideIdleMode()
    {
        // When the monitor is stopped, the PowerStateMonitor exists but rejects the override
        // itself, because its own started flag is false.
        if (powerStateMonitor != null) {
            powerStateMonitor.overrideIdleMode();
        }
    }

    /**
     * Updates the RSSI value reported by the wifi manager, and notifies the subclass in case of any change.
     */
    private void updateWifiRssi()
    {
        int newRssi = QualityMetrics.UNKNOWN_SIGNAL_LEVEL;

        try {
            // getConnectionInfo() is called again in the else branch. The result could differ
            // between the two calls, and the NullPointerException catch covers that race.
            if (osWifiMgr == null || osWifiMgr.getConnectionInfo() == null) {
                // In case the interface is not connected to Wi-Fi
                newRssi = QualityMetrics.UNKNOWN_SIGNAL_LEVEL;
            }
            else {
                newRssi = osWifiMgr.getConnectionInfo().getRssi();
            }
        } catch (NullPointerException npe) { /* Keep the default value */ }

        // Clamp the value at 99
        if (newRssi >= QualityMetrics.UNKNOWN_SIGNAL_LEVEL) {
            newRssi = QualityMetrics.UNKNOWN_SIGNAL_LEVEL;
        }

        // The subclass is notified only on an actual change, which avoids repeated callbacks from
        // frequent RSSI intents.
        if (wifiRssi != newRssi) {
            Logger.d(TAG, "Wifi rssi has changed to: " + newRssi);
            wifiRssi = newRssi;
            wifiRssiChanged(wifiRssi);
        }
    }

    /**
     * Updates the Mobile Signal Strength, and GSM Error Rate reported by the phone manager,
     * and notifies the subclass in case of any change.
     * @param sigStr SignalStrength that contains information from a mobile structure
     */
    private void updateMobileSignalStrength(final SignalStrength sigStr)
    {
        if (sigStr == null) {
            Logger.e(TAG, "SignalStrength is null, cannot update mobile signal strength");
            return;
        }

        // Values are compared to the cached ones one at a time, so a change in only the error rate
        // fires only its own callback.
        SignalStrengthApi ssApi = new SignalStrengthApi(sigStr);
        int newSignalStrength = ssApi.getAsuLevel();
        int newErrorRate = ssApi.getGsmErrorRate();

        if (mobileSignalStrength != newSignalStrength) {
            Logger.d(TAG, "Mobile signal strength has changed to: " + newSignalStrength);
            mobileSignalStrength = newSignalStrength;
            mobileSignalStrengthChanged(mobileSignalStrength);
        }

        if (mobileErrorRate != newErrorRate) {
            Logger.d(TAG, "Mobile error rate has changed to: " + newErrorRate);
            mobileErrorRate = newErrorRate;
            mobileErrorRateChanged(mobileErrorRate);
        }
    }

    /**
     * Determines whether the current state of provided 'network' is 'validated'
     *      (that is, if Android thinks that the network has Internet connectivity).
     *
     * This method always returns 'false' if it is called for someone not running Android Marshmallow (6) or newer.
     *
     * @return true if current state of provided 'network' is 'validated', false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isNetworkValidated(Network network)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || network == null) {
            return false;
        }

        NetworkCapabilities capabilities = osConMgr.getNetworkCapabilities(network);

        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Polls the state of the network interfaces from the Android connectivity manager, updates the
     * connectedInterfaces map and the airplane mode state accordingly, and notifies the subclass
     * about any changes.
     */
    @SuppressWarnings("deprecation")
    protected void pollInterfaceState()
    {
        // The OS state and airplane mode are read before taking the lock, so slow system calls do
        // not block the monitor. The snapshot may be slightly stale by the time it is applied.
        SparseArray<NetworkData> oNets = NetworkInfoHelper.getConnectedNetworks(osConMgr);
        Map<InterfaceType, Integer> newlyConnected = new HashMap<>();
        Set<InterfaceType> interfacesWithChangedState = new HashSet<>();
        String airplaneModeSetting;

        // Before API 17 the airplane setting lives in Settings.System, and after that in
        // Settings.Global. Reading it through Settings.System.getInt with a default of 0 treats a
        // missing setting as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            airplaneModeSetting = Settings.System.AIRPLANE_MODE_ON;
        }
        else {
            airplaneModeSetting = Settings.Global.AIRPLANE_MODE_ON;
        }

        boolean newAMState =
                Settings.System.getInt(context.getContentResolver(), airplaneModeSetting, 0) != 0;
        boolean amStateHasChanged = false;

        synchronized (this) {
            if (!started) {
                // We're not started, so just return now
                return;
            }

            Logger.d(TAG, "Polling for interface state...");

            // Idle mode only hides networks when the app is not exempt from battery optimizations.
            // In that case every interface is reported as disconnected.
            boolean isInIdleMode = (powerStateMonitor != null
                                    && powerStateMonitor.isInIdleMode()
                                    && !powerStateMonitor.isIgnoringBatteryOptimizations());

            if (isInIdleMode) {
                Logger.d(TAG, "In idle mode; Treating all networks as not connected");
            }

            for (InterfaceType ifaceType : InterfaceType.values()) {
                boolean oldState = connectedInterfaces.containsKey(ifaceType);
                Integer oldNetId = connectedInterfaces.get(ifaceType);
                NetworkData oNetInfo = oNets.get(ifaceType.toAndroidNetworkType());

                // Mobile falls back to the HIPRI network type when the plain mobile network is
                // absent.
                if (ifaceType == InterfaceType.Mobile && oNetInfo == null) {
                    // Check if we have MOBILE_HIPRI:
                    oNetInfo = oNets.get(ConnectivityManager.TYPE_MOBILE_HIPRI);
                }

                boolean newState = oNetInfo != null && !isInIdleMode;

                // On M and newer a network only counts as connected once Android has validated its
                // internet access. A network that is up but not validated is reported as
                // disconnected.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && newState) {
                    // On Marshmallow and newer we can check if the network is actually valid
                    // (If it has internet connectivity)
                    newState = isNetworkValidated(oNetInfo.androidNetwork);
                }

                Integer newNetId = null;

                if (newState) {
                    newNetId = oNetInfo.getNetId();
                    newlyConnected.put(ifaceType, newNetId);
                }

                // A change in network ID alone also counts as a state change. For example,
                // switching Wi-Fi networks gives connected→connected with NetId 100 -> 101, and a
                // callback still fires.
                if (oldState != newState || !ObjectUtils.equals(oldNetId, newNetId)) {
                    interfacesWithChangedState.add(ifaceType);

                    Logger.d(TAG, ifaceType.toString() + " state has changed to: " +
                        (newState? "connected" : "disconnected") + "; NetId: " + oldNetId + " -> " + newNetId);
                }
            }

            // The whole map is swapped, so interfaces missing from this pass drop out of the
            // connected set.
            connectedInterfaces = newlyConnected;

            if (airplaneMode != newAMState) {
                amStateHasChanged = true;

                airplaneMode = newAMState;
                Logger.d(TAG, "Airplane mode has changed to: " + airplaneMode);
            }
        }

        // Notify the subclass about all changes
        for (InterfaceType ifaceType : interfacesWithChangedState) {
            boolean newState = newlyConnected.containsKey(ifaceType);
            Integer newNetId = newlyConnected.get(ifaceType);

            connectivityChanged(ifaceType, newNetId, newState);
        }

        if (amStateHasChanged) {
            airplaneModeChanged(newAMState);
        }
    }

    /**
     * This method gets called when a change in the interface status is detected.
     *
     * @param ifaceType The type of the interface that changed state
     * @param newNetId Network ID of the currently connected interface.
     * If the interface has been disconnected, this will be NULL.
     * @param connected True if the interface is connected (including the case when it just connected)
     * False if the interface has just been disconnected.
     */
    protected void connectivityChanged(InterfaceType ifaceType, Integer newNetId, boolean connected)
    {
        // Derived classes can override this method to monitor the interface state changes.
    }

    /**
     * Gets called when Airplane mode status changes.
     * @param airplaneModeState True if Airplane mode is on
     */
    protected void airplaneModeChanged(boolean airplaneModeState) { }

    /**
     * Gets called when Wifi RSSI changes
     * @param rssi Current wifi signal strength, in RSSI
     */
    protected void wifiRssiChanged(int rssi) { }

    /**
     * Gets called when Mobile signal strength changes
     * @param signalStrength Current mobile signal strength, in ASU
     */
    protected void mobileSignalStrengthChanged(int signalStrength) { }

    /**
     * Gets called when Mobile GSM error rate changes
     * @param errorRate Current mobile error rate
     */
    protected void mobileErrorRateChanged(int errorRate) { }
}
