/*
 * Client side of a framed TCP link: keeps at most one Netty channel to a fixed host and port,
 * opens it on demand from send, and relays connection, close, failure and message events to a
 * NettyEventHandler. send either starts doConnect or, once a channel is connected, hands byte
 * arrays to doWrite. The connect listener stores the new channel in singleChannel and attaches
 * this object to it. Inbound events arrive through the NettyEndPoint callbacks and are filtered or
 * passed on through the fire methods, which log rather than rethrow any exception from the
 * handler.
 */
package com.brameto.common.frameclient.connection;

import com.brameto.common.common.frameclient.connection.NettyEndPoint;
import com.brameto.common.common.frameclient.connection.NettyEventHandler;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.timeout.IdleState;

public class NettyConnection
  implements NettyEndPoint
{
  /**
   * State codes compared, as literals, in channelStateChanged: "0" for connect, "1" for
   * disconnect.
   */
  public static final String CHANNEL_CONNECT = "0";
  public static final String CHANNEL_DISCONNECT = "1";
  protected static final Logger logger = Logger.getLogger(NettyConnection.class);
  private final ClientBootstrap bootstrap;
  /**
   * True from the start of a connect attempt until its future completes, so concurrent send calls
   * start only one attempt.
   */
  private final AtomicBoolean doConnecting = new AtomicBoolean(false);
  private final NettyEventHandler eventHandler;
  private final String serverHost;
  private final int serverPort;
  /**
   * The one live channel; null before the first successful connect and after disconnect.
   */
  private Channel singleChannel;

  public NettyConnection(String host, int port, NettyEventHandler eventHandler, ClientBootstrap bootstrap)
  {
    this.serverHost = host;
    this.serverPort = port;
    this.eventHandler = eventHandler;
    this.bootstrap = bootstrap;
  }

  @Override
  public void channelExceptionCaught(Channel channel, Throwable cause)
  {
    LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch an exception when receive message from netty client : exception--" + cause.toString(), 2));
  }

  @Override
  public void channelIdleState(Channel channel, IdleState state)
  {
  }

  @Override
  public void channelStateChanged(String channelConnect, Channel channel)
  {
    // Events from any other channel are ignored, including a channel already cleared by
    // disconnect, so an explicit disconnect does not reach onConnectionClosed.
    if (channel != this.singleChannel)
      return;
    if ("1".equalsIgnoreCase(channelConnect))
      fireClose();
    if ("0".equalsIgnoreCase(channelConnect))
    {
    }
  }

  public synchronized void disconnect()
  {
    // Clearing the field makes isChannelConnected false at once, so the next send starts a new
    // connect.
    if (this.singleChannel != null)
    {
      this.singleChannel.disconnect();
      this.singleChannel = null;
    }
  }

  /**
   * Precondition: a channel must be set, because singleChannel is null before connecting and after
   * disconnect.
   */
  public SocketAddress getRemoteAddress()
  {
    return this.singleChannel.getRemoteAddress();
  }

  public boolean isChannelConnected()
  {
    return (this.singleChannel != null) && (this.singleChannel.isConnected());
  }

  @Override
  public void messageRecived(Channel channel, Object message)
  {
    // Only byte arrays and strings reach the handler; any other message type is dropped.
    if ((message instanceof byte[]))
    {
      byte[] content = (byte[])message;
      fireMessageReceived(channel, content);
    }
    else if ((message instanceof String))
    {
      String content = (String)message;
      fireMessageReceived(channel, content);
    }
  }

  @Override
  public void onChannelClosed(Channel channel)
  {
  }

  @Override
  public void onChannelConnected(Channel channel)
  {
    try
    {
      this.eventHandler.onChannelConnected(channel);
    }
    catch (Exception ex)
    {
      LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch an exception [" + ex.getMessage() + "]", 2));
    }
  }

  /**
   * A null message only ensures a connection. A non-null message sent while disconnected is not
   * kept: it starts a connect and is discarded, so the caller must send again after
   * onConnectionOpen.
   */
  public void send(Object messageObj, Boolean close)
  {
    if ((messageObj == null) && (!isChannelConnected()))
    {
      doConnect();
      return;
    }

    if (isChannelConnected())
    {
      if (messageObj == null)
        return;
      doWrite(messageObj, close);
    }
    else
    {
      doConnect();
    }
  }

  /**
   * Hook deciding whether the channel closes once this write completes; by default it returns the
   * caller's flag, and subclasses may inspect the outgoing content instead.
   */
  protected boolean isNeedClose(Object response, boolean close)
  {
    return close;
  }

  /**
   * The check and set of doConnecting run under the lock, so callers cannot race. The flag then
   * stays set until the listener runs, which blocks new attempts while a connect is in flight.
   */
  private synchronized void doConnect()
  {
    try
    {
      if ((isChannelConnected()) || (this.doConnecting.get()))
        return;
      this.doConnecting.set(true);
      ChannelFuture chFuture = this.bootstrap.connect(new InetSocketAddress(this.serverHost, this.serverPort));
      chFuture.addListener(new ChannelFutureListener()
      {
        @Override
        public void operationComplete(ChannelFuture future)
          throws Exception
        {
          // Cleared before the result is checked, so after a failed attempt the next send can
          // retry.
          NettyConnection.this.doConnecting.set(false);
          Channel ch = future.getChannel();
          if ((ch != null) && (ch.isConnected()))
          {
            // Attaching this connection lets pipeline code find it from the channel. The channel
            // becomes current only once connected, so isChannelConnected stays false until then.
            ch.setAttachment(NettyConnection.this);
            NettyConnection.this.singleChannel = ch;
            NettyConnection.this.fireConnected();
          }
          else
          {
            NettyConnection.this.fireConnectFailed();
          }
        }
      });
    }
    catch (Exception ex)
    {
      LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch an exception when receive connect to channel : exception--" + ex.getMessage(), 2));
    }
  }

  private ChannelFuture doWrite(Object contentObj, Boolean close)
  {
    ChannelFuture writeFuture = null;
    try
    {
      // Content that is not a byte array, such as a String, is not written, and null is returned.
      if (!(contentObj instanceof byte[]))
        return writeFuture;
      byte[] content = (byte[])contentObj;
      int limit = content.length;
      // The bytes are copied into a fresh heap buffer before wrapping, so later changes to the
      // caller's array do not alter the queued write; a 3-byte array gives a buffer of capacity 3.
      ByteBuffer returnBuffer = ByteBuffer.allocate(limit);
      returnBuffer.put(content, 0, limit);
      // After put the position equals the limit; rewind sets it back to zero, without which the
      // wrapped buffer would have no readable bytes.
      returnBuffer.rewind();
      ChannelBuffer duplicateBuffer = ChannelBuffers.wrappedBuffer(returnBuffer);
      writeFuture = this.singleChannel.write(duplicateBuffer);
      if (isNeedClose(contentObj, close))
        writeFuture.addListener(ChannelFutureListener.CLOSE);
      return writeFuture;
    }
    catch (Exception ex)
    {
      LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch an exception [" + ex.getMessage() + "]", 2));
      writeFuture = null;
      return writeFuture;
    }
  }

  /**
   * Like the other fire methods, this keeps handler exceptions from reaching the Netty thread by
   * logging them.
   */
  private void fireClose()
  {
    try
    {
      this.eventHandler.onConnectionClosed();
    }
    catch (Exception ex)
    {
      LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch an exception [" + ex.getMessage() + "]", 2));
    }
  }

  private void fireConnected()
  {
    try
    {
      this.eventHandler.onConnectionOpen();
    }
    catch (Exception ex)
    {
      LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch an exception [" + ex.getMessage() + "]", 2));
    }
  }

  private void fireConnectFailed()
  {
    try
    {
      this.eventHandler.onConnectFailed();
    }
    catch (Exception ex)
    {
      LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch an exception [" + ex.getMessage() + "]", 2));
    }
  }

  private void fireMessageReceived(Channel channel, Object message)
  {
    try
    {
      this.eventHandler.messageReceived(channel, message);
    }
    catch (Exception ex)
    {
      LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch an exception [" + ex.getMessage() + "]", 2));
    }
  }
}
