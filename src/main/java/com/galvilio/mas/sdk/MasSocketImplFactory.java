/*
 * Each call to createSocketImpl returns a new MasSocketImpl for a JDK socket that asks this
 * factory.
 */
package com.galvilio.mas.sdk;

import com.galvilio.mas.sdk.internal.MasSocketImpl;

import java.net.SocketImpl;
import java.net.SocketImplFactory;

/**
 * SocketImplFactory that creates MasSocketImpl instances.
 */
public class MasSocketImplFactory implements SocketImplFactory
{
  @Override
  public SocketImpl createSocketImpl()
  {
    return new MasSocketImpl();
  }
}
