/*
 * Supplies shared logging hooks for the channel processors. Subclasses must define how a channel
 * is registered and removed, and may override the log hooks. The defaults here do nothing on
 * connect or message receipt, always log idle events and general exceptions at error level, and
 * log disconnects and IO exceptions only when CommonParam.LOG_MODE is not 3.
 */
package com.brameto.common.common.processor;

import com.brameto.common.CommonParam;
import com.brameto.common.log.LogUtil;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public abstract class BaseProcessor implements MessageProcessor {
    /**
     * Static and keyed to BaseProcessor, so every subclass writes under this one logger name.
     */
    protected static final Logger LOG = Logger.getLogger(BaseProcessor.class);

    protected abstract void addChannel(Channel channel);

    /**
     * Empty by default, so a subclass that does not override it logs nothing on connect.
     */
    protected void logOnChannelConnected(Channel channel) {
    }

    protected void logOnChannelDisconnected(Channel channel) {
        if (CommonParam.LOG_MODE != 3) {
            LogUtil.LogDebug(LOG, "[BaseProcessor.logOnChannelDisconnected] Connection closed [" + channel.getRemoteAddress() + "]");
        }
    }

    protected void logOnChannelIdel(Channel channel, IdleStateEvent e) {
        LogUtil.LogError(LOG, "[BaseProcessor.logOnChannelIdel] Connection idle [" + channel.getRemoteAddress() + "]");
    }

    protected void logOnExceptionCaught(Channel channel, Throwable cause) {
        LogUtil.LogError(LOG, "[BaseProcessor.logOnExceptionCaught] Connection exception caught [" + channel.getRemoteAddress() + "] -- " + cause);
    }

    protected void logOnIOExceptionCaught(Channel channel, Throwable cause) {
        if (CommonParam.LOG_MODE != 3) {
            LogUtil.LogError(LOG, "[BaseProcessor.logOnIOExceptionCaught] Connection exception caught [" + channel.getRemoteAddress() + "] -- " + cause);
        }
    }

    protected void logOnMessageReceived(Channel channel, Object message) {
    }

    protected abstract void removeChannel(Channel channel);
}
