package com.galvilio.mas.sdk;

import com.galvilio.mas.sdk.IMasServiceQualityCallback;
import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.NetworkType;

interface IMasServiceQuality {
    void registerCallback(IMasServiceQualityCallback callback);
    void unregisterCallback(IMasServiceQualityCallback callback);
    QualityMetrics getQualityMetrics(in NetworkType networkType);
    QualityScore getQualityScore(in NetworkType networkType);
    boolean getSeamlessIsReplicating();
    NetworkType getSeamlessSelectedNetwork();
}
