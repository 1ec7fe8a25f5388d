/*
 * Shared numeric constants: an initial content size and the millisecond counts of one second
 * (1000) and one minute (60000).
 */
package com.brameto.server.components;

public class SortCommonDefines {

    /**
     * 服务的工作情况，成功，失败等的初始空间大小.
     */
    public static final int SERVICE_CONTENT_INIT_SIZE = 256;

    public static final int UNIT_SECONDS = 1000;

    public static final int UNIT_MINUTE = 60000;
}
