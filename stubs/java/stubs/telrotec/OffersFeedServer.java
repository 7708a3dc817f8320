/*
 * Stand-in for the TelroTec offers feed server (the https offer list TelroTec reads, the offer icons
 * it names and the offers' click links). A loopback HTTP server on 127.0.0.1 at a port chosen at
 * start: GET /fanXP/getOfferList.php serves stubs/telrotec/offers.xml with {HOST} replaced by the
 * server's own address, GET /icons/NAME serves stubs/telrotec/icons/NAME, and GET /click?id=PACKAGE
 * redirects to the store link market://details?id=PACKAGE.
 */
package stubs.telrotec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class OffersFeedServer
{
	/** The system property TelroTec reads the feed URL from. */
	public static final String FEED_PROPERTY = "telrotec.feed.url";
	private static HttpServer server;

	/** Starts the server (once), points telrotec.feed.url at its feed and returns its base URL. */
	public static synchronized String start() throws IOException
	{
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler()
			{
				public void handle(HttpExchange exchange) throws IOException
				{
					serve(exchange);
				}
			});
			server.start();
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty(FEED_PROPERTY, base + "/fanXP/getOfferList.php?so=android");
		return base;
	}

	public static synchronized void stop()
	{
		if (server != null) {
			server.stop(0);
			server = null;
			System.clearProperty(FEED_PROPERTY);
		}
	}

	private static void serve(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body = null;
		String type = "image/png";
		if (path.equals("/fanXP/getOfferList.php")) {
			String host = "http://127.0.0.1:" + server.getAddress().getPort();
			body = new String(read("offers.xml"), "UTF-8").replace("{HOST}", host).getBytes("UTF-8");
			type = "text/xml; charset=utf-8";
		}
		else if (path.startsWith("/icons/") && path.indexOf("..") < 0)
			body = read(path.substring(1));
		else if (path.equals("/click") && query != null) {
			for (String pair : query.split("&"))
				if (pair.startsWith("id="))
					exchange.getResponseHeaders().set("Location", "market://details?id=" + URLDecoder.decode(pair.substring(3), "UTF-8"));
			if (exchange.getResponseHeaders().containsKey("Location")) {
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return;
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(String name) throws IOException
	{
		try (InputStream in = OffersFeedServer.class.getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}
}
