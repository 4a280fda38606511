package com.galvilio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A class responsible for monitoring power state (idle mode) of the device.
 * It will only work on Android 6 and newer.
 */
public class PowerStateMonitor
{
    private static final String TAG = PowerStateMonitor.class.getName();
    private final Context context;

    // Intent action broadcast when the light device idle mode changes
    private static final String ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED =
            "android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED";

    private final ServiceWorker serviceWorker;
    private final PowerManager osPowerMgr;

    /**
     * How long we keep the idle state override flag active, in milliseconds
     */
    private static final int IDLE_OVERRIDE_DISABLE_DELAY = 8000;

    /**
     * Keeps track of whether the monitor is running (started) or not (stopped).
     */
    private boolean started = false;

    /**
     * Keeps track of whether the device seems to be in idle mode, according to the Android OS.
     */
    private boolean idleMode = false;

    /**
     * This flag indicates whether we are treating the device as out of idle mode, even though
     * the OS may still report it as idle.
     */
    private boolean idleOverride = false;

    /**
     * If 'idleOverride' is active, we want to disable it after some time.
     * This keeps track of the thread that is running the timer after which
     * we will clear the 'idleOverride' flag.
     */
    private IdleOverrideDisabler idleOverrideDisabler = null;

    /**
     * A class for the thread that will disable our idle state override after a delay.
     * As only a single override can be active, only a single instance of this class may be running at any given time.
     */
    private class IdleOverrideDisabler extends Thread
    {
        @Override
        public void run()
        {
            try {
                // Both a timeout and an interrupt from stop() end the override. In both cases the
                // flag and the field are cleared below.
                sleep(IDLE_OVERRIDE_DISABLE_DELAY);
            } catch (InterruptedException e) {
                // We were stopped
            }

            synchronized (PowerStateMonitor.this) {
                Logger.d(TAG, "Done overriding idle mode");
                idleOverride = false;
                idleOverrideDisabler = null;
            }

            // Runs on this background thread, not on the service worker, so idleModeChanged can be
            // called from here.
            updateIdleModeState();
        }
    }

    /**
     * A receiver for notifications about changes in the device idle state.
     *
     * This monitor uses two separate system intents:
     * - ACTION_DEVICE_IDLE_MODE_CHANGED - This is to detect the "deep idle mode"
     * - ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED - This is to detect the "light idle mode"
     *
     * The state is checked on the service worker's queue after the intent is received.
     */
    private final BroadcastReceiver idleModeIntentListener = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            if (intent == null) {
                return;
            }

            // The check is done on the worker's queue instead of the receiver thread, so the state
            // is read from the OS there rather than taken from the intent.
            serviceWorker.queueImportant(new Runnable()
            {
                @Override
                public void run()
                {
                    if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction())) {
                        Logger.d(TAG, "Got deep idle mode change intent");
                        updateIdleModeState();
                    }

                    if (PowerStateMonitor.ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction())) {
                        Logger.d(TAG, "Got light idle mode change intent");
                        updateIdleModeState();
                    }
                }
            });
        }
    };

    /**
     * Creates the PowerStateMonitor
     *
     * @param context The context to use for communication with the OS
     * @param worker The service worker that handles the OS callbacks and timers
     */
    public PowerStateMonitor(Context context, ServiceWorker worker)
    {
        this.context = context;
        osPowerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        serviceWorker = worker;
    }

    /**
     * Call this method to start the idle state monitor.
     * If the monitor was already started, calling this method has no effect.
     */
    public void start()
    {
        synchronized (this) {
            if (started) {
                return;
            }

            started = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
                intentFilter.addAction(PowerStateMonitor.ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED);

                context.registerReceiver(idleModeIntentListener, intentFilter);
            }
        }

        // Called outside the lock. The first call notifies the subclass only if the device is idle
        // right now, since idleMode starts out false.
        updateIdleModeState();
    }

    /**
     * Call this method to stop the idle state monitor.
     */
    public synchronized void stop()
    {
        if (started) {
            if (idleOverrideDisabler != null) {
                // The interrupt wakes the thread early so it clears the override. Its
                // updateIdleModeState call can still happen after stop() returns.
                idleOverrideDisabler.interrupt();
            }

            started = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.unregisterReceiver(idleModeIntentListener);
            }
        }
    }

    /**
     * Temporary overrides the device's idle mode state.
     * This may be useful when we just woke up from an idle mode, but are
     * still doing some work even though the OS still think we are in idle.
     *
     * This is only possible on Android 6 and newer. The overriding is valid
     * only for a few seconds.
     */
    public void overrideIdleMode()
    {
        synchronized (this) {
            if (!started) {
                Logger.d(TAG, "Can't override idle mode; Not started");
                return;
            }

            // A second call does not extend the current override. The 8000 ms window always counts
            // from the first call.
            if (idleOverrideDisabler != null) {
                Logger.d(TAG, "Can't override idle mode; Already overridden");
                return;
            }

            Logger.d(TAG, "Overriding idle mode");
            idleOverride = true;
            idleOverrideDisabler = new IdleOverrideDisabler();
            idleOverrideDisabler.start();
        }

        // When the device was idle, this immediately reports a change to not-idle.
        updateIdleModeState();
    }

    /**
     * Returns TRUE if the device is in "deep idle mode".
     *
     * NOTE: This method will always return FALSE on anything older then Android 6.
     */
    public boolean isInDeepIdleMode()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // On anything prior to Android 6 we are never in "deep idle mode".
            return false;
        }

        return osPowerMgr.isDeviceIdleMode();
    }

    /**
     * Returns TRUE if the device is in "light idle mode".
     *
     * NOTE: This method will always return FALSE on anything older then Android 7.
     */
    public boolean isInLightIdleMode()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // On anything prior to Android 7 we are never in "light idle mode".
            return false;
        }

        boolean ret = false;

        try {
            // Light idle is read through reflection on PowerManager's private binder field. Any
            // failure, including a missing field or method, is logged and reported as not idle.
            Field mService = osPowerMgr.getClass().getDeclaredField("mService");
            mService.setAccessible(true);
            Object iPowerManager = mService.get(osPowerMgr);

            Method isLightDeviceIdleMode = iPowerManager.getClass().getDeclaredMethod("isLightDeviceIdleMode");
            isLightDeviceIdleMode.setAccessible(true);

            ret = (Boolean) isLightDeviceIdleMode.invoke(iPowerManager);
        }
        catch (Exception e) {
            Logger.e(TAG, "Unable to determine light idle mode state: " + e.toString());
        }

        return ret;
    }

    /**
     * Returns TRUE if the device is in "deep or light idle mode" and we did not override it.
     * This is just the combination of calling 'isInDeepIdleMode()' OR 'isInLightIdleMode()';
     * it is just simpler to use.
     *
     * NOTE: This method will always return FALSE on anything older then Android 6.
     */
    public boolean isInIdleMode()
    {
        // The override hides both deep and light idle.
        return !idleOverride && (isInDeepIdleMode() || isInLightIdleMode());
    }

    /**
     * Determines whether this app is ignoring battery optimizations.
     *
     * This is available on Marshmallow and newer
     * (and on older Androids it will definitely return false)
     */
    public boolean isIgnoringBatteryOptimizations()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        return osPowerMgr.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Updates the idle mode state (which needs to take care of keeping in mind the "idle override" feature),
     * and calls the subclass "idleModeChanged" method if the idle state seems to have changed.
     */
    private void updateIdleModeState()
    {
        // Only changes to the combined value are reported. For example, going from light idle to
        // deep idle does not trigger a callback. The check and the update are made under the lock,
        // and the subclass is called outside it, as InterfaceStateMonitor's callback takes its own
        // lock.
        boolean newState;
        synchronized (this) {
            newState = isInIdleMode();
            if (idleMode == newState) {
                return;
            }
            idleMode = newState;
        }

        boolean ignoringBatteryOptimizations = isIgnoringBatteryOptimizations();

        Logger.d(TAG, "Idle mode has changed to: " + newState
                      + "; ignoring battery optimizations: " + ignoringBatteryOptimizations);

        idleModeChanged(newState, ignoringBatteryOptimizations);
    }

    /**
     * Gets called when the value of 'isInIdleMode()' changes.
     *
     * Note that this uses the 'isInIdleMode()' value, so it is affected by the 'override idle mode'
     * state as well.
     *
     * @param inIdleMode True if the device's idle mode is ACTIVE
     * @param ignoreBatteryOptimizations True if the app is ignoring battery optimizations
     */
    protected void idleModeChanged(boolean inIdleMode, boolean ignoreBatteryOptimizations) {}
}
