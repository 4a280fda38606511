package com.galvilio.service.types;

parcelable NetworkType;
