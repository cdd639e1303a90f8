/*
 * Static helpers that encrypt, decrypt and hash strings for script code, with Base64 text as input
 * and output. Both cipher methods derive the AES key as the MD5 digest of the key string, so the
 * same string yields the same key in each direction. decrypt reverses encrypt by decoding Base64
 * first and then deciphering. An instance only holds an event handler, a lowercased key and an id
 * set through SetId.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoHelper implements IBase {

	private static String TAG = "Nxt";

	private String key;
	private String id;
	private IEvent event;

	public CryptoHelper(IEvent event, String key) {
		this.event = event;
		// A null key throws NullPointerException here.
		this.key = key.toLowerCase();
	}

	public final static String encrypt(String text, String keyString) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
	    IllegalBlockSizeException, NoSuchPaddingException {

		if (DebugFlags.enabled)
			Log.d(TAG, "Encrypting...");
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(keyString.getBytes());
		// MD5 yields 16 bytes, which selects AES-128.
		byte[] rawKey = md.digest();

		SecretKey skey = new SecretKeySpec(rawKey, "AES");
		Cipher aesCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aesCipher.init(Cipher.ENCRYPT_MODE, skey);
		byte[] plainText = text.getBytes();
		// PKCS5 padding rounds up to whole 16-byte blocks, e.g. 5 plain bytes give 16 cipher bytes
		// and 16 plain bytes give 32.
		byte[] code = aesCipher.doFinal(plainText);

		// Base64.DEFAULT inserts line breaks in long output; decrypt decodes with DEFAULT, which
		// accepts them.
		return Base64.encodeToString(code, Base64.DEFAULT);
	}

	public final static String hash(String text, String algo, String mode) throws NoSuchAlgorithmException {
		// A null algorithm falls back to MD5. A mode containing "wrap" in any case gives
		// line-wrapped Base64, any other mode a single line; a null mode throws.
		MessageDigest md = MessageDigest.getInstance(algo == null ? "MD5" : algo);
		md.update(text.getBytes());
		return mode.toLowerCase().contains("wrap") ? Base64.encodeToString(md.digest(), Base64.DEFAULT) : Base64.encodeToString(md.digest(), Base64.NO_WRAP);
	}

	public final static String decrypt(String text, String keyString) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
	    IllegalBlockSizeException, NoSuchPaddingException {

		if (DebugFlags.enabled)
			Log.d(TAG, "Decrypting...");

		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(keyString.getBytes());
		byte[] rawKey = md.digest();

		SecretKey skey = new SecretKeySpec(rawKey, "AES");
		Cipher aesCipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		aesCipher.init(Cipher.DECRYPT_MODE, skey);
		byte[] enc = Base64.decode(text, Base64.DEFAULT);
		byte[] decrypted = aesCipher.doFinal(enc);
		return new String(decrypted);
	}

	public final void SetId(String id) {
		this.id = id;

	}
}
