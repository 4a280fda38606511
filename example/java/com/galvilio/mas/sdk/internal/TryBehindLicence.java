package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.networkTest.MasNetworkTest;
import com.galvilio.mas.sdk.networkTest.TestResult;
import com.galvilio.mas.sdk.networkTest.TestType;
import com.galvilio.mas.sdk.stats.MasStats;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsUpdate;
import com.galvilio.protocol.auto.mas.Scheduler;
import com.galvilio.service.types.InterfaceType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Try behind the licence: MasService stops in onCreate at the licence check, so this starts at a
 * MasClientController created as MasServiceCore would create it. The controller runs the MAS
 * client engine stand-in against BehindLicence's loopback peers (the MAS server a UDP echo).
 * It prints the state changes and link qualities, what MasStats reads from the engine, and a VoIP
 * network test's result. Mobile's method is encrypted: it comes up once the certificate fetch
 * has answered and the controller has sent SetupSsl.
 *
 * Run after `mvn test`, as ./start does, naming this class:
 *   java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
 *     -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
 *     --patch-module java.base=target/patch --add-opens java.base/java.net=ALL-UNNAMED \
 *     com.galvilio.mas.sdk.internal.TryBehindLicence 2>/dev/null
 * (stderr carries the host's noise: Robolectric's warnings and broadcasts).
 */
@RunWith(RobolectricTestRunner.class)
public class TryBehindLicence
{
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(TryBehindLicence.class);
        for (Failure failure : result.getFailures())
        {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception
    {
        // The listener callbacks write to events and the await conditions read it, possibly on
        // different threads. A copy-on-write list lets both happen without a lock.
        List<Object> events = new CopyOnWriteArrayList<>();

        // Try-with-resources closes the loopback peers even when a step below throws.
        try (BehindLicence peers = new BehindLicence())
        {
            MasClientController controller = new MasClientController(peers.app, peers.serviceWorker)
            {
                @Override
                public void masServiceStateUpdated(MasServiceState serviceState)
                {
                    System.out.println("service state: " + serviceState);
                    events.add(serviceState);
                }

                @Override
                public void masConnectivityStateUpdated(MasServiceConnectivityState connectivityState)
                {
                    System.out.println("connectivity: " + connectivityState);
                    events.add(connectivityState);
                }

                @Override
                public void masQualityUpdated(Map<InterfaceType, IfaceQuality> changedQualities)
                {
                    changedQualities.forEach((type, q) -> System.out.println("quality " + type
                            + ": latency " + q.metrics.latency + " ms, jitter " + q.metrics.jitter
                            + " ms, loss " + q.metrics.packetLoss + "%, QNS " + q.score.qns
                            + ", MOS web/voip/video " + q.score.mosWeb + "/" + q.score.mosVoip + "/" + q.score.mosVideo));
                }
            };
            controller.start(peers.app, peers.config(), true);
            controller.masQualityListenerAdded();
            // MasStats and the network test below only run once the controller has reported
            // Connected.
            peers.await(() -> events.contains(MasServiceConnectivityState.Connected));

            // A local subclass exists only so getDefaultScheduler can be reached from here and
            // printed.
            class Stats extends MasStats
            {
                Scheduler scheduler()
                {
                    return getDefaultScheduler();
                }
            }
            Stats stats = new Stats();
            stats.start(peers.app);
            // Waits until the WiFi traffic and the default scheduler have both been read. Other
            // interfaces may still print "-" for their traffic.
            peers.await(() -> stats.getTrafficForIface(InterfaceType.WiFi) != null && stats.scheduler() != null);
            System.out.println("MasStats: default scheduler " + stats.scheduler());
            for (InterfaceType type : InterfaceType.values())
            {
                MasIfaceTrafficStatsUpdate.TrafficStats traffic = stats.getTrafficForIface(type);
                System.out.println("MasStats " + type + ": " + stats.getStatusForIface(type) + ", bytes sent/received "
                        + (traffic == null ? "-" : traffic.getBytesSent() + "/" + traffic.getBytesRcvd()));
            }
            // MasStats is stopped before the network test starts, so its polling does not run
            // alongside the test.
            stats.stop();

            MasNetworkTest test = new MasNetworkTest(peers.app)
            {
                @Override
                protected void networkTestComplete(TestResult result)
                {
                    System.out.println("network test: latency " + result.qualityMetrics.latency + " ms, jitter "
                            + result.qualityMetrics.jitter + " ms, loss " + result.qualityMetrics.packetLoss
                            + "%, QNS " + result.qualityScore.qns + ", MOS VoIP " + result.qualityScore.mosVoip);
                    events.add(result);
                }

                @Override
                protected void networkTestFailed(Error errorCode)
                {
                    System.out.println("network test failed: " + errorCode);
                    events.add(errorCode);
                }
            };
            test.startNetworkTest(TestType.VoIP, 2);
            // Ends whether the test completed or failed; both callbacks also record their outcome
            // in events.
            peers.await(() -> !test.isTestInProgress());

            // Stopped inside the try, so the controller stops before the peers it talks to are
            // closed.
            controller.stop();
        }
    }
}
