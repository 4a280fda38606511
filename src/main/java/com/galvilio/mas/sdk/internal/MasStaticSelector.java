package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasConnection;
import com.galvilio.protocol.auto.TransportProtocol;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.utilities.ServiceWorker;

import java.util.Collections;

/**
 * Selects the connection methods given in the config: one UDP connection method per interface,
 * from wifiConnection and mobileConnection. Used when masServerName is empty.
 */
public class MasStaticSelector extends MasSelector
{
    /**
     * Set once in the constructor; startSelectNextServer() reads its connections again on every
     * call.
     */
    private final MasConfig config;

    public MasStaticSelector(MasSelectorCallback cb, ServiceWorker wrkr, MasConfig config)
    {
        super(cb, wrkr);
        // Validated before it is stored, so startSelectNextServer() does no checks of its own.
        config.validate();
        this.config = config;
    }

    /**
     * The selection is done at once, so it is never in progress.
     */
    @Override
    public boolean isInProgress()
    {
        return false;
    }

    @Override
    public void startSelectNextServer()
    {
        // Both lists are rebuilt on every call from the same config, so each call yields an
        // identical selection.
        setConnMethods(Collections.singletonList(genConnectionMethod(config.wifiConnection)),
                Collections.singletonList(genConnectionMethod(config.mobileConnection)));
    }

    /**
     * Nothing to cancel: the whole selection finishes inside startSelectNextServer().
     */
    @Override
    public void stop()
    {
    }

    private static ConnectionMethod genConnectionMethod(MasConnection connection)
    {
        ConnectionMethod conn = new ConnectionMethod();
        conn.setAddress(connection.ip);
        // The cast keeps the low 16 bits, so ports above 32767 become negative shorts; for
        // example, 50000 is stored as -15536.
        conn.setPort((short) connection.port);
        conn.setProtocol(TransportProtocol.UDP);
        conn.setUnencrypted(connection.preferUnencrypted);
        return conn;
    }
}
