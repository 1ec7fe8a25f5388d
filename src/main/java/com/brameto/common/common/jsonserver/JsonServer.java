/*
 * Runs a Netty 3 NIO server for the JSON protocol. start first checks that the address and port
 * are free, then builds the boss, worker and optional event thread pools, sets socket options and
 * binds. Each accepted connection gets its pipeline from createPipelineFactory, which receives the
 * event executor and the handler passed to the constructor. stop releases the bootstrap's pools
 * and shuts down the event executor, so a later start builds new ones.
 */
package com.brameto.common.common.jsonserver;

import com.brameto.common.common.frameserver.FrameServer;
import com.brameto.common.common.jsonserver.netty.JsonPipelineFactory;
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
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.execution.MemoryAwareThreadPoolExecutor;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;

public class JsonServer {
	protected static Logger logger = Logger.getLogger(FrameServer.class);

	private static final String DEFAULT_ADDRESS = "localhost";

	private static final int DEFAULT_EVENT_THREADS = 16;

	private static final int DEFAULT_IO_THREADS = Runtime.getRuntime()
			.availableProcessors();

	private static final int DEFAULT_PORT = 8686;

	protected ServerBootstrap bootstrap;
	protected ExecutorService eventExecutor;

	protected InetSocketAddress inetSocketAddress;

	protected final ChannelUpstreamHandler ioHandler;

	private String address = DEFAULT_ADDRESS;

	private int eventThreads = DEFAULT_EVENT_THREADS;

	private int ioThreads = DEFAULT_IO_THREADS;

	private int port = DEFAULT_PORT;

	public JsonServer(String address, int port, int ioThreads,
			int eventThreads, ChannelUpstreamHandler ioHandler) {
		super();
		this.address = address;
		this.port = port;
		this.ioThreads = ioThreads;
		this.eventThreads = eventThreads;
		this.ioHandler = ioHandler;
	}

	/**
	 * 检测指定的IP地址和端口的接入器是否已经被绑定
	 * 
	 * @throws IOException
	 */
	public void checkPortBound() throws IOException {
		String message = "";
		boolean result = false;
		ServerSocket socket = null;
		// The check binds a temporary ServerSocket with backlog 100, where "*" means all
		// interfaces and maps to 0.0.0.0. Any exception, including a host name that cannot be
		// resolved, counts as the port being bound.
		try {
			// 启动端口绑定检测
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
					// Errors on close are ignored, because the probe socket only needed to open.
					socket.close();
				} catch (IOException e) {
				}
			}
		}
		// 判断本次绑定操作是否成功，如果不成功则抛出异常通知服务器初始化失败
		if (result) {
			throw new IOException(message);
		}
	}

	/**
	 * 获取接入器IP地址
	 * 
	 * @return 接入器IP地址
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * 获取事件线程数量
	 * 
	 * @return 事件线程数量
	 */
	public int getEventThreads() {
		return eventThreads;
	}

	/**
	 * 获取接入器Socket地址
	 * 
	 * @return 接入器Socket地址
	 */
	public InetSocketAddress getInetSocketAddress() {
		return inetSocketAddress;
	}

	/**
	 * 获取I/O线程数量
	 * 
	 * @return I/O线程数量
	 */
	public int getIoThreads() {
		return ioThreads;
	}

	public void start() throws IOException {
		this.checkPortBound();

		ExecutorService bossExecutor = Executors.newCachedThreadPool();
		// Worker pool for NIO I/O, with ioThreads core threads, 0 for both memory limits (which
		// Netty treats as no limit) and a 300-second keep-alive.
		MemoryAwareThreadPoolExecutor executor = new MemoryAwareThreadPoolExecutor(
				this.getIoThreads(), 0, 0, 300, TimeUnit.SECONDS,
				new NamedThreadFactory("worker thread "));
		// The ordered executor keeps each channel's events in sequence while different channels
		// run in parallel. If an executor from an earlier start is still set it is reused, and
		// with eventThreads at 0 or below none is created and the pipeline gets null.
		if (this.eventExecutor == null && this.getEventThreads() > 0) {
			this.eventExecutor = new OrderedMemoryAwareThreadPoolExecutor(
					this.getEventThreads(), 0, 0, 300, TimeUnit.SECONDS,
					new NamedThreadFactory("event thread "));
		}
		this.bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				bossExecutor, executor, getIoThreads()));
		this.bootstrap.setPipelineFactory(createPipelineFactory());
		// Options with the "child." prefix apply to accepted connections and the others to the
		// listening socket; 0x10000 is 65536 bytes and 0x8000 is 32768 bytes.
		this.bootstrap.setOption("reuseAddress", true);
		this.bootstrap.setOption("child.reuseAddress", true);
		this.bootstrap.setOption("writeBufferHighWaterMark", (int) 0x10000);
		this.bootstrap.setOption("writeBufferLowWaterMark", (int) 0x8000);
		this.bootstrap.setOption("child.tcpNoDelay", true);
		this.bootstrap.setOption("child.sendBufferSize", (int) 0x10000);
		this.bootstrap.setOption("child.receiveBufferSize", (int) 0x10000);
		this.inetSocketAddress = new InetSocketAddress(this.getAddress()
				.equals("*") ? "0.0.0.0" : this.getAddress(), this.getPort());
		// In Netty 3, bind is synchronous and throws ChannelException if binding fails, for
		// instance when the port was taken between checkPortBound and this call.
		bootstrap.bind(this.inetSocketAddress);
	}

	/**
	 * The framing of this server; servers of other protocols override it.
	 */
	protected ChannelPipelineFactory createPipelineFactory() {
		return new JsonPipelineFactory(this.eventExecutor, this.ioHandler);
	}

	/**
	 * 停止服务器接入器
	 */
	public void stop() {
		if (this.bootstrap != null) {
			// Releases the boss and worker thread pools.
			this.bootstrap.releaseExternalResources();
		}
		if (this.eventExecutor != null) {
			this.eventExecutor.shutdown();
			// Clearing the field lets a later start create a new event executor instead of handing
			// a shut-down one to the pipeline.
			this.eventExecutor = null;
		}
	}

	private int getPort() {
		return port;
	}
}
