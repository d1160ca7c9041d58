/*
 * Wraps JCA ciphers so that callers pass and receive Strings. AES encryption and decryption derive
 * a 16-byte key from the characters of a passphrase. RSA encryption takes a Base64 X.509 public
 * key and RSA decryption takes a Base64 PKCS#8 private key, both parsed through the provider named
 * "BC". Ciphertext travels as Base64 with Android's DEFAULT flags, so output from encryptAes or
 * encryptRsa can go straight into aesDecrypt or rsaDecrypt with the matching key.
 * generateKeyPairStrings yields the RSA key strings those methods expect, and all methods are
 * static with no shared state.
 */
package com.quavotro.lib.crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** RSA and AES helpers working on Base64 encoded keys and messages */
public class CryptoUtil {

	/** @return base64 encrypted message */
	public static String encryptAes(String keyStr, String message)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// aesDecrypt must get the same keyStr, because both sides derive the key only through
		// aesKey.
		return aesEncrypt(aesKey(keyStr), message);
	}
	
	/** @return base64 encrypted message */
	public static String encryptRsa(String base64key, String message)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// base64key must be an X.509 encoding such as index 1 of generateKeyPairStrings; the
		// message becomes bytes with the platform default charset.
		return rsaEncrypt(parsePublicKey(base64key), message);
	}

	/** @return AES key */
	private static SecretKeySpec aesKey(String keyStr) {
		// The characters become bytes in the default charset and are then cycled or cut to 16
		// bytes; an empty keyStr throws ArithmeticException from the modulo in expandKeyBytes.
		byte[] keyBytes = expandKeyBytes(keyStr.getBytes());
		return new SecretKeySpec(keyBytes, "AES");
	}
	
	/** @return valid AES key with 128 bits */
	private static byte[] expandKeyBytes(byte[] src) {
		int keyLen = 128;
		ArrayList<Byte> list = new ArrayList<Byte>();
		// i steps by Byte.SIZE (8) from 0 to 120, so there are 16 passes and i / Byte.SIZE is the
		// output index 0..15. Taking that index modulo src.length cycles the source, e.g. 5 bytes
		// give indexes 0,1,2,3,4,0,1,... and a source longer than 16 bytes keeps only its first
		// 16.
		for (int i = 0; i < keyLen; i += Byte.SIZE) {
			list.add(new Byte(src[(i / Byte.SIZE) % src.length]));
		}
		// Unboxes the list into the primitive array that SecretKeySpec needs; its length is always
		// 16.
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < list.size(); i++) {
			bytes[i] = list.get(i);
		}
		return bytes;
	}
	
	/** @return base64 message encrypted using AES secret key key */
	private static String aesEncrypt(SecretKey skey, String message) 
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] data = message.getBytes();

		// The bare name "AES" leaves mode and padding to the provider default, and aesDecryptBytes
		// must ask for the same string so both sides agree.
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.ENCRYPT_MODE, skey);
		data = cipher.doFinal(data);
		
		// DEFAULT wraps lines at 76 characters and adds a trailing newline; decoding with DEFAULT
		// accepts both.
		String base64 = Base64.encodeToString(data, Base64.DEFAULT);
		return base64;
	}
	
	/** @return base64 encrypted message using RSA public key */
	private static String rsaEncrypt(PublicKey key, String message) 
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] data = message.getBytes();

		// PKCS#1 v1.5 padding limits one message to the key size in bytes minus 11, e.g. 245 bytes
		// for a 2048-bit key, and longer input makes doFinal fail.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		cipher.init(Cipher.ENCRYPT_MODE, key);
		data = cipher.doFinal(data);
		
		String base64 = Base64.encodeToString(data, Base64.DEFAULT);
		return base64;
	}
	
	/** @return decrypted data */
	public static String aesDecrypt(String keyStr, String base64EncryptedMessage) 
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec key = aesKey(keyStr);
		byte[] decrypted = aesDecryptBytes(key, base64EncryptedMessage);
		// Decoding uses the platform default charset, matching message.getBytes() in aesEncrypt.
		String message = new String(decrypted);
		return message;
	}
	
	/** @return decrypted data */
	public static String rsaDecrypt(String base64key, String base64EncryptedMessage)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// Expects a PKCS#8 encoding such as index 0 of generateKeyPairStrings.
		PrivateKey privateKey = parsePrivateKey(base64key);
		byte[] decrypted = rsaDecryptBytes(privateKey, base64EncryptedMessage);
		String message = new String(decrypted);
		return message;
	}
	
	private static byte[] rsaDecryptBytes(PrivateKey privateKey, String base64EncryptedMessage) 
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] data = null;

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is unchecked
		// and not among the declared exceptions.
		data = Base64.decode(base64EncryptedMessage, Base64.DEFAULT);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		data = cipher.doFinal(data);

		return data;
	}
	
	private static byte[] aesDecryptBytes(SecretKeySpec key, String base64EncrytedMessage) 
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, 
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] data = null;

		// Must name the same transformation as aesEncrypt so the default mode and padding match.
		Cipher cipher = Cipher.getInstance("AES");
		data = Base64.decode(base64EncrytedMessage, Base64.DEFAULT);
		cipher.init(Cipher.DECRYPT_MODE, key);
		data = cipher.doFinal(data);

		return data;
	}

	
	private static PrivateKey parsePrivateKey(String base64)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		
		byte[] keyBytes = Base64.decode(base64, Base64.DEFAULT);
		
	    PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
	    // Throws NoSuchProviderException when no provider named "BC" is registered.
	    KeyFactory kf = KeyFactory.getInstance("RSA", "BC");
	    PrivateKey priv = kf.generatePrivate(spec);
	    
	    return priv;
	}
	
	private static PublicKey parsePublicKey(String base64Public)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
	    KeyFactory kf;

		byte[] encodedKey = Base64.decode(base64Public, Base64.DEFAULT);
	    
	    kf = KeyFactory.getInstance("RSA", "BC");

	    X509EncodedKeySpec spec = new X509EncodedKeySpec(encodedKey);
		PublicKey pubKey = kf.generatePublic(spec);
		return pubKey;
	}

	/** @return key strings { private key, public key, aes key } */
	public static String[] generateKeyPairStrings(int keysize) {
		// Returns {private, public, aes} as Base64 text, or null on any failure; callers check for
		// null instead of catching.
		String[] result;

		try {
			KeyPairGenerator gen;
	        gen = KeyPairGenerator.getInstance("RSA", "BC");
	
	        SecureRandom sr = new SecureRandom();
	        gen.initialize(keysize, sr);
	        
	        KeyPair key = gen.generateKeyPair();
	        
	        PublicKey publicKey = key.getPublic();
	        PrivateKey privateKey = key.getPrivate();
	        
	        byte[] publicKeyBytes = publicKey.getEncoded();
	        // Base64.encode returns ASCII bytes wrapped like encodeToString, and parsePublicKey
	        // can decode this text back.
	        String publicKeyBase64 = new String(Base64.encode(publicKeyBytes, Base64.DEFAULT));
	        
	        byte[] privateKeyBytes = privateKey.getEncoded();
	        String privateKeyBase64 = new String(Base64.encode(privateKeyBytes, Base64.DEFAULT));

	        // The AES key is generated on its own and is not derived from the RSA pair.
	        byte[] aesKey = generateAesKey().getEncoded();
	        String aesKeyBase64 = new String(Base64.encode(aesKey, Base64.DEFAULT));
	        
	        result = new String[] { privateKeyBase64, publicKeyBase64, aesKeyBase64 };
	        
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			result = null;
			
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			result = null;
			
		} catch (Throwable thr) {
			thr.printStackTrace();
			result = null;
		}

        return result;
	}

	private static SecretKey generateAesKey() throws NoSuchAlgorithmException {
		SecureRandom sr = new SecureRandom();
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		// 128 bits matches the 16-byte keys that expandKeyBytes builds.
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey;
	}
	
	public static String generateAesKeyString() {
		String aesKey;
		try {
			byte[] key = generateAesKey().getEncoded();
			aesKey = new String(key);
			
		} catch (Throwable thr) {
			// Any failure yields null rather than an exception.
			aesKey = null;
		}
		return aesKey;
	}

}
