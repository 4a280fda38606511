package com.galvilio.mas.sdk.http;

import android.content.Context;

import com.galvilio.http.CustomHttpClient;
import com.galvilio.mas.sdk.MasSSLSocketFactory;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasSocketFactory;
import com.galvilio.mas.sdk.MasSocketTag;
import com.galvilio.mas.sdk.internal.MasConnStateWatcher;
import com.galvilio.mas.sdk.internal.MasOkHttpDnsResolver;
import com.squareup.okhttp.ConnectionPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/** An HttpClient whose purpose is to allow communication through MasService tunnel.
 *
 * Instances created with a Context are "guarded": their network calls (such as execute)
 * block until MasService reports a suitable connectivity state.
 */
@Deprecated
public class MasHttpClient extends CustomHttpClient {
    private static final String TAG = MasHttpClient.class.getName();

    /**
     * Watches for MasService state changes.
     * Only set when a Context was passed to the constructor.
     */
    private final MasConnStateWatcher connStateWatcher;

    /**
     * A list of MasServiceConnectivityStates in which a request is allowed to proceed:
     * Connected and Disabled.
     */
    private final List<MasServiceConnectivityState> masConnStates;

    /** Creates and returns new MasHttpClient instance. */
    public MasHttpClient() {
        this( null, null, null );
    }

    /** Creates and returns new MasHttpClient instance, with a given client configuration parameters. */
    public MasHttpClient( HttpParams params ) {
        this( null, params, null );
    }

    /**
     * Creates and returns new MasHttpClient instance, with a given client configuration parameters.
     * Passing a Context will enable "guarded instance".
     * Guarded instance will wait until MasService is in a suitable state before allowing any network operations.
     */
    public MasHttpClient( Context ctx, HttpParams params ) {
        this( ctx, params, null );
    }

    /**
     * Creates and returns new MasHttpClient instance, with a given client configuration parameters.
     * Passing a Context will enable "guarded instance".
     * Guarded instance will wait until MasService is in a suitable state before allowing any network operations.
     */
    public MasHttpClient( Context ctx, HttpParams params, MasSocketTag socketTag ) {
        // Both socket factories receive the same tag, so plain and TLS connections are tagged
        // alike from the start.
        super( new MasSocketFactory( TAG, socketTag ), new MasSSLSocketFactory( TAG, socketTag ),
                MasOkHttpDnsResolver.INSTANCE, params );
        // A pool with 0 idle connections means no socket is kept for reuse, so every request opens
        // a fresh connection through the current MAS state.
        okHttpClient.setConnectionPool( new ConnectionPool( 0, 1 ) );

        // Without a Context, no watcher exists and every execute() goes ahead at once.
        if ( ctx == null ) {
            connStateWatcher = null;
            masConnStates = null;
        } else {
            connStateWatcher = new MasConnStateWatcher( ctx );

            // Capacity 2 matches the two states added below; Connected or Disabled both let
            // requests through.
            masConnStates = new ArrayList<MasServiceConnectivityState>( 2 );
            masConnStates.add( MasServiceConnectivityState.Connected );
            masConnStates.add( MasServiceConnectivityState.Disabled );
        }
    }

    /**
     * Sets the socket tag value on both the plain and the SSL socket factory.
     */
    public void setSocketTag( MasSocketTag tag ) {
        // These casts rely on the constructor having installed MasSocketFactory and
        // MasSSLSocketFactory; if super replaces those fields, this throws ClassCastException.
        MasSocketFactory mSocketfactory = (MasSocketFactory) socketFactory;
        mSocketfactory.setSocketTag( tag );

        MasSSLSocketFactory mSSLSocketFactory = (MasSSLSocketFactory) sslSocketFactory;
        mSSLSocketFactory.setSocketTag( tag );
    }

    /**
     * Execute method for MasHttpClient.
     *
     * For a guarded instance, blocks until MasService is in a suitable state first.
     */
    @Override
    public HttpResponse execute( HttpUriRequest request )
            throws IOException, ClientProtocolException {
        // Every execute overload waits here first, so no request starts while MasService is in any
        // other state.
        blockWaitForMas();

        return super.execute( request );
    }

    /**
     * Execute method for MasHttpClient.
     *
     * For a guarded instance, blocks until MasService is in a suitable state first.
     */
    @Override
    public HttpResponse execute( HttpUriRequest request, HttpContext context )
            throws IOException, ClientProtocolException {
        blockWaitForMas();

        return super.execute( request, context );
    }

    /**
     * Execute method for MasHttpClient.
     *
     * For a guarded instance, blocks until MasService is in a suitable state first.
     */
    @Override
    public HttpResponse execute( HttpHost target, HttpRequest request )
            throws IOException, ClientProtocolException {
        blockWaitForMas();

        return super.execute( target, request );
    }

    /**
     * Execute method for MasHttpClient.
     *
     * For a guarded instance, blocks until MasService is in a suitable state first.
     */
    @Override
    public HttpResponse execute( HttpHost target, HttpRequest request, HttpContext context )
            throws IOException, ClientProtocolException {
        blockWaitForMas();

        return super.execute( target, request, context );
    }

    /**
     * Execute method for MasHttpClient.
     *
     * For a guarded instance, blocks until MasService is in a suitable state first.
     */
    @Override
    public <T> T execute( HttpUriRequest request, ResponseHandler<? extends T> handler )
            throws ClientProtocolException, IOException {
        blockWaitForMas();

        return super.execute( request, handler );
    }

    /**
     * Execute method for MasHttpClient.
     *
     * For a guarded instance, blocks until MasService is in a suitable state first.
     */
    @Override
    public <T> T execute( HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context )
            throws ClientProtocolException, IOException {
        blockWaitForMas();

        return super.execute( request, handler, context );
    }

    /**
     * Execute method for MasHttpClient.
     *
     * For a guarded instance, blocks until MasService is in a suitable state first.
     */
    @Override
    public <T> T execute( HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler )
            throws ClientProtocolException, IOException {
        blockWaitForMas();

        return super.execute( target, request, handler );
    }

    /**
     * Execute method for MasHttpClient.
     *
     * For a guarded instance, blocks until MasService is in a suitable state first.
     */
    @Override
    public <T> T execute( HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler,
            HttpContext context ) throws ClientProtocolException, IOException {
        blockWaitForMas();

        return super.execute( target, request, handler, context );
    }

    /**
     * Waits for the connection state to be proper.
     * If the initialization was not done with Context supplied, returns immediately.
     */
    private void blockWaitForMas() throws IOException {
        if ( connStateWatcher != null ) {
            // The wait can fail with IOException, which propagates out of execute() before any
            // request is sent.
            connStateWatcher.waitIOE( masConnStates );
        }
    }
}
