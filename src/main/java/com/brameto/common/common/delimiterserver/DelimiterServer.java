package com.brameto.common.common.delimiterserver;

import com.brameto.common.common.delimiterserver.netty.DelimiterPipelineFactory;
import com.brameto.common.common.frameserver.FrameServer;
import com.brameto.common.common.thread.NamedThreadFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.execution.MemoryAwareThreadPoolExecutor;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;

/**
 * 分隔符消息接受处理服务
 * 
 *
 */
public class DelimiterServer {
	protected static Logger logger = Logger.getLogger(FrameServer.class);
	private static final String DEFAULT_ADDRESS = "localhost";
	private static final int DEFAULT_EVENT_THREADS = 16;
	private static final int DEFAULT_IO_THREADS = Runtime.getRuntime()
			.availableProcessors();
	private static final int DEFAULT_PORT = 8686;
	protected ServerBootstrap bootstrap;
	// 事件线程池
	protected ExecutorService eventExecutor;
	protected InetSocketAddress inetSocketAddress;
	/**
	 * This is the last handler in every channel's pipeline, and the same instance serves all
	 * connections.
	 */
	protected final ChannelUpstreamHandler ioHandler;

	private String address = DEFAULT_ADDRESS;
	private int eventThreads = DEFAULT_EVENT_THREADS;
	private int ioThreads = DEFAULT_IO_THREADS;
	private int port = DEFAULT_PORT;

	/**
	 * 线程: Boss线程获取网络消息, I/O worker线程执行channelhandler回调,
	 * eventThreads个事件线程通过executionHandler调用handler处理消息
	 * 
	 * @param address
	 *            ip
	 * @param port
	 *            端口
	 * @param ioThreads
	 *            Io线程数
	 * @param eventThreads
	 *            事件线程数
	 * @param ioHandler
	 *            消息处理
	 */
	public DelimiterServer(String address, int port, int ioThreads,
			int eventThreads, ChannelUpstreamHandler ioHandler) {
		this.address = address;
		this.port = port;
		this.ioThreads = ioThreads;
		this.eventThreads = eventThreads;
		this.ioHandler = ioHandler;
	}

	/**
	 * 检查端口占用
	 * 
	 * @throws IOException
	 *             ioException
	 */
	public void checkPortBound() throws IOException {
		String message = "";
		boolean result = false;
		ServerSocket socket = null;
		try {
			// A successful bind means the port is free. The socket is closed in the finally block
			// either way, so the probe leaves nothing bound.
			socket = new ServerSocket(getPort(), 100, InetAddress
					.getByName(getAddress().equals("*") ? "0.0.0.0"
							: getAddress()));
			result = false;
		} catch (Exception e) {
			message = e.getMessage();
			result = true;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		// Any failure, an unresolvable host included, is rethrown as an IOException with the
		// original message, so start stops before creating any pool.
		if (result) {
			throw new IOException(message);
		}
	}

	public String getAddress() {
		return this.address;
	}

	public int getEventThreads() {
		return this.eventThreads;
	}

	public InetSocketAddress getInetSocketAddress() {
		return this.inetSocketAddress;
	}

	public int getIoThreads() {
		return this.ioThreads;
	}

	/**
	 * 启动分隔符消息处理服务
	 * 
	 * @throws IOException
	 *             ioException
	 */
	public void start() throws IOException {
		checkPortBound();

		// 服务器通信 netty框架
		ExecutorService bossExecutor = Executors.newCachedThreadPool();
		// Zero for both memory limits turns off the per-channel and total memory bounds. Idle
		// threads are kept for 300 seconds.
		ExecutorService workerExecutor = new MemoryAwareThreadPoolExecutor(
				getIoThreads(), 0, 0, 300, TimeUnit.SECONDS,
				new NamedThreadFactory("worker thread "));

		// An existing event pool is reused. With eventThreads at 0 or below, no pool is created,
		// the pipeline has no ExecutionHandler, and the handler runs on I/O threads.
		if ((this.eventExecutor == null) && (getEventThreads() > 0)) {
			// The ordered variant keeps the events of one channel in sequence while different
			// channels run in parallel.
			this.eventExecutor = new OrderedMemoryAwareThreadPoolExecutor(
					getEventThreads(), 0, 0, 300, TimeUnit.SECONDS,
					new NamedThreadFactory("event thread "));
		}

		this.bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				bossExecutor, workerExecutor, getIoThreads()));
		this.bootstrap.setPipelineFactory(new DelimiterPipelineFactory(
				this.eventExecutor, this.ioHandler));
		// Options without the "child." prefix apply to the listening channel, and "child." options
		// apply to each accepted connection.
		this.bootstrap.setOption("reuseAddress", true);
		this.bootstrap.setOption("child.reuseAddress", true);
		this.bootstrap.setOption("writeBufferHighWaterMark", 64 * 1024);
		this.bootstrap.setOption("writeBufferLowWaterMark", 32 * 1024);
		this.bootstrap.setOption("child.tcpNoDelay", true);

		this.bootstrap.setOption("child.sendBufferSize", 65536);
		this.bootstrap.setOption("child.receiveBufferSize", 65536);

		this.inetSocketAddress = new InetSocketAddress(
				getAddress().equals("*") ? "0.0.0.0" : getAddress(), getPort());

		this.bootstrap.bind(this.inetSocketAddress);
	}

	/**
	 * 停止分隔符消息处理服务
	 */
	public void stop() {
		if (this.bootstrap != null) {
			// Shuts down the boss and worker thread pools held by the bootstrap.
			this.bootstrap.releaseExternalResources();
		}
		// Clearing the field lets a later start build a fresh event pool instead of reusing one
		// that has been shut down.
		if (this.eventExecutor != null) {
			this.eventExecutor.shutdown();
			this.eventExecutor = null;
		}
	}

	private int getPort() {
		return port;
	}

}
