package com.galvilio.mas.sdk;

parcelable MasServiceState;
