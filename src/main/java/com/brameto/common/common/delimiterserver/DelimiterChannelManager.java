/*
 * Holds one process-wide registry of channels, keyed by the decimal string of each channel's id,
 * and writes byte-array responses. Callers register channels with addChannel, then look them up,
 * list them or remove them by that key. commitResponse does not use the registry and takes the
 * channel directly. The map is a ConcurrentHashMap, so callbacks on different threads can share
 * the one instance.
 */
package com.brameto.common.common.delimiterserver;

import com.brameto.common.CommonParam;
import com.brameto.common.common.ChannelManager;
import com.brameto.common.log.LogUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * Client Channel管理
 *
 */
public class DelimiterChannelManager implements ChannelManager {

    /**
     * The holder class builds the instance on the first getInstance call, and class initialization
     * ensures this happens only once.
     */
    private static class DelimiterChannelManagerHolder {
        private static final DelimiterChannelManager INSTANCE = new DelimiterChannelManager();
    }

    protected static final Logger logger = Logger.getLogger(DelimiterChannelManager.class);

    public static DelimiterChannelManager getInstance() {
        return DelimiterChannelManagerHolder.INSTANCE;
    }

    private final ConcurrentHashMap<String, Channel> channelList =
            new ConcurrentHashMap<String, Channel>();

    private DelimiterChannelManager() {}

    @Override
    public void addChannel(Channel channel) {
        if (channel != null) {
            // A channel with id 42 is stored under "42". Adding another channel with the same id
            // replaces the earlier entry.
            channelList.put(String.valueOf(channel.getId()), channel);
        }
    }

    @Override
    public void clearChannelList() {
        channelList.clear();
    }

    @Override
    public ChannelFuture commitResponse(Channel channel, Object response, boolean close) {
        try {
            // A response that is not a byte[] writes nothing and returns null, but the finally
            // block still logs it.
            if (!(response instanceof byte[])) {
                return null;
            }

            byte[] msg = (byte[]) response;
            int limit = msg.length;
            ByteBuffer returnBuffer = ByteBuffer.allocate(limit);
            returnBuffer.put(msg, 0, limit);
            // Moves the position back to 0 so that the wrapped buffer exposes all limit bytes, not
            // zero.
            returnBuffer.rewind();

            ChannelBuffer duplicateBuffer = ChannelBuffers.wrappedBuffer(returnBuffer);

            ChannelFuture writeFuture = channel.write(duplicateBuffer);
            if (isNeedClose(response, close)) {
                // CLOSE closes the channel once the write completes, whether the write succeeded
                // or not.
                writeFuture.addListener(ChannelFutureListener.CLOSE);
            }

            return writeFuture;
        } finally {
            if (CommonParam.LOG_MODE != 3) {
                LogUtil.LogDebug(logger, "Message sent [" + channel.getRemoteAddress() + "] -- "
                        + response);
            }
        }
    }

    @Override
    public boolean containsChannel(String key) {
        return channelList.containsKey(key);
    }

    @Override
    public Channel getChannel(String key) {
        // key值转化为小写
        return channelList.get(key.toLowerCase());
    }

    @Override
    public int getChannelCount() {
        return channelList.size();
    }

    @Override
    public Channel[] getChannelList() {
        // Returns a snapshot array, so later adds and removes do not change it.
        return channelList.values().toArray(new Channel[0]);
    }

    @Override
    public boolean isNeedClose(Object response, boolean close) {
        // 默认用参数判断是否需要
        return close;
    }

    @Override
    public Channel removeChannel(String key) {
        return channelList.remove(key);
    }

}
