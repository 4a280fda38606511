package com.galvilio.quality.types;

parcelable QualityMetrics;
