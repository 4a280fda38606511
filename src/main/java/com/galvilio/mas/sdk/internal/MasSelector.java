package com.galvilio.mas.sdk.internal;

import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.utilities.ServiceWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for the MAS connection method selectors.
 */
public abstract class MasSelector {
    /**
     * Stores connection method lists produced by a subclass and reports them through the callback
     * on the service worker thread.
     */
    private final MasSelectorCallback callback;
    private final ServiceWorker serviceWorker;

    private List<ConnectionMethod> wifiConnMethods;
    private List<ConnectionMethod> mobileConnMethods;

    /**
     * Base constructor for the MasSelector class.
     *
     * @param c    A callback object that will be called when the selection is complete
     * @param serv A valid ServiceWorker instance to use
     */
    public MasSelector(MasSelectorCallback c, ServiceWorker serv) {
        callback = c;
        serviceWorker = serv;
    }

    /**
     * Returns a list of servers to check on WiFi
     */
    public synchronized List<ConnectionMethod> getWifiConnMethods() {
        // Copies are returned so callers cannot change the stored list; null means no selection
        // result.
        return (wifiConnMethods == null) ? null : new ArrayList<>(wifiConnMethods);
    }

    /**
     * Returns a list of servers to check on Mobile
     */
    public synchronized List<ConnectionMethod> getMobileConnMethods() {
        return (mobileConnMethods == null) ? null : new ArrayList<>(mobileConnMethods);
    }

    /**
     * Sets the received connection methods and calls the callback
     */
    protected void setConnMethods(List<ConnectionMethod> wifiList, List<ConnectionMethod> mobileList) {
        // Both lists are kept or neither is, so readers never see only one of WiFi and mobile set.
        if (wifiList == null || mobileList == null) {
            wifiList = null;
            mobileList = null;
        }

        final List<ConnectionMethod> wifiConnMethodsF = wifiList;
        final List<ConnectionMethod> mobileConnMethodsF = mobileList;

        // Fields are assigned and the callback runs on the service worker, under the same lock as
        // the getters, so a getter never sees a half-applied update.
        serviceWorker.queueImportant(new Runnable() {
            @Override
            public void run() {
                synchronized (MasSelector.this) {
                    wifiConnMethods = wifiConnMethodsF;
                    mobileConnMethods = mobileConnMethodsF;

                    callback.masSelectorDone();
                }
            }
        });
    }

    /**
     * @return Whether selection is in progress
     */
    public abstract boolean isInProgress();

    /**
     * Starts selecting the next server asynchronously.
     * <p>
     * This method instructs selector to start looking for a new connection method. If a process is already running,
     * selector should finish it before starting another one.
     * <p>
     * When a new set of connection methods is found, this method should call the callback's 'masSelectorDone()' method.
     */
    public abstract void startSelectNextServer();

    /**
     * Stops selecting the next server (if in progress).
     * <p>
     * If the selector is in the middle of selecting a new server and callback's 'masSelectorDone()' has not been
     * called yet, it must not be called (and the selector's state should be cleared).
     * <p>
     * If the selection was complete before calling stop, the callback's 'masSelectorDone()" was already called, so
     * the selector's state should not be modified (but the selector should stop all in-progress stops as fast as
     * possible).
     */
    public abstract void stop();
}
