/*
 * Uploads signed statistics to a fixed HTTP endpoint and retries on a shared timer. upload signs
 * the data once, turns it into a string and queues attempt 0. Each timer task sends the string
 * over a raw socket, parses the reply, has the signer verify it and checks its type attribute. A
 * failed attempt schedules the next one with a longer delay until the attempt limit is reached,
 * and then onFailure is called. One of the two callbacks runs per upload unless an unexpected
 * exception ends the chain.
 */
package telnolor.stats.collector.provider;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.stats.collector.ElementSigner;
import telnolor.stats.collector.SignatureException;
import telnolor.stats.collector.StatisticsData;
import telnolor.xml.DomBuilderHandler;
import telnolor.xml.Element;
import telnolor.xml.SimpleParser;
import telnolor.xml.SingletonFactory;

public class StatisticsUploader {

	private static final Logger logger = Logger.getLogger( StatisticsUploader.class.getCanonicalName() );
	/**
	 * Attempts are numbered from 0, and a retry is queued while attempt < 10, so up to 11 sends
	 * are made before giving up.
	 */
	private static final int MAX_UPLOAD_ATTEMPTS = 10;
	
	/**
	 * A single timer thread, shared by all instances, runs every attempt in turn, so the shared
	 * parser is never used by two attempts at once. The thread is not a daemon, so it keeps the
	 * JVM alive.
	 */
	private static final Timer timer = new Timer();
	private static final SimpleParser parser = SingletonFactory.getParserInstance();
	
	public interface ResultCallback {
		public void onSuccess(Element result);
		public void onFailure(Exception e);
	}
	
	private final ElementSigner signer;
	
	public StatisticsUploader(ElementSigner signer) {
		this.signer = signer;
	}
	
	public void upload(final StatisticsData data, final ResultCallback callback) {		
		final Element el = data.toElement();
		// Signing happens only once, here, and every retry resends the same string.
		final String uploadData = signer.sign(el).toString();
		scheduleUpload(uploadData, callback, 0);		
	}
	
	private void scheduleUpload(final String uploadData, final ResultCallback callback, final int attempt) {
		logger.log(Level.FINEST, "queuing data for upload = {0} try no = {1}", new Object[] { uploadData, attempt });
		// The delay is the attempt number times two minutes: attempt 0 runs at once, attempt 3
		// waits 6 minutes and attempt 10 waits 20.
		timer.schedule(new TimerTask() {
			@Override
			public final void run() {
				try {
					Element result = null;
					// e stays null when a reply arrives but its type is not result, so onFailure
					// can receive null.
					Exception e = null;
					boolean success = false;
					try {
						result = sendAndReceive(uploadData);
						result = signer.verify(result);
						// Success needs both a verified reply and a type attribute equal to
						// result; any other value counts as a failed attempt.
						success = "result".equals(result.getAttribute("type"));
					}
					catch (IOException ex) {
						logger.log(Level.SEVERE, "exception uploading statistics", ex);
						e = ex;
					}
					catch (SignatureException ex) {
						logger.log(Level.SEVERE, "exception uploading statistics", ex);
						e = ex;
					}
					if (success) {
						logger.log(Level.FINER, "statistics data successfully uploaded");
						callback.onSuccess(result);
					} else if (attempt < MAX_UPLOAD_ATTEMPTS) {
						logger.log(Level.FINE, "could not upload statistics data, queuing for retry, attempt {0} out of " + MAX_UPLOAD_ATTEMPTS, attempt);
						scheduleUpload(uploadData, callback, attempt + 1);
					}
					else {
						logger.log(Level.WARNING, "could not upload statistics data, permanent upload failure");
						callback.onFailure(e);
					}
				}
				catch (Exception ex) {
					logger.log(Level.SEVERE, "exception during processing upload request, should not happen", ex);
				}
			}
		// delay grows by two minutes with every attempt
		}, TimeUnit.MINUTES.toMillis(attempt << 1));
	}
	
	/**
	 * Sends one HTTP/1.1 POST with the data as an XML body and returns the first element parsed
	 * from the reply. It throws IOException on connect, timeout or read errors, and when nothing
	 * is parsed.
	 */
	private static Element sendAndReceive(final String data) throws IOException {
		final InetSocketAddress dstAddress = new InetSocketAddress("metrics-host.example", 8080);
		try (final Socket socket = new Socket()) {
            // Connecting may take up to 60 s, and setSoTimeout then gives each read the same
            // limit.
            socket.connect(dstAddress, 60000);
            socket.setSoTimeout(60000);
            final byte[] bytes = data.getBytes();
            final OutputStream out = socket.getOutputStream();
            // Content-Length counts the encoded bytes, not characters, so it matches the body
            // written next.
            final String request = "POST /rest/stats/upload HTTP/1.1\r\n"
                    + "Host: metrics-host.example\r\n"
                    + "Content-Type: application/xml\r\n"
                    + "Content-Length: " + bytes.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(request.getBytes());
            out.write(bytes);
            char readBuffer[] = new char[2048];
            int received = 0;
            DomBuilderHandler domHandler = new DomBuilderHandler();
            final Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
            // Reads until the server closes the connection, which the Connection: close header
            // asks for; every chunk, status line and headers included, goes to the same DOM
            // handler.
            while ((received = in.read(readBuffer)) >= 0) {
                parser.parse(domHandler, readBuffer, 0, received);
            }
            final Queue<Element> elems = domHandler.getParsedElements();
            if (elems.isEmpty())
            	throw new IOException("No response");
            // Only the first parsed element is returned, and any further ones are dropped.
            return elems.poll();
        }
	}	
}
