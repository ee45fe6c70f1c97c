package EvviRel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS5 padding. The SHA-256 digest of the connector's key gives the 128-bit AES key
 * (its first half) and the IV (its second half), so the same key decrypts what was written.
 */
final class ByteCipher {

	private final Cipher cipher;

	ByteCipher(String key) throws InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (GeneralSecurityException e) {
			// SHA-256 and AES/CBC/PKCS5Padding must exist on every Java platform, so this is not
			// an expected path.
			throw new IllegalStateException(e);
		}
		// The 32-byte digest is split: bytes 0..15 become the AES-128 key and bytes 16..31 the
		// 16-byte IV.
		this.cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
				new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
	}

	byte[] encrypt(byte[] data) {
		try {
			// doFinal returns the cipher to its initialised state, so every call starts again from
			// the same key and IV.
			return this.cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The UTF-8 bytes of the text, encrypted and given as Base64.
	 */
	String encrypt(String text) {
		return Base64.getEncoder().encodeToString(encrypt(text.getBytes(StandardCharsets.UTF_8)));
	}
}
