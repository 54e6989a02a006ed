/*
 * Keeps a stack of open elements: a start tag joins the innermost open one and is pushed, an end
 * tag pops, and only an element with no parent is queued.
 */
package telnolor.xml;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;

/**
 * Builds elements from what the parser reads, and keeps the parse state of one stream.
 */
public class DomBuilderHandler {

	/** Input that the parser could not read yet, such as a tag split across two pieces. */
	final StringBuilder unread = new StringBuilder();
	private final Deque<Element> open = new ArrayDeque<>();
	private final Queue<Element> parsed = new ArrayDeque<>();

	void startElement(final Element el) {
		if (!open.isEmpty())
			open.peek().addChild(el);
		open.push(el);
	}

	void elementCData(final String text) {
		// Text with no open element, such as HTTP headers before the root, is dropped here.
		if (!open.isEmpty())
			open.peek().addCData(text);
	}

	void endElement() {
		// The end tag's name is not compared; it closes whatever is innermost.
		final Element el = open.poll();
		if (el != null && open.isEmpty())
			parsed.offer(el);
	}

	public Queue<Element> getParsedElements() {
		return parsed;
	}
}
