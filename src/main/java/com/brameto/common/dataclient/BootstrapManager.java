/*
 * Builds and holds the one Netty ClientBootstrap that frame clients share, wiring an NIO socket
 * factory, a pipeline factory with an ordered event executor and a single ClientIoHandler, and
 * socket options. DataClientManager.init calls init before starting its reconnect thread, and
 * DataClientCreator hands this manager to each new DataClient's start, so init must run before
 * clients connect.
 */
package com.brameto.common.dataclient;

import com.brameto.common.common.frameclient.ClientIoHandler;
import com.brameto.common.common.frameclient.IBootstrapManager;
import com.brameto.common.common.frameclient.connection.FrameClientPipelineFactory;
import com.brameto.common.common.thread.CounterThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.execution.MemoryAwareThreadPoolExecutor;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;

/**
 * <ul>
 * <li>Client bootstrap manager.
 * </ul>
 * 
 * 
 */
public class BootstrapManager implements IBootstrapManager {
    /**
     * <ul>
     * <li>single Instance.
     * </ul>
     */
    private static class BootstrapManagerHolder {
        /**
         * Created by class initialisation of this holder, so the instance appears on the first
         * getInstance call and only once.
         */
        private static final BootstrapManager INSTANCE = new BootstrapManager();
    }

    /** Instance's Logger. */
    private static final Logger logger = Logger.getLogger(BootstrapManager.class);

    /** ClientBootstrap. */
    private ClientBootstrap bootstrap;

    /** Event thread pool size. */
    public static final int EVENT_THREAD_POOL_SIZE = 2;

    /** boss thread pool size. */
    public static final int IO_THREAD_POOL_SIZE = 2;

    /** client io handler. */
    private final ChannelUpstreamHandler clientIoHandler = new ClientIoHandler();

    /**
     * <ul>
     * <li>for singleton definition.
     * </ul>
     * 
     * @return instance
     */
    public static BootstrapManager getInstance() {
        return BootstrapManagerHolder.INSTANCE;
    }

    /** This is a singleton pattern, won't let you can use new instance. */
    private BootstrapManager() {
    }

    /**
     * Getter method for ClientBootstrap.
     * 
     * @param clientName client name.
     * @return the bootstrap
     */
    public ClientBootstrap getClientBootstrap(String clientName) {
        // The client name is not consulted: every caller gets the same bootstrap, which is null
        // until init has run.
        return bootstrap;
    }

    /** {@inheritDoc} */
    public void init() {
        // Each call builds fresh thread pools and replaces the bootstrap field.
        initBootstrap();
    }

    /**
     * <ul>
     * <li>initial ClientBootstrap.
     * </ul>
     */
    private void initBootstrap() {
        ExecutorService bossExecutor = Executors.newCachedThreadPool();

        // This pool of EVENT_THREAD_POOL_SIZE threads becomes the NIO worker executor below, not
        // the pipeline's event executor.
        MemoryAwareThreadPoolExecutor executor = new MemoryAwareThreadPoolExecutor(EVENT_THREAD_POOL_SIZE, 0, 0, 300, TimeUnit.SECONDS, new CounterThreadFactory("Frame Client Worker Thread "));

        // The ordered variant keeps the events of one channel in sequence while spreading channels
        // over IO_THREAD_POOL_SIZE threads.
        ExecutorService eventExecutor = new OrderedMemoryAwareThreadPoolExecutor(IO_THREAD_POOL_SIZE, 0, 0, 300, TimeUnit.SECONDS, new CounterThreadFactory("Frame Client Event Thread "));

        // The boss pool is cached and unbounded, and the third argument sets the worker count to
        // EVENT_THREAD_POOL_SIZE, that is 2.
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(bossExecutor, executor, EVENT_THREAD_POOL_SIZE));
        bootstrap.setPipelineFactory(new FrameClientPipelineFactory(eventExecutor, clientIoHandler));

        bootstrap.setOption("reuseAddress", true);
        bootstrap.setOption("child.reuseAddress", true);
        // Once more than 64 KiB of writes are queued the channel reports itself unwritable, and it
        // becomes writable again when the queue drops below 32 KiB.
        bootstrap.setOption("writeBufferHighWaterMark", 64 * 1024);
        bootstrap.setOption("writeBufferLowWaterMark", 32 * 1024);
        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setOption("child.keepAlive", true);
        bootstrap.setOption("child.sendBufferSize", 64 * 1024);
        bootstrap.setOption("child.receiveBufferSize", 64 * 1024);

    }

}
