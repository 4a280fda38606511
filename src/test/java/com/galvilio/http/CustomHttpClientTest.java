/*
 * Tests the HTTP clients against loopback servers: a JDK HttpServer that echoes the User-Agent, a
 * one-shot ServerSocket that captures request header lines, and a server plus a UDP echo peer
 * reached through sockets tied to the Wi-Fi interface. It also checks that the Bound socket class
 * and both Bound factories refuse an explicit local address. postedHeaders runs the accepting side
 * on a single worker thread while the test thread sends the request, and a future brings the
 * captured headers back.
 */
package com.galvilio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundDatagramSocket;
import com.galvilio.socket.BoundSocket;
import com.galvilio.socket.BoundSocketMode;
import com.galvilio.socket.SocketUtils;
import com.galvilio.socket.factory.BoundSSLSocketFactory;
import com.galvilio.socket.factory.BoundSocketFactory;
import com.squareup.okhttp.Dns;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The custom HTTP client against a local server, and the Bound* client and datagram socket
 * bound to Robolectric's Wi-Fi network, on the libcore socket stand-ins of stubs/jdk.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomHttpClientTest
{
    @Test
    public void customHttpClientGetsBodyWithItsUserAgent() throws Exception
    {
        // Port 0 and backlog 0 let the system pick a free port and the default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Echoes the request's User-Agent header as the body, so the response shows which
            // agent the client sent.
            byte[] body = exchange.getRequestHeaders().getFirst("User-Agent").getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        try {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setUserAgent(params, "custom-agent");
            // A 5 s read timeout stops a stalled exchange from blocking the test indefinitely.
            HttpConnectionParams.setSoTimeout(params, 5000);
            // Uses the platform default plain and TLS factories and system DNS, so only the
            // client's own request handling is under test.
            CustomHttpClient client = new CustomHttpClient(SocketFactory.getDefault(),
                    (SSLSocketFactory) SSLSocketFactory.getDefault(), Dns.SYSTEM, params);

            HttpResponse response = client.execute(new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/"));

            assertEquals("custom-agent", EntityUtils.toString(response.getEntity()));
        } finally {
            server.stop(0);
        }
    }

    /**
     * The Content-Type placeholder set on a request without a type must not reach the server,
     * whichever constructor built the client; an entity's own type goes out as it is.
     */
    @Test(timeout = 10000)
    public void contentTypeIsTheEntitysAndNeverThePlaceholder() throws Exception
    {
        // Built with the three-argument constructor, while the first test used the one that takes
        // HttpParams.
        CustomHttpClient client = new CustomHttpClient(SocketFactory.getDefault(),
                (SSLSocketFactory) SSLSocketFactory.getDefault(), Dns.SYSTEM);

        // A byte-array entity here carries no Content-Type of its own; every header line is
        // checked, so the placeholder may appear nowhere, not just under Content-Type.
        for (String line : postedHeaders(client, new ByteArrayEntity(new byte[] {1, 2, 3}))) {
            assertFalse(line, line.contains(CustomHttpClient.CONTENT_TYPE_EMPTY_PLACEHOLDER));
        }
        StringEntity json = new StringEntity("{}");
        json.setContentType("application/json");
        // An explicit type must arrive as a header line in exactly this form, with one space after
        // the colon.
        assertTrue(postedHeaders(client, json).contains("Content-Type: application/json"));
    }

    /** POSTs the entity to a one-request server and returns the request's header lines. */
    private static List<String> postedHeaders(CustomHttpClient client, HttpEntity entity) throws Exception
    {
        ExecutorService exec = Executors.newSingleThreadExecutor();
        // A backlog of 1 is enough for the single connection; try-with-resources closes the
        // listener whether or not the exchange succeeds.
        try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Future<List<String>> headers = exec.submit(new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception
                {
                    // accept() blocks on the worker until the client connects, which happens only
                    // after submit has returned on the test thread.
                    try (Socket s = server.accept()) {
                        // ISO-8859-1 maps each byte to one char, so header bytes are read
                        // unchanged.
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                        List<String> lines = new ArrayList<>();
                        // Stops at the blank line that ends the headers; the body is left unread.
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                            lines.add(line);
                        }
                        OutputStream out = s.getOutputStream();
                        // Content-Length 0 together with Connection: close gives the client a
                        // complete response, so it does not wait for more bytes.
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                        return lines;
                    }
                }
            });

            HttpPost post = new HttpPost("http://127.0.0.1:" + server.getLocalPort() + "/");
            post.setEntity(entity);
            // Runs on the test thread while the worker answers; the status must be 200 before the
            // captured headers are collected.
            assertEquals(200, client.execute(post).getStatusLine().getStatusCode());
            // Waits at most 5 s for the worker, so a client that never connects makes the test
            // fail instead of hang.
            return headers.get(5, TimeUnit.SECONDS);
        } finally {
            // Runs after the ServerSocket has been closed, which ends any accept still waiting;
            // shutdownNow then stops the worker thread.
            exec.shutdownNow();
        }
    }

    @Test(timeout = 20000)
    public void boundClientAndDatagramSocketReachLocalPeersOverWiFi() throws Exception
    {
        SocketUtils.loadLibraries(RuntimeEnvironment.getApplication());
        AndroidNetworkManager networkMgr = new AndroidNetworkManager(RuntimeEnvironment.getApplication());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("bound".getBytes(StandardCharsets.US_ASCII));
            exchange.close();
        });
        server.start();

        try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             BoundDatagramSocket socket = new BoundDatagramSocket(networkMgr, InterfaceType.WiFi, BoundSocketMode.Normal)) {
            // A client bound to Wi-Fi fetches from the loopback server, and its 5-byte body must
            // arrive intact.
            HttpResponse response = new BoundHttpClient(networkMgr, InterfaceType.WiFi)
                    .execute(new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            assertEquals("bound", EntityUtils.toString(response.getEntity()));

            // Without this timeout, a lost datagram would block receive until the test's 20 s
            // limit.
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(new byte[] {'p', 'i', 'n', 'g'}, 4, echo.getLocalSocketAddress()));
            DatagramPacket packet = new DatagramPacket(new byte[16], 16);
            // receive sets the packet's address to the sender's, so sending the same packet
            // returns the ping to the bound socket.
            echo.receive(packet);
            echo.send(packet);
            // A fresh 16-byte buffer; getLength below trims it to the 4 bytes actually received.
            DatagramPacket reply = new DatagramPacket(new byte[16], 16);
            socket.receive(reply);
            assertEquals("ping", new String(reply.getData(), 0, reply.getLength(), StandardCharsets.US_ASCII));

            // A refused datagram is reported as that error, not as a timeout.
            InetSocketAddress closed = (InetSocketAddress) echo.getLocalSocketAddress();
            // Once the echo socket is closed, nothing listens at its address, so datagrams sent
            // there are refused.
            echo.close();
            // Connecting the UDP socket is what lets a port-unreachable reply be reported on it.
            socket.connect(closed);
            // No address is given, because a connected socket sends to its connected peer.
            socket.send(new DatagramPacket(new byte[] {'p', 'i', 'n', 'g'}, 4));
            SocketException refused = assertThrows(SocketException.class, () -> socket.receive(reply));
            // The refusal arrives wrapped: a SocketException whose cause is the
            // PortUnreachableException.
            assertTrue(refused.getCause() instanceof PortUnreachableException);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void boundSocketsRefuseALocalAddress() throws Exception
    {
        AndroidNetworkManager networkMgr = new AndroidNetworkManager(RuntimeEnvironment.getApplication());
        InetAddress loopback = InetAddress.getLoopbackAddress();

        // An explicit bind on a BoundSocket is refused with this exact message.
        IOException bind = assertThrows(IOException.class, () ->
                new BoundSocket(networkMgr, InterfaceType.WiFi).bind(new InetSocketAddress(loopback, 0)));
        assertEquals("Binding a BoundSocket to a local address is not supported", bind.getMessage());

        // The four-argument overloads, which carry a local address, must throw IOException for the
        // plain Wi-Fi factory and for the TLS Mobile one.
        assertThrows(IOException.class, () ->
                new BoundSocketFactory(networkMgr, InterfaceType.WiFi).createSocket(loopback, 80, loopback, 0));
        assertThrows(IOException.class, () ->
                new BoundSSLSocketFactory(networkMgr, InterfaceType.Mobile).createSocket(loopback, 443, loopback, 0));
    }
}
