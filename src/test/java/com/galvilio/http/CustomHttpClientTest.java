package com.galvilio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.factory.BoundSSLSocketFactory;
import com.galvilio.socket.factory.BoundSocketFactory;
import com.squareup.okhttp.Dns;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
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
 * S11: the custom HTTP client against a local server. Bound* sockets need libcore's
 * PlainSocketImpl, which the host lacks, so only their checks before socket creation run here.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomHttpClientTest
{
    @Test
    public void customHttpClientGetsBodyWithItsUserAgent() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestHeaders().getFirst("User-Agent").getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        try {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setUserAgent(params, "custom-agent");
            HttpConnectionParams.setSoTimeout(params, 5000);
            CustomHttpClient client = new CustomHttpClient(SocketFactory.getDefault(),
                    (SSLSocketFactory) SSLSocketFactory.getDefault(), Dns.SYSTEM, params);

            HttpResponse response = client.execute(new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/"));

            assertEquals("custom-agent", EntityUtils.toString(response.getEntity()));
        } finally {
            server.stop(0);
        }
    }

    /** The Content-Type placeholder set on every request must not reach the server, whichever constructor built the client. */
    @Test(timeout = 10000)
    public void placeholderContentTypeIsStrippedWithoutParams() throws Exception
    {
        ExecutorService exec = Executors.newSingleThreadExecutor();
        try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Future<List<String>> headers = exec.submit(new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception
                {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                        List<String> lines = new ArrayList<>();
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                            lines.add(line);
                        }
                        OutputStream out = s.getOutputStream();
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                        return lines;
                    }
                }
            });

            CustomHttpClient client = new CustomHttpClient(SocketFactory.getDefault(),
                    (SSLSocketFactory) SSLSocketFactory.getDefault(), Dns.SYSTEM);
            HttpPost post = new HttpPost("http://127.0.0.1:" + server.getLocalPort() + "/");
            post.setEntity(new ByteArrayEntity(new byte[] {1, 2, 3}));
            HttpResponse resp = client.execute(post);

            assertEquals(200, resp.getStatusLine().getStatusCode());
            for (String line : headers.get(5, TimeUnit.SECONDS)) {
                assertFalse(line, line.contains(CustomHttpClient.CONTENT_TYPE_EMPTY_PLACEHOLDER));
            }
        } finally {
            exec.shutdownNow();
        }
    }

    @Test
    public void boundSocketFactoriesRefuseALocalAddress()
    {
        AndroidNetworkManager networkMgr = new AndroidNetworkManager(RuntimeEnvironment.getApplication());
        InetAddress loopback = InetAddress.getLoopbackAddress();

        assertThrows(IOException.class, () ->
                new BoundSocketFactory(networkMgr, InterfaceType.WiFi).createSocket(loopback, 80, loopback, 0));
        assertThrows(IOException.class, () ->
                new BoundSSLSocketFactory(networkMgr, InterfaceType.Mobile).createSocket(loopback, 443, loopback, 0));
    }
}
