/*
 * Keeps the JID text exactly as given, after one check.
 */
package telnolor.xmpp;

import telnolor.util.TelnolorStringprepException;

/**
 * A JID without resource: [local@]domain.
 */
public class BareJID {

	private final String jid;

	private BareJID(String jid) {
		this.jid = jid;
	}

	public static BareJID bareJIDInstance(final String jid) throws TelnolorStringprepException {
		// Text after the first @, or the whole string if none, must not be empty: user@ fails,
		// example.com passes.
		if (jid.substring(jid.indexOf('@') + 1).isEmpty())
			throw new TelnolorStringprepException("JID without domain: " + jid);
		return new BareJID(jid);
	}

	@Override
	public String toString() {
		return jid;
	}
}
