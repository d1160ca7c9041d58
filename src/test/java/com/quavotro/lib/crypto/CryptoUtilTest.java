/*
 * Checks that aesDecrypt restores what encryptAes produced under the same key, and that the
 * encrypted text differs from the plaintext.
 */
package com.quavotro.lib.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
	@Test
	public void aesRoundTrip() throws Exception {
		String key = "0123456789abcdef0123456789abcdef";
		String encrypted = CryptoUtil.encryptAes(key, "driver@example.org");
		// The trimmed output is compared, so surrounding whitespace cannot hide a plaintext match.
		assertNotEquals("driver@example.org", encrypted.trim());
		assertEquals("driver@example.org", CryptoUtil.aesDecrypt(key, encrypted));
	}
}
