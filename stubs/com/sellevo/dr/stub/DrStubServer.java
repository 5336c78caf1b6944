/*
 * 替身：DR服务器的替身（a stand-in for the DR server），供测试和运行使用。
 * 在127.0.0.1的空闲端口上提供给定目录中的文件（布局、json数据、图片、apk），带Last-Modified，
 * If-Modified-Since不早于文件修改时间时回答304；/sdk/score.do按appuserid返回它持有的积分
 * （以DesCipher解密的方式DES加密成十六进制），第一个参数是不带'='的数字时扣除这些积分，
 * 回答true，积分不够时回答false。
 */
package com.sellevo.dr.stub;

import com.sellevo.dr.util.HexCodec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DrStubServer {
    private final File root;
    private final String desKey;
    private final Map<String, Integer> scores;
    private final HttpServer server;
    private final ExecutorService executor;

    /**
     * @param root   提供文件的目录
     * @param desKey 与DesCipher相同的DES密钥
     * @param scores 用户id对应的积分，由测试或运行预置
     */
    public DrStubServer(File root, String desKey, Map<String, Integer> scores) throws IOException {
        this.root = root;
        this.desKey = desKey;
        this.scores = scores;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk/score.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleScore(exchange);
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleFile(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** 服务地址，如 http://127.0.0.1:port */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handleScore(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String[] params = query == null ? new String[0] : query.split("&");
        String user = null;
        for (String param : params) {
            if (param.startsWith("appuserid=")) {
                user = URLDecoder.decode(param.substring("appuserid=".length()), "UTF-8");
            }
        }
        String answer;
        synchronized (scores) {
            Integer held = scores.get(user);
            int score = held == null ? 0 : held;
            if (params.length > 0 && params[0].indexOf('=') < 0) {
                // 扣除积分
                int spend = Integer.parseInt(params[0]);
                if (spend <= score) {
                    scores.put(user, score - spend);
                    answer = "true";
                } else {
                    answer = "false";
                }
            } else {
                answer = encrypt(String.valueOf(score));
            }
        }
        send(exchange, 200, answer.getBytes("UTF-8"));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        long modified = file.lastModified() / 1000 * 1000;
        exchange.getResponseHeaders().set("Last-Modified", format().format(new Date(modified)));
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null && since.length() > 0) {
            try {
                if (format().parse(since).getTime() >= modified) {
                    send(exchange, 304, new byte[0]);
                    return;
                }
            } catch (ParseException e) {
                // 无法解析时按没有该头处理
            }
        }
        send(exchange, 200, readAll(file));
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        exchange.close();
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // DES/ECB/PKCS5Padding加密，输出十六进制
    private String encrypt(String text) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey.getBytes("UTF-8"), "DES"));
            return new String(HexCodec.encode(cipher.doFinal(text.getBytes("UTF-8"))));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
