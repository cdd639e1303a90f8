// Stands in for kellinwood.security.zipsigner.optional.CertCreator (zipsigner library): makes a key pair and
// a self-signed X.509 certificate (BouncyCastle's builder) and stores them in a new keystore file.
package kellinwood.security.zipsigner.optional;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import kellinwood.security.zipsigner.ZipSigner;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class CertCreator
{
	public static void createKeystoreAndKey(String storePath, char[] storePass, String keyAlgorithm, int keySize,
			String keyName, char[] keyPass, String certSignatureAlgorithm, int certValidityYears,
			DistinguishedNameValues distinguishedNameValues)
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
			generator.initialize(keySize);
			KeyPair keyPair = generator.generateKeyPair();

			X500Name name = distinguishedNameValues.getX500Name();
			Date notBefore = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
			Calendar notAfter = Calendar.getInstance();
			notAfter.add(Calendar.YEAR, certValidityYears);
			JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
					new BigInteger(64, new SecureRandom()), notBefore, notAfter.getTime(), name, keyPair.getPublic());
			// The certificate's signature algorithm goes through ZipSigner.usableAlgorithm, so an
			// MD5 or SHA-1 name such as SHA1withRSA becomes SHA256withRSA, where the library signs
			// with the name as given.
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(builder.build(
					new JcaContentSignerBuilder(ZipSigner.usableAlgorithm(certSignatureAlgorithm)).build(keyPair.getPrivate())));

			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, storePass);
			keyStore.setKeyEntry(keyName, keyPair.getPrivate(), keyPass, new Certificate[] { cert });
			try (OutputStream out = new FileOutputStream(storePath))
			{
				keyStore.store(out, storePass);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to create key store " + storePath, e);
		}
	}
}
