package com.brameto.server.components.data;

/**
 * Sort statistics of one key, held in SorterParameter's sortStaicMap.
 */
public class SortStaticInfo {
}
