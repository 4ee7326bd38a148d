/*
 * Builds a string of the requested length from lowercase letters and digits, each drawn from a
 * fresh Random; a zero or negative length gives an empty string.
 */
package app.pay;

import java.util.Random;

/**
 * 生成指定长度的随机字符
 */
public class RandomStringUtil {
	private final static String CHAR_SOURCE = "abcdefghijklmnopqrstuvwxyz0123456789";

	public static String randomString(int length) {
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(CHAR_SOURCE.length());
			sb.append(CHAR_SOURCE.charAt(number));
		}
		return sb.toString();
	}
}
