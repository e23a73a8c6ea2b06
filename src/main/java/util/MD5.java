/*
 * Instance wrapper that hands hashing to Authcode.MD5.
 */
package util;

/**
 * 字符串的md5值(小写十六进制)
 */
public class MD5 {
	public String getMD5ofStr(String inbuf) {
		return Authcode.MD5(inbuf);
	}
}
