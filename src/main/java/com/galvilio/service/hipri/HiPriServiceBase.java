package com.galvilio.service.hipri;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.galvilio.utilities.logger.Logger;

/**
 *  Base class for creation of services for HiPri refresh.
 *
 *  Each service repeatedly requests the HiPri network feature until it is unbound or destroyed.
 */
public abstract class HiPriServiceBase extends Service {
    private static final String HIPRI_REQUEST_IDENTIFIER = "enableHIPRI";

    public static final int MSG_START = 1;

    /**
     * Delay between successive HiPri network requests (ms)
     */
    protected static final int hiPriRequestDelay = 55000;

    private ConnectivityManager osConMgr;

    /**
     * Message handler. It will start refresh requests when the services starts
     */
    protected final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_START arrives each time a maintainer connects, and each one calls
            // onServiceStart() again.
            if (msg.what == MSG_START) {
                handler.removeCallbacks(hiPriRunnable);
                onServiceStart();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Messenger used to start the refresh service
     */
    private final Messenger messenger = new Messenger(handler);

    /**
     * Method called when the service starts
     */
    protected abstract void onServiceStart();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        osConMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Renewal request: it turns on the HiPri data link
     */
    protected Runnable hiPriRunnable = new Runnable() {
        @Override
        public void run() {
            // Each call renews the feature request that keeps the mobile HiPri link up.
            int ret = osConMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, HIPRI_REQUEST_IDENTIFIER);

            // 0: already active, 1: request started
            if (ret != 0 && ret != 1)
                Logger.w(getClass().getName(), "Warning, request for HiPri got return code " + ret);

            //  repeat the request
            handler.postDelayed(hiPriRunnable, hiPriRequestDelay);
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding stops the renewals, so the refresh ends as soon as the maintainer disconnects.
        shutdown();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        shutdown();
        super.onDestroy();
    }

    /**
     * Stops renewing requests, and stops using the network feature
     */
    private void shutdown() {
        // Pending renewals are removed before the feature is released, so a queued request cannot
        // turn it on again.
        handler.removeCallbacks(hiPriRunnable);
        osConMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, HIPRI_REQUEST_IDENTIFIER);
    }
}
