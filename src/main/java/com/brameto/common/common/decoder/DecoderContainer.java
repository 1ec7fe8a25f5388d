package com.brameto.common.common.decoder;

/**
 * Decoder容器
 *
 */
public interface DecoderContainer {
    /**
     * 添加decoder
     *
     * @param decoderName Decoder的Name
     * @param decoder     decoder
     */
    public void addDecoder(String decoderName, Decoder decoder);

    /**
     * 根据Decoder的name获取decoder
     *
     * @param decoderName decoder name
     *
     * @return decoder
     */
    public Decoder getDecoder(String decoderName);

    /**
     * 根据DecoderName删除Decoder
     *
     * @param decoderName decoder name
     */
    public Decoder removeDecoder(String decoderName);
}
