package com.brameto.server.components.data;

/**
 * One record of a DBDataInfos batch; callers only count the records of a batch.
 */
public class DBDataInfo {
}
