/*
 * Lists the kinds of network test that can be started; VoIP is the only one.
 */
package com.galvilio.mas.sdk.networkTest;

public enum TestType
{
    VoIP;
}
