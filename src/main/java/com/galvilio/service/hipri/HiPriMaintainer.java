package com.galvilio.service.hipri;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.galvilio.utilities.ScheduledRunnable;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskSchedulerAndroid;
import com.galvilio.utilities.logger.Logger;

/**
 * Helper class that keeps the HiPri network up.
 *
 * On API 21+ it requests a cellular network from ConnectivityManager.
 * On older API levels it uses 2 services that periodically request the HiPri network feature.
 *
 * Use the class in the following way:
 *
 * 1. Instantiate HiPriMaintainer:
 *
 *     new HiPriMaintainer(<context>);
 *
 * 2. Before generating any TCP/UDP traffic on the HiPri network,
 * call the ref() method:
 *
 *     maintainer.ref();
 *
 *      (Note that ref()/deref() operations are reference-counted.)
 *
 * 3. After all the operations that were waiting for the HiPri refresh are done,
 * call the deref() method:
 *
 *     maintainer.deref();
 *
 * To stop the refresh only after some time, use the derefAfter(long timeoutMs) method.
 */
public class HiPriMaintainer {
    private static final String TAG = HiPriMaintainer.class.getName();

    /**
     * Template for the start message; a copy of it is sent to a service on every connect.
     */
    private final Message startMsg = Message.obtain(null, HiPriService1.MSG_START, 0, 0);
    /**
     * Never negative; deref() clamps it to 0, so extra derefs cannot push it below zero.
     */
    private int refCount = 0;
    /**
     * Only start() and stop() change this, and both are reached only under the maintainer's lock
     * through ref(), deref() or finalize().
     */
    private boolean active = false;

    /**
     * Indicates whether HiPriMaintainer is currently active or not.
     *
     * @return Whether the maintainer is currently active
     */
    public synchronized boolean isActive() {
        return active;
    }

    private final HiPriServiceConnection serviceConn1;
    private final HiPriServiceConnection serviceConn2;
    private final ConnectivityManager osConMgr;

    /**
     * A callback used by the API 21+ network request
     */
    private final ConnectivityManager.NetworkCallback networkRequestCb;

    /**
     * A NetworkRequest passed to ConnectivityManager to acquire the HiPri network
     */
    private final NetworkRequest networkRequest;

    /**
     * Task scheduler used by the service worker
     */
    private TaskSchedulerAndroid taskScheduler;

    /**
     * Service Worker used to time out requests
     */
    private ServiceWorker serviceWorker;

    /**
     * Runnable that is scheduled when doing derefAfter()
     */
    private ScheduledRunnable hiPriDereffer;

    /**
     * Indicates when the hiPriDereffer is (or was) supposed to be run.
     * It's very "approximate" and only valid when hiPriDereffer is scheduled.
     */
    private long scheduledStopTime;

    /**
     * Creates the maintainer
     *
     * @param appContext Application context
     */
    public HiPriMaintainer(Context appContext){
        serviceConn1 = new HiPriServiceConnection(appContext, "HiPriService1", HiPriService1.class);
        serviceConn2 = new HiPriServiceConnection(appContext, "HiPriService2", HiPriService2.class);

        osConMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Network requests exist only from API 21, so older devices fall back to the two binder
        // services.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            networkRequestCb = new ConnectivityManager.NetworkCallback();

            NetworkRequest.Builder reqBuilder = new NetworkRequest.Builder();

            reqBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            reqBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

            networkRequest = reqBuilder.build();
        }
        else{
            networkRequestCb = null;
            networkRequest = null;
        }

        // The scheduler is created once here but started and stopped with each start()/stop()
        // cycle.
        taskScheduler = new TaskSchedulerAndroid(appContext);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            stop();
        } finally {
            super.finalize();
        }
    }

    /**
     * Creates an HiPri lock that will allow the user to lock HiPri until needed
     *
     * @return New HiPri lock
     */
    public HiPriLock createHiPriLock(){
        return new HiPriLock(this);
    }

    /**
     * Starts the refresh services
     */
    private void start(){
        // Makes start() idempotent, so the network is requested and the worker created only once
        // per active period.
        if(active)
            return;

        active = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Logger.d(TAG, "Starting HiPriMaintainer in API 21+ mode");
            osConMgr.requestNetwork(networkRequest, networkRequestCb);
        }
        else{
            Logger.d(TAG, "Starting HiPriMaintainer services");
            serviceConn1.start();
            serviceConn2.start();
        }

        taskScheduler.start();

        serviceWorker = new ServiceWorker(taskScheduler);
        serviceWorker.start();

        // A fresh runnable is bound to each new worker; derefAfter() relies on it being non-null
        // whenever refCount > 0.
        hiPriDereffer = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                deref();
            }
        };
    }

    /**
     * Stops the refresh services
     */
    private void stop(){
        if(!active)
            return;

        active = false;

        // Cancelled before the worker shuts down so a pending deferred deref cannot fire into a
        // stopped maintainer.
        hiPriDereffer.cancel();
        hiPriDereffer = null;

        serviceWorker.shutdown();

        // Waits for the worker thread to end before the scheduler it runs on is stopped.
        try {
            serviceWorker.join();
        }
        catch (InterruptedException e) {}

        serviceWorker = null;
        taskScheduler.stop();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(TAG, "Stopping HiPriMaintainer in API 21+ mode");

            try {
                // This call also releases the network request made in start().
                osConMgr.unregisterNetworkCallback(networkRequestCb);
            } catch (IllegalArgumentException e) {
                // If the callback has not previously been registered, it throws:
                // IllegalArgumentException("Unregistered callback")
            }
        }
        else {
            Logger.d(TAG, "Stopping HiPriMaintainer services");
            serviceConn1.stop();
            serviceConn2.stop();
        }
    }

    /**
     * Increments the reference count. Starts the refresh process if necessary
     */
    protected synchronized void ref() {
        // Only the 0 to 1 transition starts the refresh; later refs only count.
        if (refCount > 0) {
            ++refCount;
        } else {
            refCount = 1;
            start();
        }
    }

    /**
     * Decrements the reference count. Stops the refresh if necessary
     */
    protected synchronized void deref() {
        --refCount;

        // Any deref that brings the count to zero or below stops the refresh and resets the count
        // to 0.
        if (refCount <= 0) {
            refCount = 0;
            stop();
        }
    }

    /**
     * A method used to stop the refresh after the specified time (in milliseconds)
     *
     * @param timeout Time in ms until the refresh will be stopped
     */
    protected synchronized void derefAfter(long timeout) {
        // The delay is measured from now so that it can be compared against an already scheduled
        // stop time.
        long stopTime = System.currentTimeMillis() + timeout;

        // With no references there is nothing to hand back, so the call does nothing.
        if (refCount > 0) {
            // Only one deferred deref is pending at a time. A new request folds into it: its
            // reference is dropped now and the pending one carries the later of the two stop
            // times. Example: pending at 6000, new request ending at 4000 only decrements, one
            // ending at 9000 reschedules to 9000.
            if (hiPriDereffer.isScheduled()) {
                --refCount;

                if (stopTime <= scheduledStopTime)
                    return;
            }

            // Rescheduling keeps a single pending deferred deref, which will call deref() once
            // when it fires.
            hiPriDereffer.cancel();
            hiPriDereffer.schedule(timeout, true);
            scheduledStopTime = stopTime;
        }
    }

    /**
     * A ServiceConnection implementation that takes care of one refresher service.
     */
    private class HiPriServiceConnection implements ServiceConnection {

        /**
         * Parent app context
         */
        private final Context context;

        /**
         * Service binder or null (if there is no service connection)
         */
        private IBinder binder;

        /**
         * Indicates whether a bind request is in place
         */
        private boolean bound = false;

        /**
         * Service description
         */
        private final String info;

        /**
         * Target service intent
         */
        private final Intent intent;

        /**
         * Indicates whether the service is currently running or not
         */
        private boolean started = false;

        /**
         * Constructs the object
         *
         * @param context    Parent app context
         * @param info       Service description
         * @param targetService A custom class that extends HiPriServiceBase
         */
        public HiPriServiceConnection(Context context, String info, Class targetService) {
            this.context = context;
            this.info = info;
            this.binder = null;
            this.intent = new Intent(context, targetService);
        }

        /**
         * Starts the service
         */
        public void start() {
            // Repeated starts bind only once; binder is still set after a reconnect.
            if (started)
                return;

            started = true;

            Logger.d(TAG, "Starting HiPriServiceConnection: " + info);
            if (binder == null) {
                Logger.d(TAG, "Binding HiPriServiceConnection: " + info);
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                bound = true;
            }
        }

        /**
         * Stops the service
         */
        public void stop() {
            if (!started)
                return;

            started = false;

            Logger.d(TAG, "Stopping HiPriServiceConnection: " + info);

            // unbindService is called whenever a bind request was made, so a stop() before
            // onServiceConnected also releases the pending bind request.
            if (bound) {
                Logger.d(TAG, "Unbinding HiPriServiceConnection: " + info);
                try {
                    context.unbindService(this);
                } catch (Exception e) {
                    Logger.d(TAG, "Unbinding exception HiPriServiceConnection: " + info);
                    e.printStackTrace();
                }
                // Cleared even if unbinding failed, so a later start() binds again.
                binder = null;
                bound = false;
            }
        }

        /**
         * Indicates whether the service is currently running or not.
         *
         * @return Whether the service is running
         */
        public boolean isStarted() {
            return started;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(TAG, "Connected to service: " + info);
            this.binder = service;

            Messenger msgr = new Messenger(service);
            try {
                // Tells the service to begin its periodic feature requests; the service's handler
                // does the rest.
                msgr.send(Message.obtain(startMsg));
            } catch (RemoteException e) {
                // This is actually a local service, so the RemoteException
                // shouldn't really be happening...
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, "Disconnected from service: " + info);
            binder = null;
        }
    }
}
