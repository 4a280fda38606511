package com.galvilio.mas.sdk;

import com.galvilio.mas.sdk.internal.MasSocketImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * TCP java.net.Socket implementation, used to create TCP sockets that can be aggregated or bi-casted.
 */
public class MasSocket extends Socket
{
  public enum TcpProto
  {
    /**
     * The number is passed to the socket implementation as given; Basic is 6, the IP protocol
     * number for TCP.
     */
    Basic(6),
    BandwidthAggregation(231);

    private final int protocolNumber;

    TcpProto(int value)
    {
      protocolNumber = value;
    }

    public int getProtocolNumber()
    {
      return protocolNumber;
    }
  }

  /**
   * Kept as well as handed to super, so that the tag, protocol and local address can be reached
   * directly.
   */
  private final MasSocketImpl sockImpl;

  protected MasSocket(MasSocketImpl sockImpl)
    throws IOException
  {
    super(sockImpl);
    this.sockImpl = sockImpl;
  }

  public MasSocket()
    throws IOException
  {
    this(new MasSocketImpl());
  }

  public MasSocket(InetAddress address, int port)
    throws IOException
  {
    this(new MasSocketImpl());

    connect(new InetSocketAddress(address, port));
  }

  public MasSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
    throws IOException
  {
    this(new MasSocketImpl());

    // Bound before connect so that the connection uses the requested local address and port.
    bind(new InetSocketAddress(localAddress, localPort));

    connect(new InetSocketAddress(address, port));
  }

  public MasSocket(String hostname, int port)
    throws UnknownHostException, IOException
  {
    this(InetAddress.getByName(hostname), port);
  }

  public MasSocket(String hostname, int port, InetAddress localAddress, int localPort)
    throws UnknownHostException, IOException
  {
    this(InetAddress.getByName(hostname), port, localAddress, localPort);
  }

  /**
   * Returns the local address from the socket implementation once bound,
   * or the wildcard address otherwise.
   *
   * @return Local addr of the bound socket
   */
  @Override
  public InetAddress getLocalAddress()
  {
    InetAddress addr;

    if (!isBound())
    {
      try
      {
        // no address and port is now bound to, so return what created sockets would return
        addr = InetAddress.getByAddress(new byte[] { 0, 0, 0, 0 });
      }
      catch (UnknownHostException e)
      {
        // this will happen if 4 bytes is not a legal address
        e.printStackTrace();
        addr = null;
      }
    }
    else
    {
      addr = sockImpl.getLocalAddress();
    }

    return addr;
  }

  @Override
  protected void finalize() throws Throwable
  {
    try
    {
      // Closes the socket if it was never closed, so the socket implementation's resources are
      // released on garbage collection.
      close();
    }
    finally
    {
      super.finalize();
    }
  }

  public MasSocketTag getSocketTag()
    throws SocketException
  {
    // Unknown values from the implementation map to Default.
    return MasSocketTag.fromInt(sockImpl.getSocketTag());
  }

  public void setSocketTag(MasSocketTag sockTag)
    throws SocketException
  {
    // A null sockTag throws NullPointerException.
    sockImpl.setSocketTag(sockTag.value());
  }

  public void setTcpProto(TcpProto tcpProto)
  {
    sockImpl.setTcpProto(tcpProto);
  }
}
