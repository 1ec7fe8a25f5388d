/*
 * Keeps one process-wide registry of Netty channels keyed by channel id text, and writes
 * byte-array responses to channels, optionally closing each channel after its write. Each response
 * is copied into a fresh buffer before writing. Unless GlobalParam.LOG_MODE is 3, the sent bytes
 * are rendered as hex text and handed to LoggerExecutor as a LogTask, but only when that text
 * starts with one of the prefixes registered through addHeader.
 */
package com.brameto.common.frameserver;

import com.brameto.server.GlobalParam;
import com.brameto.common.common.ChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LogUtil;
import com.brameto.common.log.LoggerExecutor;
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
     * The JVM initializes this holder on the first getInstance call, so the singleton is created
     * lazily and exactly once without explicit locking.
     */
    private static class FrameChannelManagerHolder {

        private static final FrameChannelManager INSTANCE = new FrameChannelManager();
    }
    
    protected static final Logger logger = Logger.getLogger(FrameChannelManager.class);
    
    public static FrameChannelManager getInstance() {
        return FrameChannelManagerHolder.INSTANCE;
    }

    /**
     * Keys are String.valueOf(channel.getId()); id 42 is stored under "42", and containsChannel
     * and removeChannel need that exact text.
     */
    private final ConcurrentHashMap<String, Channel> channelList = new ConcurrentHashMap<String, Channel>();
    
    /**
     * Prefixes matched against the hex text of sent messages; while the list is empty, nothing is
     * logged.
     */
    private final List<String> headerFilters = new LinkedList<String>();
    
    private FrameChannelManager() {}

    @Override
    public void addChannel(Channel channel) {
        // A null channel is ignored, and adding a channel whose id is already present replaces the
        // earlier entry.
        if (channel != null)
            channelList.put(String.valueOf(channel.getId()), channel);
    }

    public void addHeader(String header) {
        if (header == null || header.equals("")) {
            return;
        }
        // This linear search keeps the filter list free of duplicates.
        if (headerFilters.contains(header)) {
            return;
        }
        headerFilters.add(header);
    }

    @Override
    public void clearChannelList() {
        channelList.clear();
    }

    @Override
    public ChannelFuture commitResponse(Channel channel,Object response,boolean close) {
        ChannelFuture writeFuture = null;
        byte[] msg = null;
        
        try {
            if (response instanceof byte[]) {
                msg = (byte[])response;
            } else {
                // Any response that is not a byte array is not written and null is returned, yet
                // the finally block still runs the logging step with msg still null.
                return null;
            }
            
            final int limit = msg.length;
            final ByteBuffer returnBuffer = ByteBuffer.allocate(limit);
            returnBuffer.put(msg, 0, limit);
            // Rewinding resets the position to 0 after the put left it at the limit; without this,
            // the wrapped buffer would hold no readable bytes.
            returnBuffer.rewind();
            final ChannelBuffer duplicateBuffer = ChannelBuffers.wrappedBuffer(returnBuffer);
            writeFuture = channel.write(duplicateBuffer);
            
            // The close listener runs once the write completes, so the response is flushed before
            // the channel closes.
            if (isNeedClose(response, close))
                writeFuture.addListener(ChannelFutureListener.CLOSE);
        } finally {
            if (GlobalParam.LOG_MODE != 3) {
                try {
                    final SocketAddress address = channel.getRemoteAddress();
                    
                    recordFrameCommitBuffer(msg,address);
                    
                } catch (Exception ex) {
                    LogUtil.LogError(logger,
                            "[FrameChannelManager.commitResponse] Message sent [" + channel.getRemoteAddress() + "] -- error: " + ex.toString());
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
        // The key is lowercased first; decimal id text has no letters, so it still matches keys
        // stored by addChannel.
        return channelList.get(key.toLowerCase());
    }

    @Override
    public int getChannelCount() {
        return channelList.size();
    }

    @Override
    public Channel[] getChannelList() {
        // Returns a snapshot array that later map changes do not affect.
        return channelList.values().toArray(new Channel[0]);
    }

    @Override
    public boolean isNeedClose(Object response, boolean close) {
        // Closing depends only on the caller's flag; the response itself is not examined.
        return close;
    }

    @Override
    public Channel removeChannel(String key) {
        return channelList.remove(key);
    }
    
    private void recordFrameCommitBuffer(byte[] msg, SocketAddress address) {
        String content = StringUtil.byteToHexString(msg);
        
        Boolean checkHeader = false;
        // The scan stops at the first matching prefix.
        for (String header: headerFilters) {
            if (content.startsWith(header)) {
                checkHeader = true;
                break;
            }
        }
        
        if (checkHeader) {
            String logInfo = "[FrameChannelManager.commitResponse] Sent to [" + address + "] -- ";
            Log4jLogger loggerToHandle = new Log4jLogger(logger);
            LogTask logTaskToRun = new LogTask(loggerToHandle, logInfo +  content, 3);
            LoggerExecutor.getInstance().execute(logTaskToRun);
        }
    }

}
