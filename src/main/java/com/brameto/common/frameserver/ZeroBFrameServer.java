/*
 * Runs a Netty 3 TCP server that binds one address and port and serves each connection with
 * pipelines from ZeroBFramePipelineFactory and the given handler. start() first probes the port
 * with a plain ServerSocket, then creates the boss, worker and event thread pools, sets socket
 * options and binds. stop() closes the listening channel and then releases the bootstrap's
 * resources, so a stop must follow a successful start to free the threads.
 */
package com.brameto.common.frameserver;

import com.brameto.common.frameserver.netty.ZeroBFramePipelineFactory;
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
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.execution.MemoryAwareThreadPoolExecutor;

public class ZeroBFrameServer {

    protected static Logger logger = Logger.getLogger(ZeroBFrameServer.class);

    private static final String DEFAULT_ADDRESS = "localhost";

    private static final int DEFAULT_EVENT_THREADS = 16;

    /**
     * The default I/O thread count is one per available processor.
     */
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

    private Channel serverChannel;

    public ZeroBFrameServer(final String address, final int port,
            final int ioThreads, final int eventThreads,
            final ChannelUpstreamHandler ioHandler) {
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
        try {
            socket = new ServerSocket(getPort(), 100, InetAddress.getByName(getAddress()
                    .equals("*") ? "0.0.0.0" : getAddress()));
            result = false;
        } catch (Exception e) {
            message = e.getMessage();
            // result set to true marks that the test bind failed.
            result = true;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
        if (result)
            throw new IOException(message);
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

    public void start() throws IOException {
        // The port is probed first, so a busy port fails before any thread pool is created.
        checkPortBound();

        ExecutorService bossExecutor = Executors.newCachedThreadPool();

        // The worker pool keeps ioThreads core threads, drops idle threads after 300 seconds, and
        // names them through NamedThreadFactory.
        ExecutorService workerExecutor = new MemoryAwareThreadPoolExecutor(
                getIoThreads(), 0, 0, 300, TimeUnit.SECONDS,
                new NamedThreadFactory("worker thread "));

        // An executor left over from an earlier start is reused, and eventThreads of 0 or less
        // leaves it null, so null is what the pipeline factory receives.
        if (eventExecutor == null && getEventThreads() > 0) {
            eventExecutor = new MemoryAwareThreadPoolExecutor(
                    getEventThreads(), 0, 0, 300, TimeUnit.SECONDS,
                    new NamedThreadFactory("event thread "));
        }

        // The worker count equals ioThreads; with the defaults on an 8-processor host, that is 8
        // workers.
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                bossExecutor, workerExecutor, getIoThreads()));
        bootstrap.setPipelineFactory(new ZeroBFramePipelineFactory(eventExecutor,
                ioHandler));

        // Options prefixed with "child." apply to each accepted connection and the rest to the
        // listening channel. The write buffer watermarks are 64 KiB high and 32 KiB low, and the
        // socket send and receive buffers are both 65536 bytes.
        bootstrap.setOption("reuseAddress", true);
        bootstrap.setOption("child.reuseAddress", true);
        bootstrap.setOption("writeBufferHighWaterMark", 64 * 1024);
        bootstrap.setOption("writeBufferLowWaterMark", 32 * 1024);
        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setOption("child.sendBufferSize", 65536);
        bootstrap.setOption("child.receiveBufferSize", 65536);

        inetSocketAddress = new InetSocketAddress(getAddress().equals("*") ? "0.0.0.0"
                : getAddress(), getPort());

        // If binding fails, Netty's bind throws a ChannelException instead of returning a channel.
        serverChannel = bootstrap.bind(inetSocketAddress);
    }

    public void stop() {
        if (serverChannel != null) {
            // Waiting for the close to finish releases the port before resources are torn down,
            // and nulling the field makes a repeated stop skip this step.
            serverChannel.close().awaitUninterruptibly();
            serverChannel = null;
        }
        if (bootstrap != null)
            bootstrap.releaseExternalResources();
    }

    private int getPort() {
        return port;
    }
}
