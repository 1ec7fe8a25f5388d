/*
 * Singleton that tracks live network connections in four lists, one per client kind (websocket,
 * cross PLC, rocker PLC and wheel PLC), each entry pairing a Netty channel with the time it was
 * last heard from. Callers add a channel, refresh its time on each keep-alive and ask whether it
 * is known, always matching by object identity. Each call to handlerOverTimeLink disconnects and
 * drops entries whose last time is too old: 60 seconds for websocket clients and 10 seconds for
 * the three PLC kinds. The lists are plain LinkedLists handed out by the getters, and the class
 * does no synchronisation of its own, so SendMsgManager and other callers iterate the same objects
 * the sweeps modify.
 */
package com.brameto.server.components;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.data.KeepAliveInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class ChannelsManager {

    /**
     * @return the instance
     */
    public static ChannelsManager getInstance() {
        return ChannelsManagerHolder.INSTANCE;
    }

    protected final static Logger     logger           = Logger.getLogger(ChannelsManager.class);

    private static class ChannelsManagerHolder {
        private static final ChannelsManager INSTANCE = new ChannelsManager();
    }

    // websocket client list
    private final List<KeepAliveInfo> webSocketChannels = new LinkedList<KeepAliveInfo>();

    /**
     * Entries are matched by channel identity (==), so update, contains and the sweeps only
     * recognise the exact Channel object that was added.
     */
    private final List<KeepAliveInfo> crossPlcChannels = new LinkedList<KeepAliveInfo>();

    private final List<KeepAliveInfo> rockerPlcChannels = new LinkedList<KeepAliveInfo>();

    private final List<KeepAliveInfo> wheelPlcChannels = new LinkedList<KeepAliveInfo>();

    /**
     * Returns the live list itself; anything a caller adds or removes changes the manager's state.
     */
    public List<KeepAliveInfo> getWebSocketChannels() {
        return webSocketChannels;
    }

    public List<KeepAliveInfo> getCrossPlcChannels() {
        return crossPlcChannels;
    }

    public List<KeepAliveInfo> getRockerPlcChannels() {
        return rockerPlcChannels;
    }

    public List<KeepAliveInfo> getWheelPlcChannels() {
        return wheelPlcChannels;
    }

    /**
     * Add a client channel to the manager.
     */
    public void addWebSocketClients(Channel connection) {
        // The start time is the connect moment, so a new client gets the full timeout window
        // before its first keep-alive. No duplicate check is made: adding the same channel twice
        // gives two entries.
        long now = System.currentTimeMillis();
        getWebSocketChannels().add(new KeepAliveInfo(connection, now));
    }

    public void addCrossPlcClients(Channel connection) {
        long now = System.currentTimeMillis();
        getCrossPlcChannels().add(new KeepAliveInfo(connection, now));
    }

    public void addRockerPlcClients(Channel connection) {
        long now = System.currentTimeMillis();
        getRockerPlcChannels().add(new KeepAliveInfo(connection, now));
    }

    public void addWheelPlcClients(Channel connection) {
        long now = System.currentTimeMillis();
        getWheelPlcChannels().add(new KeepAliveInfo(connection, now));
    }

    /**
     * Refreshes only the first matching entry; a channel that was never added or was already swept
     * is ignored without any error.
     */
    public void updateWebSocketTime(Channel channel) {
        for (KeepAliveInfo keepAliveInfo : ChannelsManager.getInstance().getWebSocketChannels()) {
            if (keepAliveInfo.getChannel() == channel) {
                long now = System.currentTimeMillis();
                keepAliveInfo.setKeepAliveTime(now);
                break;
            }
        }
    }

    /**
     * Same first-match refresh as updateWebSocketTime, over the cross PLC list.
     */
    public void updateCrossPlcTime(Channel channel) {
        for (KeepAliveInfo keepAliveInfo : ChannelsManager.getInstance().getCrossPlcChannels()) {
            if (keepAliveInfo.getChannel() == channel) {
                long now = System.currentTimeMillis();
                keepAliveInfo.setKeepAliveTime(now);
                break;
            }
        }
    }

    public void updateRockerPlcTime(Channel channel) {
        for (KeepAliveInfo keepAliveInfo : ChannelsManager.getInstance().getRockerPlcChannels()) {
            if (keepAliveInfo.getChannel() == channel) {
                long now = System.currentTimeMillis();
                keepAliveInfo.setKeepAliveTime(now);
                break;
            }
        }
    }

    /**
     * Same first-match refresh, over the wheel PLC list.
     */
    public void updateWheelPlctTime(Channel channel) {
        for (KeepAliveInfo keepAliveInfo : ChannelsManager.getInstance().getWheelPlcChannels()) {
            if (keepAliveInfo.getChannel() == channel) {
                long now = System.currentTimeMillis();
                keepAliveInfo.setKeepAliveTime(now);
                break;
            }
        }
    }

    /**
     * Check whether the channel is in the clients list.
     */
    public boolean containsWebSocketClient(Channel channel) {
        // Identity comparison, so a different Channel object for the same peer is not found.
        boolean ret = false;
        for (KeepAliveInfo keepAliveInfo : webSocketChannels) {
            if (keepAliveInfo.getChannel() == channel) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public boolean containsCrosssPlcClient(Channel channel) {
        boolean ret = false;
        for (KeepAliveInfo keepAliveInfo : crossPlcChannels) {
            if (keepAliveInfo.getChannel() == channel) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public boolean containsRockerPlcClient(Channel channel) {
        boolean ret = false;
        for (KeepAliveInfo keepAliveInfo : rockerPlcChannels) {
            if (keepAliveInfo.getChannel() == channel) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public boolean containsWheelPlcClient(Channel channel) {
        boolean ret = false;
        for (KeepAliveInfo keepAliveInfo : wheelPlcChannels) {
            if (keepAliveInfo.getChannel() == channel) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Check whether the link is over time.
     */
    public void handlerOverTimeLink() {
        // Runs the four sweeps in turn; each catches its own exceptions, so a failure in one list
        // does not stop the later ones.
        this.handlerWebSocketOverTimeLink();
        this.handlerCrossPlcOverTimeLink();
        this.handlerRockerPlcOverTimeLink();
        this.handlerWheelPlcOverTimeLink();
    }

    /**
     * Check whether the link is over time for websocket.
     */
    private void handlerWebSocketOverTimeLink() {
        try {
            // Walking from the end lets remove(i) drop an entry without shifting the ones still to
            // be visited; with size 3, removing index 2 leaves indices 0 and 1 where they were.
            for (int i = ChannelsManager.getInstance().getWebSocketChannels().size() - 1; i >= 0; i--) {
                KeepAliveInfo keepAliveInfo = ChannelsManager.getInstance().getWebSocketChannels().get(i);
                long recordTime = keepAliveInfo.getKeepAliveTime();
                // The clock is read per entry, so the cut-off moves slightly forward during one
                // sweep.
                long currentTime = System.currentTimeMillis();
                long spanTime = currentTime - recordTime;
                // Strictly greater than 60000 ms: last time 1000 and now 61500 give a span of
                // 60500, so the entry is removed, while a span of exactly 60000 survives.
                if (spanTime > 60000) {
                    // close the link
                    keepAliveInfo.getChannel().disconnect();
                    // remove the channel
                    ChannelsManager.getInstance().getWebSocketChannels().remove(i);
                }
            }
        } catch (Exception e) {
            // Only logged; entries not yet checked stay in the list until the next sweep.
            LogUtil.LogError(logger,"[ChannelsManager.handlerWebSocketOverTimeLink] catch exception : " + e.getMessage());
        }
    }

    /**
     * Check whether the link is over time for plc.
     * */
    private void handlerCrossPlcOverTimeLink() {
        try {
            for (int i = ChannelsManager.getInstance().getCrossPlcChannels().size() - 1; i >= 0; i--) {
                KeepAliveInfo keepAliveInfo = ChannelsManager.getInstance().getCrossPlcChannels().get(i);
                long recordTime = keepAliveInfo.getKeepAliveTime();
                long currentTime = System.currentTimeMillis();
                long spanTime = currentTime - recordTime;
                // PLC links use a tighter limit: a span above 10000 ms, ten seconds, drops the
                // entry.
                if (spanTime > 10000) {

                    // close the link
                    keepAliveInfo.getChannel().disconnect();
                    // remove the channel
                    ChannelsManager.getInstance().getCrossPlcChannels().remove(i);
                }
            }
        } catch (Exception e) {
            LogUtil.LogError(logger,"[ChannelsManager.handlerCrossPlcOverTimeLink] catch exception : " + e.getMessage());
        }
    }

    private void handlerRockerPlcOverTimeLink() {
        try {
            for (int i = ChannelsManager.getInstance().getRockerPlcChannels().size() - 1; i >= 0; i--) {
                KeepAliveInfo keepAliveInfo = ChannelsManager.getInstance().getRockerPlcChannels().get(i);
                long recordTime = keepAliveInfo.getKeepAliveTime();
                long currentTime = System.currentTimeMillis();
                long spanTime = currentTime - recordTime;
                // Same 10000 ms rule as the cross PLC sweep.
                if (spanTime > 10000) {

                    // close the link
                    keepAliveInfo.getChannel().disconnect();

                    // remove the channel
                    ChannelsManager.getInstance().getRockerPlcChannels().remove(i);

                }
            }
        } catch (Exception e) {
            LogUtil.LogError(logger,"[ChannelsManager.handlerRockerPlcOverTimeLink] catch exception : " + e.getMessage());
        }
    }

    private void handlerWheelPlcOverTimeLink() {
        try {
            for (int i = ChannelsManager.getInstance().getWheelPlcChannels().size() - 1; i >= 0; i--) {
                KeepAliveInfo keepAliveInfo = ChannelsManager.getInstance().getWheelPlcChannels().get(i);
                long recordTime = keepAliveInfo.getKeepAliveTime();
                long currentTime = System.currentTimeMillis();
                long spanTime = currentTime - recordTime;
                // Same 10000 ms rule as the cross PLC sweep.
                if (spanTime > 10000) {

                    // close the link
                    keepAliveInfo.getChannel().disconnect();

                    // remove the channel
                    ChannelsManager.getInstance().getWheelPlcChannels().remove(i);

                }
            }
        } catch (Exception e) {
            LogUtil.LogError(logger,"[ChannelsManager.handlerWheelPlcOverTimeLink] catch exception : " + e.getMessage());
        }
    }
}
