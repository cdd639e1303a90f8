/*
 * Every Le method does the inherited big-endian read or write and reverses the byte order. The
 * file position moves by the same number of bytes as with the inherited calls.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

//A random access file that also reads and writes little-endian numbers ("Le"); the inherited calls are big-endian.
public final class RandomFile extends RandomAccessFile {

	public RandomFile(String path, String mode) throws FileNotFoundException {
		super(path, mode);
	}

	public final short readShortLe() throws IOException {
		// For example, bytes 01 00 are read as 0x0100 (256), and reversing them gives 0x0001 (1).
		return Short.reverseBytes(readShort());
	}

	public final int readIntLe() throws IOException {
		return Integer.reverseBytes(readInt());
	}

	public final long readLongLe() throws IOException {
		return Long.reverseBytes(readLong());
	}

	public final float readFloatLe() throws IOException {
		// The bytes of a float are reversed on its raw int bits, because they cannot be reversed
		// on the float value itself.
		return Float.intBitsToFloat(readIntLe());
	}

	public final void writeShortLe(short value) throws IOException {
		writeShort(Short.reverseBytes(value));
	}

	public final void writeIntLe(int value) throws IOException {
		writeInt(Integer.reverseBytes(value));
	}

	public final void writeLongLe(long value) throws IOException {
		writeLong(Long.reverseBytes(value));
	}

	public final void writeFloatLe(float value) throws IOException {
		writeIntLe(Float.floatToIntBits(value));
	}
}
