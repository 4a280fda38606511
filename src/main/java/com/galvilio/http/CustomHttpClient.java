package com.galvilio.http;

import com.squareup.okhttp.CipherSuite;
import com.squareup.okhttp.ConnectionSpec;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.apache.OkApacheClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * This is a simple wrapper for HttpClient that uses an OkHttp client (through OkApacheClient)
 * You can provide custom socketFactory/sslSocketFactory that can be used to bind sockets, etc.
 *
 * It also uses a relaxed cipherSuite list for TLS in order to use more configurations.
 *
 * @deprecated clients should prefer the use of OkHttp.
 */
@Deprecated
public class CustomHttpClient implements HttpClient
{
    /**
     * Marker value only. interceptOriginalRequest sets it when a request has no Content-Type, and
     * the network interceptor strips it again before sending, so it never reaches the server.
     */
    protected static final String CONTENT_TYPE_EMPTY_PLACEHOLDER = "application/galvilio-empty";

    /**
     * Stays null when the short constructor is used; getParams then falls back to the
     * OkApacheClient's params.
     */
    protected HttpParams httpParams = null;

    protected final SocketFactory socketFactory;
    protected final SSLSocketFactory sslSocketFactory;
    protected final com.squareup.okhttp.Dns dns;

    protected final OkHttpClient okHttpClient;
    protected final OkApacheClient okApacheClient;

    public CustomHttpClient(SocketFactory socketFactory, SSLSocketFactory sslSocketFactory,
            com.squareup.okhttp.Dns dns)
    {
        this.socketFactory = socketFactory;
        this.sslSocketFactory = sslSocketFactory;
        this.dns = dns;

        // All client settings must be in place before okApacheClient is built at the end of this
        // constructor.
        okHttpClient = new OkHttpClient();
        okHttpClient.setSocketFactory(socketFactory);
        okHttpClient.setSslSocketFactory(sslSocketFactory);
        okHttpClient.setDns(dns);

        // A value of 0 means no timeout in OkHttp. The HttpParams constructor replaces these only
        // when a param is non-zero.
        okHttpClient.setConnectTimeout(0, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(0, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(0, TimeUnit.MILLISECONDS);


        // We override default cipher suite to get more ciphers after all...
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .cipherSuites(
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_3DES_EDE_CBC_SHA
            ).build();

        // The order matters. The TLS spec is offered for https URLs and CLEARTEXT is what allows
        // plain http. Without CLEARTEXT, http requests would be refused.
        List<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();

        specs.add(spec);
        specs.add(ConnectionSpec.CLEARTEXT);

        okHttpClient.setConnectionSpecs(specs);

        // This is a network interceptor, so it runs after OkHttp has processed the request. The
        // placeholder is removed from the request actually sent, and only an exact match on the
        // placeholder is removed.
        okHttpClient.networkInterceptors().add(new Interceptor()
        {
            @Override
            public Response intercept(Chain chain) throws IOException
            {
                Request originalRequest = chain.request();

                Response response;

                if (CONTENT_TYPE_EMPTY_PLACEHOLDER.equals(originalRequest.header("Content-Type"))) {
                    // If we have our placeholder empty content type set, we want to remove the header
                    Request requestWithoutContentType = originalRequest.newBuilder()
                            .removeHeader("Content-Type")
                            .build();

                    response = chain.proceed(requestWithoutContentType);
                }
                else {
                    response = chain.proceed(originalRequest);
                }

                return response;
            }
        });

        // We finally create the OkApacheClient object
        // (after we've updated okHttpClient's configuration)

        okApacheClient = new OkApacheClient(okHttpClient);
    }

    /**
     * Creates a new CustomHttpClient object.
     *
     * @param socketFactory The Socket factory that will be used by this client to create sockets
     * @param sslSocketFactory The SSLSocketFactory that will be used by this client to create
     *          SSLSockets
     * @param dns The com.squareup.okhttp.Dns instance to use to resolve the host names
     * @param params The HttpParams to be used by this HTTP client. Currently only the following
     *          parameters are handled: connection/socket timeout, and User-Agent header
     */
    public CustomHttpClient(SocketFactory socketFactory, SSLSocketFactory sslSocketFactory,
            com.squareup.okhttp.Dns dns, HttpParams params)
    {
        this(socketFactory, sslSocketFactory, dns);

        httpParams = params;

        // A null params object, or a timeout of 0, leaves the unlimited timeout set by the other
        // constructor.
        int val = (params == null) ? 0 : HttpConnectionParams.getConnectionTimeout(params);

        if (val != 0) {
            okHttpClient.setConnectTimeout(val, TimeUnit.MILLISECONDS);
        }

        // HttpConnectionParams' socket timeout becomes OkHttp's read timeout. The write timeout is
        // never taken from params.
        val = (params == null) ? 0 : HttpConnectionParams.getSoTimeout(params);

        if (val != 0) {
            okHttpClient.setReadTimeout(val, TimeUnit.MILLISECONDS);
        }

        // An application interceptor runs once per call. When params carry a User-Agent, it
        // replaces any User-Agent the request already had.
        final String userAgent = (params == null) ? null : HttpProtocolParams.getUserAgent(params);

        if (userAgent != null) {
            okHttpClient.interceptors().add(new Interceptor()
            {
                @Override
                public Response intercept(Chain chain) throws IOException
                {
                    Request originalRequest = chain.request();

                    // Clients probably do not use "User-Agent" header,
                    // but otherwise it would be replaced with this:
                    Request requestWithUserAgent = originalRequest.newBuilder()
                            .header("User-Agent", userAgent)
                            .build();

                    return chain.proceed(requestWithUserAgent);
                }
            });
        }
    }

    /**
     * Ensures the request has a Content-Type header set (unless set by a caller).
     *
     * @param request The HttpRequest to examine
     */
    private static void interceptOriginalRequest(HttpRequest request)
    {
        // If there is no Content-Type value, neither a header nor the entity's own type, a
        // placeholder value is set here; the network interceptor removes it again before the
        // request is sent. An existing value is not overridden.

        Header hdr = request.getFirstHeader("Content-Type");
        HttpEntity entity = (request instanceof HttpEntityEnclosingRequest)
                ? ((HttpEntityEnclosingRequest) request).getEntity() : null;

        // A header whose value is null counts as missing. Every execute overload calls this before
        // handing the request to OkApacheClient, and it changes the caller's request object.
        if (((hdr == null) || (hdr.getValue() == null))
                && ((entity == null) || (entity.getContentType() == null))) {
            request.setHeader("Content-Type", CONTENT_TYPE_EMPTY_PLACEHOLDER);
        }
    }

    @Override
    public HttpParams getParams()
    {
        // A params object given to the constructor wins. Otherwise the wrapped client's params are
        // returned.
        return httpParams == null ? okApacheClient.getParams() : httpParams;
    }

    @Override
    public ClientConnectionManager getConnectionManager()
    {
        return okApacheClient.getConnectionManager();
    }

    @Override
    public HttpResponse execute(HttpUriRequest httpUriRequest) throws
            IOException, ClientProtocolException
    {
        interceptOriginalRequest(httpUriRequest);
        return okApacheClient.execute(httpUriRequest);
    }

    @Override
    public HttpResponse execute(HttpUriRequest httpUriRequest, HttpContext httpContext) throws
            IOException, ClientProtocolException
    {
        interceptOriginalRequest(httpUriRequest);
        return okApacheClient.execute(httpUriRequest, httpContext);
    }

    @Override
    public HttpResponse execute(HttpHost httpHost, HttpRequest httpRequest) throws
            IOException, ClientProtocolException
    {
        interceptOriginalRequest(httpRequest);
        return okApacheClient.execute(httpHost, httpRequest);
    }

    @Override
    public HttpResponse execute(HttpHost httpHost, HttpRequest httpRequest,
            HttpContext httpContext) throws IOException,
            ClientProtocolException
    {
        interceptOriginalRequest(httpRequest);
        return okApacheClient.execute(httpHost, httpRequest, httpContext);
    }

    @Override
    public <T> T execute(HttpUriRequest httpUriRequest,
            ResponseHandler<? extends T> rhandler) throws IOException,
            ClientProtocolException
    {
        interceptOriginalRequest(httpUriRequest);
        return okApacheClient.execute(httpUriRequest, rhandler);
    }

    @Override
    public <T> T execute(HttpUriRequest httpUriRequest,
            ResponseHandler<? extends T> rhandler, HttpContext httpContext)
    throws IOException, ClientProtocolException
    {
        interceptOriginalRequest(httpUriRequest);
        return okApacheClient.execute(httpUriRequest, rhandler, httpContext);
    }

    @Override
    public <T> T execute(HttpHost httpHost, HttpRequest httpRequest,
            ResponseHandler<? extends T> rhandler) throws IOException,
            ClientProtocolException
    {
        interceptOriginalRequest(httpRequest);
        return okApacheClient.execute(httpHost, httpRequest, rhandler);
    }

    @Override
    public <T> T execute(HttpHost httpHost, HttpRequest httpRequest,
            ResponseHandler<? extends T> rhandler, HttpContext httpContext)
    throws IOException, ClientProtocolException
    {
        interceptOriginalRequest(httpRequest);
        return okApacheClient.execute(httpHost, httpRequest, rhandler, httpContext);
    }
}
