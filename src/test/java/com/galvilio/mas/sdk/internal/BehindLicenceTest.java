/*
 * Runs a MasClientController, created the way MasServiceCore would create it, against the loopback
 * peers of BehindLicence. The anonymous subclass records every service and connectivity state in
 * arrival order, and collects per-interface qualities. Setup starts the controller and waits until
 * both Ready and Connected have been seen. The tests then check order by indexOf, and close the
 * echo to watch links fall back. Stats and NetworkTest subclass the SDK classes to expose
 * protected results. rateLimit talks to the controller over its local control socket.
 */
package com.galvilio.mas.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.networkTest.MasNetworkTest;
import com.galvilio.mas.sdk.networkTest.TestResult;
import com.galvilio.mas.sdk.networkTest.TestType;
import com.galvilio.mas.sdk.stats.MasStats;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.SimpleResponse;
import com.galvilio.protocol.auto.ctrl.mas.SetMasIfaceRateLimit;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.Scheduler;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.service.types.InterfaceType;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Behind the licence: MasService stops in onCreate, so these start at a MasClientController
 * created as MasServiceCore would, which runs the MAS client engine stand-in against the peers of
 * BehindLicence (static server selection, the MAS server a UDP echo on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class BehindLicenceTest
{
    private BehindLicence peers;
    private MasClientController controller;
    /**
     * Mixes MasServiceState and MasServiceConnectivityState values in one list. Callbacks arrive
     * from other threads, so the list is copy-on-write, and indexOf gives event order.
     */
    private final List<Object> states = new CopyOnWriteArrayList<>();
    /**
     * Latest quality per interface. putAll overwrites older entries as updates arrive.
     */
    private final Map<InterfaceType, IfaceQuality> qualities = new ConcurrentHashMap<>();

    @Before
    public void startController() throws Exception
    {
        peers = new BehindLicence();
        controller = new MasClientController(peers.app, peers.serviceWorker)
        {
            @Override
            public void masServiceStateUpdated(MasServiceState serviceState)
            {
                states.add(serviceState);
            }

            @Override
            public void masConnectivityStateUpdated(MasServiceConnectivityState connectivityState)
            {
                states.add(connectivityState);
            }

            @Override
            public void masQualityUpdated(Map<InterfaceType, IfaceQuality> changedQualities)
            {
                qualities.putAll(changedQualities);
            }
        };
        controller.start(peers.app, peers.config(), true);
        // Tests start only after both Ready and Connected have been reported, or await fails after
        // 20 s.
        peers.await(() -> states.contains(MasServiceState.Ready) && states.contains(MasServiceConnectivityState.Connected));
    }

    @After
    public void stop()
    {
        controller.stop();
        // The controller is stopped before the peers are closed.
        peers.close();
    }

    /**
     * SetMasIfaceConfig and EnableMasIface bring Wi-Fi's link up once the echo answers (the
     * service goes Limited, then Ready and Connected); link stats from the probes reach
     * masQualityUpdated with QNS/MOS; with the echo gone the links go back to Connecting and after
     * the grace period SetTunIfaceEnabled(false) disables the tunnel; stop() ends the engine thread.
     */
    @Test
    public void linksComeUpReportQualityAndTheTunnelIsDisabledWhenTheServerIsGone() throws Exception
    {
        // Limited must appear in the states list, and its first occurrence must come before
        // Ready's.
        assertTrue(states.contains(MasServiceState.Limited)
                && states.indexOf(MasServiceState.Limited) < states.indexOf(MasServiceState.Ready));

        // Quality updates reach masQualityUpdated only after this call, so the wait below depends
        // on it.
        controller.masQualityListenerAdded();
        peers.await(() -> qualities.containsKey(InterfaceType.WiFi));
        IfaceQuality wifi = qualities.get(InterfaceType.WiFi);
        assertTrue(wifi.metrics.latency >= 0 && wifi.metrics.jitter >= 0);
        assertTrue(wifi.score.qns > 0 && wifi.score.mosVoip > 1);

        // Clearing makes the indexOf checks below see only states reported after the echo closes.
        states.clear();
        peers.echo.close();
        peers.await(() -> states.contains(MasServiceConnectivityState.Disabled));
        // NotConnected must be reported before Disabled, which comes after the 1 s grace period.
        assertTrue(states.contains(MasServiceConnectivityState.NotConnected)
                && states.indexOf(MasServiceConnectivityState.NotConnected)
                        < states.indexOf(MasServiceConnectivityState.Disabled));

        controller.stop();
        // After stop, no thread named MasClient may remain.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "MasClient".equals(t.getName())));
    }

    /**
     * The certificate fetch and SetupSsl; MasStats readings, a network test with measured metrics
     * and, with no Connected link, its failure; SetMasIfaceRateLimit answered Success for a known
     * interface and NotFound for an unknown one.
     */
    @Test
    public void statsNetworkTestsAndRateLimitsAreServed() throws Exception
    {
        Stats stats = new Stats();
        stats.start(peers.app);
        // Waits for the Seamless default scheduler, a Connected Wi-Fi status and received Wi-Fi
        // bytes. The null check on traffic comes before getBytesRcvd so the condition cannot
        // throw.
        peers.await(() -> stats.scheduler() == Scheduler.Seamless
                && stats.getStatusForIface(InterfaceType.WiFi) == IfaceStatus.Connected
                && stats.getTrafficForIface(InterfaceType.WiFi) != null
                && stats.getTrafficForIface(InterfaceType.WiFi).getBytesRcvd() > 0);
        assertTrue(stats.getStatsForIface(InterfaceType.WiFi).getClientSpecific().hasLinkRtt());

        // Certificates: the cert server answers FetchCert, the controller sends SetupSsl and the
        // encrypted mobile method comes up.
        peers.await(() -> stats.getStatusForIface(InterfaceType.Mobile) == IfaceStatus.Connected);
        // At least one certificate request must have reached the cert server by the time mobile is
        // Connected.
        assertTrue(peers.certRequests.get() > 0);

        NetworkTest test = new NetworkTest();
        // true means the test was accepted. Its outcome arrives later through networkTestComplete
        // or networkTestFailed.
        assertTrue(test.startNetworkTest(TestType.VoIP, 1));
        peers.await(() -> !test.results.isEmpty());
        // The first entry is cast to TestResult; a failure would instead be an Error value in the
        // list.
        TestResult result = (TestResult) test.results.get(0);
        assertTrue(result.qualityMetrics.latency >= 0);
        assertTrue(result.qualityScore.qns > 0);

        // The controller's control socket path inside the app's files directory.
        String serverSock = new File(peers.app.getFilesDir(), "mas/s").toString();
        assertEquals(ErrorCode.Success, rateLimit(serverSock, InterfaceType.WiFi.ordinal()));
        // Index 9 is used as an interface index the controller does not know.
        assertEquals(ErrorCode.NotFound, rateLimit(serverSock, 9));

        peers.echo.close();
        // With the echo closed, both links must drop back to Connecting before the second test.
        peers.await(() -> stats.getStatusForIface(InterfaceType.WiFi) == IfaceStatus.Connecting
                && stats.getStatusForIface(InterfaceType.Mobile) == IfaceStatus.Connecting);
        assertTrue(test.startNetworkTest(TestType.VoIP, 1));
        peers.await(() -> test.results.size() == 2);
        // With no Connected link, the second test must fail with NoNetworkConnection.
        assertEquals(MasNetworkTest.Error.NoNetworkConnection, test.results.get(1));
        stats.stop();
    }

    /**
     * Connects to the control socket as a client and sends SetMasIfaceRateLimit for the given
     * index. It waits up to 5 s for the SimpleResponse, which the handler puts in a one-slot queue
     * from its own thread. The manager is stopped before the null check, so it is shut down even
     * when no reply came.
     */
    private static ErrorCode rateLimit(String serverSock, int ifaceIndex) throws Exception
    {
        BlockingQueue<SimpleResponse> responses = new ArrayBlockingQueue<>(1);
        SocketMessageManager manager = new SocketMessageManager();
        manager.setHandler(new ProtocolMessageHandler<SimpleResponse>(new SimpleResponse())
        {
            @Override
            protected void receivedMessage(SimpleResponse response)
            {
                responses.offer(response);
            }
        });
        // Gives the connection to the socket path up to 2000 ms.
        assertTrue(manager.start(serverSock, SocketMessageManager.LocalServerMode.FilesystemPathClient, 2000));

        SetMasIfaceRateLimit request = new SetMasIfaceRateLimit();
        // The request carries the controller's MAS host id and a down limit of 1000.
        request.setHostId(MasClientController.MAS_HOST_ID);
        request.setIfaceIndex((byte) ifaceIndex);
        request.setDownLimit(1000);
        assertTrue(manager.send(request));
        SimpleResponse response = responses.poll(5, TimeUnit.SECONDS);
        manager.stop();
        assertNotNull(response);
        return response.getCode();
    }

    private static class Stats extends MasStats
    {
        /**
         * Exposes the protected getDefaultScheduler to the await condition.
         */
        Scheduler scheduler()
        {
            return getDefaultScheduler();
        }
    }

    /**
     * An inner, non-static class, because its constructor reads peers.app.
     */
    private class NetworkTest extends MasNetworkTest
    {
        /**
         * Holds TestResult values on completion and Error values on failure, in arrival order.
         */
        final List<Object> results = new CopyOnWriteArrayList<>();

        NetworkTest()
        {
            super(peers.app);
        }

        @Override
        protected void networkTestComplete(TestResult result)
        {
            results.add(result);
        }

        @Override
        protected void networkTestFailed(Error errorCode)
        {
            results.add(errorCode);
        }
    }
}
