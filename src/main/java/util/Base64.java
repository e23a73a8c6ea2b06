/*
 * Encodes text as standard Base64 by packing each group of three chars into 24 bits and emitting
 * four table symbols, padding with '=' when the last group is short.
 */
package util;

/**
 * Base64编码,字符串中每个字符按一个字节(0-255)处理
 */
public class Base64 {
	private static final char[] TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encode(String data) {
		StringBuilder sb = new StringBuilder();
		int len = data.length();
		for (int i = 0; i < len; i += 3) {
			// Any char above 255 loses its high byte through & 0xff.
			int b = (data.charAt(i) & 0xff) << 16;
			if (i + 1 < len) {
				b |= (data.charAt(i + 1) & 0xff) << 8;
			}
			if (i + 2 < len) {
				b |= data.charAt(i + 2) & 0xff;
			}
			sb.append(TABLE[b >> 18 & 0x3f]);
			sb.append(TABLE[b >> 12 & 0x3f]);
			// For example, the single char 'M' (0x4D) gives b=0x4D0000 and the symbols 'T' and
			// 'Q', followed by "==".
			sb.append(i + 1 < len ? TABLE[b >> 6 & 0x3f] : '=');
			sb.append(i + 2 < len ? TABLE[b & 0x3f] : '=');
		}
		return sb.toString();
	}
}
