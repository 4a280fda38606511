package com.galvilio.mas.sdk;

parcelable MasServiceConnectivityState;
