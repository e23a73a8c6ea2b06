/*
 * Sends login and registration requests to the Duoku client API and returns the response body.
 * Each public method calls a private builder. The builder joins client_id, game_id, user name,
 * password and session_secret with no separators and hashes the result with MD5 as client_secret.
 * It then posts the parameters through the two-argument RestRequest.request. The login builder
 * encodes the password with Authcode.Encode first, so it sends and signs the encoded password,
 * while registration uses the raw one.
 */
package com.mirorix.bird.baidu;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import util.Authcode;
import util.MD5;
import util.RestRequest;

public class postService {
	public static String login(String id, String passWord) {
		return loginPostRequest(id,passWord);
	}
	
	public static String register(String id, String passWord) {
		return registerPostRequest(id, passWord);
	}
	
	private static String loginPostRequest(String id, String passWord) {
		String user_name = id;
		String user_pwd = passWord;
		String client_id = "";
		String session_secret = "";
		String game_id = "YOUR_GAME_ID";
		MD5 md5 = new MD5();
		
		try {
			// Encode adds a timestamp-based part, so two logins with the same password send
			// different values. If it throws, the stack trace is printed and the raw password is
			// used.
			user_pwd = Authcode.Encode(user_pwd, "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Concatenation order decides the hash, so it has to match what the server expects.
		StringBuffer sbsign = new StringBuffer();
		sbsign.append(client_id);
		sbsign.append(game_id);
		sbsign.append(user_name);
		sbsign.append(user_pwd);
		sbsign.append(session_secret);
		String sign = md5.getMD5ofStr(sbsign.toString());
		Map<String, String> param = new HashMap<String, String>();
		param.put("client_id", client_id);
		param.put("game_id", game_id);
		param.put("user_name", user_name);
		param.put("", user_pwd);
		param.put("client_secret", sign);
		// The two-argument request posts only non-null, non-empty values and adds no signature of
		// its own.
		String data = RestRequest.request("http://duokoo.baidu.com/openapi/client/login", param);
		
		return data;
	}
	
	private static String registerPostRequest(String id, String passWord) {
		String user_name = id;
		String user_pwd = passWord;
		String client_id = "";
		String session_secret = "";
		String game_id = "YOUR_GAME_ID";
		MD5 md5 = new MD5();
		StringBuffer sbsign = new StringBuffer();
		sbsign.append(client_id);
		sbsign.append(game_id);
		sbsign.append(user_name);
		sbsign.append(user_pwd);
		sbsign.append(session_secret);
		String sign = md5.getMD5ofStr(sbsign.toString());
		Map<String, String> param = new HashMap<String, String>();
		param.put("client_id", client_id);
		param.put("game_id", game_id);
		param.put("user_name", user_name);
		param.put("", user_pwd);
		param.put("client_secret", sign);
		String data = RestRequest.request("http://duokoo.baidu.com/openapi/client/register", param);
		
		return data;
	}

}
