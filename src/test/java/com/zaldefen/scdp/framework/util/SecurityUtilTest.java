/*
 * Checks SecurityUtil's digests, MACs and Base64 against fixed expected outputs, DES round trips
 * with the default charset and with GBK, RSA key helpers with password-encrypted private keys, and
 * SHA1 password storage and verification. A further test expects the AES, AES-256, RSA encryption,
 * PBKDF2 and ENC(...) decryption calls, and the common-security-getencrypted action, to fail.
 * Failures arrive either as SysException or as BizException with a key, which assertSys and
 * assertBiz check.
 */
package com.zaldefen.scdp.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;

/**
 * SecurityUtil: the parts that reach no blank literal work; AES, AES-256, RSA encryption, PBKDF2
 * and the ENC(...) decryption fail on the blank literals (see the README).
 */
public class SecurityUtilTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void hashesMacsAndBase64() {
		// Each sign method returns lower-case hex; these are the fixed digests of the input abc.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtil.MD5Sign("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SecurityUtil.SHA1Sign("abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", SecurityUtil.SHA256Sign("abc"));
		String fox = "The quick brown fox jumps over the lazy dog";
		assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9", SecurityUtil.HMACSHA1Sign(fox, "key"));
		assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8", SecurityUtil.HMACSHA256Sign(fox, "key"));
		// Three bytes of abc make exactly four Base64 characters, YWJj, with no padding.
		assertEquals("YWJj", SecurityUtil.BASE64Encode("abc"));
		assertEquals("abc", SecurityUtil.BASE64Decode("YWJj"));
		// An empty message is refused with the key MESSAGE_IS_NULL instead of encoding to an empty
		// string.
		assertBiz("MESSAGE_IS_NULL", () -> SecurityUtil.BASE64Encode(""));
	}

	@Test
	public void desAndRsaKeysAndSha1Passwords() throws Exception {
		// DES takes an eight-byte key, here 12345678; the ciphertext comes back Base64-encoded, so
		// it can go straight into the decrypt call.
		String enc = SecurityUtil.EncryptProcessorBase64("DES", Cipher.ENCRYPT_MODE, "some text", "12345678");
		assertEquals("some text", SecurityUtil.EncryptProcessorBase64("DES", Cipher.DECRYPT_MODE, enc, "12345678"));
		// An unknown algorithm name gives ILLEGAL_ENCRYPT_ALGORITHM.
		assertBiz("ILLEGAL_ENCRYPT_ALGORITHM", () -> SecurityUtil.EncryptProcessorBase64("XYZ", Cipher.ENCRYPT_MODE, "a", "b"));

		KeyPair pair = SecurityUtil.initRSAKeyPair(1024);
		RSAPublicKey pub = (RSAPublicKey) SecurityUtil.getPublicKeyFromByte(pair.getPublic().getEncoded());
		// The modulus is compared as lower-case hex from BigInteger.toString(16); the exponent
		// 10001 is hex for 65537.
		assertEquals(pub.getModulus().toString(16), SecurityUtil.getPublicKeyModule(pair.getPublic()));
		assertEquals("10001", SecurityUtil.getPublicExponent(pair.getPublic()));
		byte[] pem = SecurityUtil.encryptPrivateKey(pair.getPrivate(), "pem-pass");
		// The encrypted key is PEM text whose header names DES-EDE3-CBC, and decrypting it with
		// the same password must give back an equal private key.
		assertTrue(new String(pem).contains("DES-EDE3-CBC"));
		assertEquals(pair.getPrivate(), SecurityUtil.decryptPrivateKey(pem, "pem-pass"));

		String sha1 = SecurityUtil.SHA1Sign("some-password");
		// The stored form is made from the SHA1 hex of the password, and verifyPass also takes
		// that hex form, not the plain password.
		String stored = SecurityUtil.getEncryptPassForSHA1(sha1, "SHA1");
		assertTrue(SecurityUtil.verifyPass(stored, sha1));
		assertFalse(SecurityUtil.verifyPass(stored, SecurityUtil.SHA1Sign("other")));
	}

	@Test
	public void decryptedAndDecodedTextUsesTheGivenCharset() {
		// Giving GBK on both sides restores the Chinese text; the DES and Base64 calls both take
		// the charset as their last argument.
		String enc = SecurityUtil.EncryptProcessorBase64("DES", Cipher.ENCRYPT_MODE, "text 中文", "12345678", "GBK");
		assertEquals("text 中文", SecurityUtil.EncryptProcessorBase64("DES", Cipher.DECRYPT_MODE, enc, "12345678", "GBK"));
		assertEquals("text 中文", SecurityUtil.BASE64Decode(SecurityUtil.BASE64Encode("text 中文", "GBK"), "GBK"));
	}

	@Test
	public void blankLiteralsStopAesRsaPbkdf2AndDecryption() throws Exception {
		for (String algo : new String[] { "AES", "AES_256" }) {
			assertSys(() -> SecurityUtil.EncryptProcessorBase64(algo, Cipher.ENCRYPT_MODE, "some text", "some-key"));
		}
		// initRSAKeyBase64 returns the Base64 public key under PUBLIC_KEY.
		String pub = SecurityUtil.initRSAKeyBase64().get("PUBLIC_KEY");
		assertSys(() -> SecurityUtil.EncryptProcessorBase64("RSA", Cipher.ENCRYPT_MODE, "some text", pub));
		assertSys(() -> SecurityUtil.getEncryptPassForPlain("some-password", "PBKDF2"));
		// An ENC(...) string ends in BizException with MESSAGE_OR_KEY_IS_NULL rather than
		// SysException.
		assertBiz("MESSAGE_OR_KEY_IS_NULL", () -> SecurityUtil.tryDecryptAESStr("ENC(abcdef)"));
		Map<String, Object> out = TestWebServer.postActionForMap("common-security-getencrypted",
				"{\"userLocaleId\":\"en_US\",\"plain\":\"some text\"}");
		// Through the action the failure comes back as success false, not as an exception.
		assertEquals(Boolean.FALSE, out.get("success"));
	}

	/**
	 * fail() throws AssertionError, which is not a SysException, so it escapes the catch and the
	 * test fails when the call raises nothing.
	 */
	private static void assertSys(Runnable call) {
		try {
			call.run();
			fail();
		} catch (SysException expected) {
		}
	}

	private static void assertBiz(String key, Runnable call) {
		try {
			call.run();
			fail();
		} catch (BizException e) {
			assertEquals(key, e.getExceptionKey());
		}
	}
}
