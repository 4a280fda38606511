package com.galvilio.mas;

import android.content.Context;
import android.os.Handler;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;
import com.galvilio.protocol.auto.ctrl.mas.DefaultMasSchedulerResp;
import com.galvilio.protocol.auto.ctrl.mas.GetDefaultMasScheduler;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceDataSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceDataUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventUpdate;
import com.galvilio.protocol.auto.ctrl.mas.VoipStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.VoipStatsUpdate;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.Scheduler;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.service.types.InterfaceType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class that provides access to MAS statistics received over the
 * control socket of the (client) MAS host.
 */
public class MasStatsBase {
    /**
     * Delay before reconnecting after the socket drops, so a host that is not up yet is retried
     * once a second rather than in a tight loop.
     */
    private static final int RECONNECT_DELAY_MS = 1000;
    /**
     * VoIP stats older than this many milliseconds are cleared by voipStatsTimer; each accepted
     * update pushes the deadline out again.
     */
    private static final int VOIP_STATS_TIMEOUT = 5000;

    /**
     * ID of the MAS host for which the statistics should be collected
     */
    private final short masHostId;

    /**
     * Context used to generate pathname for the Unix socket to be used when
     * communicating with the (client) MAS host
     */
    private Context context;

    /**
     * The name of the directory (relative to context.getFilesDir())
     * where the files associated with the client MAS host are stored.
     * Determines the location of the control socket for this (client) MAS host.
     * Effectively immutable (it is set once, in the constructor).
     */
    private final String masClientRunnerDir;

    /**
     * The name of the control socket file for the (client) MAS host.
     * Effectively immutable (it is set once, in the constructor).
     */
    private final String masClientCtrlSockName;

    /**
     * The full pathname of the control socket for the (client) MAS host.
     * Valid (and immutable) while the instance is started (between
     * calls to {@link #start(Context)} and {@link #stop()}).
     */
    private String masClientCtrlSockPath;

    /**
     * Handles communication with the (client) MAS host.
     * It is active between calls to {@link #start(Context)} and {@link #stop()}.
     */
    private final SocketMessageManager socketMessageManager = new SocketMessageManager() {
        // Order matters: the scheduler query and subscriptions are sent before subclasses hear of
        // the connection, so connectionChanged() runs with requests already queued.
        @Override
        protected void socketConnected() {
            // When we connect, we request for an update on the current scheduler values:
            final GetDefaultMasScheduler defaultMsg = new GetDefaultMasScheduler();
            defaultMsg.setHostId(masHostId);
            socketMessageManager.send(defaultMsg, null);
            // This also resets the VoIP state, so a reconnect begins with voipStats null until a
            // fresh update arrives.
            sendSubscriptionRequests();
            connectionChanged();
        }

        // Every disconnect schedules a reconnect; restart() only connects while the object is
        // started, so a stop() before the delay expires ends the retry chain.
        @Override
        protected void socketDisconnected() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restart();
                }
            }, RECONNECT_DELAY_MS);
            connectionChanged();
        }
    };

    /**
     * Fires only when no accepted VoIP update has rescheduled it within VOIP_STATS_TIMEOUT, and
     * then reports the cleared stats to subclasses.
     */
    private final Runnable voipStatsTimer = new Runnable() {
        @Override
        public void run() {
        /* Reset the VoIP Stats - we haven't received the update in a very long time
         * (VOIP_STATS_TIMEOUT)
         */
            voipStats = null;
            voipStatsUpdated();
        }
    };
    /**
     * Created on the constructing thread, so this object must be built on a thread with a Looper;
     * timers and reconnects run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * The list of message handlers defined for this object
     */
    private final List<ProtocolMessageHandler> msgHandlers = new ArrayList<>();

    /**
     * Maps interface types to indices used by MAS.
     *
     * Indices are 8-bit values (much like in links), so that the same index can be used both
     * for links and interfaces.
     */
    private Map<InterfaceType, Byte> ifaceIndices = new HashMap<>();

    /**
     * Maps (MAS) interface indices to their statuses.
     */
    private Map<Byte, IfaceStatus> ifaceStates = new HashMap<>();

    /**
     * Maps (MAS) link indices to their link statistics.
     */
    private Map<Byte, LinkStatsUpdate.LinkStats> linkStats = new HashMap<>();

    /**
     * Most recent VoIP statistics.
     */
    protected VoipStatsUpdate voipStats = null;

    /**
     * Most recent seamless event.
     */
    protected MasStatsSeamlessEvent seamlessEvent = null;

    /**
     * Maps (MAS) interface indexes to their most recent traffic statistics.
     */
    private Map<Byte, MasIfaceTrafficStatsUpdate.TrafficStats> trafficStats = new HashMap<>();

    /**
     * Most recent default scheduler
     */
    private Scheduler defaultScheduler = null;

    /**
     * Set to true when we send a subscription request for VoIP statistics updates.
     * We want to ignore the very first update we get (the one that we get as a response
     * to our subscription request).
     */
    private boolean ignoreFirstVoipStatsUpdate = false;

    /**
     * Constructs the object.
     *
     * @param masHostId The ID of the MAS host for which the statistics should be collected.
     * @param masClientRunnerDir The base name of the directory where the files associated with the (client)
     *                           MAS host should be located. This directory name (relative to context.getFilesDir())
     *                           determines the location of the control socket for this (client) MAS host.
     *                           Cannot be null or empty.
     * @param masClientCtrlSockName The name of the control socket file to be used when communicating with
     *                              the (client) MAS host.
     *                              Cannot be null or empty.
     */
    protected MasStatsBase(short masHostId, String masClientRunnerDir, String masClientCtrlSockName) {
        // The socket path is not built here; start() builds it, because it needs a Context.
        this.masHostId = masHostId;
        this.masClientRunnerDir = masClientRunnerDir;
        this.masClientCtrlSockName = masClientCtrlSockName;

        // Handlers are created once and reused; start() registers them and stop() removes them, so
        // repeated start/stop cycles never add duplicates.
        createMsgHandlers();
    }

    /**
     * Starts the object (connects to the control socket of the (client) MAS host)
     *
     * @param context Context used to generate pathname for the Unix socket
     */
    public void start(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        // A second start() while started is ignored, even with a different Context.
        if (!isStarted()) {
            this.context = context;
            // Example: with files dir /data/app/files, runner dir "mas" and socket name "ctrl",
            // the path is /data/app/files/mas/ctrl.
            this.masClientCtrlSockPath = new File(new File(this.context.getFilesDir(), this.masClientRunnerDir), this.masClientCtrlSockName).toString();

            for (ProtocolMessageHandler msgHandler : msgHandlers) {
                socketMessageManager.setHandler(msgHandler);
            }

            restart();
        }
    }

    /**
     * Stops the object (closes the Unix socket connection)
     */
    public void stop() {
        if (isStarted()) {
            for (ProtocolMessageHandler msgHandler : msgHandlers) {
                socketMessageManager.removeHandler(msgHandler);
            }

            socketMessageManager.stop();
            // Clearing the context marks the object as stopped, so a pending delayed restart()
            // will not reconnect.
            this.context = null;
        }
    }

    /**
     * @return True if the object is already started
     */
    public boolean isStarted() {
        return context != null;
    }

    private Byte getIfaceIndexForIfaceType(InterfaceType ifaceType) {
        return ifaceIndices.get(ifaceType);
    }

    /**
     * Linear reverse lookup over the small type-to-index map; returns null when no type has been
     * mapped to that index.
     */
    private InterfaceType getIfaceTypeforIfaceIndex(Byte ifaceIndex) {
        for (Map.Entry<InterfaceType, Byte> entry : ifaceIndices.entrySet()) {
            if (entry.getValue().equals(ifaceIndex)) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * @param ifaceType An interface type for which the status is requested
     * @return Current status for that interface (or null if there's no information for it)
     */
    public IfaceStatus getStatusForIface(InterfaceType ifaceType) {
        // An unmapped type gives a null index, and HashMap.get(null) then returns null, so callers
        // receive null rather than an exception.
        final Byte index = getIfaceIndexForIfaceType(ifaceType);
        return ifaceStates.get(index);
    }

    /**
     * @param ifaceType An interface type for which the statistics are requested
     * @return Most recent statistics related to a link associated with the given interface type
     *         (or null if there's no information for it)
     */
    public LinkStatsUpdate.LinkStats getStatsForIface(InterfaceType ifaceType) {
        final Byte index = getIfaceIndexForIfaceType(ifaceType);
        // Link stats are looked up by interface index, which relies on links and interfaces
        // sharing the same 8-bit index space.
        return linkStats.get(index);
    }

    /**
     * @param ifaceType An interface type for which the statistics are requested
     * @return Most recent traffic statistics related to the given interface type
     * (or null if there's no information for it)
     */
    public MasIfaceTrafficStatsUpdate.TrafficStats getTrafficForIface(InterfaceType ifaceType) {
        final Byte index = getIfaceIndexForIfaceType(ifaceType);
        return trafficStats.get(index);
    }

    /**
     * @return True if the object is currently connected to the (client) MAS host
     */
    public boolean isConnected() {
        return socketMessageManager.isConnected();
    }

    /**
     * Called whenever interface status data is updated.
     * If needed, subclasses should override this function, and use getStatusForIface() whenever
     * this function is called.
     */
    protected void ifaceStatesUpdated() {
        // Do nothing
    }

    /**
     * Called whenever link statistics are updated.
     * If needed, subclasses should override this function, and use getStatsForIface() whenever
     * this function is called.
     */
    protected void linkStatsUpdated() {
        // Do nothing
    }

    /**
     * Called whenever VoIP statistics are updated.
     * If needed, subclasses should override this function, and use voipStats whenever
     * this function is called.
     */
    protected void voipStatsUpdated() {
        // Do nothing
    }

    /**
     * Called whenever seamless event update received
     */
    protected void seamlessEventUpdated() {
        // Does nothing by default
        // Classes which use/extend this class can override this callback function and retrieve data
        // from seamlessEvent variable
    }

    /**
     * Called whenever traffic statistics is updated.
     * If needed, subclasses should override this function, and use getTrafficForIface() whenever
     * this function is called.
     */
    protected void trafficStatsUpdated() {
        // Do nothing
    }

    /**
     * Called whenever the connection state changes
     */
    protected void connectionChanged() {
        // Do nothing
    }

    /**
     * Creates message handlers for the object
     */
    private void createMsgHandlers() {
        // Handler for (ifaceIndex, ifaceType) pairs
        msgHandlers.add(new ProtocolMessageHandler<MasIfaceDataUpdate>(new MasIfaceDataUpdate()) {
            @Override
            protected void receivedMessage(MasIfaceDataUpdate update) {
                try {
                    update.validate();
                } catch (CodecException ignored) {
                    return;
                }

                if (!update.hasIfaceType()) {
                    return;
                }

                final com.galvilio.protocol.auto.network.InterfaceType netIfaceType = update.getIfaceType();
                // we don't care about the diff between LTE and Mobile
                final InterfaceType ifaceType;

                // LTE and plain Mobile fold into one Mobile type; every other interface type is
                // dropped before any mapping changes.
                if (com.galvilio.protocol.auto.network.InterfaceType.WiFi.equals(netIfaceType)) {
                    ifaceType = InterfaceType.WiFi;
                } else if (com.galvilio.protocol.auto.network.InterfaceType.MobileLTE.equals(netIfaceType)
                        || com.galvilio.protocol.auto.network.InterfaceType.Mobile.equals(netIfaceType)) {
                    ifaceType = InterfaceType.Mobile;
                } else {
                    // Note: Ignore unsupported interface types.
                    // Don't return an error, and don't update the mapping of interface indexes.
                    return;
                }

                final Byte ifaceIndex = update.getIfaceIndex();

                final Byte prevIndex = ifaceIndices.get(ifaceType);

                // Only the first index seen for a type is kept; later updates with another index
                // for the same type are ignored.
                if (prevIndex == null) {
                    ifaceIndices.put(ifaceType, ifaceIndex);
                    // Stats may have arrived under this index before the mapping existed, so every
                    // listener is told they can now be resolved by type.
                    ifaceStatesUpdated();
                    linkStatsUpdated();
                    trafficStatsUpdated();
                    // A seamless event that arrived before its index was mapped gets its interface
                    // type filled in here.
                    if (seamlessEvent != null) {
                        if (seamlessEvent.getUpdate() != null && seamlessEvent.getUpdate().hasSelectedIface()
                                && seamlessEvent.getUpdate().getSelectedIface().equals(ifaceIndex)) {
                            seamlessEvent.setIfaceType(ifaceType);
                            seamlessEventUpdated();
                        }
                    }
                }
            }
        });

        // Handler for interface status changes
        msgHandlers.add(new ProtocolMessageHandler<MasIfaceStatusUpdate>(new MasIfaceStatusUpdate()) {
            @Override
            protected void receivedMessage(MasIfaceStatusUpdate update) {
                try {
                    update.validate();
                } catch (CodecException ignored) {
                    return;
                }

                // Status is stored by index even for indices not yet mapped to a type, so it
                // becomes visible once the mapping arrives.
                ifaceStates.put(update.getIfaceIndex(), update.getIfaceStatus());
                ifaceStatesUpdated();
            }
        });

        // Handler for link statistics updates
        msgHandlers.add(new ProtocolMessageHandler<LinkStatsUpdate>(new LinkStatsUpdate()) {
            @Override
            protected void receivedMessage(LinkStatsUpdate update) {
                try {
                    update.validate();
                } catch (CodecException ignored) {
                    return;
                }

                // Entries are merged by link index; links missing from an update keep their
                // previous statistics.
                for (final LinkStatsUpdate.IndexLinkStats linkMetric : update.getLinkStats()) {
                    linkStats.put(linkMetric.getLinkIndex(), linkMetric);
                }

                linkStatsUpdated();
            }
        });

        // Handler for VoIP statistics updates
        msgHandlers.add(new ProtocolMessageHandler<VoipStatsUpdate>(new VoipStatsUpdate()) {
            @Override
            protected void receivedMessage(VoipStatsUpdate update) {
                try {
                    update.validate();
                } catch (CodecException ignored) {
                    return;
                }

                // The update that answers the subscription is dropped; only later updates set
                // voipStats and start the timeout.
                if (ignoreFirstVoipStatsUpdate) {
                    // Subscription response received. Ignore it and reset the flag:
                    ignoreFirstVoipStatsUpdate = false;
                } else if (update != null) {
                    // Remove any previous "VoIP Stats Timeout" postponed requests:
                    handler.removeCallbacks(voipStatsTimer);

                    // We want to remove the VoIP stats if we don't get the update within VOIP_STATS_TIMEOUT ms
                    handler.postDelayed(voipStatsTimer, VOIP_STATS_TIMEOUT);

                    voipStats = update;

                    voipStatsUpdated();
                }
            }
        });

        // Handler for seamless events
        msgHandlers.add(new ProtocolMessageHandler<SeamlessEventUpdate>(new SeamlessEventUpdate()) {
            @Override
            protected void receivedMessage(SeamlessEventUpdate update) {
                try {
                    update.validate();
                } catch (CodecException ignored) {
                    return;
                }

                if (update == null) {
                    return;
                }

                // Each event replaces the previous one; the interface type stays null if the index
                // is not yet mapped.
                seamlessEvent = new MasStatsSeamlessEvent(update);

                if (update.hasSelectedIface()) {
                    seamlessEvent.setIfaceType(getIfaceTypeforIfaceIndex(update.getSelectedIface()));
                }

                seamlessEventUpdated();
            }
        });

        // Handler for traffic statistics
        msgHandlers.add(new ProtocolMessageHandler<MasIfaceTrafficStatsUpdate>(new MasIfaceTrafficStatsUpdate()) {
            @Override
            protected void receivedMessage(MasIfaceTrafficStatsUpdate update) {
                try {
                    update.validate();
                } catch (CodecException ignored) {
                    return;
                }

                // Entries are merged by interface index, so indices missing from an update keep
                // their last statistics.
                for (final MasIfaceTrafficStatsUpdate.IndexTrafficStats trafficMetric : update.getStats()) {
                    trafficStats.put(trafficMetric.getIfaceIndex(), trafficMetric);
                }

                trafficStatsUpdated();
            }
        });

        // Handler for the default scheduler response
        msgHandlers.add(new ProtocolMessageHandler<DefaultMasSchedulerResp>(new DefaultMasSchedulerResp()) {
            @Override
            protected void receivedMessage(DefaultMasSchedulerResp update) {
                try {
                    update.validate();
                } catch (CodecException ignored) {
                    return;
                }

                // Synchronized together with getDefaultScheduler(), which may be called from
                // another thread.
                synchronized (MasStatsBase.this) {
                    defaultScheduler = update.getScheduler();
                }
            }
        });
    }

    /**
     * Connects to the (client) MAS host, if the object is started,
     * and resets the VoIP statistics state.
     */
    private void restart() {
        // The null check on the files dir prevents connecting when getFilesDir() gives nothing
        // back; the VoIP state is reset either way.
        if ((context != null) && (context.getFilesDir() != null)) {
            socketMessageManager.start(masClientCtrlSockPath, SocketMessageManager.LocalServerMode.FilesystemPathClient);
        }

        // Clears the flag so that an update still arriving after a drop is not skipped by mistake;
        // sendSubscriptionRequests() sets it again.
        ignoreFirstVoipStatsUpdate = false;
        handler.removeCallbacks(voipStatsTimer);
    }

    /**
     * Sends the given subscription request, if the subscription request is not null
     * @param subReq The subscription request to be sent, if it is not null
     */
    private void sendSubRequest(final SubscriptionRequest subReq) {
        if (subReq != null) {
            // Every request is marked as a Subscribe before sending; passing null sends nothing.
            subReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
            socketMessageManager.send(subReq, null);
        }
    }

    /**
     * Sends the subscription requests to MAS
     *
     * @return True if the subscription requests were sent, false otherwise
     */
    private boolean sendSubscriptionRequests() {
        // Returns false without changing the VoIP state when not connected.
        if (!socketMessageManager.isConnected()) {
            return false;
        }
        // Note: Each request is sent as a new instance.

        sendSubRequest(new MasIfaceDataSubRequest());
        sendSubRequest(new MasIfaceStatusSubRequest());
        sendSubRequest(new LinkStatsSubRequest());
        sendSubRequest(new MasIfaceTrafficStatsSubRequest());

        sendSubRequest(new VoipStatsSubRequest());

        sendSubRequest(new SeamlessEventSubRequest());

        // The first VoIP update after subscribing is ignored, and the VoIP stats are reset
        // until a new update arrives.
        ignoreFirstVoipStatsUpdate = true;
        // Cancels any pending timeout and clears old stats, so subclasses never see stats from
        // before the reconnect.
        handler.removeCallbacks(voipStatsTimer);
        voipStats = null;

        return true;
    }

    /**
     * Returns null until a DefaultMasSchedulerResp has been received after connecting.
     */
    protected synchronized Scheduler getDefaultScheduler() {
        return defaultScheduler;
    }
}
