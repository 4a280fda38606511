package com.galvilio.mas.sdk;

import com.galvilio.socket.factory.CustomSSLSocketFactory;

import java.io.IOException;
import java.net.Socket;

/**
 * SSL socket factory that layers TLS over MasSockets.
 */
public class MasSSLSocketFactory extends CustomSSLSocketFactory
{
  private final MasSocketFactory masSocketFactory;

  public MasSSLSocketFactory(String logTag)
  {
    this(logTag, null);
  }

  /**
   * sockTag may be null, as the one-argument constructor passes.
   */
  public MasSSLSocketFactory(String logTag, MasSocketTag sockTag)
  {
    masSocketFactory = new MasSocketFactory(logTag, sockTag);
  }

  public void setSocketTag(MasSocketTag sockTag)
  {
    masSocketFactory.setSocketTag(sockTag);
  }

  @Override
  public Socket createSocket()
    throws IOException
  {
    // The unconnected plain socket comes from MasSocketFactory, so it carries this factory's
    // socket tag.
    return masSocketFactory.createSocket();
  }
}
