/*
 * Checked exception that carries only a message text, handed to Exception.
 */
package sybetro.online.communication.raw.exceptions;

public class CommunicationException extends Exception {

	private static final long serialVersionUID = 8274825728625788100L;
	
	public CommunicationException(String message) {
		super(message);
	}

}
