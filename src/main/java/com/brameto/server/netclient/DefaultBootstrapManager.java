/*
 * Holds the single Netty 3 ClientBootstrap used to connect the Yuntu client. init builds it with a
 * cached boss pool, two I/O worker threads, an ordered two-thread event pool and a pipeline from
 * FrameClientPipelineFactory around one ClientIoHandler, then sets the socket options.
 * getClientBootstrap hands it out by client name, so init must run before a client connects, or
 * the bootstrap returned is null.
 */
package com.brameto.server.netclient;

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

public class DefaultBootstrapManager implements IBootstrapManager {
    /**
     * 单例模式
     */
    private static class BootstrapManagerHolder {
        /**
         * The holder class is loaded on the first getInstance call, which builds the instance once
         * under the JVM's class-initialisation locking.
         */
        private static final IBootstrapManager INSTANCE = new DefaultBootstrapManager();
    }

    protected static final Logger logger = Logger.getLogger(DefaultBootstrapManager.class);

    /**
     * 事件处理线程池大小
     */
    private static final int EVENT_THREAD_POOL_SIZE = 2;

    /**
     * 远程Socket通信的IO线程数
     */
    private static final int IO_THREAD_POOL_SIZE = 2;

    /**
     * bootstrap管理器的单例
     *
     * @return bootstrap管理器的实例
     */
    public static IBootstrapManager getInstance() {
        return BootstrapManagerHolder.INSTANCE;
    }

    private final ChannelUpstreamHandler clientIoHandler = new ClientIoHandler();

    /**
     * Yuntu客户端的bootstrap
     */
    private ClientBootstrap enderBootstrap;

    /**
     * 客户端构造
     */
    private DefaultBootstrapManager() {
    }

    /**
     * 获取对应的客户端连接管理器
     *
     * @param clientName : 客户端名称
     * @return 客户端连接管理器信息
     */
    @Override
    public ClientBootstrap getClientBootstrap(final String clientName) {
        ClientBootstrap bootstrap = null;
        // Only the name "Yuntu" matches; any other name, and any call before init, returns null.
        // Matching is case-sensitive, and a null name throws NullPointerException from the string
        // switch.
        switch (clientName) {
            case "Yuntu":
                bootstrap = enderBootstrap;
                break;
            default:
                break;
        }
        return bootstrap;
    }

    /**
     * 管理器信息初始化,会初始化客户端对应的bootstrap
     */
    @Override
    public void init() {
        initYundaBootstrap();
    }

    /**
     * 初始化客户端bootstrap的线程池、管道和Socket选项
     */
    private void initYundaBootstrap() {
        try {
            final ExecutorService bossExecutor = Executors.newCachedThreadPool();
            // Worker threads do the socket I/O; the channel factory below is told to use
            // IO_THREAD_POOL_SIZE of them, matching this pool's core size.
            final ExecutorService workerExecutor = new MemoryAwareThreadPoolExecutor(IO_THREAD_POOL_SIZE, 0, 0, 300, TimeUnit.SECONDS,
                    new CounterThreadFactory("Camera Client Worker Thread "));

            // The ordered executor keeps the events of one channel in arrival order while letting
            // different channels run in parallel; its keep-alive is 300 seconds.
            final ExecutorService eventExecutor = new OrderedMemoryAwareThreadPoolExecutor(EVENT_THREAD_POOL_SIZE, 0, 0, 300, TimeUnit.SECONDS,
                    new CounterThreadFactory("CameraClient Event Thread "));

            enderBootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(bossExecutor, workerExecutor, IO_THREAD_POOL_SIZE));
            enderBootstrap.setPipelineFactory(new FrameClientPipelineFactory(eventExecutor, clientIoHandler));
            setSocketOptions(enderBootstrap);
        } catch (final Exception e) {
        }
    }

    /**
     * 设置Socket选项
     *
     * @param bootstrap 客户端引导连接
     */
    private void setSocketOptions(final ClientBootstrap bootstrap) {
        bootstrap.setOption("reuseAddress", true);
        bootstrap.setOption("child.reuseAddress", true);
        //写缓冲区高低水位
        bootstrap.setOption("writeBufferHighWaterMark", (64 * 1024));
        bootstrap.setOption("writeBufferLowWaterMark", (32 * 1024));
        //禁用Nagle算法
        bootstrap.setOption("child.tcpNoDelay", true);
        //TCP保活
        bootstrap.setOption("child.keepAlive", true);
        // Both socket buffers are requested at 64 KiB, 65536 bytes.
        bootstrap.setOption("child.sendBufferSize", (64 * 1024));
        bootstrap.setOption("child.receiveBufferSize", (64 * 1024));
    }
}
