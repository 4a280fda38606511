package com.galvilio.utilities;

/**
 * Names of the shared preferences used by the application
 */
public class GalvilioSharedPreferences
{
    public static final String KEY_VALUE_STORE = "keyValueStoreFile";
    public static final String SUBSCRIBER_ID = "com.galvilio_subscriberID";
    public static final String INSTALL_DATA = "com.galvilio_installData";
    // galvilio Api service
    public static final String SERVICE_API_HELPER = "servicePrefs";

}
