package com.galvilio.mas.sdk;

import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.NetworkType;

/**
 * Quality callbacks; oneway, because the service calls them while holding locks.
 */
oneway interface IMasServiceQualityCallback {
    void masQualityUpdated(in NetworkType network, in QualityMetrics metrics, in QualityScore score);
    void masSeamlessIsReplicatingUpdated(boolean isReplicating);
    void masSeamlessSelectedNetworkUpdated(in NetworkType network);
}
