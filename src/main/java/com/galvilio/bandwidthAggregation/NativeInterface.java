/*
 * Bridges a Cordova web page to a bandwidth-aggregation service and to a set of native test
 * routines. Actions arrive in execute with JSON arguments. startMasService configures and starts
 * MasService, binds to it and starts the stats feed. startTest, stopTest, getStats and
 * setRateLimit forward to static native methods whose libraries are loaded in pluginInitialize.
 * Service callbacks and stats updates all lead into masStateChanged, which pushes a JSON state
 * object back to the page through JavaScript, and a mobile behaviour chosen before the service is
 * bound is held until the connection is made.
 */
package com.galvilio.bandwidthAggregation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.galvilio.mas.sdk.IMasService;
import com.galvilio.mas.sdk.IMasServiceCallback;
import com.galvilio.mas.sdk.MasService;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.MasSocketTag;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasMobileBehaviour;
import com.galvilio.mas.sdk.internal.MasClientController;
import com.galvilio.mas.sdk.stats.MasStats;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsUpdate;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.service.types.InterfaceType;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterface extends CordovaPlugin {
    /**
     * Sends ReLinker's own log messages to logcat; the logger reads TAG only when a message is
     * logged, which happens after the class's static fields are set.
     */
    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger() {
        public void log(String message) {
            Log.d(TAG, message);
        }
    });

    private static final String TAG = NativeInterface.class.getName();

    /**
     * Loads the native libraries used by this plugin
     */
    private static synchronized void loadLibraries(final Context context) {
        // Loads the libraries one at a time in this order; the native methods at the end of the
        // class can be called only after their library has been loaded here.
        reLinker.loadLibrary(context, "SimpleLog");
        reLinker.loadLibrary(context, "Dns");
        reLinker.loadLibrary(context, "VTunSocket");
        reLinker.loadLibrary(context, "PerfTest");
        reLinker.loadLibrary(context, "MasClientRunner");
        reLinker.loadLibrary(context, "NativeInterfaceImpl");
    }

    /**
     * Cordova runs this once before any execute call, so the native methods are available to every
     * action.
     */
    @Override
    protected void pluginInitialize() {
        Log.d(TAG, "Loading native libraries");
        loadLibraries(cordova.getActivity().getApplicationContext());
    }

    /**
     * Path of the service's control socket, set by startMasService to the app files directory plus
     * "/mas/s"; it stays null until that action succeeds, and setRateLimit passes it on as it is.
     */
    private String ctrlSockPath = null;
    /**
     * Combined sent plus received byte totals from the previous getStats call, used to turn
     * cumulative counters into per-call deltas; zero means no reading has been taken yet.
     */
    private long lastWifiIfaceBytes = 0L;
    private long lastMobileIfaceBytes = 0L;

    private IMasService masService = null;

    /**
     * Mobile behaviour requested while the service was unbound or while the call to it failed;
     * onServiceConnected applies it and clears it once the service accepts it.
     */
    private MasMobileBehaviour pendingMobileBehaviour = null;

    /**
     * Receives interface stats once started in startMasService, and turns every interface state
     * update into a full state refresh for the page.
     */
    private MasStats masStats = new MasStats() {
        @Override
        protected void ifaceStatesUpdated() {
            masStateChanged();
        }
    };

    /**
     * Binder callback registered with the service on connection; both service-state and
     * connectivity changes lead to the same refresh, which reads all current values rather than
     * using the state passed in.
     */
    private IMasServiceCallback masServiceCallback = new IMasServiceCallback.Stub() {
        @Override
        public void masServiceStateUpdated(MasServiceState state) {
            masStateChanged();
        }

        @Override
        public void masConnectivityStateUpdated(MasServiceConnectivityState state) {
            masStateChanged();
        }
    };

    private ServiceConnection masServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is wrapped in the service interface and stored, so from here on
            // setMasMobileBehaviour and masStateChanged talk to the service directly.
            masService = IMasService.Stub.asInterface(service);

            try {
                masService.registerCallback(masServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // A pending behaviour is cleared only after the service accepts it; if the call
            // throws, it stays pending for the next connection.
            if (pendingMobileBehaviour != null) {
                try {
                    Log.d(TAG, "Applying pending mobile behaviour: " + pendingMobileBehaviour);
                    masService.setMasMobileBehaviour(pendingMobileBehaviour);
                    pendingMobileBehaviour = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, masStateChanged does nothing and a new mobile behaviour request is kept
            // as pending.
            masService = null;
        }
    };

    /**
     * Dispatches on the action name; every recognised action returns true, even when it reports an
     * error through callbackContext, and only an unrecognised name returns false so Cordova can
     * treat it as unhandled.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "Executing action: " + action);

        if (action.equals("startMasService")) {
            // Expects four arguments: server name, certificate URL, environment name and a boolean
            // for clearing data on start.
            if (args.length() < 4) {
                callbackContext.error("Not enough parameters for startMasService");
                return true;
            }

            Context masCtx = cordova.getActivity().getApplicationContext();

            try {
                MasConfig mcfg = new MasConfig();
                mcfg.masServerName = args.getString(0);
                mcfg.certificateUrl = args.getString(1);
                mcfg.preferUnencrypted = true;

                // Initialisation, the clear-data flag and the configuration are set before the
                // service is started; any failure here reports the exception text and skips the
                // environment, stats and socket-path steps below.
                MasService.initProcess(masCtx);
                MasService.setClearDataOnStart(args.getBoolean(3));
                MasService.startWithConfig(masCtx, mcfg);

                Intent intent = new Intent(masCtx, MasService.class);
                // Flag 0 omits BIND_AUTO_CREATE, so the bind does not itself create the service;
                // onServiceConnected runs once the connection is made.
                masCtx.bindService(intent, masServiceConnection, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
                callbackContext.error(ex.toString());
                return true;
            }

            // The environment argument is read outside the try block, so a JSONException here
            // propagates out of execute instead of being sent to the callback.
            MasService.setEnvironment(masCtx, args.getString(2));

            masStats.start(masCtx);

            ctrlSockPath = masCtx.getFilesDir().toString() + "/mas/s";

            // Success
            callbackContext.success();

            return true;
        } else if (action.equals("startTest")) {
            if (args.length() < 4) {
                callbackContext.error("Not enough parameters for startTest");
                return true;
            }

            String testType = args.getString(0);
            String[] serverParts = args.getString(1).split(":");
            String serverHost = serverParts[0];
            int serverPort = Integer.parseInt(serverParts[1]);
            String socketModeStr = args.getString(2);
            int testCount = args.getInt(3);

            if ((serverPort < 1) || (serverPort > 65535)) {
                callbackContext.error("Invalid quality server port: " + serverPort);
                return true;
            }

            // The fourth argument is required and checked for every test type, though only the
            // download test uses it.
            if (testCount < 1) {
                callbackContext.error("Test count must be at least 1");
                return true;
            }

            // "native" uses Native with the default tag; "single-agg" changes only the mode, to
            // VirtualAggregated (2); "flow-agg", "wifi" and "mobile" use Virtual (1) with a tag
            // that picks aggregation, WiFi preference or mobile preference.
            SocketMode socketMode = SocketMode.Native;
            MasSocketTag socketTag = MasSocketTag.Default;

            if ("single-agg".equals(socketModeStr)) {
                socketMode = SocketMode.VirtualAggregated;
            } else if ("flow-agg".equals(socketModeStr)) {
                socketMode = SocketMode.Virtual;
                socketTag = MasSocketTag.BandwidthAggregation;
            } else if ("wifi".equals(socketModeStr)) {
                socketMode = SocketMode.Virtual;
                socketTag = MasSocketTag.PreferWiFi;
            } else if ("mobile".equals(socketModeStr)) {
                socketMode = SocketMode.Virtual;
                socketTag = MasSocketTag.PreferMobile;
            } else if (!"native".equals(socketModeStr)) {
                callbackContext.error("Unsupported test mode: " + socketModeStr);
                return true;
            }

            Log.d(TAG, "Starting " + testType + " test: "
                    + "serverHost=" + serverHost
                    + "; serverPort=" + serverPort
                    + "; socketMode=" + socketMode
                    + "; socketTag=" + socketTag
                    + "; testCount=" + testCount
            );

            String error = null;

            // The native starters return null on success and an error message otherwise, and the
            // check below turns that into success or error.
            if ("download".equals(testType)) {
                error = startDownloadTest(serverHost, serverPort, socketMode.value(), socketTag.value(), testCount);
            } else if ("video".equals(testType)) {
                // The video test needs a fifth argument, the segment length, which is accepted
                // only from 1 to 65535.
                if (args.length() < 5) {
                    callbackContext.error("Not enough parameters for video test");
                    return true;
                }

                int videoSegmentLength = args.getInt(4);

                if ((videoSegmentLength < 1) || (videoSegmentLength > 65535)) {
                    callbackContext.error("Invalid video segment length: " + videoSegmentLength);
                    return true;
                }

                error = startVideoStreamTest(serverHost, serverPort, socketMode.value(), socketTag.value(), videoSegmentLength);
            } else {
                error = "Unsupported test type: " + testType;
            }

            if (error != null) {
                callbackContext.error(error);
            } else {
                // Success
                callbackContext.success();
            }

            return true;
        } else if (action.equals("stopTest")) {
            stopTest();
            callbackContext.success();
            return true;
        } else if (action.equals("getStats")) {
            JSONObject stats;
            // Native stats come back as a JSON object string; the wifi and mobile entries added
            // here are byte counts since the previous getStats call.
            stats = new JSONObject(getStats());

            stats.put("wifi", getWifiIfaceBytes());
            stats.put("mobile", getMobileIfaceBytes());

            callbackContext.success(stats);
            return true;
        } else if (action.equals("setRateLimit")) {
            if (args.length() < 2) {
                callbackContext.error("Not enough parameters for setRateLimit");
                return true;
            }

            int ifaceType;
            String iface = args.getString(0);
            int downLimit = args.getInt(1);

            // The interface is sent to native code as the ordinal of its InterfaceType constant,
            // not as its name.
            if ("wifi".equals(iface)) {
                ifaceType = InterfaceType.WiFi.ordinal();
            } else if ("mobile".equals(iface)) {
                ifaceType = InterfaceType.Mobile.ordinal();
            } else {
                callbackContext.error("Unsupported interface: " + iface);
                return true;
            }

            // The second integer argument is passed as the download limit and the upload limit is
            // passed as 0; the call uses the control socket path stored by startMasService.
            int ret = setMasRateLimit(ctrlSockPath, MasClientController.MAS_HOST_ID, ifaceType, downLimit, 0);

            // A nonzero native return is treated as failure and its code is reported.
            if (ret != 0) {
                callbackContext.error("setMasRateLimit failed with error code: " + ret);
                return true;
            }

            // Success
            callbackContext.success();
            return true;
        } else if (action.equals("refreshMasState")) {
            masStateChanged();
            callbackContext.success();
            return true;
        } else if (action.equals("setMasMobileBehaviour")) {
            if (args.length() < 1) {
                callbackContext.error("Not enough parameters for setMasMobileBehaviour");
                return true;
            }

            // Only these four exact, case-sensitive names are accepted; anything else is an error
            // and leaves any pending behaviour unchanged.
            MasMobileBehaviour mobBehaviour = MasMobileBehaviour.Normal;
            String mobBehaviourParam = args.getString(0);

            if ("Normal".equals(mobBehaviourParam)) {
                mobBehaviour = MasMobileBehaviour.Normal;
            } else if ("WhenWiFiPoor".equals(mobBehaviourParam)) {
                mobBehaviour = MasMobileBehaviour.WhenWiFiPoor;
            } else if ("OnAnyOutgoingTraffic".equals(mobBehaviourParam)) {
                mobBehaviour = MasMobileBehaviour.OnAnyOutgoingTraffic;
            } else if ("AlwaysOn".equals(mobBehaviourParam)) {
                mobBehaviour = MasMobileBehaviour.AlwaysOn;
            } else {
                callbackContext.error("Unsupported MasMobileBehaviour: " + mobBehaviourParam);
                return true;
            }

            // With no bound service, or when the call throws, the choice is kept for
            // onServiceConnected; the page is told success in every accepted case.
            if (masService == null) {
                Log.d(TAG, "MasService is not running; setting pending mobile behaviour: " + mobBehaviour);
                pendingMobileBehaviour = mobBehaviour;
            } else {
                try {
                    masService.setMasMobileBehaviour(mobBehaviour);
                } catch (Exception ex) {
                    Log.d(TAG, "setMasMobileBehaviour failed; setting pending mobile behaviour: " + mobBehaviour);
                    pendingMobileBehaviour = mobBehaviour;
                }
            }

            callbackContext.success();
            return true;
        }

        return false;
    }

    /**
     * Returns the WiFi bytes sent plus received since the previous call; for example, 1500 now
     * after 1000 last time gives 500. The first reading and any call with no stats return 0, and
     * when stats are missing the previous total is kept. Synchronized because the previous-total
     * field is shared across calls.
     */
    private synchronized long getWifiIfaceBytes() {
        long newWifiIfaceBytes = 0L;
        long wifiIfaceBytes = 0L;
        MasIfaceTrafficStatsUpdate.TrafficStats stats = masStats.getTrafficForIface(InterfaceType.WiFi);

        if (stats != null) {
            if (stats.hasBytesSent()) {
                newWifiIfaceBytes += stats.getBytesSent();
            }

            if (stats.hasBytesRcvd()) {
                newWifiIfaceBytes += stats.getBytesRcvd();
            }

            // A zero previous total marks the first reading, which only sets the baseline.
            if (lastWifiIfaceBytes > 0L) {
                wifiIfaceBytes = newWifiIfaceBytes - lastWifiIfaceBytes;
            }

            lastWifiIfaceBytes = newWifiIfaceBytes;
        }

        return wifiIfaceBytes;
    }

    /**
     * Same delta logic as getWifiIfaceBytes, applied to the mobile interface and its own previous
     * total.
     */
    private synchronized long getMobileIfaceBytes() {
        long newMobileIfaceBytes = 0L;
        long mobileIfaceBytes = 0L;
        MasIfaceTrafficStatsUpdate.TrafficStats stats = masStats.getTrafficForIface(InterfaceType.Mobile);

        if (stats != null) {
            if (stats.hasBytesSent()) {
                newMobileIfaceBytes += stats.getBytesSent();
            }

            if (stats.hasBytesRcvd()) {
                newMobileIfaceBytes += stats.getBytesRcvd();
            }

            if (lastMobileIfaceBytes > 0L) {
                mobileIfaceBytes = newMobileIfaceBytes - lastMobileIfaceBytes;
            }

            lastMobileIfaceBytes = newMobileIfaceBytes;
        }

        return mobileIfaceBytes;
    }


    /**
     * Called from service callbacks, stats updates and the refreshMasState action, possibly on
     * different threads, so it is synchronized on the plugin; without a bound service nothing is
     * sent.
     */
    private synchronized void masStateChanged() {
        if (masService != null) {
            try {
                MasServiceState serviceState = masService.getMasServiceState();
                MasServiceConnectivityState connectivityState = masService.getMasServiceConnectivityState();
                boolean wifiConnected = IfaceStatus.Connected.equals(masStats.getStatusForIface(InterfaceType.WiFi));
                boolean mobileConnected = IfaceStatus.Connected.equals(masStats.getStatusForIface(InterfaceType.Mobile));

                JSONObject state = new JSONObject();

                // Each enum state is mapped to a display string, and anything unmatched, including
                // null, is shown as "Unknown".
                state.put("service", MasServiceState.Ready.equals(serviceState) ? "Ready" : MasServiceState.Limited.equals(serviceState) ? "Limited" : MasServiceState.NotReady.equals(serviceState) ? "Not Ready" : "Unknown");
                state.put("connectivity", MasServiceConnectivityState.Connected.equals(connectivityState) ? "Connected" : MasServiceConnectivityState.Disabled.equals(connectivityState) ? "Disabled" : MasServiceConnectivityState.NotConnected.equals(connectivityState) ? "Not Connected" : "Unknown");
                // An interface counts as connected only when its status equals
                // IfaceStatus.Connected; any other status, or a missing one, reads "Not
                // Connected".
                state.put("wifi", wifiConnected ? "Connected" : "Not Connected");
                state.put("mobile", mobileConnected ? "Connected" : "Not Connected");

                // The page must define NativeInterface.masStateChanged, which receives the object
                // with service, connectivity, wifi and mobile keys; any exception while reading
                // state or sending it is printed and dropped.
                webView.sendJavascript("NativeInterface.masStateChanged(" + state.toString() + ")");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //-------------------- //
    // Native methods
    //-------------------- //

    private static synchronized native int setMasRateLimit(String ctrlSockStr, int masHostId, int ifaceType, int downLimitKbps, int upLimitKbps);

    /**
     * The native methods are static and synchronized on the class, so only one of them runs at a
     * time across all plugin instances.
     */
    private static synchronized native void stopTest();

    private static synchronized native String startDownloadTest(String serverHost, int serverPort, int socketMode, int socketTag, int testCount);

    private static synchronized native String startVideoStreamTest(String serverHost, int serverPort, int socketMode, int socketTag, int videoSegmentLength);

    private static synchronized native String getStats();

    /**
     * Socket modes as passed to the native test starters, each carrying the integer returned by
     * value().
     */
    private enum SocketMode {
        Native(0),
        Virtual(1),
        VirtualAggregated(2);

        private final int value;

        SocketMode(int val) {
            value = val;
        }

        public int value() {
            return value;
        }
    }
}
