// Stand-in for the card-key verification web server that the settings' host names. That server is a
// licence server and cannot be had here: this one always refuses a card key, for login and unbind alike,
// and answers the update check for the one app that stubs/verifyserver/app.properties describes.
// Each reply is encoded as the app's BaseUtil.decode reads it: Base64 over that file's table (base).
// Start it from the project's root: java -cp target/classes verifyserver.VerifyServer
package verifyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

public class VerifyServer {

	//the port of the host in the app's settings asset
	public static final int PORT = 18080;
	private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("verification server stand-in on http://127.0.0.1:" + PORT + "/");
	}

	public static HttpServer start() throws IOException {
		Properties app = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/verifyserver/app.properties"), StandardCharsets.UTF_8)) {
			app.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", exchange -> reply(exchange, app));
		server.start();
		return server;
	}

	private static void reply(HttpExchange exchange, Properties app) throws IOException {
		String reply;
		switch (exchange.getRequestURI().getPath()) {
			case "/user/getapp.php":
				String appid = app.getProperty("appid");
				reply = !appid.equals(query(exchange, "appid")) ? "应用不存在"
					: "{" + pair("APPID", appid) + "," + pair("版本号", app.getProperty("version")) + ","
						+ pair("后台公告", app.getProperty("notice")) + "," + pair("更新链接", app.getProperty("link")) + ","
						+ pair("更新内容", app.getProperty("text")) + "}";
				break;
			case "/user/kmdenglu.php":
				reply = "{" + pair("登录验证", "失败") + "}";
				break;
			case "/user/kmzxjb.php":
				reply = "解绑失败，卡密无效";
				break;
			default:
				reply = null;
		}
		byte[] body = (reply == null ? "Not Found" : encode(reply, app.getProperty("base"))).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String part : query == null ? new String[0] : query.split("&")) {
			String[] pair = part.split("=", 2);
			if (pair[0].equals(name)) {
				return URLDecoder.decode(pair.length > 1 ? pair[1] : "", StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static String pair(String key, String value) {
		return quote(key) + ":" + quote(value);
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static String encode(String text, String table) {
		StringBuilder sb = new StringBuilder();
		for (char c : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)).toCharArray()) {
			sb.append(c == '=' ? c : table.charAt(STANDARD.indexOf(c)));
		}
		return sb.toString();
	}
}
