// A stand-in for the statistics server, not the real one: start it with `java stubs/StatsServer.java`.
// It listens on 127.0.0.1:8080, prints each body POSTed to /rest/stats/upload, and answers
// <result type="result"/> when the body is a well-formed statistics element, else <result type="error"/>.
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;

public class StatsServer {

	public static void main(String[] args) throws Exception {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/rest/stats/upload", exchange -> {
			final byte[] body = exchange.getRequestBody().readAllBytes();
			System.out.println("received: " + new String(body, StandardCharsets.UTF_8));
			String type = "error";
			try {
				if ("POST".equals(exchange.getRequestMethod()) && "statistics".equals(DocumentBuilderFactory.newInstance()
						.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement().getTagName()))
					type = "result";
			} catch (Exception e) {
				System.out.println("not well-formed: " + e.getMessage());
			}
			final byte[] reply = ("<result type=\"" + type + "\"/>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}
}
