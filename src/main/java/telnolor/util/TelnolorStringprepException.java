/*
 * Checked, message-only exception; BareJID throws it for a JID with an empty domain.
 */
package telnolor.util;

public class TelnolorStringprepException extends Exception {

	public TelnolorStringprepException(String message) {
		super(message);
	}
}
