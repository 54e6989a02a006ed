/*
 * Runs a one-off demo upload: it builds a statistics record for one host with two virtual hosts
 * and fixed figures, then hands it to a shared uploader whose signer returns elements unchanged on
 * signing and, on verifying, prints them and checks the element name. Either upload callback ends
 * the process, while the main thread sleeps so the program stays up long enough for the upload to
 * finish.
 */
package telnolor.stats.collector.provider;

import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.stats.collector.ElementSigner;
import telnolor.stats.collector.SignatureException;
import telnolor.stats.collector.StatisticsData;
import telnolor.util.TelnolorStringprepException;
import telnolor.xml.Element;
import telnolor.xmpp.BareJID;

public class Main {

	private static final StatisticsUploader uploader = new StatisticsUploader(new ElementSigner() {
		@Override
		public final Element sign(Element result) {
			return result;
		}

		@Override
		public final Element verify(Element result) throws SignatureException {
			System.out.println("verifying element = " + result.toString());
			if (result.getName() != "result")
				throw new SignatureException("Incorrect result type");
			return result;
		}
	});

	public static void main(String[] args) throws TelnolorStringprepException {
		final StatisticsData data = new StatisticsData(BareJID.bareJIDInstance("example.com"));
		data.addVHost(BareJID.bareJIDInstance("test1.com"));
		data.addVHost(BareJID.bareJIDInstance("test2.com"));
		data.setUptime(10000L);
		// 10 * 1024 * 1024 is 10,485,760 bytes (10 MiB), and the maximum below is 100 MiB.
		data.setHeapUsed(10 * 1024 * 1024);
		data.setHeapMax(100 * 1024 * 1024);
		data.setClusterNodesCount(4);
		data.setUsersOnline(1000L);
		data.setUsersActive(100L);
		uploader.upload(data, new StatisticsUploader.ResultCallback() {
			@Override
			public final void onSuccess(Element result) {
				System.out.println("statistics uploaded = " + (result != null ? result.toString() : null));
				// Exit status is 0 on success and on failure alike, so only the printed line tells
				// the two outcomes apart.
				System.exit(0);
			}

			@Override
			public final void onFailure(Exception e) {
				System.out.println("could not upload statistics");
				System.exit(0);
			}
		});
		
		try {
			// Ten minutes, which is 600,000 ms; a System.exit call in either callback normally
			// ends the run before this sleep returns.
			Thread.sleep(10 * 60 * 1000L);
		} catch (InterruptedException e) {
			Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, e);
		}
	}
}
