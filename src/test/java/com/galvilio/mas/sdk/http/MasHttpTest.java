/*
 * Fetches a body from a local HttpServer in two ways: through MasHttpClient, and through a URL
 * whose stream handler is MasUrlHandler. Each test gets its own server on a free loopback port.
 * The @Before method calls MasService.initProcess before any request, and @After stops the server.
 */
package com.galvilio.mas.sdk.http;

import static org.junit.Assert.assertEquals;

import com.galvilio.mas.sdk.MasService;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HTTP through MAS sockets to a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class MasHttpTest
{
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception
    {
        // Sets up MAS for the process before either client opens a socket.
        MasService.initProcess(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "body over MAS".getBytes(StandardCharsets.US_ASCII);
            // The declared length matches the body, so both clients read exactly these bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Built from the port the server actually bound, since port 0 picked it.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    @Test
    public void masHttpClientGetsBody() throws Exception
    {
        HttpResponse response = new MasHttpClient().execute(new HttpGet(url));

        assertEquals("body over MAS", EntityUtils.toString(response.getEntity()));
    }

    @Test
    public void masUrlHandlerGetsBody() throws Exception
    {
        // With a null context, the handler given here opens the connection in place of the default
        // http handler.
        try (InputStream in = new URL(null, url, new MasUrlHandler()).openConnection().getInputStream()) {
            assertEquals("body over MAS", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
    }
}
