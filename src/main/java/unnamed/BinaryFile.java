/*
 * Gives scripts random-access reads and writes on one file, converting between the script's
 * strings and doubles and the file's binary values through a RandomFile opened at construction.
 * Numeric calls pick an encoding from a lower-cased type name, where names ending in "le" route to
 * the RandomFile ...Le methods and unknown names fall back to a single signed byte. Byte-block
 * calls render or parse comma-separated hex, decimal or text. All calls act through the one
 * RandomFile whose position getPosition reports, so seek, skipBytes, reads and writes depend on
 * the order they are called in.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class BinaryFile implements IBase {
    static String TAG = "Nxt";
    private Context context;
    public IEvent event;
    private RandomFile file;
    private String mode;
    private String sessionId;

    /**
     * Opens the file immediately, and a FileNotFoundException from RandomFile propagates to the
     * caller; the mode is lower-cased first, so "RW" reaches RandomFile as "rw".
     */
    public BinaryFile(Context context, IEvent event, String fileName, String mode) throws FileNotFoundException {
        this.context = context;
        this.event = event;
        this.mode = mode.toLowerCase();
        if (DebugFlags.enabled) {
            Log.d(TAG, "Opening file: " + fileName);
        }
        this.file = new RandomFile(fileName, this.mode != null ? this.mode : "rw");
    }

    @Override
    public final void SetId(String id) {
        this.sessionId = id;
    }

    /**
     * Reads up to count bytes in one call and renders only the bytes actually read. With "hex" in
     * format, bytes 0x0A and 0xFF give "0A,FF" in quotes. With "text", each byte becomes a char
     * encoded by DelayEffect.encodeChar, with no separators, also quoted. Otherwise the result is
     * an array literal such as [0xa,0xff]. "hex" wins if both words appear.
     */
    public final String readData(int count, String format) throws IOException {
        String result;
        boolean isHex = format.toLowerCase().contains("hex");
        boolean isText = format.toLowerCase().contains("text");
        byte[] data = new byte[count];
        int bytesRead = this.file.read(data, 0, count);
        // A negative read count yields null, while zero bytes read yields an empty literal, a pair
        // of quotes or [].
        if (bytesRead < 0) {
            result = null;
        } else {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < bytesRead; i++) {
                // Masking with 255 turns a signed byte such as -1 into 255 before formatting.
                int val = data[i] & 255;
                if (!isText && i > 0) {
                    sb.append(",");
                }
                if (isHex) {
                    sb.append(String.format("%02X", val & 255));
                } else if (isText) {
                    String ch = Character.toString((char) val);
                    sb.append(DelayEffect.encodeChar(ch));
                } else {
                    sb.append("0x" + Integer.toHexString(val & 255));
                }
            }
            result = (isHex || isText) ? "\"" + sb.toString() + "\"" : "[" + sb.toString() + "]";
        }
        return result;
    }

    /**
     * Only "utf", "line" and "char" are understood; any other type returns null without reading.
     */
    public final String readValue(String type) throws IOException {
        String lType = type.toLowerCase();
        if (lType.equals("utf")) {
            return this.file.readUTF();
        }
        if (lType.equals("line")) {
            return this.file.readLine();
        }
        if (lType.equals("char")) {
            return String.valueOf(this.file.readChar());
        }
        return null;
    }

    public final void close() throws IOException {
        this.file.close();
    }

    /**
     * Writes value as the named binary type after narrowing the double. Signed and unsigned names
     * share a writer: "short" and "ushort" both cast to short, so 65535.0 becomes -1 and writes
     * the same two bytes.
     */
    public final void writeValue(double value, String type) throws IOException {
        String lType = type.toLowerCase();
        if (lType.equals("byte") || lType.equals("ubyte")) {
            this.file.writeByte((int) value);
            return;
        }
        if (lType.equals("bool")) {
            this.file.writeBoolean(value != 0.0d);
            return;
        }
        if (lType.equals("float")) {
            this.file.writeFloat((float) value);
            return;
        }
        if (lType.equals("floatle")) {
            this.file.writeFloatLe((float) value);
            return;
        }
        if (lType.equals("int")) {
            this.file.writeInt((int) value);
            return;
        }
        // Casting through long keeps unsigned values above Integer.MAX_VALUE: 4294967295.0 becomes
        // long 4294967295, whose low 32 bits give int -1 (all ones), whereas a direct (int) cast
        // would clamp to 2147483647.
        if (lType.equals("uint")) {
            this.file.writeInt((int) ((long) value));
            return;
        }
        if (lType.equals("intle")) {
            this.file.writeIntLe((int) value);
            return;
        }
        if (lType.equals("uintle")) {
            this.file.writeIntLe((int) ((long) value));
            return;
        }
        if (lType.equals("long")) {
            this.file.writeLong((long) value);
            return;
        }
        if (lType.equals("longle")) {
            this.file.writeLongLe((long) value);
            return;
        }
        if (lType.equals("short")) {
            this.file.writeShort((short) value);
            return;
        }
        if (lType.equals("ushort")) {
            this.file.writeShort((short) value);
            return;
        }
        if (lType.equals("shortle")) {
            this.file.writeShortLe((short) value);
        } else if (lType.equals("ushortle")) {
            this.file.writeShortLe((short) value);
        } else {
            // Unknown types write one byte, matching the fallback in readNumber.
            this.file.writeByte((int) value);
        }
    }

    public final void skipBytes(int cnt) throws IOException {
        this.file.skipBytes(cnt);
    }

    public final void seek(long pos) throws IOException {
        this.file.seek(pos);
    }

    /**
     * Anything other than "bytes" or "utf", including "chars", is written with writeChars.
     */
    public final void writeString(String value, String type) throws IOException {
        String lType = type.toLowerCase();
        if (lType.equals("bytes")) {
            this.file.writeBytes(value);
        } else {
            if (lType.equals("chars")) {
                this.file.writeChars(value);
                return;
            }
            if (lType.equals("utf")) {
                this.file.writeUTF(value);
            } else {
                this.file.writeChars(value);
            }
        }
    }

    /**
     * Returns every type widened to double. Unsigned types mask the signed read: "uint" turns -1
     * into 4294967295 and "ushort" turns -1 into 65535. "bool" maps to 1 or 0, and "ubyte" uses
     * the unsigned byte read directly.
     */
    public final double readNumber(String type) throws IOException {
        double result;
        String lType = type.toLowerCase();
        if (lType.equals("byte")) {
            result = this.file.readByte();
        } else if (lType.equals("ubyte")) {
            result = this.file.readUnsignedByte();
        } else {
            result = lType.equals("bool") ? this.file.readBoolean() ? 1 : 0 : lType.equals("float") ? this.file.readFloat() : lType.equals("floatle") ? this.file.readFloatLe() : lType.equals("int") ? this.file.readInt() : lType.equals("uint") ? 4294967295L & this.file.readInt() : lType.equals("intle") ? this.file.readIntLe() : lType.equals("uintle") ? 4294967295L & this.file.readIntLe() : lType.equals("long") ? this.file.readLong() : lType.equals("longle") ? this.file.readLongLe() : lType.equals("short") ? this.file.readShort() : lType.equals("ushort") ? 65535 & this.file.readShort() : lType.equals("shortle") ? this.file.readShortLe() : lType.equals("ushortle") ? 65535 & this.file.readShortLe() : this.file.readByte();
        }
        return result;
    }

    public final long getPosition() throws IOException {
        return this.file.getFilePointer();
    }

    public final void setLength(long value) throws IOException {
        this.file.setLength(value);
    }

    /**
     * Returns immediately; each call starts a new thread that runs ReadTextTask with this file,
     * the type and the callback name.
     */
    public final void readTextAsync(String type, String completionCallback) {
        new Thread(new ReadTextTask(this, type, completionCallback)).start();
    }

    public final long getLength() throws IOException {
        return this.file.length();
    }

    /**
     * Only a format equal to "text", in any case, writes the string's bytes raw. Other formats
     * parse comma-separated numbers, in base 16 when format contains "hex" and in base 10
     * otherwise.
     */
    public final void writeEncodedBytes(String data, String format) throws IOException {
        if (format.toLowerCase().equals("text")) {
            this.file.writeBytes(data);
            return;
        }
        boolean isHex = format.toLowerCase().contains("hex");
        String[] tokens = data.split(",");
        byte[] bytes = new byte[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            // The byte cast keeps the low eight bits, so "255", or "ff" in hex, stores 0xFF. A
            // token that does not parse throws NumberFormatException before anything is written.
            bytes[i] = (byte) Integer.parseInt(tokens[i], isHex ? 16 : 10);
        }
        this.file.write(bytes);
    }
}
