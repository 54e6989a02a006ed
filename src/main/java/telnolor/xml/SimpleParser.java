/*
 * Scans the buffered input for whole tags and reports start tags, end tags and the text between
 * them to the handler. The handler's unread buffer keeps whatever is left for the next piece.
 */
package telnolor.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads XML from a stream that arrives in pieces. Text outside elements, declarations and comments
 * are skipped. It keeps no state of its own, so one instance serves every stream.
 */
public class SimpleParser {

	/**
	 * Captures name, opening quote and value up to the same quote, so a value may hold the other
	 * kind: type='a"b' gives a"b.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=]+)\\s*=\\s*(['\"])(.*?)\\2", Pattern.DOTALL);

	public void parse(DomBuilderHandler handler, char[] data, int off, int len) {
		final StringBuilder buf = handler.unread.append(data, off, len);
		int pos = 0;
		int lt;
		int gt;
		// text is only taken once the tag after it has begun, and a tag once it is whole
		while ((lt = buf.indexOf("<", pos)) >= 0 && (gt = buf.indexOf(">", lt)) >= 0) {
			if (lt > pos)
				handler.elementCData(unescape(buf.substring(pos, lt)));
			final String tag = buf.substring(lt + 1, gt);
			pos = gt + 1;
			if (tag.startsWith("?") || tag.startsWith("!"))
				continue;
			if (tag.startsWith("/")) {
				handler.endElement();
				continue;
			}
			// The name ends at the first space or slash, so empty/ gives the name empty and no
			// attributes.
			final String[] parts = tag.split("[\\s/]", 2);
			final Element el = new Element(parts[0]);
			if (parts.length > 1) {
				final Matcher attr = ATTRIBUTE.matcher(parts[1]);
				while (attr.find())
					el.setAttribute(attr.group(1), unescape(attr.group(3)));
			}
			handler.startElement(el);
			if (tag.endsWith("/"))
				handler.endElement();
		}
		// Drops only what was consumed; a split tag or trailing text stays for the next call.
		buf.delete(0, pos);
	}

	private static String unescape(final String text) {
		// &amp; is replaced last, so &amp;lt; becomes &lt; and not <.
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
