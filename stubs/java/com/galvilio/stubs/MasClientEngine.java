package com.galvilio.stubs;

import com.galvilio.mas.sdk.internal.auto.MasClientExitCodes;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.ctrl.SimpleResponse;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;
import com.galvilio.protocol.auto.ctrl.mas.DefaultMasSchedulerResp;
import com.galvilio.protocol.auto.ctrl.mas.DisableMasIface;
import com.galvilio.protocol.auto.ctrl.mas.EnableMasIface;
import com.galvilio.protocol.auto.ctrl.mas.GetDefaultMasScheduler;
import com.galvilio.protocol.auto.ctrl.mas.IfacePropUpdate;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceDataSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceDataUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.NetworkTestResult;
import com.galvilio.protocol.auto.ctrl.mas.SetMasIfaceConfig;
import com.galvilio.protocol.auto.ctrl.mas.SetMasIfaceRateLimit;
import com.galvilio.protocol.auto.ctrl.mas.SetTunIfaceEnabled;
import com.galvilio.protocol.auto.ctrl.mas.SetupSsl;
import com.galvilio.protocol.auto.ctrl.mas.StartNetworkTest;
import com.galvilio.protocol.auto.ctrl.mas.TunnelActivitySubRequest;
import com.galvilio.protocol.auto.ctrl.mas.TunnelActivityUpdate;
import com.galvilio.protocol.auto.ctrl.mas.TunnelIfaceStateSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.TunnelIfaceStateUpdate;
import com.galvilio.protocol.auto.ctrl.mas.UpdateNetworkTest;
import com.galvilio.protocol.auto.mas.ClientLinkStats;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.MasClientStandAloneConfig;
import com.galvilio.protocol.auto.mas.Scheduler;
import com.galvilio.protocol.auto.mas.SchedulerLinkStats;
import com.galvilio.protocol.auto.network.InterfaceType;
import com.galvilio.protocol.auto.network.QualityCriteria;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.quality.QNS;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Stands in for the vendor's native MAS client (the multi-access client that libMasClientThread
 * runs), which cannot be had here; libMasClientThread's stand-in calls run() on the MasClient
 * thread. It keeps the interface state the controller sends, probes each enabled interface's
 * first connection method over UDP about once a second (any UDP echo stands as the MAS server),
 * and answers on the project's control channel.
 */
public class MasClientEngine
{
    private static final int PROBE_INTERVAL = 1000;
    private static final int PROBE_TIMEOUT = 500;
    private static final int PROBE_SIZE = 13;
    private static final int HISTORY = 10;
    private static final int CONNECT_TIMEOUT = 2000;
    private static final String TUN_ADDRESS = "10.0.0.2";

    private final MasClientStandAloneConfig config;
    private final short hostId;
    private final Map<Byte, Iface> ifaces = new TreeMap<>();
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);
    private DatagramSocket socket;
    private int result = MasClientExitCodes.MAS_RET_CODE_OK;
    private boolean tunEnabled = true;
    private boolean sslSetUp = false;
    private boolean stopped = false;
    private Map<Byte, IfaceStatus> sentStatus = Collections.emptyMap();
    private String sentTunnel = "";

    /**
     * Decodes the config, then serves until the controller's socket closes.
     */
    public static int run(byte[] config)
    {
        MasClientStandAloneConfig cfg = new MasClientStandAloneConfig();

        try {
            if (!cfg.deserializeData(new ReadBuffer(config))) {
                return MasClientExitCodes.MAS_RET_CODE_CONFIG_DESERIALIZE_ERROR;
            }
        } catch (Exception e) {
            return MasClientExitCodes.MAS_RET_CODE_CONFIG_DESERIALIZE_ERROR;
        }

        if (!cfg.hasDataDir() || !new File(cfg.getDataDir()).isDirectory()) {
            return MasClientExitCodes.MAS_RET_CODE_CONFIG_DATA_DIR_EMPTY;
        }

        return new MasClientEngine(cfg).serve();
    }

    private MasClientEngine(MasClientStandAloneConfig config)
    {
        this.config = config;
        this.hostId = config.hasRequestedHostId() ? config.getRequestedHostId() : 0;
    }

    private int serve()
    {
        Peer controller = new Peer(true);
        peers.add(controller);

        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;

            listen();
            if (!controller.start(path(config.getMasCtrlClientSockName()),
                    SocketMessageManager.LocalServerMode.FilesystemPathClient, CONNECT_TIMEOUT)) {
                return MasClientExitCodes.MAS_RET_CODE_MAS_CTRL_SOCK_INIT_ERROR;
            }

            while (!done.await(PROBE_INTERVAL - PROBE_TIMEOUT, TimeUnit.MILLISECONDS)) {
                probe();
            }

            return result;
        } catch (Exception e) {
            return MasClientExitCodes.MAS_RET_CODE_UNKNOWN;
        } finally {
            synchronized (this) {
                stopped = true;
            }

            for (Peer peer : peers) {
                peer.stop();
            }
        }
    }

    private String path(String sockName)
    {
        return new File(config.getDataDir(), sockName).toString();
    }

    /**
     * Starts a server manager on the server socket. A manager serves one client, so a new one
     * listens once the last one has accepted.
     */
    private synchronized void listen()
    {
        if (stopped) {
            return;
        }

        Peer listener = new Peer(false);
        peers.add(listener);
        listener.start(path(config.getMasCtrlServerSockName()),
                SocketMessageManager.LocalServerMode.FilesystemPathServer);
    }

    /**
     * One control connection: the controller's, or a client of the server socket.
     */
    private class Peer extends SocketMessageManager
    {
        private final boolean isController;
        private volatile boolean accepted = false;
        private final Set<Integer> subscriptions = new HashSet<>();
        private StartNetworkTest test = null;
        private QualityCriteria testCriteria = null;
        private long testEnd = 0;

        Peer(boolean isController)
        {
            this.isController = isController;

            setHandler(handler(new SubscriptionRequest(), m -> subscribe(this, m)));
            setHandler(handler(new SetMasIfaceConfig(), MasClientEngine.this::setIfaceConfig));
            setHandler(handler(new EnableMasIface(), m -> setIfaceEnabled(m.getIfaceIndex(), true)));
            setHandler(handler(new DisableMasIface(), m -> setIfaceEnabled(m.getIfaceIndex(), false)));
            setHandler(handler(new SetTunIfaceEnabled(), m -> setTunEnabled(Boolean.TRUE.equals(m.getEnabled()))));
            setHandler(handler(new SetupSsl(), m -> setupSsl()));
            setHandler(handler(new IfacePropUpdate(), MasClientEngine.this::setIfaceProps));
            setHandler(handler(new SetMasIfaceRateLimit(), m -> setRateLimit(this, m)));
            setHandler(handler(new GetDefaultMasScheduler(), m -> send(defaultScheduler(m))));
            setHandler(handler(new StartNetworkTest(), m -> startTest(this, m)));
            setHandler(handler(new UpdateNetworkTest(), m -> updateTest(this, m)));
        }

        @Override
        protected void socketConnected()
        {
            if (!isController) {
                accepted = true;
                listen();
            }
        }

        @Override
        protected void socketDisconnected()
        {
            peers.remove(this);

            if (isController) {
                done.countDown();
            } else if (!accepted) {
                // The server socket could not be set up
                result = MasClientExitCodes.MAS_RET_CODE_MAS_CTRL_SOCK_INIT_ERROR;
                done.countDown();
            }
        }
    }

    private static <T extends Message> ProtocolMessageHandler<T> handler(T prototype, Consumer<T> action)
    {
        return new ProtocolMessageHandler<T>(prototype)
        {
            @Override
            protected void receivedMessage(T message)
            {
                action.accept(message);
            }
        };
    }

    /**
     * One MAS interface, by its index.
     */
    private class Iface
    {
        private final byte index;
        private InterfaceType type = null;
        private List<ConnectionMethod> methods = new ArrayList<>();
        private boolean enabled = false;
        private boolean answered = false;
        private boolean probing = false;
        private int seq = 0;
        private final LinkedList<Integer> rtts = new LinkedList<>();
        private int latency = -1;
        private int jitter = -1;
        private int loss = 0;
        private long bytesSent = 0;
        private long bytesRcvd = 0;
        private Short wifiRssi = null;
        private Byte gsmSignalStrength = null;
        private Byte gsmBitErrorRate = null;
        private Integer downLimit = null;
        private Integer upLimit = null;

        Iface(byte index)
        {
            this.index = index;
        }

        private boolean canProbe()
        {
            return enabled && !methods.isEmpty() && (sslSetUp || methods.get(0).getUnencrypted());
        }

        /** Disconnected stands for "disabled": IfaceStatus has no such value. */
        private IfaceStatus status()
        {
            if (!enabled || methods.isEmpty()) {
                return IfaceStatus.Disconnected;
            }

            return canProbe() && answered ? IfaceStatus.Connected : IfaceStatus.Connecting;
        }

        /** Records one probe: its RTT in ms, or -1 when it was lost. */
        private void record(int rtt)
        {
            answered = rtt >= 0;
            rtts.add(rtt);
            if (rtts.size() > HISTORY) {
                rtts.removeFirst();
            }

            int answers = 0, sum = 0, diffs = 0, diffSum = 0, prev = -1;
            for (int r : rtts) {
                if (r >= 0) {
                    answers++;
                    sum += r;
                    if (prev >= 0) {
                        diffs++;
                        diffSum += Math.abs(r - prev);
                    }
                    prev = r;
                }
            }

            latency = answers > 0 ? sum / answers : -1;
            jitter = diffs > 0 ? diffSum / diffs : (answers > 0 ? 0 : -1);
            loss = (rtts.size() - answers) * 100 / rtts.size();
        }

        private com.galvilio.quality.types.QualityMetrics metrics()
        {
            return new com.galvilio.quality.types.QualityMetrics(latency, jitter, loss,
                    wifiRssi != null ? wifiRssi : 99, gsmSignalStrength != null ? gsmSignalStrength : 99,
                    gsmBitErrorRate != null ? gsmBitErrorRate : 99);
        }

        private com.galvilio.quality.types.QualityScore score()
        {
            double web = QNS.getMosWeb(latency, jitter, loss);
            double voip = QNS.getMosVoip(latency, jitter, loss);
            double video = QNS.getMosVideo(latency, jitter, loss);

            return new com.galvilio.quality.types.QualityScore(QNS.getQnsMos(web, voip, video), web, voip, video);
        }
    }

    private Iface iface(Byte index)
    {
        return ifaces.computeIfAbsent(index, Iface::new);
    }

    private synchronized void setIfaceConfig(SetMasIfaceConfig msg)
    {
        for (SetMasIfaceConfig.IfaceActionConfig cfg : msg.getData()) {
            Iface i = iface(cfg.getIfaceIndex());
            i.type = cfg.getIfaceType();
            i.methods = new ArrayList<>(cfg.getConMethods());
            i.answered = false;
            if (cfg.getAction() == SetMasIfaceConfig.IfaceAction.Disable) {
                i.enabled = false;
            } else if (cfg.getAction() != SetMasIfaceConfig.IfaceAction.DoNothing) {
                i.enabled = true;
            }
        }

        broadcast(MasIfaceDataSubRequest.DEF_TYPE);
        publish();
    }

    private synchronized void setIfaceEnabled(Byte index, boolean enabled)
    {
        Iface i = iface(index);
        i.enabled = enabled;
        i.answered = false;
        publish();
    }

    private synchronized void setTunEnabled(boolean enabled)
    {
        tunEnabled = enabled;
        publish();
    }

    private synchronized void setupSsl()
    {
        sslSetUp = true;
        publish();
    }

    private synchronized void setIfaceProps(IfacePropUpdate msg)
    {
        for (IfacePropUpdate.IfaceProperties p : msg.getIfaceProps()) {
            Iface i = iface(p.getIfaceIndex());
            if (p.hasWifiRssi()) {
                i.wifiRssi = p.getWifiRssi();
            }
            if (p.hasGsmSignalStrength()) {
                i.gsmSignalStrength = p.getGsmSignalStrength();
            }
            if (p.hasGsmBitErrorRate()) {
                i.gsmBitErrorRate = p.getGsmBitErrorRate();
            }
        }
    }

    private synchronized void setRateLimit(Peer peer, SetMasIfaceRateLimit msg)
    {
        Iface i = msg.hasIfaceIndex() ? ifaces.get(msg.getIfaceIndex()) : null;
        boolean known = i != null && Short.valueOf(hostId).equals(msg.getHostId());

        if (known) {
            i.downLimit = msg.getDownLimit();
            i.upLimit = msg.getUpLimit();
        }

        peer.send(response(msg, known ? ErrorCode.Success : ErrorCode.NotFound));
    }

    private DefaultMasSchedulerResp defaultScheduler(GetDefaultMasScheduler msg)
    {
        DefaultMasSchedulerResp resp = new DefaultMasSchedulerResp();
        resp.setRequestType(msg.getType());
        resp.setRequestId(msg.getRequestId());
        resp.setHostId(hostId);
        resp.setScheduler(config.hasDefaultScheduler() ? config.getDefaultScheduler() : Scheduler.getDefault());
        return resp;
    }

    private static SimpleResponse response(Request request, ErrorCode code)
    {
        SimpleResponse resp = new SimpleResponse();
        resp.setRequestType(request.getType());
        resp.setRequestId(request.getRequestId());
        resp.setCode(code);
        return resp;
    }

    private synchronized void startTest(Peer peer, StartNetworkTest msg)
    {
        peer.send(response(msg, ErrorCode.Success));
        peer.test = msg;
        peer.testCriteria = msg.getEarlyReturnCriteria();
        peer.testEnd = System.currentTimeMillis() + msg.getDuration();
    }

    private synchronized void updateTest(Peer peer, UpdateNetworkTest msg)
    {
        peer.send(response(msg, peer.test != null ? ErrorCode.Success : ErrorCode.WrongState));
        if (peer.test != null) {
            peer.testCriteria = msg.getEarlyReturnCriteria();
            peer.testEnd = System.currentTimeMillis() + msg.getDuration();
        }
    }

    /**
     * Ends each running test whose time is up, or whose early-return criteria hold on the first
     * Connected link. With no Connected link, the result carries NotConnected.
     */
    private void checkTests()
    {
        Iface link = null;
        for (Iface i : ifaces.values()) {
            if (link == null && i.status() == IfaceStatus.Connected) {
                link = i;
            }
        }

        for (Peer peer : peers) {
            if (peer.test == null) {
                continue;
            }

            boolean early = link != null && peer.testCriteria != null
                    && QNS.isGoodEnough(criteria(peer.testCriteria), link.metrics(), link.score());

            if (early || System.currentTimeMillis() >= peer.testEnd) {
                NetworkTestResult result = new NetworkTestResult();
                result.setRequestType(peer.test.getType());
                result.setRequestId(peer.test.getRequestId());
                result.setHostId(hostId);
                result.setCode(link != null ? ErrorCode.Success : ErrorCode.NotConnected);

                if (link != null) {
                    com.galvilio.quality.types.QualityScore s = link.score();
                    QualityScore score = new QualityScore();
                    score.setQns((byte) s.qns);
                    score.setMosWeb((float) s.mosWeb);
                    score.setMosVoip((float) s.mosVoip);
                    score.setMosVideo((float) s.mosVideo);

                    QualityMetrics metrics = new QualityMetrics();
                    metrics.setLatency(link.latency);
                    metrics.setJitter(link.jitter);
                    metrics.setActivePktLoss((byte) link.loss);
                    if (link.wifiRssi != null) {
                        metrics.setWifiRssi(link.wifiRssi.byteValue());
                    }
                    metrics.setMobileSignalStrength(link.gsmSignalStrength);
                    metrics.setMobileErrorRate(link.gsmBitErrorRate);

                    result.setQualityScore(score);
                    result.setQualityMetrics(metrics);
                }

                peer.send(result);
                peer.test = null;
            }
        }
    }

    private static com.galvilio.quality.QualityCriteria criteria(QualityCriteria c)
    {
        QualityScore s = c.hasQualityScore() ? c.getQualityScore() : new QualityScore();
        QualityMetrics m = c.hasQualityMetrics() ? c.getQualityMetrics() : new QualityMetrics();

        return new com.galvilio.quality.QualityCriteria(
                com.galvilio.quality.QualityCriteria.MatchType.valueOf(c.getMatchType().name()),
                m.hasLatency() ? m.getLatency() : -1, m.hasJitter() ? m.getJitter() : -1,
                m.hasActivePktLoss() ? m.getActivePktLoss() : -1, s.hasQns() ? s.getQns() : -1,
                s.hasMosWeb() ? s.getMosWeb() : -1, s.hasMosVoip() ? s.getMosVoip() : -1,
                s.hasMosVideo() ? s.getMosVideo() : -1);
    }

    /**
     * Sends one probe per interface that can be probed, collects the echoes for PROBE_TIMEOUT,
     * then reports what changed.
     */
    private void probe()
    {
        long deadline = System.currentTimeMillis() + PROBE_TIMEOUT;

        synchronized (this) {
            for (Iface i : ifaces.values()) {
                i.probing = i.canProbe();
                if (i.probing) {
                    ConnectionMethod m = i.methods.get(0);
                    byte[] probe = ByteBuffer.allocate(PROBE_SIZE).put(i.index).putInt(++i.seq)
                            .putLong(System.nanoTime()).array();
                    try {
                        socket.send(new DatagramPacket(probe, PROBE_SIZE, m.getAddress(), m.getPort() & 0xffff));
                        i.bytesSent += PROBE_SIZE;
                    } catch (Exception e) {
                        // Counts as lost
                    }
                }
            }
        }

        byte[] buf = new byte[PROBE_SIZE];
        DatagramPacket echo = new DatagramPacket(buf, PROBE_SIZE);

        for (long left; (left = deadline - System.currentTimeMillis()) > 0; ) {
            try {
                socket.setSoTimeout((int) left);
                socket.receive(echo);
            } catch (SocketTimeoutException e) {
                break;
            } catch (Exception e) {
                continue;
            }

            ByteBuffer b = ByteBuffer.wrap(buf, 0, echo.getLength());
            synchronized (this) {
                Iface i = echo.getLength() == PROBE_SIZE ? ifaces.get(b.get()) : null;
                if (i != null) {
                    i.bytesRcvd += PROBE_SIZE;
                    if (i.probing && b.getInt() == i.seq) {
                        i.probing = false;
                        i.record((int) ((System.nanoTime() - b.getLong()) / 1000000));
                    }
                }
            }
        }

        synchronized (this) {
            for (Iface i : ifaces.values()) {
                if (i.probing) {
                    i.probing = false;
                    i.record(-1);
                }
            }

            publish();
            broadcast(LinkStatsSubRequest.DEF_TYPE);
            broadcast(MasIfaceTrafficStatsSubRequest.DEF_TYPE);
            checkTests();
        }
    }

    /**
     * Tells subscribers of interface status and tunnel state about any change since last time.
     */
    private void publish()
    {
        Map<Byte, IfaceStatus> status = new TreeMap<>();
        boolean connected = false;

        for (Iface i : ifaces.values()) {
            status.put(i.index, i.status());
            connected |= i.status() == IfaceStatus.Connected;
        }

        if (!status.equals(sentStatus)) {
            sentStatus = status;
            broadcast(MasIfaceStatusSubRequest.DEF_TYPE);
        }

        String tunnel = tunEnabled + "/" + connected;
        if (!tunnel.equals(sentTunnel)) {
            sentTunnel = tunnel;
            broadcast(TunnelActivitySubRequest.DEF_TYPE);
            broadcast(TunnelIfaceStateSubRequest.DEF_TYPE);
        }
    }

    private synchronized void subscribe(Peer peer, SubscriptionRequest msg)
    {
        if (msg.getSubRequestType() == SubscriptionRequest.ReqType.Unsubscribe) {
            peer.subscriptions.remove(msg.getType());
        } else {
            peer.subscriptions.add(msg.getType());
            for (Message update : updates(msg.getType())) {
                peer.send(update);
            }
        }
    }

    private void broadcast(Integer subscriptionType)
    {
        List<Message> updates = null;

        for (Peer peer : peers) {
            if (peer.subscriptions.contains(subscriptionType)) {
                if (updates == null) {
                    updates = updates(subscriptionType);
                }
                for (Message update : updates) {
                    peer.send(update);
                }
            }
        }
    }

    /**
     * The current state for one subscription type; empty where there is nothing real to report.
     */
    private List<Message> updates(Integer subscriptionType)
    {
        List<Message> updates = new ArrayList<>();
        boolean connected = false;

        for (Iface i : ifaces.values()) {
            connected |= i.status() == IfaceStatus.Connected;
        }

        if (MasIfaceStatusSubRequest.DEF_TYPE.equals(subscriptionType)) {
            for (Iface i : ifaces.values()) {
                MasIfaceStatusUpdate u = new MasIfaceStatusUpdate();
                u.setHostId(hostId);
                u.setIfaceIndex(i.index);
                u.setIfaceStatus(i.status());
                if (!i.methods.isEmpty()) {
                    u.setConMethod(i.methods.get(0));
                }
                updates.add(u);
            }
        } else if (MasIfaceDataSubRequest.DEF_TYPE.equals(subscriptionType)) {
            for (Iface i : ifaces.values()) {
                MasIfaceDataUpdate u = new MasIfaceDataUpdate();
                u.setHostId(hostId);
                u.setIfaceIndex(i.index);
                u.setIfaceType(i.type);
                updates.add(u);
            }
        } else if (TunnelActivitySubRequest.DEF_TYPE.equals(subscriptionType)) {
            TunnelActivityUpdate u = new TunnelActivityUpdate();
            u.setIsActive(tunEnabled && connected);
            updates.add(u);
        } else if (TunnelIfaceStateSubRequest.DEF_TYPE.equals(subscriptionType)) {
            TunnelIfaceStateUpdate u = new TunnelIfaceStateUpdate();
            u.setName("tun0");
            u.setIsInitialized(true);
            u.setIsEnabled(tunEnabled);
            List<InetAddress> addresses = new ArrayList<>();
            if (connected) {
                addresses.add(new InetSocketAddress(TUN_ADDRESS, 0).getAddress());
            }
            u.setAddresses(addresses);
            updates.add(u);
        } else if (LinkStatsSubRequest.DEF_TYPE.equals(subscriptionType)) {
            List<LinkStatsUpdate.IndexLinkStats> stats = new ArrayList<>();
            for (Iface i : ifaces.values()) {
                if (!i.rtts.isEmpty() && i.status() != IfaceStatus.Disconnected) {
                    SchedulerLinkStats client = new SchedulerLinkStats();
                    client.setWasPacketLoss(i.loss > 0);
                    client.bsetPacketLoss((byte) i.loss);

                    ClientLinkStats specific = new ClientLinkStats();
                    if (i.latency >= 0) {
                        specific.setLinkRtt(i.latency);
                        specific.setLinkJitter(i.jitter);
                    }
                    specific.setWifiRssi(i.wifiRssi);
                    specific.setGsmSignalStrength(i.gsmSignalStrength);
                    specific.setGsmBitErrorRate(i.gsmBitErrorRate);

                    LinkStatsUpdate.IndexLinkStats s = new LinkStatsUpdate.IndexLinkStats();
                    s.setLinkIndex(i.index);
                    s.setServer(new SchedulerLinkStats());
                    s.setClient(client);
                    s.setClientSpecific(specific);
                    stats.add(s);
                }
            }
            if (!stats.isEmpty()) {
                LinkStatsUpdate u = new LinkStatsUpdate();
                u.setHostId(hostId);
                u.setLinkStats(stats);
                updates.add(u);
            }
        } else if (MasIfaceTrafficStatsSubRequest.DEF_TYPE.equals(subscriptionType)) {
            List<MasIfaceTrafficStatsUpdate.IndexTrafficStats> stats = new ArrayList<>();
            for (Iface i : ifaces.values()) {
                MasIfaceTrafficStatsUpdate.IndexTrafficStats s = new MasIfaceTrafficStatsUpdate.IndexTrafficStats();
                s.setIfaceIndex(i.index);
                s.setBytesSent(i.bytesSent);
                s.setBytesRcvd(i.bytesRcvd);
                stats.add(s);
            }
            if (!stats.isEmpty()) {
                MasIfaceTrafficStatsUpdate u = new MasIfaceTrafficStatsUpdate();
                u.setHostId(hostId);
                u.setStats(stats);
                updates.add(u);
            }
        }

        return updates;
    }
}
