/*
 * Sends URL-encoded form queries by HTTP POST to a server whose base address comes from the system
 * property pelremex.server or a local default, and reads the reply as UTF-8 text. Both public
 * queries catch every exception, print its trace and return a fixed fallback value, so callers
 * never see a network failure.
 */
package com.pelremex.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 应用服务器的客户端。服务器地址取系统属性 pelremex.server，默认本机。
 */
public class UpdateAPP {

	/** 查询用户在某积分墙的积分，返回服务器的文本；失败时返回 "0" */
	public static String postServerQueryIntegral(String userId, int wallCode, String appId) {
		try {
			// The ids are URL-encoded as UTF-8; the wall code is an int and needs no encoding.
			return post("/integral", "userid=" + URLEncoder.encode(userId, "UTF-8")
					+ "&wallcode=" + wallCode + "&appid=" + URLEncoder.encode(appId, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	/** 查询积分墙开关（true：完整积分墙）；失败时返回 false */
	public static Boolean postServerQueryTotalMoney(String userId) {
		try {
			// Boolean.valueOf yields true only for the reply "true", in any letter case; any other
			// text, including one with surrounding whitespace or a newline, yields false.
			return Boolean.valueOf(post("/totalmoney", "userid=" + URLEncoder.encode(userId, "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	// 以表单POST到服务器，返回应答文本
	private static String post(String path, String form) throws Exception {
		URL url = new URL(System.getProperty("pelremex.server", "http://127.0.0.1:8080") + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// getInputStream throws for an HTTP error status, and the callers turn that into their
		// fallback value.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			text.write(buf, 0, n);
		}
		in.close();
		return text.toString("UTF-8");
	}
}
