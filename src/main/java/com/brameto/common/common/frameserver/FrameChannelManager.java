/*
 * Process-wide registry of server channels plus the path for writing responses to them. Channels
 * sit in a concurrent map keyed by the decimal text of their Netty id. commitResponse copies a
 * byte[] into a Netty buffer, writes it, optionally closes after the write, and then, unless
 * LOG_MODE is 3, logs the bytes as hex when they start with one of the prefixes registered through
 * addHeader. The single instance is reached through getInstance.
 */
package com.brameto.common.common.frameserver;

import com.brameto.common.CommonParam;
import com.brameto.common.common.ChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.utils.StringUtil;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class FrameChannelManager implements ChannelManager {

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialisation runs that creation once even with concurrent callers.
     */
    private static class FrameChannelManagerHolder {
        private static final FrameChannelManager INSTANCE = new FrameChannelManager();
    }

    protected static final Logger logger = Logger.getLogger(FrameChannelManager.class);

    public static FrameChannelManager getInstance() {
        return FrameChannelManagerHolder.INSTANCE;
    }

    private final ConcurrentHashMap<String, Channel> channelList = new ConcurrentHashMap<String, Channel>();
    /**
     * Hex prefixes selecting which sent messages are debug-logged; with an empty list nothing is
     * logged.
     */
    private final List<String> headerFilters = new LinkedList<>();

    /**
     * Private constructor, as a Singleton mode.
     */
    private FrameChannelManager() {
    }

    @Override
    public void addChannel(Channel channel) {
        if (channel != null) {
            // Key is the decimal id, e.g. id 42 becomes "42", the form removeChannel and
            // containsChannel expect.
            channelList.put(String.valueOf(channel.getId()), channel);
        }
    }

    public void addHeader(String header) {
        // Null, empty and duplicate headers are ignored.
        if (header == null || header.equals(""))
            return;

        if (headerFilters.contains(header))
            return;

        headerFilters.add(header);
    }

    @Override
    public void clearChannelList() {
        channelList.clear();
    }

    @Override
    public ChannelFuture commitResponse(Channel channel, Object response, boolean close) {
        ChannelFuture writeFuture = null;
        byte[] msg = null;
        try {
            // Anything but byte[] is not written and null is returned; the finally block still
            // runs.
            if (!(response instanceof byte[])) {
                return null;
            }

            msg = (byte[]) response;
            int limit = msg.length;
            // Heap copy rewound to position 0 so the wrapped buffer covers all limit bytes.
            ByteBuffer returnBuffer = ByteBuffer.allocate(limit);
            returnBuffer.put(msg, 0, limit);
            returnBuffer.rewind();

            ChannelBuffer duplicateBuffer = ChannelBuffers.wrappedBuffer(returnBuffer);

            writeFuture = channel.write(duplicateBuffer);

            if (isNeedClose(response, close)) {
                // Closes only once the write completes, so the response is sent before the
                // connection ends.
                writeFuture.addListener(ChannelFutureListener.CLOSE);
            }
        } finally {
            // Logging sits in finally so it also runs when the write throws; its own errors are
            // caught and never replace the return value or the write's exception.
            if (CommonParam.LOG_MODE != 3) {
                try {
                    SocketAddress address = channel.getRemoteAddress();
                    this.recordFrameCommitBuffer(msg, address);
                } catch (Exception ex) {
                    LogUtil.LogError(logger, "[FrameChannelManager.commitResponse] Message sent ["
                            + channel.getRemoteAddress() + "] -- error: " + ex.toString());
                }
            }
        }
        return writeFuture;
    }

    @Override
    public boolean containsChannel(String key) {
        return channelList.containsKey(key);
    }

    @Override
    public Channel getChannel(String key) {
        // Looks up the lower-case form of key; decimal ids are unchanged by this, so
        // getChannel("42") finds id 42.
        return channelList.get(key.toLowerCase());
    }

    @Override
    public int getChannelCount() {
        return channelList.size();
    }

    @Override
    public Channel[] getChannelList() {
        // A snapshot array; later adds or removes do not change it.
        return channelList.values().toArray(new Channel[0]);
    }

    @Override
    public boolean isNeedClose(Object response, boolean close) {
        return close;
    }

    @Override
    public Channel removeChannel(String key) {
        return channelList.remove(key);
    }

    /**
     * Matching is a string-prefix test on the hex text from StringUtil.byteToHexString, so a
     * registered header has to use that same hex form to match.
     */
    private void recordFrameCommitBuffer(byte[] msg, SocketAddress address) {
        String content = StringUtil.byteToHexString(msg);
        Boolean checkHeader = false;

        for (String header : headerFilters) {
            if (content.startsWith(header)) {
                checkHeader = true;
                break;
            }
        }

        if (checkHeader) {
            String logInfo = "[FrameChannelManager.commitResponse] Sent to [" + address + "] -- ";
            LogUtil.LogDebug(logger, logInfo + content);
        }
    }
}
