/*
 * Exposes the internal array without toByteArray's copy; only the first getCount() bytes hold
 * data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayStream extends ByteArrayOutputStream {
  public final byte[] getBuffer() { return buf; } 
  public final int getCount() { return count; }   
}
