package jp.valdefen.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** ユーザーキー生成用の暗号化ユーティリティ */
public class Crypto {
	private static final String KEY_SEED = "xxxxx";

	/** MD5ハッシュを16進文字列で返す */
	public static String encryptMD5(String text) throws Exception {
		return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
	}

	/** 固定鍵のAESで暗号化して16進文字列で返す(同じ入力は同じ結果になる) */
	public static String encrypt(String text) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(KEY_SEED.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return toHex(cipher.doFinal(text.getBytes("UTF-8")));
	}

	/** ゲスト用IDに付け足す乱数の種 */
	public static String getGuestSeed() {
		byte[] seed = new byte[8];
		new SecureRandom().nextBytes(seed);
		return toHex(seed);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
