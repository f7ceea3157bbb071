// Stand-in for the publisher's content server, which can't be had here. It serves a folder's files
// with byte ranges and, given USER:PASSWORD, answers a Basic-authorized request under /auth/NAME with
// a redirect to /NAME. Start: java stubs/server/contentserver/ContentServer.java PORT FOLDER [USER:PASSWORD]
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * One handler answers every request on a loopback-only server that the constructor starts, and
 * getPort reports the bound port, including one chosen when zero is passed. Files are read whole;
 * a single "bytes=START-END" range, with END optional and clamped to the last byte, gives 206, or
 * 416 when START exceeds END.
 */
public final class ContentServer {
	private final HttpServer server;
	private final File folder;
	private final String credentials;

	public ContentServer(int port, File folder, String credentials) throws IOException {
		this.folder = folder;
		this.credentials = credentials;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ContentServer contentServer = new ContentServer(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : null);
		System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + contentServer.getPort() + "/");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (credentials != null && path.startsWith("/auth/")) {
			String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
			if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(5));
				exchange.sendResponseHeaders(302, -1);
			} else {
				exchange.sendResponseHeaders(401, -1);
			}
			exchange.close();
			return;
		}
		File file = new File(folder, path);
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		long start = 0;
		long end = data.length - 1;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-");
			start = Long.parseLong(bounds[0]);
			if (bounds.length > 1) {
				end = Math.min(end, Long.parseLong(bounds[1]));
			}
			if (start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		exchange.sendResponseHeaders(status, end - start + 1);
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(data, (int) start, (int) (end - start + 1));
		}
	}
}
