package com.galvilio.mas.sdk;

import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;

/**
 * Service state callbacks; oneway, because the service calls them while holding locks.
 */
oneway interface IMasServiceCallback {
    void masServiceStateUpdated(in MasServiceState state);
    void masConnectivityStateUpdated(in MasServiceConnectivityState state);
}
