/*
 * Checked exception signalling that a project file could not be accepted, with an optional
 * message.
 */
package sybetro.project;

public class InvalidProjectFileException extends Exception
{
    
    private static final long serialVersionUID = -3699369095879293178L;

    public InvalidProjectFileException() {}
    
    public InvalidProjectFileException( String message ) { super( message ); }

}
