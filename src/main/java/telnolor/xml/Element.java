/*
 * Holds one element's attributes, text and children and writes them back as XML text.
 */
package telnolor.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element. Its name is interned, so names may be compared by identity.
 */
public class Element {

	private final String name;
	/**
	 * Insertion order is kept, so attributes are written in the order first set; setting a name
	 * again replaces the value in place.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final StringBuilder cdata = new StringBuilder();
	private final List<Element> children = new ArrayList<>();

	public Element(String name) {
		this.name = name.intern();
	}

	public String getName() {
		return name;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void addCData(String text) {
		cdata.append(text);
	}

	public void addChild(Element child) {
		children.add(child);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("<").append(name);
		for (Map.Entry<String, String> attr : attributes.entrySet())
			sb.append(' ').append(attr.getKey()).append("=\"").append(escape(attr.getValue())).append('"');
		if (cdata.length() == 0 && children.isEmpty())
			return sb.append("/>").toString();
		// All text is written before any child, so text after a child moves: x, then b, then y
		// comes out as xy<b/>.
		sb.append('>').append(escape(cdata.toString()));
		for (Element child : children)
			sb.append(child);
		return sb.append("</").append(name).append('>').toString();
	}

	private static String escape(final String text) {
		// & is replaced first so the & of the entities added after it is not escaped again; values
		// are written in double quotes, so a single quote is left as is.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
