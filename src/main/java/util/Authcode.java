/*
 * Encodes strings with an RC4-style stream cipher keyed from MD5 digests. MD5 returns a lowercase
 * hex digest. Encode derives its keys from the key argument and the current millisecond time,
 * builds a 256-entry permutation, XORs the payload, Base64-encodes the result and puts a
 * 4-character time key in front. main prints one Encode result.
 */
package util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;

public class Authcode {
	// 获取字符串的md5值
	public static final String MD5(String s) {
		// Each digest byte becomes two hex characters, giving 32 for MD5. Byte -1 widens to
		// 0xffffffff, >>> 4 & 0xf gives 15 and & 0xf gives 15, so it becomes "ff". getBytes uses
		// the platform default charset. Any exception returns null.
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] strTemp = s.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];

				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String Encode(String string, String key) throws UnsupportedEncodingException {
		Date nowday = new Date();

		int ckey_length = 4;

		// keya comes from the first 16 hex characters of the hashed key and keyb from the last 16.
		key = MD5(key);
		String keya = MD5(key.substring(0, 16));
		String keyb = MD5(key.substring(16));
		// 获取毫秒级时间戳;
		String nowtime = String.valueOf(nowday.getTime());
		// ckey_length is 4, so keyc is always the last 4 hex characters of the hashed millisecond
		// time. The same input therefore encodes differently from one millisecond to the next.
		String keyc = ckey_length > 0 ? nowtime : "";
		keyc = MD5(keyc);
		keyc = keyc.substring((keyc.length() - ckey_length));
		// Two 32-character digests make cryptkey 64 characters long.
		String cryptkey = keya + MD5(keya + keyc);
		int key_length = cryptkey.length();

		String m = string;
		// The payload is a 16-character MD5 check of the text plus keyb, followed by the text
		// itself.
		string = String.format("", 0) + MD5(m + keyb).substring(0, 16) + m;
		int string_length = string.length();

		StringBuilder pwd_sb = new StringBuilder();
		ArrayList<Integer> box = new ArrayList<Integer>();
		ArrayList<Integer> rndkey = new ArrayList<Integer>();
		// Key scheduling: box starts as 0 to 255, rndkey repeats the 64 cryptkey characters four
		// times, and each position is swapped with an index built from the running sum.
		for (int i = 0; i <= 255; i++) {
			box.add(i, i);
		}

		for (int i = 0; i <= 255; i++) {
			char rndkeyElement = cryptkey.charAt(i % key_length);
			rndkey.add(i, (int) rndkeyElement);
		}

		for (int i = 0, b = 0; i <= 255; i++) {
			b = (b + box.get(i) + rndkey.get(i)) % 256;
			int tmp = box.get(i);
			box.set(i, box.get(b));
			box.set(b, tmp);
		}

		// Each payload character is XORed with the next keystream byte. Characters above 255 keep
		// their high bits.
		for (int a = 0, j = 0, i = 0; i < string_length; i++) {
			a = (a + 1) % 256;
			j = (j + box.get(a)) % 256;
			int tmp = box.get(a);
			box.set(a, box.get(j));
			box.set(j, tmp);
			char pwdStringElement = string.charAt(i);
			int pwdCi = pwdStringElement
					^ box.get((box.get(a) + box.get(j)) % 256);
			pwd_sb.append((char) pwdCi);
		}

		String res = pwd_sb.toString();
		/* 获取base64编码 */
		res = Base64.encode(res);
		// The 4-character keyc is put in front, since a receiver needs it to rebuild cryptkey.
		String enuri = keyc + res.replace("", "");

		return enuri;
	}

	public static void main(String[] args) {
		try {
			System.out.println(Encode("", ""));
		} catch (UnsupportedEncodingException e) {
			System.out.println("");
		}
	}
}
