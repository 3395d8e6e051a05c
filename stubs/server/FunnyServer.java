// Stand-in for the DailyFunny server (SERVER_BASE_URL and REGISTRATION_URL in strings.xml), which
// can't be had here: a small HTTP server on 127.0.0.1 that answers from funnies.json beside this
// file, serves the placeholder images in images/, and records every call with its parameters so
// that tests can read them back.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class FunnyServer {
	public static final int PORT = 18080;

	private static FunnyServer running;

	private final File dataDir;
	private final JsonObject data;
	private final HttpServer http;
	private final Map<String, List<Map<String, String>>> calls = new HashMap<String, List<Map<String, String>>>();

	/** Starts the server on PORT once; later calls return the running one. */
	public static synchronized FunnyServer start() throws IOException {
		if (running == null) {
			running = new FunnyServer(new File(System.getProperty("funnyserver.data", "stubs/server")));
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	private FunnyServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		Reader reader = new FileReader(new File(dataDir, "funnies.json"));
		data = new Gson().fromJson(reader, JsonObject.class);
		reader.close();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		http.start();
	}

	/** Every call made to path, oldest first, each as its query parameters. */
	public synchronized List<Map<String, String>> calls(String path) {
		List<Map<String, String>> list = calls.get(path);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	/** The calls to path that carry this value for key, such as one user's userGuid. */
	public List<Map<String, String>> calls(String path, String key, String value) {
		List<Map<String, String>> matching = new ArrayList<Map<String, String>>();
		for (Map<String, String> call : calls(path)) {
			if (value.equals(call.get(key))) {
				matching.add(call);
			}
		}
		return matching;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		synchronized (this) {
			List<Map<String, String>> list = calls.get(path);
			if (list == null) {
				calls.put(path, list = new ArrayList<Map<String, String>>());
			}
			list.add(query);
		}

		if (path.startsWith("/images/")) {
			File image = new File(new File(dataDir, "images"), new File(path).getName());
			if (image.isFile()) {
				send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
			} else {
				send(exchange, 404, "text/plain", "no such image".getBytes("UTF-8"));
			}
		} else if (path.equals("/Client/GetNextFunnies") || path.equals("/Client/GetNextFunny")) {
			Set<String> marked = new HashSet<String>();
			for (Map<String, String> mark : calls("/Client/MarkItem", "userGuid", String.valueOf(query.get("userGuid")))) {
				marked.add(mark.get("DFGuid"));
			}
			JsonArray list = new JsonArray();
			for (JsonElement funny : data.getAsJsonArray("funnies")) {
				if (!marked.contains(funny.getAsJsonObject().get("GuidId").getAsString())) {
					list.add(reply(funny.getAsJsonObject()));
				}
			}
			JsonObject body = new JsonObject();
			body.add("List", list);
			sendJson(exchange, 200, body);
		} else if (path.equals("/Client/GetFunny")) {
			sendFunny(exchange, query.get("DFGuid"));
		} else if (path.equals("/Client/PickupShare")) {
			JsonElement id = data.getAsJsonObject("shares").get(String.valueOf(query.get("shareGuid")));
			sendFunny(exchange, id == null ? null : id.getAsString());
		} else if (path.startsWith("/Client/") || path.startsWith("/Registration/")) {
			send(exchange, 200, "text/plain", "OK".getBytes("UTF-8"));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		}
	}

	private void sendFunny(HttpExchange exchange, String id) throws IOException {
		for (String group : new String[] { "funnies", "messages" }) {
			for (JsonElement funny : data.getAsJsonArray(group)) {
				if (funny.getAsJsonObject().get("GuidId").getAsString().equals(id)) {
					sendJson(exchange, 200, reply(funny.getAsJsonObject()));
					return;
				}
			}
		}
		JsonObject error = new JsonObject();
		error.addProperty("Error", "No funny " + id);
		sendJson(exchange, 404, error);
	}

	/** A funny as the app reads it: Url and Title URL-encoded, Bonus and Alert fields as given. */
	private JsonObject reply(JsonObject funny) throws IOException {
		JsonObject reply = funny.deepCopy();
		reply.remove("Image");
		String image = funny.has("Image") ? funny.get("Image").getAsString() : "none.png";
		reply.addProperty("Url", URLEncoder.encode("http://127.0.0.1:" + PORT + "/images/" + image, "UTF-8"));
		reply.addProperty("Title", URLEncoder.encode(funny.get("Title").getAsString(), "UTF-8"));
		return reply;
	}

	private static Map<String, String> parse(String rawQuery) throws IOException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
		send(exchange, status, "application/json", new Gson().toJson(body).getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
