package mobi.lorvirio.frameowrk.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加解密(DESede/ECB/PKCS5Padding)，密文为一行Base64
 */
public class EncryptUtil {
	/** 默认密钥，24字节 */
	private static final String DEFAULT_KEY = "lorvirio.tomato.wire.key";

	public static String encryptBy3des(String plain) {
		return encryptBy3des(DEFAULT_KEY, plain);
	}

	public static String encryptBy3des(String key, String plain) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(data);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decryptBy3des(String cipherText) {
		try {
			byte[] data = Base64.getMimeDecoder().decode(cipherText.trim());
			return new String(cipher(Cipher.DECRYPT_MODE, DEFAULT_KEY).doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"));
		return cipher;
	}
}
