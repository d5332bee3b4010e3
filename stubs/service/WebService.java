package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the web service at aUtility.getTaisenbakaURL() and for aDebugFileStream's debug
 * data server, which can't be had here. start() serves both on 127.0.0.1 and points Java's
 * http.proxyHost and http.proxyPort at it, so that the code's fixed hosts reach it unchanged.
 * It answers from what it is sent:
 * - link.php: a site address made from the app and page it names;
 * - leaderboard_reg.php: OK when the check decrypts to the uid, category, scores and params
 *   sent, else NG;
 * - data.php: keeps the posted bytes in uploads under the file name;
 * - appli_login.php, appli_check.php: a page that reports no registration. The stand-in never
 *   reports one of its own.
 */
public class WebService {
	public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	static HttpServer server;

	public static synchronized void start() throws IOException {
		if(server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", WebService::answer);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	static void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = new HashMap<>();
		if(uri.getRawQuery() != null) {
			for(String pair : uri.getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		String body;
		if(page.equals("link.php")) {
			body = "http://" + uri.getHost() + path.substring(0, path.length() - page.length())
					+ q.get("appli") + "/" + q.get("page") + "/";
		} else if(page.equals("leaderboard_reg.php")) {
			String appli = q.get("appli");
			StringBuilder sent = new StringBuilder(decrypt(appli + "leaderboard_reg", q.get("uid")) + q.get("id"));
			for(int i = 0; q.containsKey("score" + i); i++) {
				sent.append(q.get("score" + i));
			}
			for(int i = 0; q.containsKey("param" + i); i++) {
				sent.append(q.get("param" + i));
			}
			body = sent.toString().equals(decrypt(appli + "leaderboard_reg_check", q.get("check"))) ? "OK" : "NG";
		} else if(page.equals("data.php")) {
			uploads.put(q.get("filename"), exchange.getRequestBody().readAllBytes());
			body = "OK";
		} else if(page.equals("appli_login.php")) {
			body = "<script>welrenix.auth_verified('', 'NG');</script>";
		} else if(page.equals("appli_check.php")) {
			body = "<script>welrenix.check_completed('NG');</script>";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** AES with the MD5 hex of the key, as the app encrypts; null when it does not decrypt. */
	static String decrypt(String key, String text) {
		try {
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getBytes())));
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.getBytes(), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)));
		} catch(Exception e) {
			return null;
		}
	}
}
