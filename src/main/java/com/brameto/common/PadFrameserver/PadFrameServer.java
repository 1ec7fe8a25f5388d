/*
 * Configures and starts a Netty 3 NIO TCP server for the pad-frame protocol. start first
 * test-binds the port with a plain ServerSocket and closes it, so a busy port fails early with an
 * IOException. It then builds a cached boss pool, a memory-aware worker pool of ioThreads threads
 * and, when eventThreads is positive, an ordered event pool. Next it installs
 * PadFramePipelineFactory with the shared handler, sets socket options and binds, where an address
 * of "*" means 0.0.0.0. stop releases the bootstrap's resources and does nothing before start has
 * run.
 */
package com.brameto.common.PadFrameserver;

import com.brameto.common.PadFrameserver.netty.PadFramePipelineFactory;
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

public class PadFrameServer {
	protected static Logger logger = Logger.getLogger(PadFrameServer.class);
	private static final String DEFAULT_ADDRESS = "localhost";
	private static final int DEFAULT_EVENT_THREADS = 16;
	private static final int DEFAULT_IO_THREADS = Runtime.getRuntime().availableProcessors();
	private static final int DEFAULT_PORT = 59000;
	protected ServerBootstrap bootstrap;
	/**
	 * Left null when eventThreads is zero or less, so the pipeline gets no ExecutionHandler and
	 * the handler runs on I/O worker threads.
	 */
	protected ExecutorService eventExecutor;
	/**
	 * Set only by start, so it is null until the server has been started.
	 */
	protected InetSocketAddress inetSocketAddress;
	protected final ChannelUpstreamHandler ioHandler;
	private String address = DEFAULT_ADDRESS;
	private int eventThreads = DEFAULT_EVENT_THREADS;
	private int ioThreads = DEFAULT_IO_THREADS;
	private int port = DEFAULT_PORT;

	
	public PadFrameServer(String address, int port, int ioThreads, int eventThreads, ChannelUpstreamHandler ioHandler)
	{
		this.address = address;
		this.port = port;
		this.ioThreads = ioThreads;
		this.eventThreads = eventThreads;
		this.ioHandler = ioHandler;
	}

	public void checkPortBound() throws IOException {
		String message = "";
		boolean result = false;
		ServerSocket socket = null;
		try
		{
			socket = new ServerSocket(getPort(), 100, InetAddress.getByName(getAddress().equals("*") ? "0.0.0.0" : getAddress()));
			result = false;
		} catch (Exception e) {
			message = e.getMessage();
			result = true;
		} finally {
			if (socket != null) {
				try {
					// The probe socket is closed at once; it exists only to test the bind.
					socket.close();
				} catch (IOException ex) {
				}
			}
		}

		// The original exception message is rethrown as an IOException, so start stops before any
		// thread pool is created.
		if (result)
			throw new IOException(message);
	}

	public String getAddress()
	{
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

	public void start()
			throws IOException
			{
		checkPortBound();

		ExecutorService bossExecutor = Executors.newCachedThreadPool();
		// Zero channel and total memory limits turn off Netty's memory accounting, and idle
		// threads above the core size time out after 300 seconds.
		ExecutorService workerExecutor = (ExecutorService)new MemoryAwareThreadPoolExecutor(getIoThreads(), 0L, 0L, 300L, TimeUnit.SECONDS,new NamedThreadFactory("worker thread "));
		if ((this.eventExecutor == null) && (getEventThreads() > 0)) {
			// The ordered variant runs events for one channel in sequence while separate channels
			// proceed in parallel, so per-connection message order is kept.
			this.eventExecutor = ((ExecutorService)new OrderedMemoryAwareThreadPoolExecutor(getEventThreads(), 0L, 0L, 300L, TimeUnit.SECONDS,new NamedThreadFactory("event thread ")));
		}
		this.bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(bossExecutor, workerExecutor, getIoThreads()));
		this.bootstrap.setPipelineFactory(new PadFramePipelineFactory(this.eventExecutor, this.ioHandler));
		this.bootstrap.setOption("reuseAddress", Boolean.valueOf(true));
		this.bootstrap.setOption("child.reuseAddress", Boolean.valueOf(true));
		this.bootstrap.setOption("writeBufferHighWaterMark", Integer.valueOf(65536));
		this.bootstrap.setOption("writeBufferLowWaterMark", Integer.valueOf(32768));
		// Options prefixed "child." apply to each accepted socket; tcpNoDelay disables Nagle
		// batching so small frames go out at once.
		this.bootstrap.setOption("child.tcpNoDelay", Boolean.valueOf(true));
		this.bootstrap.setOption("child.sendBufferSize", Integer.valueOf(65536));
		this.bootstrap.setOption("child.receiveBufferSize", Integer.valueOf(65536));
		this.inetSocketAddress = new InetSocketAddress(getAddress().equals("*") ? "0.0.0.0" : getAddress(), getPort());
		// Netty 3 bind blocks until the socket is bound and throws ChannelException if binding
		// fails.
		this.bootstrap.bind(this.inetSocketAddress);
	}

	public void stop(){
		if (this.bootstrap != null)
			this.bootstrap.releaseExternalResources();
	}

	private int getPort()
	{
		return this.port;
	}

}
