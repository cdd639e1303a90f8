// Stands in for kellinwood.zipio.ZioEntry (zipsigner library): one zip entry, read from a ZipInput or built
// in memory (written through getOutputStream, or taken from a file and kept uncompressed).
package kellinwood.zipio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZioEntry
{
	private String name;
	private ZipFile zipFile;
	private ZipEntry zipEntry;
	private ByteArrayOutputStream data;
	private boolean stored = false;

	public ZioEntry(String name)
	{
		this.name = name;
		data = new ByteArrayOutputStream();
	}

	// The file's bytes are kept uncompressed (used for data that is compressed already).
	public ZioEntry(String name, String sourceDataFile) throws IOException
	{
		this(name);
		data.write(Files.readAllBytes(Paths.get(sourceDataFile)));
		stored = true;
	}

	ZioEntry(ZipFile zipFile, ZipEntry zipEntry)
	{
		this.name = zipEntry.getName();
		this.zipFile = zipFile;
		this.zipEntry = zipEntry;
		stored = zipEntry.getMethod() == ZipEntry.STORED;
	}

	public String getName()
	{
		return name;
	}

	public InputStream getInputStream() throws IOException
	{
		if (zipEntry != null) return zipFile.getInputStream(zipEntry);
		return new ByteArrayInputStream(data.toByteArray());
	}

	// Writing replaces what the entry held before.
	public OutputStream getOutputStream()
	{
		data = new ByteArrayOutputStream();
		zipFile = null;
		zipEntry = null;
		return data;
	}

	void writeTo(ZipOutputStream out) throws IOException
	{
		byte[] bytes;
		try (InputStream in = getInputStream())
		{
			bytes = in.readAllBytes();
		}
		ZipEntry entry = new ZipEntry(name);
		if (zipEntry != null) entry.setTime(zipEntry.getTime());
		if (stored)
		{
			CRC32 crc = new CRC32();
			crc.update(bytes);
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(bytes.length);
			entry.setCompressedSize(bytes.length);
			entry.setCrc(crc.getValue());
		}
		out.putNextEntry(entry);
		out.write(bytes);
		out.closeEntry();
	}
}
