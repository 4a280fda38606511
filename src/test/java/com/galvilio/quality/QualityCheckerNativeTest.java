/*
 * Drives QualityCheckerNative.doCheckWithFd on the raw descriptor of a loopback UDP
 * DatagramChannel, pinging a local DatagramSocket. When a thread echoes every packet, the check
 * must succeed with no loss and a qns equal to QNS.getQns of the measured latency, jitter and
 * loss. When nothing answers, it must fail with an error string and latency -1.
 */
package com.galvilio.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.nio.channels.DatagramChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QualityCheckerNativeTest {
    private DatagramChannel channel;
    private DatagramSocket echo;

    @Before
    public void setUp() throws Exception {
        channel = DatagramChannel.open(StandardProtocolFamily.INET);
        // Port 0 lets the OS pick a free port. Binding gives the channel a local address before
        // its descriptor is handed to the native checker.
        channel.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        echo = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        channel.close();
        echo.close();
    }

    /** The OS fd of the channel (needs --add-exports java.base/sun.nio.ch). */
    private int fd() throws Exception {
        // Reads the descriptor through a JDK-internal class by reflection, so the test JVM needs
        // that package exported.
        return (Integer) Class.forName("sun.nio.ch.SelChImpl").getMethod("getFDVal").invoke(channel);
    }

    private QualityChecker.CheckConfig config(int port) {
        QualityChecker.CheckConfig cfg = new QualityChecker.CheckConfig();
        cfg.pingServerAddress = "127.0.0.1";
        cfg.pingServerPort = port;
        cfg.numPings = 10;
        cfg.pingInterval = 10;
        cfg.pingTimeout = 500;
        cfg.ignoreTime = 15;
        return cfg;
    }

    @Test
    public void checksAgainstUdpEcho() throws Exception {
        Thread echoThread = new Thread(() -> {
            byte[] buf = new byte[64];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    echo.receive(p);
                    // Sends the packet straight back to the address it came from. The buffer is
                    // reused for every packet.
                    echo.send(p);
                }
            } catch (Exception closed) {
                // The test closed the socket.
            }
        });
        // The loop ends only when tearDown closes the socket, which makes receive throw.
        echoThread.start();

        QualityChecker checker = new QualityCheckerNative(RuntimeEnvironment.getApplication());
        QualityChecker.CheckResult res = new QualityChecker.CheckResult();

        assertTrue(checker.doCheckWithFd(fd(), config(echo.getLocalPort()), res));
        assertNull(res.errorString);
        // Latency must stay below the 500 pingTimeout set in config.
        assertTrue(res.latency >= 0 && res.latency < 500);
        assertTrue(res.jitter >= 0);
        assertEquals(0, res.packetLoss);
        // The qns must equal what QNS.getQns gives for the same latency, jitter and loss.
        assertEquals(QNS.getQns(res.latency, res.jitter, res.packetLoss), res.qns);
        assertTrue(res.mosVoip > 1.0 && res.mosWeb > 1.0 && res.mosVideo > 1.0);
    }

    @Test
    public void noEchoSetsErrorString() throws Exception {
        // No echo thread is started here, so the socket receives the pings but never answers.
        QualityChecker.CheckConfig cfg = config(echo.getLocalPort());
        cfg.numPings = 3;
        cfg.pingTimeout = 100;
        cfg.ignoreTime = 0;

        QualityChecker.CheckResult res = new QualityChecker.CheckResult();
        assertFalse(new QualityCheckerNative(RuntimeEnvironment.getApplication())
                .doCheckWithFd(fd(), cfg, res));
        assertNotNull(res.errorString);
        assertFalse(res.wasSuccessful());
        // The failure result uses -1 for latency.
        assertEquals(-1, res.latency);
    }
}
