package com.galvilio.mas.sdk;

import com.galvilio.mas.sdk.IMasServiceCallback;
import com.galvilio.mas.sdk.IMasServiceQuality;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.config.MasMobileBehaviour;

interface IMasService {
    void registerCallback(IMasServiceCallback callback);
    void unregisterCallback(IMasServiceCallback callback);
    MasServiceState getMasServiceState();
    MasServiceConnectivityState getMasServiceConnectivityState();
    String getWifiMasServer();
    String getMobileMasServer();
    void setMasServiceConfig(in byte[] data);
    void setMasMobileBehaviour(in MasMobileBehaviour newBehaviour);
    void wakeUpMasService();
    IMasServiceQuality getQualityInterface();
}
