/*
 * Creates MasSockets for code that takes a socket factory. Each unconnected socket gets the
 * optional socket tag and TCP protocol held by the factory. The connected variants only log the
 * target and hand the call to the base class. Both settings are read when a socket is created, so
 * changing them affects only sockets made afterwards.
 */
package com.galvilio.mas.sdk;

import com.galvilio.socket.factory.CustomSocketFactory;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Socket factory that creates MasSockets.
 */
public class MasSocketFactory extends CustomSocketFactory
{
  /**
   * Log tag, fixed at construction.
   */
  private final String TAG;

  /**
   * When null, no tag is set on new sockets.
   */
  private MasSocketTag masSocketTag = null;

  /**
   * When null, no protocol is set on new sockets.
   */
  private MasSocket.TcpProto tcpProto;

  public MasSocketFactory(String logTag, MasSocketTag sockTag)
  {
    TAG = logTag;
    masSocketTag = sockTag;
  }

  public MasSocketFactory()
  {
    this(MasSocketFactory.class.getName(), null);
  }

  public MasSocketFactory(String logTag)
  {
    this(logTag, null);
  }

  public void setSocketTag(MasSocketTag sockTag)
  {
    masSocketTag = sockTag;
  }

  @Override
  public Socket createSocket()
    throws IOException
  {
    Logger.d(TAG, "Creating new unconnected TCP MasSocket");

    MasSocket masSocket = new MasSocket();

    if (masSocketTag != null)
    {
      masSocket.setSocketTag(masSocketTag);
    }

    if (tcpProto != null){
      masSocket.setTcpProto(tcpProto);
    }

    return masSocket;
  }

  @Override
  public Socket createSocket(InetAddress address, int port)
    throws IOException
  {
    // address must be non-null, since toString is called on it for the log line.
    Logger.d(TAG, "Creating new TCP MasSocket connected to: " + address.toString() + ":" + port);

    return super.createSocket(address, port);
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
    throws IOException
  {
    // Both address and localAddress must be non-null for this log line.
    Logger.d(TAG, "Creating new TCP MasSocket connected to: " + address.toString() + ":" + port +
      "; bound to: " + localAddress.toString() + ":" + localPort);

    return super.createSocket(address, port, localAddress, localPort);
  }

  @Override
  public Socket createSocket(String hostname, int port)
    throws IOException, UnknownHostException
  {
    Logger.d(TAG, "Creating new TCP MasSocket connected to: " + hostname + ":" + port);

    return super.createSocket(hostname, port);
  }

  @Override
  public Socket createSocket(String hostname, int port, InetAddress localAddress, int localPort)
    throws IOException, UnknownHostException
  {
    Logger.d(TAG, "Creating new TCP MasSocket connected to: " + hostname + ":" + port +
      "; bound to: " + localAddress.toString() + ":" + localPort);

    return super.createSocket(hostname, port, localAddress, localPort);
  }

  /**
   * Returns this so calls can chain, e.g. new
   * MasSocketFactory(tag).setTcpProto(MasSocket.TcpProto.BandwidthAggregation).
   */
  public MasSocketFactory setTcpProto(MasSocket.TcpProto proto){
    this.tcpProto = proto;
    return this;
  }
}
