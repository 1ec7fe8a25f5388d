/*
 * Writes and reads fixed-width integers in byte arrays at an offset the caller gives. Most helpers
 * are big-endian; two 16-bit helpers are little-endian. It also builds an 8-byte big-endian
 * timestamp from the current milliseconds. The holder class creates one instance lazily, and
 * getInstance returns it. The instance has no fields apart from the static logger, so calls share
 * no state. No method checks bounds: an index closer to the array end than the field width throws
 * ArrayIndexOutOfBoundsException, and the setters change the given array in place.
 */
package com.brameto.common.business;

import org.apache.log4j.Logger;

public class FrameUtils {
	protected final static Logger logger = Logger.getLogger(FrameUtils.class);

	// 静态内部类，Java类队静态内部类的加载采用了延迟加载的策略，只有在第一次被真正使用的时候才会被加载
	private static class FrameUtilsHolder {
		// 实例化单例类
		private static final FrameUtils INSTANCE = new FrameUtils();
	}

	// 单例模式，返回唯一实例
	public static FrameUtils getInstance() {
		return FrameUtils.FrameUtilsHolder.INSTANCE;
	}

	private FrameUtils() {
	}

	/**
	 * Allocates a new 8-byte array on each call and fills it with the most significant byte first;
	 * for example, the value 0x0102030405060708 becomes bytes 01 02 03 04 05 06 07 08.
	 */
	public byte[] createSystemTimeToBuffer() {
		byte[] timeBuffer = new byte[CommonProtocolDefines.TIME_STAMP_LENGTH_LONG];
		long now = System.currentTimeMillis();
		FrameUtils.getInstance().setLongBigEndian(0, now, timeBuffer);
		return timeBuffer;
	}

	public long getLongBigEndian(int index, final byte[] array) {
		// Each byte is widened to long and masked with 0xFF before the shift, so a negative byte
		// cannot sign-extend; without the mask, byte 0x80 at index+7 would set every upper bit of
		// the result.
		return ((long) array[index] & 0xFF) << 56
				| ((long) array[index + 1] & 0xFF) << 48
				| ((long) array[index + 2] & 0xFF) << 40
				| ((long) array[index + 3] & 0xFF) << 32
				| ((long) array[index + 4] & 0xFF) << 24
				| ((long) array[index + 5] & 0xFF) << 16
				| ((long) array[index + 6] & 0xFF) << 8
				| (long) array[index + 7] & 0xFF;
	}

	public long getUnsignedIntBigEndian(int index, final byte[] array) {
		// Masking the signed int with 0xFFFFFFFFL gives a value from 0 to 4294967295; bytes FF FF
		// FF FF read as -1 and come back as 4294967295.
		return getIntBigEndian(index, array) & 0xFFFFFFFFL;
	}

	public int getUnsignedShortBigEndian(int index, final byte[] array) {
		// Bytes FF FE read as the short -2, and the 0xFFFF mask turns that into 65534.
		return getShortBigEndian(index, array) & 0xFFFF;
	}

	public int getUnsignedShortLittleEndian(int index, final byte[] array) {
		// The byte at index is the low byte here; bytes FE FF give 65534.
		return getShortLittleEndian(index, array) & 0xFFFF;
	}

	public void setIntBigEndian(int index, int value, byte[] array) {
		// The byte cast keeps only the low 8 bits of each shifted value, so the value 0x0A0B0C0D
		// is stored as 0A 0B 0C 0D.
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
		array[index + 7] = (byte) value;
	}

	public void setShortBigEndian(int index, final int value, byte[] array) {
		// Only the low 16 bits of value are stored, so 0x12345 is written as 23 45 and the top
		// bits are lost without any error.
		array[index] = (byte) (value >>> 8);
		array[index + 1] = (byte) value;
	}

	public void setShortLittleEndian(int index, final int value, byte[] array) {
		array[index] = (byte) value;
		array[index + 1] = (byte) (value >>> 8);
	}

	private int getIntBigEndian(int index, final byte[] array) {
		return (array[index] & 0xFF) << 24 | (array[index + 1] & 0xFF) << 16
				| (array[index + 2] & 0xFF) << 8 | array[index + 3] & 0xFF;
	}

	private short getShortBigEndian(int index, final byte[] array) {
		// The high byte can stay signed because the short cast keeps just 16 bits, but the low
		// byte must be masked; otherwise its sign extension would overwrite the high byte.
		return (short) ((array[index] << 8) | array[index + 1] & 0xFF);
	}

	private short getShortLittleEndian(int index, final byte[] array) {
		// The same masking rule applies with the bytes in reverse order: the byte at index is
		// masked and the byte at index+1 supplies the high bits.
		return (short) (array[index] & 0xFF | array[index + 1] << 8);
	}
}
