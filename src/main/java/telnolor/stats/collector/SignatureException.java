/*
 * Checked, message-only exception that ElementSigner.verify declares for a rejected element.
 */
package telnolor.stats.collector;

public class SignatureException extends Exception {

	public SignatureException(String message) {
		super(message);
	}
}
