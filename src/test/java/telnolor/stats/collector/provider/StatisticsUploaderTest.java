/*
 * Plays the statistics server on a raw socket. It checks the HTTP POST and body that
 * StatisticsUploader sends for a filled StatisticsData and replies with a result element. It then
 * expects the success callback to receive that element after the signer's check. Callbacks put
 * their outcome into a queue that the test thread takes from at the end.
 */
package telnolor.stats.collector.provider;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import telnolor.stats.collector.ElementSigner;
import telnolor.stats.collector.SignatureException;
import telnolor.stats.collector.StatisticsData;
import telnolor.xml.Element;
import telnolor.xmpp.BareJID;

public class StatisticsUploaderTest {

	@Test(timeout = 20000)
	public void uploadsStatisticsAndReadsResult() throws Exception {
		final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
		// Bound before upload is called, so the connection can wait in the backlog of one until
		// accept; port 8080 must be free.
		try (ServerSocket server = new ServerSocket(8080, 1, InetAddress.getByName("127.0.0.1"))) {
			final StatisticsData data = new StatisticsData(BareJID.bareJIDInstance("example.com"));
			data.addVHost(BareJID.bareJIDInstance("test1.com"));
			data.addVHost(BareJID.bareJIDInstance("test2.com"));
			data.setUptime(10000L);
			// The int products 10485760 and 104857600 stay below 2^31 and are widened to long.
			data.setHeapUsed(10 * 1024 * 1024);
			data.setHeapMax(100 * 1024 * 1024);
			data.setClusterNodesCount(4);
			data.setUsersOnline(1000L);
			data.setUsersActive(100L);
			new StatisticsUploader(new ElementSigner() {
				@Override
				public Element sign(Element result) {
					return result;
				}

				@Override
				public Element verify(Element result) throws SignatureException {
					// Identity comparison works because Element interns its name and string
					// literals are interned.
					if (result.getName() != "result")
						throw new SignatureException("Incorrect result type");
					return result;
				}
			}).upload(data, new StatisticsUploader.ResultCallback() {
				@Override
				public void onSuccess(Element result) {
					results.add(result);
				}

				@Override
				public void onFailure(Exception e) {
					results.add("failure");
				}
			});
			try (Socket socket = server.accept()) {
				final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				assertEquals("POST /rest/stats/upload HTTP/1.1", in.readLine());
				int length = 0;
				for (String line; !(line = in.readLine()).isEmpty();)
					if (line.startsWith("Content-Length: "))
						length = Integer.parseInt(line.substring(16));
				// Content-Length counts bytes and read counts chars; they agree because the
				// expected body is all ASCII.
				final char[] body = new char[length];
				for (int read = 0; read < length;)
					read += in.read(body, read, length - read);
				assertEquals("<statistics id=\"example.com\"><vhost>test1.com</vhost><vhost>test2.com</vhost>"
						+ "<uptime>10000</uptime><heap-used>10485760</heap-used><heap-max>104857600</heap-max>"
						+ "<cluster-nodes>4</cluster-nodes><users-online>1000</users-online><users-active>100</users-active>"
						+ "</statistics>", new String(body));
				// With no Content-Length, the reply ends when output is shut down; the
				// single-quoted attribute is written back in double quotes by Element.toString.
				socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n"
						+ "<?xml version=\"1.0\"?><result type='result'/>").getBytes(StandardCharsets.UTF_8));
				socket.shutdownOutput();
				assertEquals(-1, in.read());
			}
		}
		// take blocks until a callback runs; a failure adds "failure" and this assertion then
		// fails.
		assertEquals("<result type=\"result\"/>", results.take().toString());
	}
}
