package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkSlowSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkSlowUpdate;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusUpdate;
import com.galvilio.protocol.auto.ctrl.mas.RecentOutgoingPacketsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.RecentOutgoingPacketsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventUpdate;
import com.galvilio.protocol.auto.ctrl.mas.TunnelActivitySubRequest;
import com.galvilio.protocol.auto.ctrl.mas.TunnelActivityUpdate;
import com.galvilio.protocol.auto.ctrl.mas.TunnelIfaceStateSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.TunnelIfaceStateUpdate;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.SchedulerLinkStats;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.quality.QNS;
import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.ObjectUtils;
import com.galvilio.utilities.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * [Internal] A class that sends and receives MAS protocol messages and tracks MAS state
 */

public class MasClientState
{
    private static final String TAG = MasClientState.class.getName();

    /**
     * List of known protocol message handlers.
     */
    private final List<ProtocolMessageHandler> msgHandlers = new ArrayList<>();

    /**
     * Interface states.
     */
    private final Map<InterfaceType, IfaceStatus> ifaceStates = new HashMap<>();

    /**
     * Interface qualities.
     */
    private final Map<InterfaceType, IfaceQuality> ifaceQualities = new HashMap<>();

    /**
     * Tunnel activity state.
     */
    private boolean tunnelActive = false;

    /**
     * Recent outgoing packet state.
     */
    private boolean hasRecentOutgoingPackets = false;

    /**
     * Seamless replication state.
     */
    private boolean seamlessReplicating = false;

    /**
     * Selected seamless interface (device interface type).
     */
    private InterfaceType seamlessSelectedIface = null;

    /**
     * Object holding current MAS service state.
     */
    private final MasServiceStateObserver observer = new MasServiceStateObserver();

    /**
     * Socket manager.
     */
    private SocketMessageManager messageManager = null;

    /**
     * MasServiceStateObserver helps monitor MAS state.
     */
    private class MasServiceStateObserver
    {
        /**
         * Starts NotReady and NotConnected so the first update() that sees a connected control
         * socket reports a change and fires the notification.
         */
        private MasServiceState state = MasServiceState.NotReady;
        private MasServiceConnectivityState connState = MasServiceConnectivityState.NotConnected;

        private boolean ctrlSockConnected = false;
        private boolean hasAddresses = false;
        private boolean hasMasConnection = false;
        private boolean tunnelEnabled = false;

        /**
         * Recomputes both derived states from the four flags and notifies only on an actual
         * transition, so repeated setter calls with the same values stay silent. Service state
         * goes NotReady without a control socket, Limited with a socket but no tunnel addresses,
         * and Ready otherwise.
         */
        private void update()
        {
            final MasServiceState newState;

            if(!ctrlSockConnected) {
                newState = MasServiceState.NotReady;
            }
            else if(ctrlSockConnected && !hasAddresses){
                newState = MasServiceState.Limited;
            }
            else {
                newState = MasServiceState.Ready;
            }

            if(state != newState) {
                Logger.d(TAG, "MasServiceState changed: " + newState.toString());
                state = newState;
                // The service state is assigned before the callback, so an override that reads
                // getMasServiceState() sees the new value. The service-state callback always fires
                // before the connectivity callback within one update().
                masServiceStateUpdated(state);
            }

            final MasServiceConnectivityState newConnState;
            // Connectivity is Connected only when the socket is up, some interface is Connected
            // and the tunnel is enabled. An enabled tunnel with no Connected interface, or a lost
            // socket, both give NotConnected. Disabled needs a live socket, so a dropped socket
            // never reports Disabled.
            if (ctrlSockConnected && hasMasConnection && tunnelEnabled) {
                newConnState = MasServiceConnectivityState.Connected;
            }
            else if(ctrlSockConnected && !tunnelEnabled) {
                newConnState = MasServiceConnectivityState.Disabled;
            }
            else {
                newConnState = MasServiceConnectivityState.NotConnected;
            }

            if(connState != newConnState) {
                Logger.d(TAG, "MasServiceConnectivityState changed: " + newConnState.toString());
                connState = newConnState;
                masConnectivityStateUpdated(connState);
            }
        }

        public MasServiceState getState() { return state; }
        public MasServiceConnectivityState getConnectivity()  { return connState; }

        public void setCtrlSockConnected(boolean ctrlSockConnected)
        {
            this.ctrlSockConnected = ctrlSockConnected;

            // Address and MAS connection knowledge came over the old socket, so both are dropped
            // on disconnect and must be re-learned from fresh updates. tunnelEnabled is kept, so
            // the tunnel keeps its last reported enabled flag across a reconnect.
            if(!ctrlSockConnected) {
                hasAddresses = false;
                hasMasConnection = false;
            }

            update();
        }

        public void setHasAddresses(boolean hasAddresses)
        {
            this.hasAddresses = hasAddresses;
            update();
        }

        public void setHasMasConnection(boolean hasMasConnection)
        {
            this.hasMasConnection = hasMasConnection;
            update();
        }

        public boolean isTunnelEnabled()
        {
            return tunnelEnabled;
        }

        public void setTunnelEnabled(boolean tunnelEnabled)
        {
            this.tunnelEnabled = tunnelEnabled;
            update();
        }
    }

    /**
     * Creates a MasClientState object and resets variables to initial values.
     */
    public MasClientState()
    {
        // The fields are already at their initial values here. Handlers are built once and reused
        // for every message manager passed to register().
        clear();
        createMsgHandlers();
    }

    /**
     * Clears the interface states and the tunnel activity state.
     * Note that this object still keeps a reference to the messageManager.
     * If a new connection is created, unregister() needs to be called,
     * then the new messageManager needs to be registered (with the new MessageManager).
     */
    public void clear()
    {
        // Only the interface states and the tunnel-active flag are reset. Qualities, seamless
        // state, recent-outgoing state and observer flags keep their values. No change callbacks
        // fire here, so listeners are not told about this reset.
        ifaceStates.clear();

        tunnelActive = false;
    }

    /**
     * Sends subscription requests necessary to get the current state.
     *
     * @param messageManager The message manager object the messages should be sent with.
     *
     * @return True if the message manager was connected and the messages were sent.
     */
    public boolean sendSubscriptionRequests(SocketMessageManager messageManager)
    {
        // Returns false without sending when there is no connected manager, so the caller must
        // retry after connecting. The same guard is used by the quality start and stop methods.
        if (messageManager == null || !messageManager.isConnected()) {
            return false;
        }

        MasIfaceStatusSubRequest ifaceStatusReq = new MasIfaceStatusSubRequest();
        TunnelActivitySubRequest taReq = new TunnelActivitySubRequest();
        TunnelIfaceStateSubRequest tisReq = new TunnelIfaceStateSubRequest();
        RecentOutgoingPacketsSubRequest ropReq = new RecentOutgoingPacketsSubRequest();

        ifaceStatusReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
        taReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
        tisReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
        ropReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);

        // The second send argument is null in every call here.
        messageManager.send(ifaceStatusReq, null);
        messageManager.send(taReq, null);
        messageManager.send(tisReq, null);
        messageManager.send(ropReq, null);

        return true;
    }

    /**
     * Sends the subscriptions required for quality monitoring
     *
     * @param messageManager The message manager object the messages should be sent with
     *
     * @return True if the message manager was connected and the messages were sent
     */
    public boolean startQualitySubscriptions(SocketMessageManager messageManager)
    {
        if(messageManager == null || !messageManager.isConnected()) {
            return false;
        }

        LinkStatsSubRequest lstsReq = new LinkStatsSubRequest();
        SeamlessEventSubRequest seReq = new SeamlessEventSubRequest();
        LinkSlowSubRequest lslwReq = new LinkSlowSubRequest();

        lstsReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
        seReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
        lslwReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);

        messageManager.send(lstsReq, null);
        messageManager.send(seReq, null);
        messageManager.send(lslwReq, null);

        return true;
    }


    /**
     * Sends the unsubscribes to stop quality monitoring
     *
     * @param messageManager The message manager object the messages should be sent with
     *
     * @return True if the message manager was connected and the messages were sent
     */
    public boolean stopQualitySubscriptions(SocketMessageManager messageManager)
    {
        if(messageManager == null || !messageManager.isConnected()) {
            return false;
        }

        LinkStatsSubRequest lstsReq = new LinkStatsSubRequest();
        SeamlessEventSubRequest seReq = new SeamlessEventSubRequest();
        LinkSlowSubRequest lslwReq = new LinkSlowSubRequest();

        lstsReq.setSubRequestType(SubscriptionRequest.ReqType.Unsubscribe);
        seReq.setSubRequestType(SubscriptionRequest.ReqType.Unsubscribe);
        lslwReq.setSubRequestType(SubscriptionRequest.ReqType.Unsubscribe);

        messageManager.send(lstsReq, null);
        messageManager.send(seReq, null);
        messageManager.send(lslwReq, null);

        return true;
    }

    /**
     * Creates protocol message handlers (for MAS state update messages).
     */
    private void createMsgHandlers()
    {
        // Each handler validates before touching state. A message that fails validation is dropped
        // without changing anything, and for seamless and link-slow updates it is dropped without
        // logging.
        msgHandlers.add(new ProtocolMessageHandler<TunnelActivityUpdate>(new TunnelActivityUpdate())
        {
            @Override
            protected void receivedMessage(TunnelActivityUpdate message)
            {
                try {
                    message.validate();
                }
                catch (CodecException e) {
                    Logger.e(TAG, "Unable to validate TunnelActivityUpdate: " + message.toString());
                    return;
                }

                // An update without the field is ignored instead of being read as false.
                if(message.hasIsActive()) {
                    Logger.d(TAG, "Received TunnelActivityUpdate message. IsActive: " +
                            message.getIsActive());

                    handleTunnelActivityUpdate(message);
                }
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<RecentOutgoingPacketsUpdate>(new RecentOutgoingPacketsUpdate())
        {
            @Override
            protected void receivedMessage(RecentOutgoingPacketsUpdate message)
            {
                try {
                    message.validate();
                }
                catch (CodecException e) {
                    Logger.e(TAG, "Unable to validate OutgoingPacketsUpdate: " + message.toString());
                    return;
                }

                if(message.hasHasRecentOutgoingPackets()) {
                    Logger.d(TAG, "Received OutgoingPacketsUpdate message. HasOutgoingPackets: " +
                             message.getHasRecentOutgoingPackets());

                    handleRecentOutgoingPacketsUpdate(message);
                }
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<MasIfaceStatusUpdate>(new MasIfaceStatusUpdate())
        {
            @Override
            protected void receivedMessage(MasIfaceStatusUpdate message)
            {
                try {
                    message.validate();
                }
                catch (CodecException e) {
                    Logger.e(TAG, "Unable to validate MasIfaceStatusUpdate: " + message.toString());
                    return;
                }

                // An index that does not map to a known interface type is logged and discarded, so
                // ifaceStates only ever holds known types as keys.
                final InterfaceType ifaceType = InterfaceType.getEnumFromIndex(message.getIfaceIndex());

                if(ifaceType == null) {
                    Logger.d(TAG, "Received interface ID in MasIfaceStatusChanged message (" +
                             message.getIfaceIndex() + ") maps to null interface type; Ignoring");
                    return;
                }

                Logger.d(TAG, "Received MasIfaceStatusChanged message. Host ID: " + message.getHostId() +
                         "; IfaceIndex: " + message.getIfaceIndex() +
                         "; IfaceType: " + ifaceType.toString() +
                         "; IfaceStatus: " + message.getIfaceStatus());

                handleMasIfaceStatusUpdate(message, ifaceType);
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<TunnelIfaceStateUpdate>(new TunnelIfaceStateUpdate())
        {
            @Override
            protected void receivedMessage(TunnelIfaceStateUpdate message)
            {
                try {
                    message.validate();
                }
                catch (CodecException e) {
                    Logger.e(TAG, "Unable to validate TunnelIfaceStateUpdate: " + message.toString());
                    return;
                }

                Logger.d(TAG, "Received TunnelIfaceStateUpdate message. IsInitialized: " +
                        message.getIsInitialized() + "; IsEnabled: " + message.getIsEnabled() + "; " +
                        message.getAddresses().size() + " tunnel addresses");

                handleTunnelIfaceStateUpdate(message);
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<LinkStatsUpdate>(new LinkStatsUpdate())
        {
            @Override
            protected void receivedMessage(LinkStatsUpdate message)
            {
                try {
                    message.validate();
                }
                catch(CodecException e) {
                    Logger.e(TAG, "Unable to validate LinkStatsUpdate: " + message.toString());
                    return;
                }

                handleLinkStatsUpdate(message);
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<SeamlessEventUpdate>(new SeamlessEventUpdate())
        {
            @Override
            protected void receivedMessage(SeamlessEventUpdate message)
            {
                try {
                    message.validate();
                }
                catch(CodecException e) {
                    return;
                }

                Logger.d(TAG, "Received SeamlessEventUpdate message. SelectedIface: "+message.getSelectedIface()+
                         "; IsReplicating: "+message.getIsReplicating());

                handleSeamlessEventUpdate(message);
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<LinkSlowUpdate>(new LinkSlowUpdate())
        {
            @Override
            protected void receivedMessage(LinkSlowUpdate message)
            {
                try {
                    message.validate();
                }
                catch(CodecException e) {
                    return;
                }

                Logger.d(TAG, "Received LinkSlowUpdate message. SlowIfaceIndex: "+message.getSlowIfaceIndex());

                handleLinkSlowUpdate(message);
            }
        });
    }

    /**
     * Updates the state to reflect a TunnelActivityUpdate message.
     * Any changes must trigger notification.
     *
     * @param message TunnelActivityUpdate message to process
     */
    private void handleTunnelActivityUpdate(TunnelActivityUpdate message)
    {
        if (tunnelActive != message.getIsActive()) {
            tunnelActive = message.getIsActive();

            Logger.d(TAG, "isTunnelActiveChanged; isActive=" + tunnelActive);
            isTunnelActiveChanged(tunnelActive);
        }
    }

    /**
     * Updates the state to reflect a RecentOutgoingPacketsUpdate message.
     * Any changes must trigger notification.
     *
     * @param message RecentOutgoingPacketsUpdate message to process
     */
    private void handleRecentOutgoingPacketsUpdate(RecentOutgoingPacketsUpdate message)
    {
        if (hasRecentOutgoingPackets != message.getHasRecentOutgoingPackets()) {
            hasRecentOutgoingPackets = message.getHasRecentOutgoingPackets();

            Logger.d(TAG, "hasRecentOutgoingPacketsChanged; hasRecentOutgoingPackets=" + hasRecentOutgoingPackets);
            hasRecentOutgoingPacketsChanged(hasRecentOutgoingPackets);
        }
    }

    /**
     * Updates the state to reflect a MasIfaceStatusUpdate message.
     * Any changes must trigger notification.
     *
     * @param message   A message to process
     * @param ifaceType The interface type for which the message applies
     */
    private void handleMasIfaceStatusUpdate(MasIfaceStatusUpdate message, InterfaceType ifaceType)
    {
        // Only Connected and Connecting are stored. Any other status removes the entry, so the map
        // holds just those two values. A removal is reported to listeners with a null state, and
        // only if the interface was present.
        if(message.getIfaceStatus() == IfaceStatus.Connected || message.getIfaceStatus() == IfaceStatus.Connecting) {

            IfaceStatus prevState = ifaceStates.get(ifaceType);

            if (prevState == null || !prevState.equals(message.getIfaceStatus())) {
                ifaceStates.put(ifaceType, message.getIfaceStatus());

                Logger.d(TAG, "ifaceStateUpdated; type=" + ifaceType.toString() +
                         "; state=" + message.getIfaceStatus().toString());
                ifaceStateUpdated(ifaceType, message.getIfaceStatus());
            }
        }
        else if(ifaceStates.containsKey(ifaceType)) {
            final IfaceStatus newState = null;

            ifaceStates.remove(ifaceType);

            Logger.d(TAG, "ifaceStateUpdated; type=" + ifaceType.toString() + "; state=" + newState);
            ifaceStateUpdated(ifaceType, newState);
        }

        // The MAS-connection flag is recomputed from the whole map after every status message, not
        // just the changed interface. For example, WiFi going down while mobile stays Connected
        // keeps it true. A map holding only Connecting entries gives false.
        boolean hasMasConnection = false;

        for (Map.Entry<InterfaceType, IfaceStatus> entry : ifaceStates.entrySet()) {
            if (entry.getValue() == IfaceStatus.Connected) {
                hasMasConnection = true;

                break;
            }
        }

        Logger.d(TAG, "MasClient connectivity changed: " + (hasMasConnection ? "has" : "no") + " MAS connection");
        observer.setHasMasConnection(hasMasConnection);
    }

    /**
     * Updates the state to reflect a TunnelIfaceStateUpdate message.
     * Any changes must trigger notification.
     *
     * @param message A message to process
     */
    private void handleTunnelIfaceStateUpdate(TunnelIfaceStateUpdate message)
    {
        final boolean hasAddresses;

        // Any address at all counts. An empty list drops the service back to Limited while the
        // control socket stays up.
        if (message.getAddresses().isEmpty()) {
            hasAddresses = false;
        }
        else {
            hasAddresses = true;
        }

        Logger.d(TAG, "MasClient state changed: " + (hasAddresses ? "has" : "no") + " addresses; " +
                 " tunnel is " + (message.getIsEnabled() ? "" : "not ") + "enabled");
        // Addresses are applied before the enabled flag, and each setter runs update(). One
        // message can therefore produce two separate transitions and callbacks.
        observer.setHasAddresses(hasAddresses);
        observer.setTunnelEnabled(message.getIsEnabled());
    }

    /**
     * Updates the state to reflect a LinkStatsUpdate message.
     * Any changes must trigger notification.
     *
     * @param message LinkStatsUpdate message to process
     */
    private void handleLinkStatsUpdate(LinkStatsUpdate message)
    {
        // Only links present in this message are reported. ifaceQualities keeps earlier entries
        // for links not mentioned, so stale qualities can remain available from getIfaceQuality().
        Map<InterfaceType, IfaceQuality> changedQualities = new HashMap<>();

        for (LinkStatsUpdate.IndexLinkStats linkMetric : message.getLinkStats()) {
            InterfaceType type = InterfaceType.getEnumFromIndex(linkMetric.getLinkIndex());

            if (type == null) {
                continue;
            }

            // These are the defaults used when a field is absent: loss 0, latency and jitter -1,
            // and 99 for each radio value. They are passed unchanged into QualityMetrics and the
            // QNS scores.
            int packetLoss = 0;
            int latency = -1, jitter = -1;

            int wifiRssi = QualityMetrics.UNKNOWN_SIGNAL_LEVEL;
            int cellularSS = QualityMetrics.UNKNOWN_SIGNAL_LEVEL;
            int cellularBER = QualityMetrics.UNKNOWN_SIGNAL_LEVEL;

            if (linkMetric.hasClient()) {
                SchedulerLinkStats client = linkMetric.getClient();

                if (client.hasPacketLoss()) {
                    // byteValue() keeps only the low 8 bits as a signed value, so a reported 200
                    // would become -56. shortValue() for RSSI and the other byteValue() calls
                    // truncate the same way.
                    packetLoss = client.getPacketLoss().byteValue();
                }
            }

            if (linkMetric.hasClientSpecific()) {
                if (linkMetric.getClientSpecific().hasLinkRtt()) {
                    latency = linkMetric.getClientSpecific().getLinkRtt();
                }

                if (linkMetric.getClientSpecific().hasLinkJitter()) {
                    jitter = linkMetric.getClientSpecific().getLinkJitter();
                }

                if (linkMetric.getClientSpecific().hasWifiRssi()) {
                    wifiRssi = linkMetric.getClientSpecific().getWifiRssi().shortValue();
                }

                if (linkMetric.getClientSpecific().hasGsmSignalStrength()) {
                    cellularSS = linkMetric.getClientSpecific().getGsmSignalStrength().byteValue();
                }

                if (linkMetric.getClientSpecific().hasGsmBitErrorRate()) {
                    cellularBER = linkMetric.getClientSpecific().getGsmBitErrorRate().byteValue();
                }
            }

            QualityMetrics metrics = new QualityMetrics(latency, jitter, packetLoss,
                                                        wifiRssi, cellularSS, cellularBER);

            double webMos = QNS.getMosWeb(latency, jitter, packetLoss);
            double voipMos = QNS.getMosVoip(latency, jitter, packetLoss);
            double videoMos = QNS.getMosVideo(latency, jitter, packetLoss);
            // The overall score is derived from the three per-use MOS values, not from the raw
            // metrics.
            int overallScore = QNS.getQnsMos(webMos, voipMos, videoMos);

            QualityScore score = new QualityScore(overallScore, webMos, voipMos, videoMos);

            IfaceQuality q = new IfaceQuality(type, metrics, score);
            ifaceQualities.put(type, q);
            changedQualities.put(type, q);
        }

        // The log lists types in HashMap order. masQualityUpdated is called even when no link
        // mapped to a known type, and then receives an empty map.
        StringBuilder sb = new StringBuilder();
        for (InterfaceType type : changedQualities.keySet()) {
            if (sb.length() > 0) {
                sb.append(",");
            }

            sb.append(type.toString());
        }
        Logger.d(TAG, "masQualityUpdated; changedTypes=" + sb.toString());
        masQualityUpdated(changedQualities);
    }

    /**
     * Updates the state to reflect a SeamlessEventUpdate message
     * Any changes must trigger notification.
     *
     * @param message SeamlessEventUpdate message to process
     */
    private void handleSeamlessEventUpdate(SeamlessEventUpdate message)
    {
        InterfaceType selectedIface = null;

        // During replication the selected interface is forced to null, even if the message carries
        // one. An index with no matching type also gives null.
        if (message.hasSelectedIface() && !message.getIsReplicating()) {
            // Note that we only take into account the 'selected interface' when not replicating.
            selectedIface = InterfaceType.getEnumFromIndex(message.getSelectedIface());
        }

        // Null-aware comparison, because both the old and new selection can be null. The selection
        // callback fires before the replication callback, so a listener reacting to selection
        // still sees the old replication flag.
        if (!ObjectUtils.equals(seamlessSelectedIface, selectedIface)) {
            seamlessSelectedIface = selectedIface;

            Logger.d(TAG, "masSeamlessSelectedIfaceUpdated; selectedIface=" + selectedIface);
            masSeamlessSelectedIfaceUpdated(seamlessSelectedIface);
        }

        if (seamlessReplicating != message.getIsReplicating()) {
            seamlessReplicating = message.getIsReplicating();

            Logger.d(TAG, "masSeamlessReplicatingUpdated; isReplicating=" + seamlessReplicating);
            masSeamlessReplicatingUpdated(seamlessReplicating);
        }
    }

    /**
     * Updates the state to reflect a LinkSlowUpdate message
     * Any changes must trigger notification.
     *
     * @param message LinkSlowUpdate message to process
     */
    private void handleLinkSlowUpdate(LinkSlowUpdate message)
    {
        if(message.hasSlowIfaceIndex()) {
            // No change tracking here: every message that has the field fires the callback. An
            // unknown index passes null through.
            masLinkSlow(InterfaceType.getEnumFromIndex(message.getSlowIfaceIndex()));
        }
    }

    /**
     * Returns the TunnelActive status.
     * The user of the class must decide how to use this info on their own.
     *
     * @return True if the tunnel is currently active (tunnel activity / active sessions are taking place).
     */
    public boolean isTunnelActive()
    {
        return tunnelActive;
    }

    /**
     * @return True if we recently sent a packet.
     */
    public boolean hasRecentOutgoingPackets()
    {
        return hasRecentOutgoingPackets;
    }

    /**
     * Returns the interface states object.
     * The user of the class must decide how to use this info on their own.
     *
     * @return An object storing interface states
     */
    public Map<InterfaceType, IfaceStatus> getIfaceStates()
    {
        // This is the live internal map, not a copy. Callers mutating it would desynchronize state
        // and the MAS-connection calculation.
        return ifaceStates;
    }

    /**
     * @return True if the tunnel is enabled.
     */
    public boolean isTunnelEnabled()
    {
        return observer.isTunnelEnabled();
    }

    /**
     * @return The current MAS service state.
     */
    public MasServiceState getMasServiceState()
    {
        return observer.getState();
    }

    /**
     * @return MAS connectivity state.
     */
    public MasServiceConnectivityState getMasServiceConnectivityState()
    {
        return observer.getConnectivity();
    }

    /**
     * @return Quality of the specified interface (or null if no metrics are available).
     */
    public IfaceQuality getIfaceQuality(InterfaceType ifaceType)
    {
        return ifaceQualities.get(ifaceType);
    }

    /**
     * @return Last seamless replication state.
     */
    public boolean getSeamlessIsReplicating()
    {
        return seamlessReplicating;
    }

    /**
     * @return Last seamless selected interface.
     * If seamless replication is on, then this is null.
     */
    public InterfaceType getSeamlessSelectedIface()
    {
        return seamlessSelectedIface;
    }

    /**
     * Notification that the 'Tunnel active' state has changed.
     *
     * @param isActive The new TunnelActive status
     */
    protected void isTunnelActiveChanged(boolean isActive) { /* empty */ }

    /**
     * Notification that the 'Recent outgoing packets' state has changed
     *
     * @param hasRecentOutgoingPackets True if tunnel has recent outgoing packets
     */
    protected void hasRecentOutgoingPacketsChanged(boolean hasRecentOutgoingPackets) { /* empty */ }

    /**
     * Notification that an interface state has been updated.
     *
     * @param type  The interface type.
     * @param state The new interface state (null if the interface is no longer available in MAS).
     */
    protected void ifaceStateUpdated(InterfaceType type, IfaceStatus state) { /* empty */ }

    /**
     * Notification that the MAS service state has changed.
     *
     * @param serviceState The new MAS service state.
     */
    protected void masServiceStateUpdated(MasServiceState serviceState) { /* empty */ }

    /**
     * Notification that the MAS connectivity state has changed.
     *
     * @param connectivityState The new MAS service connectivity state.
     */
    protected void masConnectivityStateUpdated(MasServiceConnectivityState connectivityState) { /* empty */ }

    /**
     * Notification that MAS reported any quality metrics for some interfaces.
     *
     * @param changedQualities The list of interfaces for which we received quality metrics.
     */
    protected void masQualityUpdated(Map<InterfaceType, IfaceQuality> changedQualities) { /* empty */ }

    /**
     * Notification that seamless replication state has changed.
     *
     * @param isReplicating New seamless replication state.
     */
    protected void masSeamlessReplicatingUpdated(boolean isReplicating) { /* empty */ }

    /**
     * Notification that the selected seamless interface has changed.
     *
     * @param selectedIface The newly selected seamless interface type (already converted from the interface ID)
     *                      May be null if seamless replication is enabled.
     */
    protected void masSeamlessSelectedIfaceUpdated(InterfaceType selectedIface) { /* empty */ }

    /**
     * Notification that a link is slow
     *
     * @param slowIface The interface with slow QoS
     */
    protected void masLinkSlow(InterfaceType slowIface) { /* empty */ }

    /**
     * Sets the control socket connection state.
     *
     * @param ctrlSockConnected The new connection state.
     */
    public void setCtrlSockConnected(boolean ctrlSockConnected)
    {
        Logger.d(TAG, "MasClient state changed: ctrl sock " + (ctrlSockConnected ? "" : "not ") + "connected");
        observer.setCtrlSockConnected(ctrlSockConnected);
    }

    /**
     * Registers message handlers with the given message manager.
     *
     * @param messageManager The socket manager object
     */
    public void register(SocketMessageManager messageManager)
    {
        // Re-registering the same manager is a no-op, and null is ignored. A different manager
        // first has every handler removed from the old one, so handlers are never attached to two
        // managers at once.
        if (messageManager != null && (this.messageManager != messageManager)) {
            unregister();
            this.messageManager = messageManager;
            for (ProtocolMessageHandler<?> msgHandler : msgHandlers) {
                messageManager.setHandler(msgHandler);
            }
        }
    }

    /**
     * Unregisters all message handlers of this object from the registered message manager.
     */
    public void unregister()
    {
        if (messageManager != null) {
            for (ProtocolMessageHandler<?> msgHandler : msgHandlers) {
                messageManager.removeHandler(msgHandler);
            }

            // Cleared so a later register() with the same manager object registers again, and a
            // repeated unregister() does nothing.
            messageManager = null;
        }
    }
}
