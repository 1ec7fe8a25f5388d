package com.brameto.common.common.decoder;

import org.jboss.netty.channel.Channel;

/**
 * 支持多种不同方式的Decoder.
 */
public interface Decoder {
    /**
     * Decoder实现逻辑
     *
     * @param channel connection
     * @param data    输入数据
     */
    public void doDecode(Channel channel, Object data);

    /**
     * Name of this decoder, for looking it up by name in a container.
     */
    public String getName();
}
