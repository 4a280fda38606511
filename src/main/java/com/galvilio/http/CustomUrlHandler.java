/*
 * Turns URLs into connections backed by OkHttp, using the socket factory, TLS socket factory and
 * DNS resolver given at construction. Each openConnection call builds a new OkHttpClient through
 * createHttpClient and wraps it in an OkUrlFactory, so subclasses override createHttpClient to
 * tune every client.
 */
package com.galvilio.http;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * This a class that allows us to use OkHttp to provide URLConnection objects.
 * We can provide our own SocketFactory so that the sockets can be bound
 * to a particular interface if necessary.
 */

public class CustomUrlHandler extends URLStreamHandler
{
    protected final SocketFactory socketFactory;
    protected final SSLSocketFactory sslSocketFactory;
    protected final com.squareup.okhttp.Dns dns;

    /**
     * Only stores the collaborators, which are shared by every client this handler creates.
     */
    public CustomUrlHandler(SocketFactory socketFactory, SSLSocketFactory sslSocketFactory,
            com.squareup.okhttp.Dns dns)
    {
        this.socketFactory = socketFactory;
        this.sslSocketFactory = sslSocketFactory;
        this.dns = dns;
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException
    {
        // Passing null skips setProxy, so the client keeps OkHttp's default proxy selection.
        return new OkUrlFactory(createHttpClient(null)).open(u);
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy proxy) throws IOException
    {
        if (u == null) {
            throw new IllegalArgumentException("url is null");
        }

        if (proxy == null) {
            throw new IllegalArgumentException("proxy is null");
        }

        // With both arguments checked as non-null, this proxy is set on the new client.
        return new OkUrlFactory(createHttpClient(proxy)).open(u);
    }

    protected OkHttpClient createHttpClient(Proxy proxy)
    {
        OkHttpClient client = new OkHttpClient();

        // Redirects that switch between HTTP and HTTPS are not followed.
        client.setFollowSslRedirects(false);

        if (proxy != null) {
            client.setProxy(proxy);
        }

        client.setSocketFactory(socketFactory);
        client.setSslSocketFactory(sslSocketFactory);
        client.setDns(dns);

        return client;
    }
}
