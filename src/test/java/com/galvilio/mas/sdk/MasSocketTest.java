/*
 * Exercises MAS sockets against loopback echo peers, after MasService.initProcess has set up the
 * process. A TCP MasSocket from MasSocketFactory and a DatagramSocket on MasDatagramSocketImpl
 * each get back exactly what they sent. A MAS datagram receive honours its timeout. The virtual
 * DNS servers are checked against /etc/resolv.conf. Initialising with DISABLE_NATIVE_FALLBACK
 * makes connects fail with ENETUNREACH and leaves no DNS servers. Each test calls initProcess
 * itself, and restoreFallback calls it again with no flags afterwards.
 */
package com.galvilio.mas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvilio.mas.sdk.internal.MasDatagramSocketImpl;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Virtual sockets over the stand-in's native-fallback path, with loopback peers.
 */
@RunWith(RobolectricTestRunner.class)
public class MasSocketTest
{
    /**
     * Robolectric's application, used for every initProcess call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreFallback()
    {
        // Re-initialises with no flags after each test, so a test that disabled the native
        // fallback does not leave it disabled.
        MasService.initProcess(context);
    }

    @Test
    public void taggedMasSocketExchangesDataWithTcpEcho() throws Exception
    {
        MasService.initProcess(context);

        // Port 0 takes a free ephemeral port, and a backlog of 1 is enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket peer = server.accept()) {
                    // Copies everything the client sends back to it, until the client shuts its
                    // output.
                    peer.getInputStream().transferTo(peer.getOutputStream());
                } catch (IOException ignored) {
                }
            }).start();

            MasSocketFactory factory = new MasSocketFactory("test", MasSocketTag.Replication);

            // The cast requires the factory to return a MasSocket, which is what gives access to
            // getSocketTag.
            try (MasSocket socket = (MasSocket) factory.createSocket(server.getInetAddress(), server.getLocalPort())) {
                socket.setSoTimeout(5000);
                socket.getOutputStream().write("hello".getBytes(StandardCharsets.US_ASCII));
                // Shutting the output lets the echo's transferTo end and close the peer. Without
                // it, readAllBytes would block until the 5 s timeout.
                socket.shutdownOutput();

                assertEquals("hello", new String(socket.getInputStream().readAllBytes(), StandardCharsets.US_ASCII));
                // The tag given to the factory must be carried by the socket it creates.
                assertEquals(MasSocketTag.Replication, socket.getSocketTag());
            }
        }
    }

    @Test
    public void datagramSocketOnMasImplExchangesDataWithUdpEcho() throws Exception
    {
        MasService.initProcess(context);

        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                DatagramSocket socket = new DatagramSocket(new MasDatagramSocketImpl()) {}) {
            new Thread(() -> {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[64], 64);
                    server.receive(p);
                    // The received packet still holds the sender's address, so sending it back
                    // replies to the MAS socket.
                    server.send(p);
                } catch (IOException ignored) {
                }
            }).start();

            // Both packets use an offset within a larger buffer: only "ping" goes, and it lands at 10.
            byte[] data = "xxxpingyyyy".getBytes(StandardCharsets.US_ASCII);
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(data, 3, 4, server.getLocalSocketAddress()));
            DatagramPacket reply = new DatagramPacket(new byte[32], 10, 20);
            // The reply packet's window is offset 10, length 20. After receive, getLength becomes
            // 4 and the bytes sit at indices 10 to 13.
            socket.receive(reply);

            assertEquals("ping", new String(reply.getData(), 10, reply.getLength(), StandardCharsets.US_ASCII));
            // The source address reported for the reply must be the echo server's.
            assertEquals(server.getLocalSocketAddress(), reply.getSocketAddress());
        }
    }

    @Test
    public void masDatagramReceiveTimesOut() throws Exception
    {
        MasService.initProcess(context);

        try (DatagramSocket socket = new DatagramSocket(new MasDatagramSocketImpl()) {}) {
            // Binds explicitly, because nothing is sent first that would bind the socket
            // implicitly.
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            socket.setSoTimeout(200);

            // No peer ever sends, so receive must throw SocketTimeoutException after the 200 ms
            // timeout.
            assertThrows(SocketTimeoutException.class, () -> socket.receive(new DatagramPacket(new byte[1], 1)));
        }
    }

    @Test
    public void virtualDnsServersAreTheFallbackResolvers() throws Exception
    {
        MasService.initProcess(context);
        List<InetSocketAddress> expected = new ArrayList<>();

        // Builds the expected list from the "nameserver" lines, in file order, each one on port
        // 53.
        for (String line : Files.readAllLines(Paths.get("/etc/resolv.conf"))) {
            String[] words = line.trim().split("\\s+");

            if (words.length > 1 && words[0].equals("nameserver")) {
                // Splitting on "%" drops an IPv6 zone suffix, so "fe80::1%eth0" becomes "fe80::1".
                expected.add(new InetSocketAddress(InetAddress.getByName(words[1].split("%")[0]), 53));
            }
        }

        // List equality, so both order and count must match resolv.conf.
        assertEquals(expected, MasService.getVirtualDnsServers(1000));
    }

    @Test
    public void withoutNativeFallbackConnectFailsWithEnetunreachAndNoDnsServers() throws Exception
    {
        MasService.initProcess(context, MasServiceInitProcessFlags.DISABLE_NATIVE_FALLBACK);

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                MasSocket socket = new MasSocket()) {
            // Connect to a listening local server must still fail, with ENETUNREACH in the
            // message.
            IOException e = assertThrows(IOException.class, () -> socket.connect(server.getLocalSocketAddress(), 1000));

            assertTrue(e.getMessage(), e.getMessage().contains("ENETUNREACH"));
        }

        assertTrue(MasService.getVirtualDnsServers(1000).isEmpty());
    }
}
