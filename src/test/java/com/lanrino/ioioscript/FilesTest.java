/*
 * Checks the file and data calls a script can make: folders and files, zip archives, zip signing,
 * encryption and hashing, binary files, stored values and assets. Each test makes its own
 * temporary folder and builds a short script whose OnStart does the work. The test starts that
 * script with Apps.start and then reads the script's global variables back with Apps.eval, which
 * returns them as text. Some tests also read the written files from Java to check the bytes on
 * disk.
 */
package com.lanrino.ioioscript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Files and data from scripts: folders and files, zip, signing, encryption, binary files, stored data. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	// A fresh folder for one test, named to the script as DIR.
	static String dir() throws Exception {
		// Each call creates a new, uniquely named folder, so no test sees another test's files;
		// the absolute path is pasted into the script as a quoted string.
		return Files.createTempDirectory("files").toFile().getAbsolutePath();
	}

	/**
	 * The script declares DIR first and then wraps the body in OnStart, so the body runs when the
	 * app starts. Names the body assigns without var become globals, which is what lets Apps.eval
	 * read them afterwards.
	 */
	static void run(String name, String dir, String body) throws Exception {
		Apps.start(name, "var DIR = '" + dir + "';\nfunction OnStart() {\n" + body + "\n}\n");
	}

	@Test
	public void aScriptMakesWritesListsReadsRenamesAndDeletesFiles() throws Exception {
		String d = dir();
		// The steps run in order: list1 is taken before the rename and list2 after it, and the
		// 'alphasort' option fixes the order of the names the assertions compare.
		run("FileJobs", d, "var f = DIR + '/notes'; made = app.MakeFolder(f);\n"
				+ " app.WriteFile(f + '/a.txt', 'alpha'); app.WriteFile(f + '/b.txt', 'beta');\n"
				+ " list1 = app.ListFolder(f, '', 0, 'alphasort'); text = app.ReadFile(f + '/a.txt');\n"
				+ " renamed = app.RenameFile(f + '/b.txt', f + '/c.txt'); list2 = app.ListFolder(f, '', 0, 'alphasort');\n"
				+ " app.DeleteFile(f + '/a.txt'); left = app.FileExists(f + '/a.txt') + ',' + app.FileExists(f + '/c.txt');\n"
				+ " app.WriteFile(f + '/r.txt', 'a.b axb (c)'); app.ReplaceInFile(f + '/r.txt', 'a.b', 'X');\n"
				+ " app.ReplaceInFile(f + '/r.txt', '(c)', 'Y'); replaced = app.ReadFile(f + '/r.txt');");
		assertEquals("true", Apps.eval("made"));
		assertEquals("[\"a.txt\",\"b.txt\"]", Apps.eval("list1"));
		assertEquals("alpha", Apps.eval("text"));
		assertEquals("[\"a.txt\",\"c.txt\"]", Apps.eval("list2"));
		assertEquals("false,true", Apps.eval("left"));
		// 'a.b' replaces only the literal text, so 'axb' survives; a regular-expression match
		// would have turned it into X as well, and '(c)' would not have matched itself.
		assertEquals("X axb Y", Apps.eval("replaced")); // the text replaced as it is written
	}

	@Test
	public void readingAMissingFileGivesNoTextAndTheScriptGoesOn() throws Exception {
		run("MissingFile", dir(), "text = app.ReadFile(DIR + '/none.txt'); after = 'went on';");
		assertEquals("went on", Apps.eval("after"));
		// Adding '' to the result turns a null into the text "null" (undefined would give
		// "undefined"), so a missing file reads as null and no error stops the script.
		assertEquals("null", Apps.eval("'' + text"));
	}

	@Test
	public void aZippedFolderUnzipsToAnEqualTree() throws Exception {
		String d = dir();
		// The source tree is built from Java before the script starts; the nested sub folder
		// checks that entry paths with a slash survive.
		new File(d, "src/sub").mkdirs();
		Files.write(new File(d, "src/a.txt").toPath(), "one".getBytes());
		// The zero byte in the middle checks that binary content comes back unchanged rather than
		// being cut off or re-encoded.
		Files.write(new File(d, "src/sub/b.png").toPath(), new byte[] { 1, 2, 3, 0, 4 });
		run("ZipJobs", d, "var zip = app.CreateZipUtil(); zip.Create(DIR + '/out.zip');\n"
				+ " zip.AddFile('a.txt', DIR + '/src/a.txt'); zip.AddFile('sub/b.png', DIR + '/src/sub/b.png'); zip.Close();\n"
				+ " var unzip = app.CreateZipUtil(); unzip.Open(DIR + '/out.zip'); names = unzip.List('');\n"
				+ " app.MakeFolder(DIR + '/dst/sub'); names.split(',').forEach(function(n) { unzip.Extract(n, DIR + '/dst/' + n); });\n"
				+ " unzip.Close();");
		// List('') gives the entry names joined by commas, in the order they were added.
		assertEquals("a.txt,sub/b.png", Apps.eval("names"));
		assertEquals("one", new String(Files.readAllBytes(new File(d, "dst/a.txt").toPath())));
		assertTrue(java.util.Arrays.equals(new byte[] { 1, 2, 3, 0, 4 }, Files.readAllBytes(new File(d, "dst/sub/b.png").toPath())));
	}

	@Test
	public void aZipSignedWithANewKeystorePassesJarsigner() throws Exception {
		String d = dir();
		run("SignJobs", d, "var zip = app.CreateZipUtil(); zip.Create(DIR + '/in.zip'); zip.AddText('hello.txt', 'hi'); zip.Close();\n"
				+ " zip.CreateKey(DIR + '/my.keystore', 'secret', 'Me', 'Tests');\n"
				+ " signed = zip.Sign(DIR + '/in.zip', DIR + '/out.zip', DIR + '/my.keystore', 'secret');");
		assertEquals("true", Apps.eval("signed"));
		// The JDK's jarsigner verifies the signed zip independently; stderr is merged into stdout
		// so a failure message appears in the assertion.
		Process p = new ProcessBuilder("jarsigner", "-verify", d + "/out.zip").redirectErrorStream(true).start();
		// The output is read to its end before waiting, which drains the pipe so the process
		// cannot stall on a full buffer.
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(out, out.contains("jar verified."));
	}

	@Test
	public void encryptedTextDecryptsBackAndEncryptedSavesAreNotPlainText() throws Exception {
		String d = dir();
		run("CryptJobs", d, "var c = app.CreateCrypt(); enc = c.Encrypt('secret words', 'key1');\n"
				+ " dec = c.Decrypt(enc, 'key1'); hash = c.Hash('abc'); app.WriteFile(DIR + '/s.txt', 'plain words', 'encrypt');");
		assertTrue(!Apps.eval("enc").contains("secret"));
		assertEquals("secret words", Apps.eval("dec"));
		// The hash of 'abc' is pinned to a fixed text, so any change to the hash method or its
		// encoding fails here.
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", Apps.eval("hash"));
		String saved = new String(Files.readAllBytes(new File(d, "s.txt").toPath()));
		// The 'encrypt' option must leave something on disk, and the plain words must not appear
		// in it.
		assertTrue(saved, !saved.isEmpty() && !saved.contains("plain"));
	}

	@Test
	public void littleAndBigEndianNumbersReadBackFromABinaryFile() throws Exception {
		String d = dir();
		// The sizes add up to 2+2+4+4+4 = 16 bytes, which is len. 4000000000 is above the largest
		// signed int (2147483647), so reading it back unchanged shows 'uint' is unsigned.
		run("BinJobs", d, "var f = app.CreateFile(DIR + '/data.bin', 'rw');\n"
				+ " f.WriteNumber(258, 'shortle'); f.WriteNumber(258, 'short'); f.WriteNumber(-5, 'intle'); f.WriteNumber(1.5, 'floatle');\n"
				+ " f.WriteNumber(4000000000, 'uint'); len = f.GetLength(); f.Seek(0);\n"
				+ " got = [f.ReadNumber('shortle'), f.ReadNumber('short'), f.ReadNumber('intle'), f.ReadNumber('floatle'), f.ReadNumber('uint')].join();\n"
				+ " f.Seek(0); hex = f.ReadData(4, 'hex'); f.Close();\n"
				+ " var t = app.CreateFile(DIR + '/text.bin', 'rw'); t.WriteText('caf\u00e9', 'utf'); t.Seek(0); t.ReadTextAsync('utf', function(s) { utf = s; });");
		// ReadTextAsync answers later, so the loop polls up to 50 times, sleeping and idling the
		// app between checks, until utf is a string.
		for (int i = 0; i < 50 && !"string".equals(Apps.eval("typeof utf")); i++) { Thread.sleep(20); Apps.idle(20); }
		assertEquals("caf\u00e9", Apps.eval("utf"));
		assertEquals("16", Apps.eval("len"));
		assertEquals("258,258,-5,1.5,4000000000", Apps.eval("got"));
		// 258 is 0x0102, so its little-endian bytes are 02,01 and its big-endian bytes are 01,02.
		// The hex text evaluates with its quotes because it comes back as a JSON string.
		assertEquals("\"02,01,01,02\"", Apps.eval("hex"));
	}

	@Test
	public void storedDataAndAnAssetReadReturnWhatWasStored() throws Exception {
		// SetData and GetData round-trip a value by key. ReadAsset reads the packaged util.js,
		// whose text is recognised by a marker it contains.
		run("DataJobs", dir(), "app.SetData('colour', 'blue'); data = app.GetData('colour');\n"
				+ " asset = app.ReadAsset('/assets/util.js'); isAsset = app.IsAssetFile('/assets/util.js');");
		assertEquals("blue", Apps.eval("data"));
		assertTrue(Apps.eval("asset").contains("_Types.Zip"));
		assertEquals("true", Apps.eval("isAsset"));
	}
}
