package com.brameto.common;

/**
 * How frame requests are dispatched: a new thread per request, or a pool of this size.
 */
public class CommonServerParam {
	/**
	 * False selects the pool of DECODER_THREAD_POOL_SIZE threads.
	 */
	public static boolean NEW_THREAD_EACH_REQUEST = false;
	public static int DECODER_THREAD_POOL_SIZE = 16;
}
