/*
 * Encrypts and decrypts strings with AES in ECB mode with no cipher padding, using a fixed key
 * built from a string constant. Ciphertext travels as Base64 text. encrypt pads the plaintext
 * bytes itself with spaces up to a multiple of the block size. decrypt returns the padded text
 * unchanged, so callers have to trim it.
 */
package com.dorvenia.hxhy.store;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

	private static String transformation = "AES/ECB/NoPadding";

	public static String encrypt(String src) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {


		Key key = getKey();
		
		final Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, key);

		// pad with spaces up to the next multiple of the block size
		final byte[] srcData = src.getBytes();
		final int totalLength = srcData.length;
		final int blockLength = 16;
		// Always between 1 and 16. For example, 5 bytes gives 11 and a 16-byte buffer, while
		// exactly 16 bytes gives 16 more and a 32-byte buffer.
		final int extraLength = blockLength - (totalLength % blockLength);
		final int buffLength = extraLength > 0 ? totalLength + extraLength : 0;
		
		final byte[] encryptData = new byte[buffLength];
		System.arraycopy(srcData, 0, encryptData, 0, totalLength);
		for (int i = 0; i < extraLength; i++) {
			encryptData[i + totalLength] = ' ';
		}
		
		final byte[] encrypted = cipher.doFinal(encryptData);

		String result = Base64.encodeToString(encrypted, Base64.DEFAULT);
		return result;
	}
	
	private static Key getKey() {
		byte[] dummyKey = "REPLACE_KEY_16B!".getBytes();
		SecretKeySpec key = new SecretKeySpec(dummyKey, transformation);
		
		return key;
	}

	public static String decrypt(String src) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {


		Key key = getKey();
		
		final Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, key);


		byte[] encrypted = Base64.decode(src, Base64.DEFAULT);
		byte[] decrypted = cipher.doFinal(encrypted);
		// The trailing space padding is still here after decryption. The bytes are decoded with
		// the platform default charset.
		String result = new String(decrypted);

		return result;
	}
}
