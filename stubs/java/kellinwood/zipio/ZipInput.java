// Stands in for kellinwood.zipio.ZipInput (zipsigner library): reads a zip file's entries, on java.util.zip.
package kellinwood.zipio;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipInput
{
	private ZipFile zipFile;
	private Map<String, ZioEntry> entries = new LinkedHashMap<String, ZioEntry>();

	private ZipInput(String path) throws IOException
	{
		zipFile = new ZipFile(path);
		for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();)
		{
			ZipEntry ze = e.nextElement();
			entries.put(ze.getName(), new ZioEntry(zipFile, ze));
		}
	}

	public static ZipInput read(String path) throws IOException
	{
		return new ZipInput(path);
	}

	public Map<String, ZioEntry> getEntries()
	{
		return entries;
	}

	public ZioEntry getEntry(String name)
	{
		return entries.get(name);
	}

	// Names of the files and folders ("name/") directly inside the folder path, e.g. "assets/".
	public Collection<String> list(String path)
	{
		if (path.startsWith("/")) path = path.substring(1);
		if (path.length() > 0 && !path.endsWith("/")) path += "/";
		TreeSet<String> names = new TreeSet<String>();
		for (String name : entries.keySet())
		{
			if (!name.startsWith(path) || name.length() == path.length()) continue;
			String rest = name.substring(path.length());
			int slash = rest.indexOf('/');
			names.add(slash < 0 ? rest : rest.substring(0, slash + 1));
		}
		return names;
	}

	public void close() throws IOException
	{
		zipFile.close();
	}
}
