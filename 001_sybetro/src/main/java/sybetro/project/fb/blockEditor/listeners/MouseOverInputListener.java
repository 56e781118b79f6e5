/*
 * Callback that takes the old value on mouse over and returns a string.
 */
package sybetro.project.fb.blockEditor.listeners;

public interface MouseOverInputListener {

    public String onMouseOver(String oldValue);
}
