package com.brameto.common.common.frameserver;

import com.brameto.common.common.frameserver.netty.FramePipelineFactory;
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

public class FrameServer {
    protected static Logger logger = Logger.getLogger(FrameServer.class);

    private static final String DEFAULT_ADDRESS = "localhost";
    private static final int DEFAULT_EVENT_THREADS = 16;

    private static final int DEFAULT_IO_THREADS = Runtime.getRuntime().availableProcessors();
    private static final int DEFAULT_PORT = 8686;

    protected ServerBootstrap bootstrap;
    protected ExecutorService eventExecutor;
    protected InetSocketAddress inetSocketAddress;
    protected final ChannelUpstreamHandler ioHandler;
    /**
     * These defaults are replaced by the constructor, which sets all four fields.
     */
    private String address = DEFAULT_ADDRESS;

    private int eventThreads = DEFAULT_EVENT_THREADS;
    private int ioThreads = FrameServer.DEFAULT_IO_THREADS;
    private int port = FrameServer.DEFAULT_PORT;

    /**
     * 
     * Creates a NIO Framework server.
     * 
     * 
     * @param address
     *            binding address
     * @param port
     *            binding port
     * @param ioThreads
     *            thread number for NIO thread
     * @param eventThreads
     *            thread number for event handling
     * @param ioHandler
     *            upstream handler for the pipeline
     */

    public FrameServer(String address, int port, int ioThreads, int eventThreads, ChannelUpstreamHandler ioHandler) {
        this.address = address;
        this.port = port;
        this.ioThreads = ioThreads;
        this.eventThreads = eventThreads;
        this.ioHandler = ioHandler;
    }

    /**
     * Check whether input port is bound (used by other process)
     * 
     * @throws IOException
     *             if the port cannot be bound
     */
    public void checkPortBound() throws IOException {
        String message = "";
        boolean result = false;

        ServerSocket socket = null;
        try {
            // Binds a throwaway ServerSocket with backlog 100 and closes it; any failure, such as
            // the port in use or an unresolvable address, is rethrown as IOException carrying the
            // original message.
            socket = new ServerSocket(this.getPort(), 100, InetAddress.getByName(this.getAddress().equals("*") ? "0.0.0.0"
                    : this.getAddress()));
            result = false;
        } catch (Exception e) {
            message = e.getMessage();
            result = true;
        } finally {
            if (null != socket) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }

        if (result) {
            throw new IOException(message);
        }
    }

    public String getAddress() {
        return address;
    }

    public int getEventThreads() {
        return eventThreads;
    }

    public InetSocketAddress getInetSocketAddress() {
        return inetSocketAddress;
    }

    public int getIoThreads() {
        return ioThreads;
    }

    /**
     * Start the NIO framework Server.
     * 
     */

    public void start() throws IOException {
        checkPortBound();

        ExecutorService bossExecutor = Executors.newCachedThreadPool();
        // Worker pool for the NIO threads; the two zero limits disable Netty's per-channel and
        // total memory caps, and idle threads end after 300 seconds.
        MemoryAwareThreadPoolExecutor executor = new MemoryAwareThreadPoolExecutor(getIoThreads(), 0, 0, 300, TimeUnit.SECONDS,
                new NamedThreadFactory("worker thread "));

        // Built only when none exists and the count is positive; with 0 event threads the pipeline
        // factory receives null.
        if (eventExecutor == null && getEventThreads() > 0) {
            eventExecutor = new OrderedMemoryAwareThreadPoolExecutor(getEventThreads(), 0, 0, 300, TimeUnit.SECONDS,
                    new NamedThreadFactory("event thread "));
        }

        // getIoThreads sets both the worker pool's core size and the number of NIO workers.
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(bossExecutor, executor, getIoThreads()));
        bootstrap.setPipelineFactory(createPipelineFactory());
        // Options without the child. prefix apply to the listening channel, child. options to each
        // accepted connection; e.g. every accepted socket gets 64 KiB send and receive buffers and
        // Nagle disabled.
        bootstrap.setOption("reuseAddress", true);
        bootstrap.setOption("child.reuseAddress", true);
        bootstrap.setOption("writeBufferHighWaterMark", 64 * 1024);
        bootstrap.setOption("writeBufferLowWaterMark", 32 * 1024);
        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setOption("child.sendBufferSize", 64 * 1024);
        bootstrap.setOption("child.receiveBufferSize", 64 * 1024);

        inetSocketAddress = new InetSocketAddress(this.getAddress().equals("*") ? "0.0.0.0" : getAddress(), getPort());
        // Netty 3 bind waits until bound and throws ChannelException if binding fails.
        bootstrap.bind(inetSocketAddress);

    }

    /**
     * The framing of this server; subclasses with another length prefix override it.
     */
    protected ChannelPipelineFactory createPipelineFactory() {
        return new FramePipelineFactory(eventExecutor, ioHandler);
    }

    public void stop() {
        if (bootstrap != null) {
            // Release nio frame work thread
            bootstrap.releaseExternalResources();
        }
        // Resetting to null lets a later start build a fresh executor, since start only creates
        // one when the field is null.
        if (eventExecutor != null) {
            eventExecutor.shutdown();
            eventExecutor = null;
        }
    }

    /**
     * 
     * @return port number
     */
    private int getPort() {
        return this.port;
    }
}
