/*
 * Stand-in for the company's web service (the *.aspx pages under Common.Url), which can't be had
 * here. It serves them over HTTP on 127.0.0.1 under /mobile/, for the tests and the start class;
 * its users and categories come from stubs/web/webservice.txt.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebService {
	final Map<String, String> passwords = new HashMap<>();
	final List<String[]> entries = new ArrayList<>();
	final Map<String, String> tokens = new ConcurrentHashMap<>();
	final Set<String> signed = ConcurrentHashMap.newKeySet();
	/** "technician device id", one a registration */
	public final List<String> devices = Collections.synchronizedList(new ArrayList<>());
	/** each upload's query, with "user" and the stored "file" */
	public final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<>());
	final Path files = Files.createTempDirectory("uploads");
	final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	public final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/";

	public WebService() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/web/webservice.txt"))) {
			String[] f = line.split("\t");
			if (f[0].equals("user"))
				passwords.put(f[1], f[2]);
			else if (!f[0].startsWith("#"))
				entries.add(f);
		}
		server.createContext("/mobile/", exchange -> {
			try {
				answer(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	void answer(HttpExchange exchange) throws Exception {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&"))
			if (pair.contains("="))
				query.put(pair.substring(0, pair.indexOf('=')),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "utf-8"));
		String page = exchange.getRequestURI().getPath().substring("/mobile/".length());
		String user = tokens.get(query.getOrDefault("token", ""));
		JSONObject json = new JSONObject();
		String body = null;

		if (page.equals("mservice.aspx")) {
			String name = query.getOrDefault("un", "");
			if (query.getOrDefault("pd", "").equals(passwords.get(name))) {
				String token = UUID.randomUUID().toString();
				tokens.put(token, name);
				json.put("status", "success").put("token", token).put("message", "Welcome " + name);
			} else
				json.put("status", "failure").put("message", "Invalid user name or password");
		} else if (user == null && !(page.equals("muploadpic.aspx") && !query.containsKey("token"))) {
			json.put("status", "failure").put("message", "Unknown token");
		} else if (page.equals("mGetTechSignature.aspx")) {
			json.put("isSignatureRequired", String.valueOf(!signed.contains(user)));
		} else if (page.equals("MCategories.aspx")) {
			StringBuilder html = new StringBuilder("<html><body><h1>Categories</h1>");
			for (String[] e : entries)
				if (e[1].equals(user))
					html.append("<p><a href=\"").append(e[0].equals("group") ? "https://" : "").append(e[4])
							.append("\">").append(e[2]).append("</a> ").append(e[3]).append("</p>");
			body = html.append("</body></html>").toString();
		} else if (page.equals("mmenu.aspx")) {
			JSONObject category = new JSONObject().put("group", new JSONArray()).put("menu", new JSONArray());
			for (String[] e : entries)
				if (e[1].equals(user))
					category.getJSONArray(e[0]).put(new JSONObject().put("name", e[2]).put("badge", e[3]).put("url", e[4]));
			json.put("category", category);
		} else if (page.equals("registerdevice.aspx")) {
			devices.add(user + " " + query.get("did"));
			json.put("status", "success").put("message", "Device registered");
		} else if (page.equals("muploadpic.aspx")) {
			upload(exchange, query, user);
			json.put("status", "success").put("message", "File uploaded");
		} else {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] bytes = (body != null ? body : json.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Stores the multipart part "userfile"; a technician signature puts it on file. */
	void upload(HttpExchange exchange, Map<String, String> query, String user) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "\r\n--" + type.replaceAll(".*boundary=([^;]*).*", "$1");
		// ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"userfile\"");
		int start = text.indexOf("\r\n\r\n", part) + 4;
		Path file = files.resolve(uploads.size() + ".bin");
		Files.write(file, text.substring(start, text.indexOf(boundary, start)).getBytes(StandardCharsets.ISO_8859_1));
		query.put("user", String.valueOf(user));
		query.put("file", file.toString());
		uploads.add(query);
		if ("1".equals(query.get("isTechSignature")))
			signed.add(user);
	}
}
