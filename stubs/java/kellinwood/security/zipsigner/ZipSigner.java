// Stands in for kellinwood.security.zipsigner.ZipSigner (zipsigner library): signs a zip as a jar (META-INF
// CERT.SF/CERT.RSA) with the JDK's jdk.security.jarsigner.JarSigner. The library's built-in keys are not
// available: each key mode gets a key pair created at first use and kept in a keystore in java.io.tmpdir.
package kellinwood.security.zipsigner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import kellinwood.security.zipsigner.optional.CertCreator;
import kellinwood.security.zipsigner.optional.DistinguishedNameValues;

public class ZipSigner
{
	private static final String KEY_PASSWORD = "zipsigner";
	private static final String KEY_ALIAS = "zipsigner";

	private String keymode = "testkey";
	private X509Certificate certificate;
	private PrivateKey privateKey;
	private String signatureAlgorithm;

	// "none" copies the zip unsigned; any other mode signs with that mode's own key.
	public void setKeymode(String mode)
	{
		keymode = mode;
		certificate = null;
		privateKey = null;
	}

	public void setKeys(String name, X509Certificate cert, PrivateKey key, String sigAlg)
	{
		keymode = name;
		certificate = cert;
		privateKey = key;
		signatureAlgorithm = sigAlg;
	}

	public void signZip(String inputZipFilename, String outputZipFilename) throws IOException, GeneralSecurityException
	{
		if (keymode.equals("none") || keymode.equals("auto-none"))
		{
			try (InputStream in = new FileInputStream(inputZipFilename); OutputStream out = new FileOutputStream(outputZipFilename))
			{
				in.transferTo(out);
			}
			return;
		}
		// Auto modes choose no key from the input here: auto and auto-testkey each get a generated
		// key of their own, while the library matches the input's existing signature.
		if (privateKey == null) loadModeKey();

		JarSigner signer = new JarSigner.Builder(privateKey,
				CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(certificate)))
				.signatureAlgorithm(usableAlgorithm(signatureAlgorithm))
				.signerName("CERT")
				.build();
		try (ZipFile in = new ZipFile(inputZipFilename); OutputStream out = new FileOutputStream(outputZipFilename))
		{
			signer.sign(in, out);
		}
	}

	// Today's verifiers treat MD5 and SHA-1 signatures as unsigned, so those are raised to SHA-256.
	public static String usableAlgorithm(String sigAlg)
	{
		if (sigAlg == null) return "SHA256withRSA";
		String upper = sigAlg.toUpperCase();
		if (upper.startsWith("MD5") || upper.startsWith("SHA1"))
			return "SHA256" + sigAlg.substring(upper.indexOf("WITH"));
		return sigAlg;
	}

	private void loadModeKey() throws IOException, GeneralSecurityException
	{
		File ksFile = new File(System.getProperty("java.io.tmpdir"), "zipsigner-" + keymode + ".keystore");
		if (!ksFile.exists())
		{
			DistinguishedNameValues dn = new DistinguishedNameValues();
			dn.setCommonName("zipsigner " + keymode);
			CertCreator.createKeystoreAndKey(ksFile.getPath(), KEY_PASSWORD.toCharArray(), "RSA", 2048,
					KEY_ALIAS, KEY_PASSWORD.toCharArray(), "SHA256withRSA", 30, dn);
		}
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(ksFile))
		{
			ks.load(in, KEY_PASSWORD.toCharArray());
		}
		certificate = (X509Certificate) ks.getCertificate(KEY_ALIAS);
		privateKey = (PrivateKey) ks.getKey(KEY_ALIAS, KEY_PASSWORD.toCharArray());
		signatureAlgorithm = "SHA256withRSA";
	}
}
