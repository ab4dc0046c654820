/*
 * Signs text with SHA1WithRSA using a Base64-encoded PKCS#8 private key and returns the signature
 * as Base64, with Base64Codec handling both conversions.
 */
package app.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名
 *
 */
public class RsaSigner
{
	/**
	 * 加密算法RSA
	 */
	private static final String KEY_ALGORITHM = "RSA";

	/**
	 * 签名算法
	 */
	private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

	private static final String CHARSET_NAME = "UTF-8";

	/**
	 * 签名
	 */
	public static String sign(String text, String privateKeyBase64)
	{
		String result = null;
		try
		{
			byte[] keyBytes = Base64Codec.decode(privateKeyBase64);
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign(privateKey);
			// Text is signed as UTF-8 bytes, so a verifier must hash the same encoding.
			signature.update(text.getBytes(CHARSET_NAME));
			byte[] signBytes = signature.sign();

			result = Base64Codec.encode(signBytes);
		}
		catch (Exception e)
		{
			// Any failure, including unreadable key text or a null argument, is printed and null
			// is returned.
			e.printStackTrace();
		}
		return result;
	}
}
