/*
 * Signs outgoing elements; verify returns the accepted element or throws SignatureException.
 */
package telnolor.stats.collector;

import telnolor.xml.Element;

public interface ElementSigner {
	public Element sign(Element element);
	public Element verify(Element element) throws SignatureException;
}
