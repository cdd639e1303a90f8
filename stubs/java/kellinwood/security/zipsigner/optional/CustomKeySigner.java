// Stands in for kellinwood.security.zipsigner.optional.CustomKeySigner (zipsigner library): signs a zip with
// a key taken from a keystore file.
package kellinwood.security.zipsigner.optional;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import kellinwood.security.zipsigner.ZipSigner;

public class CustomKeySigner
{
	public static void signZip(ZipSigner zipSigner, String keystorePath, char[] keystorePw, String certAlias,
			char[] certPw, String signatureAlgorithm, String inputZipFilename, String outputZipFilename) throws Exception
	{
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(keystorePath))
		{
			keystore.load(in, keystorePw);
		}
		X509Certificate cert = (X509Certificate) keystore.getCertificate(certAlias);
		PrivateKey key = (PrivateKey) keystore.getKey(certAlias, certPw);
		if (cert == null || key == null)
			throw new IllegalArgumentException("No key '" + certAlias + "' in " + keystorePath);
		// signZip raises this algorithm through usableAlgorithm, so SHA1withRSA signs as
		// SHA256withRSA, unlike the library.
		zipSigner.setKeys("custom", cert, key, signatureAlgorithm);
		zipSigner.signZip(inputZipFilename, outputZipFilename);
	}
}
