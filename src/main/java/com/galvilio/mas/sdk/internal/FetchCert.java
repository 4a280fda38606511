/*
 * Fetches a CA certificate, a device certificate and a private key by POSTing a JSON body holding
 * an id to one URL, then hands the three strings to fetchCertSucceeded or reports the problem
 * through one of the fetchCertFailed callbacks. Each run is driven by the ScheduledRunnable base
 * on the given worker. Every instance clones one shared, lazily built OkHttpClient, so timeouts
 * and pool settings are common while the socket factory is per instance. Once a socket factory is
 * set, TLS sockets are layered over the plain sockets that factory opens, so the chosen route
 * carries the HTTPS traffic too.
 */
package com.galvilio.mas.sdk.internal;

import com.galvilio.utilities.ScheduledRunnable;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * The purpose of this class is to communicate with a MAS server to retrieve
 * a certificate. This happens over TLS using OkHttp's HttpClient.
 */
public abstract class FetchCert extends ScheduledRunnable {
    private static final String TAG = FetchCert.class.getName();
    
    /**
     * Cap on decoded response characters; getHttpResponseBody stops reading and throws once the
     * body grows past it.
     */
    private static final long MAX_BODY_CHARS = 1024 * 1024;

    private static final MediaType MEDIA_TYPE_APP_JSON
            = MediaType.parse("application/json");

    /**
     * Shared template client, built by the first constructor call and afterwards only cloned.
     */
    private static OkHttpClient defaultHttpClient = null;
    /**
     * Per-instance clone, so setSocketFactory on one FetchCert does not change the factory used by
     * another.
     */
    private final OkHttpClient httpClient;

    private final String url;
    private final String id;

    /*
        SSL socket factory that layers SSL sockets over sockets created by the client's socket factory.

        A layered SSLSocket is one that wraps another tcp socket. The new SSLSocket may not carry
        over the Socket.impl field of the wrapped tcp socket, so the impl is taken from the
        wrapped socket and set on the new SSLSocket.
     */
    private final SSLSocketFactory customSSLSocketFactory = new SSLSocketFactory() {
        // Platform default TLS factory; it does the actual layering handshake and supplies both
        // cipher suite lists.
        private final SSLSocketFactory base = (SSLSocketFactory)SSLSocketFactory.getDefault();

        // Reads the client's factory on every call, so a change made through setSocketFactory
        // applies to the next socket opened; falls back to the default factory when none is set.
        private SocketFactory getSocketFactory() {
            SocketFactory s = httpClient.getSocketFactory();
            if (s == null) {
                s = SocketFactory.getDefault();
            }
            return s;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return base.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return base.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            // An unconnected socket has nothing to layer over, so this form is refused.
            Logger.d(TAG, "Attempting to create unconnected SSL socket; Unsupported operation");
            throw new UnsupportedOperationException("Cannot create an unconnected SSLSocket");
        }

        @Override
        public Socket createSocket(String host, int port)
                throws IOException, UnknownHostException {
            // Each connected variant opens a TCP socket through the client's factory and then
            // wraps it; autoClose is true, so closing the TLS socket also closes the inner one.
            return createSocket(getSocketFactory().createSocket(host, port), host, port, true);
        }

        @Override
        public Socket createSocket(String host, int port,
                                   InetAddress localHost,
                                   int localPort) throws IOException, UnknownHostException {
            return createSocket(getSocketFactory().createSocket(host, port, localHost, localPort),
                    host, port, true);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            // For address-based calls the numeric address string is passed as the TLS host name.
            return createSocket(getSocketFactory().createSocket(host, port),
                    host.getHostAddress(), port, true);
        }

        @Override
        public Socket createSocket(InetAddress address, int port,
                                   InetAddress localAddress,
                                   int localPort) throws IOException {
            return createSocket(getSocketFactory().createSocket(address, port, localAddress, localPort), address.getHostAddress(), port, true);
        }

        @Override
        public Socket createSocket(Socket s, String host, int port,
                                   boolean autoClose) throws IOException {
            // Steal the impl
            SocketImpl impl = null;
            Field implField = null;
            try {
                // Reads the private Socket.impl field by reflection; if the field is missing or
                // inaccessible, impl stays null and the TLS socket is returned as the base factory
                // built it.
                implField = Socket.class.getDeclaredField("impl");
                implField.setAccessible(true);
                impl = (SocketImpl)implField.get(s);
            } catch(Exception e) {
                Logger.e(TAG, "Failed to get Socket.impl field: " + e.toString());
            }

            // Wraps the already connected socket in a TLS socket for the given host and port.
            Socket sslSocket = base.createSocket(s, host, port, autoClose);

            // Replace impl
            if (impl != null) {
                try {
                    SocketImpl sslImpl = (SocketImpl)implField.get(sslSocket);
                    // Swaps only when the impls differ; any failure here is logged and the socket
                    // is still returned.
                    if (impl != sslImpl) {
                        Logger.d(TAG, "Replacing incorrect Socket.impl (" + String.valueOf(sslImpl.getClass())
                                + ") in new layered SSLSocket with correct impl (" + String.valueOf(impl.getClass()) + ")");
                        implField.set(sslSocket, impl);
                    }
                } catch(Exception e) {
                    Logger.e(TAG, "Failed to get or replace SSLSocket impl field: " + e.toString());
                }
            }

            return sslSocket;
        }
    };

    /**
     * Callback for when the HTTPS request is successful.
     *
     * @param ca The CA certificate.
     * @param cert The certificate.
     * @param key The private key.
     */
    protected abstract void fetchCertSucceeded(String ca, String cert, String key);

    /**
     * Callback for when the HTTPS request is unsuccessful.
     *
     * @param httpStatusCode The HTTP status code.
     */
    protected abstract void fetchCertFailed(int httpStatusCode);

    /**
     * Callback for when the HTTPS request is unsuccessful.
     *
     * @param e The exception received.
     */
    protected abstract void fetchCertFailed(Exception e);

    /**
     * Fetch a certificate. Does not reuse connections; the connection pool keeps 0 idle connections.
     */
    public FetchCert(ServiceWorker worker, String url, String id) {
        super(worker);

        // One-time set up of 5 second connect, read and write timeouts; later constructors skip
        // this and reuse the same template.
        if (defaultHttpClient == null) {
            defaultHttpClient = new OkHttpClient();
            defaultHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
            defaultHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
            defaultHttpClient.setWriteTimeout(5, TimeUnit.SECONDS);
            defaultHttpClient.setConnectionPool(new ConnectionPool(0, 1));
        }
        this.url = url;
        this.id = id;

        // Cloning after the set up means every instance starts with the template's timeouts and
        // pool settings.
        this.httpClient = defaultHttpClient.clone();
    }

    public String getUrl() {
        return url;
    }

    /**
     * CertManager compares this by identity against its own factories to decide which one to
     * switch to next.
     */
    public SocketFactory getSocketFactory() {
        return httpClient.getSocketFactory();
    }

    /**
     * A non-null factory also installs the layering TLS factory so HTTPS goes through the same
     * route; null clears both, leaving the client to its own defaults.
     */
    public void setSocketFactory(SocketFactory socketFactory) {
        httpClient.setSocketFactory(socketFactory);
        if (socketFactory == null) {
            httpClient.setSslSocketFactory(null);
        } else {
            httpClient.setSslSocketFactory(customSSLSocketFactory);
        }
    }

    /**
     * Fetch the certs.
     */
    @Override
    public void run() {
        // Posts {"id": id} as application/json and expects a JSON reply with string fields caCert,
        // cert and key; exactly one callback runs per attempt unless fetchCertSucceeded itself
        // throws, in which case fetchCertFailed(e) follows it.
        String caData, certData, keyData;
        try {
            // Request

            JSONObject reqJson = new JSONObject();
            reqJson.put("id", id);

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(RequestBody.create(MEDIA_TYPE_APP_JSON, reqJson.toString()));
            Request req = builder.build();

            Logger.d(TAG, "Starting FetchCert request to url: " + url);

            Response resp = httpClient.newCall(req).execute();
            // Any status outside 200 to 299 is a failure, e.g. 404 leads to fetchCertFailed(404)
            // and no body parsing.
            if (resp.code() < 200 || resp.code() > 299) {
                Logger.e(TAG, "FetchCert request failed with HTTP status code: " + resp.code());
                if (resp.body() != null) {
                    try {
                        // The error body is closed before reporting, and a close failure is
                        // ignored.
                        resp.body().close();
                    } catch (IOException ignored) {
                    }
                }
                fetchCertFailed(resp.code());
                return;
            }

            // Response

            JSONObject json = new JSONObject(getHttpResponseBody(resp));

            // getString throws when a field is missing or null, which lands in the catch and
            // reports fetchCertFailed(e).
            caData = json.getString("caCert");
            certData = json.getString("cert");
            keyData = json.getString("key");

            Logger.d(TAG, "FetchCert request succeeded");

            fetchCertSucceeded(caData, certData, keyData);

        } catch (Exception e) {
            Logger.e(TAG, "FetchCert request failed: " + e.toString());
            for (StackTraceElement stackTraceElement : e.getStackTrace()){
                Logger.e(TAG, stackTraceElement.toString());
            }

            fetchCertFailed(e);
        } finally {
            // Runs on every path, including the early return after a bad status, so no pooled
            // connection outlives the attempt.
            httpClient.getConnectionPool().evictAll();
        }
    }

    // Returns the response body string in UTF-8 encoding
    private static String getHttpResponseBody(Response response) throws IOException {
        // contentLength is -1 when the length is unknown, so only an explicitly empty body is
        // rejected here.
        if (response.body() == null || response.body().contentLength() == 0) {
            throw new IOException("Response body is null or missing");
        }

        StringBuilder responseBodyBuilder = new StringBuilder();

        InputStream contentStream = response.body().byteStream();
        String contentEncoding = response.header("Content-Encoding");
        // Decompresses by hand when the header mentions gzip, matched without regard to case.
        if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
            contentStream = new GZIPInputStream(contentStream);
        }

        // Read in the response body into the responseBodyBuilder, up to MAX_BODY_CHARS characters
        Reader in = new InputStreamReader(contentStream, "UTF-8");
        char[] buf = new char[1024 * 1024];
        int ret;
        do {
            ret = in.read(buf);

            if (ret > 0) {
                responseBodyBuilder.append(buf, 0, ret);
            }
        } while (ret >= 0 && responseBodyBuilder.length() <= MAX_BODY_CHARS);
        in.close();

        if (responseBodyBuilder.length() > MAX_BODY_CHARS) {
            throw new IOException("Response body is greater than max length of " + MAX_BODY_CHARS + " bytes");
        }

        return responseBodyBuilder.toString();
    }
}
