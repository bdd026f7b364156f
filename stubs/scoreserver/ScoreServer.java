package scoreserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import httpconnector.Crypter;

/**
 * Stand-in for the game's score server, for running and testing score submission on this
 * machine. It decodes the posted body with Crypter and answers the rank of the score among those
 * submitted so far, or NO USER for a user and tag it doesn't know. It knows no user until a
 * caller registers one.
 */
public final class ScoreServer implements HttpHandler {
	static final Hashtable users = new Hashtable();
	static final Vector scores = new Vector();

	public static void register(String user, String tag) {
		users.put(user, tag);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new ScoreServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Score server stand-in listening on localhost");
	}

	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		Hashtable params = new Hashtable();
		String[] pairs = Crypter.decrypt(body.toByteArray()).split("&");
		for (int i = 0; i < pairs.length; i++) {
			int at = pairs[i].indexOf('=');
			params.put(pairs[i].substring(0, at), pairs[i].substring(at + 1));
		}
		String answer;
		if (!params.get("pw").equals(users.get(params.get("un")))) {
			answer = "NO USER";
		} else {
			int score = Integer.parseInt((String) params.get("score"));
			synchronized (scores) {
				int rank = 1;
				for (int i = 0; i < scores.size(); i++) {
					if (((Integer) scores.elementAt(i)).intValue() > score) {
						rank++;
					}
				}
				scores.addElement(Integer.valueOf(score));
				answer = String.valueOf(rank);
			}
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
