package com.galvilio.quality.types;

parcelable QualityScore;
