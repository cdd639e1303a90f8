/*
 * Gives scripts zip and APK tools built on the zipio and zipsigner libraries. Writing runs
 * createZip, then addEntry or addTextEntry for each entry, then close. Reading runs openZip, then
 * listEntries or extractEntry, then close. The open ZipOutput and ZipInput are held in fields
 * shared by those calls, so each write or read method needs its opening call first. Static helpers
 * create RSA keystores whose aliases match the ones signApk selects, and signApk signs a zip with
 * either the library's built-in keys or a keystore.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import kellinwood.security.zipsigner.ZipSigner;
import kellinwood.security.zipsigner.optional.CertCreator;
import kellinwood.security.zipsigner.optional.CustomKeySigner;
import kellinwood.security.zipsigner.optional.DistinguishedNameValues;
import kellinwood.zipio.ZioEntry;
import kellinwood.zipio.ZipInput;
import kellinwood.zipio.ZipOutput;

public final class ZipTool  implements IBase
{
	private String ownerId;
	private ZipOutput zipOutput;
	private ZipInput zipInput;
	private int fileCount = 0;
	private int byteCount = 0;
	private int errorCount = 0;
	private IEvent eventListener;
	private int optionI = 0x10,optionJ = 0x12,optionK = 0x11,optionL = 0x01,optionM = 0x03;
    private static String logTag = "Nxt";
    
	public ZipTool(IEvent evt)
	{
		eventListener = evt;
	}
	
    /**
     * Creates a keystore holding one 2048-bit RSA key under alias_name, the alias signApk uses for
     * keystores not named debug.keystore. The same password protects the store and the key. The
     * certificate subject uses certName as common name, unit as both organization and
     * organizational unit, and country US, with validity passed as 30.
     */
    static public void createKeystore(String ksPath, String password, String certName, String unit)
    {
   	    int bitLength = 2048;
   	    String keyAlgorithm = "RSA";
   	    String sigAlgorithm = "MD5withRSA";
   	    String prompt = "Creating key store: ";

   	    char[] keystore_password = password.toCharArray();
   	    char[] key_password = password.toCharArray();
   	    String alias = "alias_name";
   	    int validity = 30;

   	    DistinguishedNameValues subjectValues = new DistinguishedNameValues();
   	    subjectValues.setCommonName(certName);
   		subjectValues.setOrganizationalUnit(unit);
   		subjectValues.setOrganization(unit);
   		subjectValues.setCountry("US");


   		if (DebugFlags.enabled) Log.d(logTag, prompt + ksPath);

   	    CertCreator.createKeystoreAndKey(ksPath, keystore_password, keyAlgorithm, bitLength, 
   	            alias, key_password, sigAlgorithm, validity, subjectValues);
   	    return;
   }

   static public boolean signApk(String inPath, String outPath, String ksPath, String ksPassword) 
 		  throws IOException,ClassNotFoundException,IllegalAccessException,InstantiationException,GeneralSecurityException
 		   {

	   // A null keystore path signs with the library's media key mode instead of a keystore, and
	   // errors on this path propagate to the caller.
	   if(ksPath == null)
	   {
	       ZipSigner signer = new ZipSigner();
	       signer.setKeymode("media");
	       signer.signZip(inPath,outPath);	       
	   }
	   else
	   {

	        String alias = "alias_name";
	        // Paths containing debug.keystore use the debug alias written by createDebugKeystore.
	        // Any other keystore is expected to hold alias_name from createKeystore.
	        if (ksPath.indexOf("debug.keystore") >= 0)
	        {
	            alias = "androiddebugkey";
	       }
	 	  
	 	   ZipSigner signer = new ZipSigner();
	       char[] keystorePassword = ksPassword.toCharArray();
	       char[] keyPassword = ksPassword.toCharArray();
	       if (DebugFlags.enabled) Log.d(logTag, "Signing APK: " + ksPath);
	 	  
	 	 	  // Signing failures with a keystore are logged and reported as false rather than
	 	 	  // thrown.
	 	 	  try
	 	 	  {
	 	 		  // The signature uses SHA256withRSA, and the keystore password also unlocks the
	 	 		  // key.
	 	 		  CustomKeySigner.signZip(signer, ksPath, keystorePassword,
			            alias, 
			            keyPassword, "SHA256withRSA", inPath, outPath); 
	 	 	  }
	 	 	  catch (Exception exc)
	 	 	  {
	 	 		  Log.e(logTag, "Failed to sign APK", exc);
	 	 		  return false;
	 	 	  }
	   }

       if (DebugFlags.enabled) Log.d(logTag, "Signed OK");

       return true;
   }


   /**
    * Creates a keystore with alias androiddebugkey, which signApk selects when the path contains
    * debug.keystore. The subject has common name Android Debug, organization Android and country
    * US.
    */
   static public void createDebugKeystore(String ksPath)
   {
	   String password = "android";
	   int bitLength = 2048;
    	String keyAlgorithm = "RSA";
    	String sigAlgorithm = "MD5withRSA";
    	String prompt = "Creating debug key store: ";
    	// default password is "android" for both keystore and for the key inside
		
	    char[] keystore_password = password.toCharArray();
	    char[] key_password = password.toCharArray();
	    String alias = "androiddebugkey";
	    int validity = 30;
	    
	    DistinguishedNameValues subjectValues = new DistinguishedNameValues();
	    subjectValues.setCommonName("Android Debug");
		subjectValues.setOrganization("Android");
		subjectValues.setCountry("US");

		if (DebugFlags.enabled) Log.d(logTag, prompt + ksPath);
		  
	    CertCreator.createKeystoreAndKey(ksPath, keystore_password, keyAlgorithm, bitLength, 
	            alias, key_password, sigAlgorithm, validity, subjectValues);
	    return;
	}
    


	@Override
	public final void SetId(String id)
	{
		ownerId = id;
	}
	

	/**
	 * Closes whichever of the output and input was opened; either may be null if its opening call
	 * never ran.
	 */
	public final void close() throws IOException
	{
		if (zipOutput != null)
		{
			zipOutput.close();			
		}

		if (zipInput != null)
		{
			zipInput.close();			
		}
	}
	

	
	
	public final void createZip(String zipPath) throws IOException
	{	
		if (DebugFlags.enabled) Log.d(logTag, "Creating zip file " + zipPath);

		
		File file;

		file = new File(zipPath);

		// Later addEntry and addTextEntry calls write into this output until close.
		zipOutput = new ZipOutput(file);

  	}

	public final void extractEntry(String sourceEntryName, String destFilePath) throws IOException
	{
		if (DebugFlags.enabled) Log.d(logTag, "Fetching zip entry" + sourceEntryName);
		// Needs openZip first, since zipInput is set only there.
		ZioEntry zioEntry = zipInput.getEntry(sourceEntryName);
		InputStream inputStream = zioEntry.getInputStream();
		if (DebugFlags.enabled) Log.d(logTag, "Creating new file" + destFilePath);
		OutputStream fileStream = new FileOutputStream(destFilePath);

		if (DebugFlags.enabled) Log.d(logTag, "Writing file...");
 
		// Copies in 1 KB chunks until read reports end of stream with -1.
		byte[] buffer = new byte[1024];
	    int length;
	    while ((length = inputStream.read(buffer)) != -1) {
	    	fileStream.write(buffer, 0, length);
	    }
	    
      fileStream.flush();
      fileStream.close();
      inputStream.close();
      
	}
	
	
	public final void prepareFile(String inPath, String outPath, String title, String author, String iconPath, String mode) throws IOException
	{
		mode = mode.toLowerCase();
		byte[] bytes = AppUtils.readBytes(inPath); 
		
		byte[] img = null;
		
		AppUtils.writeBytes(outPath, img);

	}


	

	public final void openZip(String zipPath) throws IOException
	{
		
		if (DebugFlags.enabled) Log.d(logTag, "Opening zip file " + zipPath);
		// The entry count is read only for the debug log.
		zipInput = ZipInput.read(zipPath);
		int count = zipInput.getEntries().size();
		if (DebugFlags.enabled) Log.d(logTag, "zip entry count = " + count);
  	}

	public final void addEntry(String entryPath, String inputPath) throws IOException
	{
		String lowerPath = entryPath.toLowerCase();
		// The check is a substring match on the lower-cased name, so photo.PNG and x.png.bak both
		// take the first branch, which builds the entry straight from the input file. Other files
		// are read fully into memory and written through the entry's stream.
		if(lowerPath.indexOf(".png") >= 0 ||
				lowerPath.indexOf(".jpg") >= 0 ||
				lowerPath.indexOf(".arsc") >= 0 ||
				lowerPath.indexOf(".mp3") >= 0 ||
				lowerPath.indexOf(".ogg") >= 0)
		{
			ZioEntry fileEntry = new ZioEntry(entryPath,inputPath);
			zipOutput.write(fileEntry);
		}
		else
		{
			byte[] bytes = AppUtils.readBytes(inputPath);
			ZioEntry fileEntry = new ZioEntry(entryPath);
			fileEntry.getOutputStream().write(bytes);
			zipOutput.write(fileEntry);
		}
	}

	/**
	 * Needs openZip first, and a null or empty wildcard lists every entry. Names are joined with
	 * commas and no trailing comma, for example a.txt,b.txt. When nothing matches, the result is
	 * an empty string.
	 */
	public final String listEntries(String wildcard)
	{
		String ret = "";
		
		if(wildcard != null && !wildcard.equals(""))
		{
			for(String s: zipInput.list(wildcard)){
				if (ret.length() > 0) ret += ",";
			    ret += s;
			}			
		}
		else
		{
		    for (ZioEntry ze : zipInput.getEntries().values())
		    {				
				if (ret.length() > 0) ret += ",";
			    ret += ze.getName();
		    }
		}

		return ret;
	}

	public final void addTextEntry(String destFilePath, String text) throws IOException 
	{
		ZioEntry fileEntry = new ZioEntry(destFilePath);
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		fileEntry.getOutputStream().write(text.getBytes());
		zipOutput.write(fileEntry);
	}

}
