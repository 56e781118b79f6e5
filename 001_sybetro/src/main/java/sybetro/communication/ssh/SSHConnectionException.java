/*
 * Checked exception carrying no message or cause; disconnect declares it.
 */
package sybetro.communication.ssh;

public class SSHConnectionException extends Exception {

    public SSHConnectionException() {
        
    }
}
