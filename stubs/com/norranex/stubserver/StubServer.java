// Stand-in for the servers the apps call and that can't be had here: the maker's request processor
// (/RequestProcessor.ashx), its log handler (/handlers/log.ashx) and Google's AJAX Local Search
// (/ajax/services/search/local). It answers from the data in stubs/data; the proxies get 404.
// stubs/hosts points every host name the apps use at 127.0.0.1.
package com.norranex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

	private static final byte[] KEY = "norranex-aes-key".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "norranex-aes-iv.".getBytes(StandardCharsets.US_ASCII);

	private static HttpServer server;
	private static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final Properties configs = new Properties();
	private final List<String[]> stores;
	private final List<String[]> places;

	private StubServer(String dataDir) throws IOException {
		try (Reader in = Files.newBufferedReader(Paths.get(dataDir, "configs.properties"))) {
			configs.load(in);
		}
		stores = readTable(dataDir + "/stores.tsv");
		places = readTable(dataDir + "/places.tsv");
	}

	// Starts the server on port 80 once for this JVM
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = serve(80, "stubs/data");
		}
	}

	// The texts the log handler has received
	public static List<String> log() {
		return log;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		serve(port, "stubs/data");
		System.out.println("Stub server on port " + port);
	}

	private static HttpServer serve(int port, String dataDir) throws IOException {
		StubServer stub = new StubServer(dataDir);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} catch (Exception e) {
				reply(exchange, 500, String.valueOf(e));
			}
		});
		http.start();
		return http;
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		if (path.endsWith("/RequestProcessor.ashx")) {
			boolean encrypted = query.containsKey("request");
			if (encrypted) {
				String command = decrypt(query.get("request"));
				if (command == null) {
					reply(exchange, 404, "");
					return;
				}
				query = parse(command);
			}
			String cmd = query.get("cmd");
			if ("getAppConfigExt".equals(cmd)) {
				String config = configs.getProperty(String.valueOf(query.get("appDbId")));
				if (config == null) {
					reply(exchange, 404, "");
				} else if (encrypted) {
					reply(exchange, 200, URLEncoder.encode(encrypt(config), "UTF-8"));
				} else {
					reply(exchange, 200, URLEncoder.encode(config, "UTF-8"));
				}
			} else if ("getOnlineStores".equals(cmd)) {
				reply(exchange, 200, storesXml(query.get("query"), start(query)));
			} else {
				reply(exchange, 404, "");
			}
		} else if (path.endsWith("/handlers/log.ashx") && "writeToLog".equals(query.get("cmd"))) {
			String text = query.get("text");
			log.add(text);
			System.out.println("[log " + query.get("userId") + "] " + text);
			reply(exchange, 200, "OK");
		} else if (path.equals("/ajax/services/search/local")) {
			reply(exchange, 200, placesJson(query.get("q"), query.get("sll"), start(query)));
		} else {
			reply(exchange, 404, "");
		}
	}

	// How many of the found results a search skips
	private static int start(Map<String, String> query) {
		return query.containsKey("start") ? Integer.parseInt(query.get("start")) : 0;
	}

	private String storesXml(String text, int start) {
		String q = text == null ? "" : text.toLowerCase();
		StringBuilder xml = new StringBuilder("<stores>");
		int found = 0;
		for (String[] store : stores) {
			if ((store[1].toLowerCase().contains(q) || store[2].toLowerCase().contains(q)) && found++ >= start) {
				xml.append("<store><url>").append(xmlText(store[0])).append("</url><headline>").append(xmlText(store[1]))
						.append("</headline><description>").append(xmlText(store[2])).append("</description></store>");
			}
		}
		return xml.append("</stores>").toString();
	}

	private String placesJson(String text, String sll, int start) {
		String q = text == null ? "" : text.toLowerCase();
		String[] at = (sll == null ? "0,0" : sll).split(",");
		final double lat = Double.parseDouble(at[0]);
		final double lng = Double.parseDouble(at[1]);
		List<String[]> found = new ArrayList<String[]>();
		for (String[] place : places) {
			if (place[0].toLowerCase().contains(q)) {
				found.add(place);
			}
		}
		found.sort(Comparator.comparingDouble(p -> Math.hypot(Double.parseDouble(p[2]) - lat, Double.parseDouble(p[3]) - lng)));
		StringBuilder json = new StringBuilder("{\"responseData\":{\"results\":[");
		// Every match from start on is returned in one reply, unlike Google's Local Search, which
		// sent at most eight results per page.
		for (int i = start; i < found.size(); i++) {
			String[] p = found.get(i);
			json.append(i > start ? "," : "").append("{\"titleNoFormatting\":").append(jsonText(p[0])).append(",\"streetAddress\":")
					.append(jsonText(p[1])).append(",\"lat\":").append(jsonText(p[2])).append(",\"lng\":").append(jsonText(p[3])).append("}");
		}
		return json.append("]},\"responseDetails\":null,\"responseStatus\":200}").toString();
	}

	private static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return Base64.getUrlEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	// The command inside a request, or null when it is not one of ours
	private static String decrypt(String request) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return new String(cipher.doFinal(Base64.getUrlDecoder().decode(request)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static List<String[]> readTable(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	private static String xmlText(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String jsonText(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
