/*
 * Builds and hands out one shared Netty 3 client bootstrap for outgoing TCP connections. A single
 * instance is created lazily through a holder class and reached through getInstance. init must run
 * before getClientBootstrap, because until then the bootstrap field is null. init wires a cached
 * boss pool, a two-thread IO worker pool and a two-thread ordered event pool into an NIO channel
 * factory. It then installs a pipeline factory that pairs the event pool with one shared upstream
 * handler and sets the socket options.
 */
package com.brameto.server.netclient;

import com.brameto.common.frameclient.ClientIoHandler;
import com.brameto.common.frameclient.IBootstrapManager;
import com.brameto.common.frameclient.connection.EnderPipelineFactory;
import com.brameto.common.thread.CounterThreadFactory;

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
 * Description:
 * 客户端连接启动类
 * 本类负责：
 * 启动一个事件线程池，
 * 启动一个IO线程池
 * 支持TCP连接
 */
public class DefaultBootstrapManager implements IBootstrapManager
{
    /**
     * Holder idiom: the JVM initialises this nested class, and so the instance, only on the first
     * call to getInstance, and class initialisation makes that single creation thread-safe.
     */
    private static class BootstrapManagerHolder
    {
        private static final IBootstrapManager INSTANCE = new DefaultBootstrapManager();
    }

    protected final static Logger logger = Logger.getLogger(DefaultBootstrapManager.class);

    public static IBootstrapManager getInstance()
    {
        return BootstrapManagerHolder.INSTANCE;
    }

    private final static int EVENT_THREAD_POOL_SIZE = 2;//事件处理线程池大小
    private final static int IO_THREAD_POOL_SIZE = 2;//IO处理线程池大小

    /**客户端连接的启动起*/
    private ClientBootstrap enderBootstrap;
    /**
     * One handler instance is passed to the pipeline factory, so every connection made through
     * this bootstrap shares it.
     */
    private final ChannelUpstreamHandler clientIoHandler = new ClientIoHandler();

    private DefaultBootstrapManager() {
    }

    @Override
    public ClientBootstrap getClientBootstrap(String clientName)
    {
        ClientBootstrap bootstrap = null;
        // Both accepted names map to the same bootstrap object; any other name yields null, and a
        // null name throws NullPointerException from the string switch.
        switch (clientName)
        {
            case "Yunda":
                bootstrap = enderBootstrap;
                break;
            case "Sto":
                bootstrap = enderBootstrap;
                break;
            default:
                break;
        }
        return bootstrap;
    }

    @Override
    public void init()
    {
        initYundaBootstrap();
    }

    /**
     * 即使处理业务逻辑，连接响应，IO处理，
     *
     */
    private void initYundaBootstrap() {
        // Each pool keeps idle threads for 300 seconds, and both memory-aware pools get zero
        // memory limits, which Netty treats as unlimited; the ordered pool also keeps the events
        // of any one channel in sequence.
        try {
            /**连接处理的起始线程*/
            ExecutorService bossExecutor = Executors.newCachedThreadPool();
            /**IO处理线程池*/
            ExecutorService workerExecutor = new MemoryAwareThreadPoolExecutor(IO_THREAD_POOL_SIZE, 0, 0, 300, TimeUnit.SECONDS,
                    new CounterThreadFactory("Camera Client Worker Thread "));
            /**处理业务逻辑*/
            ExecutorService eventExecutor = new OrderedMemoryAwareThreadPoolExecutor(EVENT_THREAD_POOL_SIZE, 0, 0, 300, TimeUnit.SECONDS,
                    new CounterThreadFactory("CameraClient Event Thread "));
            // The same constant sizes the worker pool and the NIO worker count, so each of the two
            // NIO workers can hold its own pool thread.
            enderBootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                    bossExecutor,//Boss线程池，负责链接的创建
                    workerExecutor,//负责具体的IO处理
                    IO_THREAD_POOL_SIZE));//IO线程池个数（池子大小）
            // The factory is asked for a new pipeline for each connection, and each of those
            // pipelines gets the event pool and the shared handler.
            enderBootstrap.setPipelineFactory(new EnderPipelineFactory(eventExecutor/**处理业务逻辑*/, clientIoHandler/**IO处理*/));
            // Options are set after the pipeline factory, before any connect call uses this
            // bootstrap.
            setSocketOptions(enderBootstrap);
        } catch (Exception e) {
        }
    }

    /**
     * Netty的IO主要是基于TCP协议的封装，和TCP协议密不可分
     * 设置网络配置
     */
    private void setSocketOptions(ClientBootstrap bootstrap) {
        //重用时间端口地址
        bootstrap.setOption("reuseAddress", true);
        bootstrap.setOption("child.reuseAddress", true);
        // Once more than 65536 bytes wait to be written, the channel reports itself unwritable,
        // and it turns writable again only when the backlog falls below 32768 bytes.
        bootstrap.setOption("writeBufferHighWaterMark", 65536);
        bootstrap.setOption("writeBufferLowWaterMark", 32768);
        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setOption("child.keepAlive", true);
        /**Socket参数，TCP数据发送缓冲区大小，该缓冲区即TCP发送滑动窗口，
         *一般情况下，该值可以设置为整个数据包大小（也就是 报文传输窗口大小），提高TCP发送的
         *吞吐量*/
        bootstrap.setOption("child.sendBufferSize", 65536);
        // Both socket buffers are requested at 64 KiB, the same size as the high water mark above.
        bootstrap.setOption("child.receiveBufferSize", 65536);
    }

}
