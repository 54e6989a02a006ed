/*
 * Checks the parser on a reply fed three characters at a time, and that BareJID refuses an empty
 * domain.
 */
package telnolor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import telnolor.util.TelnolorStringprepException;
import telnolor.xmpp.BareJID;

public class RulesTest {

	@Test
	public void parserReadsReplyFedInPieces() {
		final String xml = "<result type=\"a&amp;b\" id=\"x\"><text>1 &lt; 2 &gt; 0 &quot;q&quot;</text><empty/></result>";
		final char[] reply = ("HTTP/1.1 200 OK\r\n\r\n<?xml version='1.0'?>" + xml.replace("id=\"x\"", "id='x'"))
				.toCharArray();
		final DomBuilderHandler handler = new DomBuilderHandler();
		// Three-character pieces split tags, so the unread buffer must carry them over; header
		// text arrives with no element open and is dropped.
		for (int off = 0; off < reply.length; off += 3)
			SingletonFactory.getParserInstance().parse(handler, reply, off, Math.min(3, reply.length - off));
		final Element el = handler.getParsedElements().poll();
		// Entities are decoded and then escaped again, and id='x' comes back as id="x".
		assertEquals(xml, el.toString());
		assertEquals("a&b", el.getAttribute("type"));
		assertSame("result", el.getName());
	}

	@Test(expected = TelnolorStringprepException.class)
	public void jidWithoutDomainIsRefused() throws TelnolorStringprepException {
		BareJID.bareJIDInstance("user@");
	}
}
