// Stands in for kellinwood.zipio.ZipOutput (zipsigner library): writes ZioEntry objects to a new zip file,
// on java.util.zip.
package kellinwood.zipio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

public class ZipOutput
{
	private ZipOutputStream out;

	public ZipOutput(File file) throws IOException
	{
		out = new ZipOutputStream(new FileOutputStream(file));
	}

	public void write(ZioEntry entry) throws IOException
	{
		entry.writeTo(out);
	}

	public void close() throws IOException
	{
		out.close();
	}
}
