// 应用服务器的替身（stand-in）：127.0.0.1 上的小HTTP服务器，按自己保存的数据回答 UpdateAPP 的两个查询
package com.pelremex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppServer {
	private final HttpServer server;
	/** 积分：用户id/墙代码/appid -> 积分 */
	private final Map<String, Integer> points = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** 积分墙开启的用户 */
	private final Set<String> wallOn = Collections.synchronizedSet(new HashSet<String>());

	/** 在 127.0.0.1 的空闲端口上启动 */
	public AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// 积分查询：userid, wallcode, appid -> 积分文本，没有记录时为0
		server.createContext("/integral", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> form = readForm(ex);
				Integer p = points.get(form.get("userid") + "/" + form.get("wallcode") + "/" + form.get("appid"));
				reply(ex, String.valueOf(p == null ? 0 : p.intValue()));
			}
		});
		// 积分墙开关：userid -> true / false
		server.createContext("/totalmoney", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				reply(ex, String.valueOf(wallOn.contains(readForm(ex).get("userid"))));
			}
		});
		server.start();
	}

	/** 服务器地址，如 http://127.0.0.1:12345 */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void setPoints(String userId, int wallCode, String appId, int value) {
		points.put(userId + "/" + wallCode + "/" + appId, value);
	}

	public void setWallOn(String userId, boolean on) {
		if (on) {
			wallOn.add(userId);
		} else {
			wallOn.remove(userId);
		}
	}

	public void stop() {
		server.stop(0);
	}

	// 读取表单参数
	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			body.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
						URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange ex, String text) throws IOException {
		byte[] data = text.getBytes("UTF-8");
		ex.sendResponseHeaders(200, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
