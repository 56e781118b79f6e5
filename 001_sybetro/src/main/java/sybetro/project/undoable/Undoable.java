/*
 * Declares the undo and redo operations of a reversible action.
 */
package sybetro.project.undoable;

public interface Undoable {
	
	public void undo();
	
	public void redo();
	
}
