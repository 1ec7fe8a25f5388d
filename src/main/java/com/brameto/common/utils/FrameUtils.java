/*
 * Reads and writes fixed-width integers at a given offset in a byte array, mostly big-endian,
 * through one shared instance. The setters store the low bytes of the value, and the unsigned
 * getters widen a signed read and mask it. Nothing checks bounds: index plus the field width must
 * fit in the array, or Java throws ArrayIndexOutOfBoundsException.
 */
package com.brameto.common.utils;

import org.apache.log4j.Logger;

public class FrameUtils {

	/**
	 * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
	 * initialisation makes that creation happen once, even across threads.
	 */
	private static class FrameUtilsHolder {

		private static final FrameUtils INSTANCE = new FrameUtils();
	}

	protected static final Logger logger = Logger.getLogger(FrameUtils.class);

	private static final int TIME_STAMP_LENGTH_LONG = 8;

	public static FrameUtils getInstance() {
		return FrameUtilsHolder.INSTANCE;
	}

	private FrameUtils() {
	}

	public byte[] createSystemTimeToBuffer() {
		byte timeBuffer[] = new byte[TIME_STAMP_LENGTH_LONG];
		long timeStamp = java.lang.System.currentTimeMillis();
		// Stores the current epoch milliseconds as 8 bytes, most significant byte first, so
		// getLongBigEndian(0, buffer) reads the same value back.
		FrameUtils.getInstance().setLongBigEndian(0, timeStamp, timeBuffer);

		return timeBuffer;
	}

	public long getLongBigEndian(int index, byte[] array) {
		// The top five bytes are cast to long before shifting, or a shift of 32 or more would
		// wrap. The last three stay int: a masked byte shifted by at most 16 is at most 0xFF0000,
		// which is positive, so widening adds no sign bits.
		return (((long) (array[index] & 0xFF)) << 56) | (((long) (array[index + 1] & 0xFF)) << 48) | (((long) (array[index + 2] & 0xFF)) << 40)
				| (((long) (array[index + 3] & 0xFF)) << 32) | (((long) (array[index + 4] & 0xFF)) << 24) | ((array[index + 5] & 0xFF) << 16)
				| ((array[index + 6] & 0xFF) << 8) | (array[index + 7] & 0xFF);
	}

	public long getUnsignedIntBigEndian(int index, byte[] array) {
		// Masking undoes sign extension: bytes FF FF FF FF read as int -1, widen to long -1, and
		// become 4294967295.
		return (((long) getIntBigEndian(index, array)) & 0xFFFFFFFFL);
	}

	public int getUnsignedShortBigEndian(int index, byte[] array) {
		// For example, bytes FF FE read as short -2, and the mask turns that into 65534.
		return getShortBigEndian(index, array) & 0xffff;
	}

	public int getUnsignedShortLittleEndian(int index, byte[] array) {
		return getShortLittleEndian(index, array) & 0xffff;
	}

	public void setIntBigEndian(int index, int value, byte[] array) {
		array[index] = (byte) (value >>> 24);
		array[index + 1] = (byte) (value >>> 16);
		array[index + 2] = (byte) (value >>> 8);
		array[index + 3] = (byte) value;
	}

	public void setLongBigEndian(int index, long value, byte[] array) {
		array[index] = (byte) (value >>> 56);
		array[index + 1] = (byte) (value >>> 48);
		array[index + 2] = (byte) (value >>> 40);
		array[index + 3] = (byte) (value >>> 32);
		array[index + 4] = (byte) (value >>> 24);
		array[index + 5] = (byte) (value >>> 16);
		array[index + 6] = (byte) (value >>> 8);
		array[index + 7] = (byte) (value);
	}

	/**
	 * Only the low 16 bits are kept; value 0x12345 stores 23 45.
	 */
	public void setShortBigEndian(int index, int value, byte[] array) {
		array[index] = (byte) (value >>> 8);
		array[index + 1] = (byte) value;
	}

	public void setShortLittleEndian(int index, int value, byte[] array) {
		array[index] = (byte) value;
		array[index + 1] = (byte) (value >>> 8);
	}

	private int getIntBigEndian(int index, byte[] array) {
		return ((array[index] & 0xFF) << 24) | ((array[index + 1] & 0xFF) << 16) | ((array[index + 2] & 0xFF) << 8) | (array[index + 3] & 0xFF);
	}

	private short getShortBigEndian(int index, byte[] array) {
		// The high byte is not masked, so its sign extension reaches bits above 15, which the
		// short cast then drops.
		return (short) (((array[index] << 8) | (array[index + 1] & 0xFF)));
	}

	private short getShortLittleEndian(int index, byte[] array) {
		return (short) ((array[index] & 0xFF) | ((array[index + 1] << 8)));
	}

	/**
	 * Returns the byte at index as an unsigned value from 0 to 255.
	 */
	public int getUnsignedLittleOneByte(int index, final byte[] array) {
		return (array[index] & 0xFF);
	}
}
