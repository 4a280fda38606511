/*
 * Blocks a caller until a bound service reports a connectivity state from a given list, or until
 * that service is unavailable. wait binds the service and hands off to internalWait. internalWait
 * first waits up to 5 s for onServiceConnected to store the proxy and register the callback. It
 * then loops: it reads the current state and, if that state is not wanted, sleeps on masLock until
 * a connectivity callback, a connect or a disconnect wakes it. masService is shared by all of
 * these paths and is guarded by masLock; wait always unbinds and clears it before returning.
 */
package com.galvilio.mas.sdk.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvilio.mas.sdk.IMasService;
import com.galvilio.mas.sdk.IMasServiceCallback;
import com.galvilio.mas.sdk.MasService;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.util.List;

public class MasConnStateWatcher {
    private static final String TAG = MasConnStateWatcher.class.getName();
    /**
     * Seconds allowed for the service to connect; multiplied by 1000 it gives the 5000 ms timed
     * wait in internalWait.
     */
    private static final int MAS_SERVICE_TIMEOUT = 5;
    private final Context context;
    /**
     * Monitor that guards masService and is used to wake the waiting thread from the connection
     * callbacks and the connectivity callback.
     */
    private Object masLock = new Object();
    private IMasService masService;
    private ServiceConnection masServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.d(TAG, "MasService connected");
            synchronized (masLock) {
                masService = IMasService.Stub.asInterface(service);
                try {
                    // If registration fails, the proxy is dropped without a notify, so
                    // internalWait sleeps out its 5 s timeout and then returns on the null check.
                    masService.registerCallback(masServiceCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    masService = null;
                    return;
                }
                masLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.d(TAG, "MasService disconnected");
            synchronized (masLock) {
                masService = null;
                // Wakes the state loop, which then sees null and returns.
                masLock.notifyAll();
            }
        }
    };

    IMasServiceCallback masServiceCallback = new IMasServiceCallback.Stub() {
        @Override
        public void masServiceStateUpdated(MasServiceState state) throws RemoteException {

        }

        @Override
        public void masConnectivityStateUpdated(MasServiceConnectivityState state) throws RemoteException {
            Logger.d(TAG, "MasServiceConnectivityState changed to: " + state);

            synchronized (masLock) {
                // The reported state is not used here; waking the loop makes it re-query the
                // service, so the state is always read under masLock.
                masLock.notifyAll();
            }
        }
    };

    public MasConnStateWatcher(Context context) {
        this.context = context;
    }

    /**
     * Same as wait, but an interruption becomes an IOException carrying only the message.
     */
    public void waitIOE(List<MasServiceConnectivityState> states) throws IOException {
        try {
            wait(states);
        } catch (InterruptedException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Waits for MAS connection state to be one of the states listed in the provided states list.
     * The method has certain limitations, i.e. it can only wait for a single state / set
     * of states at a time. Therefore, there must be only one thread waiting for MAS
     * connection state.
     */
    public void wait(List<MasServiceConnectivityState> states) throws InterruptedException {
        Intent intent = new Intent();
        intent.setClass(context, MasService.class);
        // Flags 0 means no auto-create: a connection arrives only if the service is already
        // running, otherwise internalWait ends after its timeout.
        context.bindService(intent, masServiceConnection, 0);

        try {
            internalWait(states);
        } catch (InterruptedException ex) {
            throw ex;
        } finally {
            // Runs on every exit path. masService is cleared here because unbinding from the
            // client side does not trigger onServiceDisconnected.
            context.unbindService(masServiceConnection);
            synchronized (masLock) {
                masService = null;
            }
        }
    }

    private void internalWait(List<MasServiceConnectivityState> states) throws InterruptedException {
        synchronized (masLock) {
            // onServiceConnected may already have run since bindService; a timeout or early wakeup
            // both fall through to the null check below.
            if (masService == null) {
                try {
                    masLock.wait(MAS_SERVICE_TIMEOUT * 1000);
                } catch (InterruptedException ex) {
                    Logger.d(TAG, "Stop waiting for MasService, interrupted");
                    throw new InterruptedException("Interrupted waiting for MasService connection");
                }
            }
        }

        while (true) {
            synchronized (masLock) {
                // Null here means no connection within the timeout, a failed registration or a
                // disconnect; the caller returns normally without reaching a listed state.
                if (masService == null) {
                    Logger.d(TAG, "Not waiting for MAS, no MasService connection");
                    return;
                }

                try {
                    // The check and the following wait share one lock hold, and notifiers need the
                    // same lock, so a change that happens during the check cannot be missed.
                    MasServiceConnectivityState curConnState = masService.getMasServiceConnectivityState();

                    // States are matched with equals; with an empty list nothing matches, so only
                    // a disconnect or an interrupt ends the wait.
                    for (MasServiceConnectivityState state: states) {
                        if (curConnState.equals(state)) {
                            Logger.d(TAG, "Done waiting for MAS, connection state: " + state.toString());
                            return;
                        }
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                    // Remote failure is reported as InterruptedException so the caller sees one
                    // exception type, which waitIOE in turn converts to IOException.
                    throw new InterruptedException("Connection to MasService failed");
                }

                try {
                    // Untimed wait; every wakeup is followed by a fresh query of the current
                    // state.
                    masLock.wait();
                } catch (InterruptedException ex) {
                    Logger.d(TAG, "Done waiting for MAS, interrupted");
                    throw new InterruptedException("Interrupted waiting for desired MAS connection state");
                }
            }
        }
    }
}
