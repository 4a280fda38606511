package com.galvilio.mas.sdk.config;

parcelable MasMobileBehaviour;
