package com.galvilio.mas.sdk.http;

import android.content.Context;

import com.galvilio.http.CustomUrlHandler;
import com.galvilio.mas.sdk.MasSSLSocketFactory;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasSocketFactory;
import com.galvilio.mas.sdk.internal.MasConnStateWatcher;
import com.galvilio.mas.sdk.internal.MasOkHttpDnsResolver;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * URL stream handler which can be used to make URL connections through MasService tunnel.
 *
 */
public class MasUrlHandler extends CustomUrlHandler {
    private static final String TAG = MasUrlHandler.class.getName();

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

    /**
     * Creates OKHTTP based URL stream handler for URL connections through MasService
     */
    public MasUrlHandler() {
        // No Context means openConnection never waits on MasService state.
        this( null );
    }

    /**
     * Creates OKHTTP based URL stream handler for URL connections through MasService
     *
     * Passing a Context will enable "guarded behaviour".
     * Guarded instance will wait until MasService is in a suitable state before allowing any network operations.
     */
    public MasUrlHandler(Context ctx) {
        // Unlike MasHttpClient, no socket tag is passed, so connections from this handler are
        // created without one.
        super( new MasSocketFactory(TAG), new MasSSLSocketFactory(TAG), MasOkHttpDnsResolver.INSTANCE );

        if ( ctx == null ) {
            connStateWatcher = null;
            masConnStates = null;
        } else {
            connStateWatcher = new MasConnStateWatcher( ctx );

            // Requests may proceed only in Connected or Disabled; openConnection blocks in every
            // other state.
            masConnStates = new ArrayList<MasServiceConnectivityState>( 2 );
            masConnStates.add( MasServiceConnectivityState.Connected );
            masConnStates.add( MasServiceConnectivityState.Disabled );
        }
    }

    /**
     * A createHttpClient method for MasUrlHandler.
     * Gives the OkHttpClient instance a connection pool that keeps no idle connections.
     */
    @Override
    protected OkHttpClient createHttpClient(Proxy proxy) {
        OkHttpClient client = super.createHttpClient(proxy);
        // Applied to each client the parent creates, so no idle connection outlives a MAS state
        // change.
        client.setConnectionPool( new ConnectionPool( 0, 1 ) );
        return client;
    }

    /**
     * An openConnection method for MasUrlHandler.
     *
     * If this MasUrlHandler has a Context object, then this method blocks until
     * MasConnStateWatcher says that it's OK to proceed.
     */
    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        // The wait comes before super.openConnection, so no connection object exists until
        // MasService is in an allowed state.
        blockWaitForMas();

        return super.openConnection(u);
    }

    /**
     * An openConnection method for MasUrlHandler.
     *
     * If this MasUrlHandler has a Context object, then this method blocks until
     * MasConnStateWatcher says that it's OK to proceed.
     */
    @Override
    protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
        blockWaitForMas();

        return super.openConnection(u, proxy);
    }

    /**
     * Waits for the connection state to be proper.
     * If the initialization was not done with Context supplied, returns immediately.
     */
    private void blockWaitForMas() throws IOException {
        if ( connStateWatcher != null ) {
            connStateWatcher.waitIOE( masConnStates );
        }
    }
};
