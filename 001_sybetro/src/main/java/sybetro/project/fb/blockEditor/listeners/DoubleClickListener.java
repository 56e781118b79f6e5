/*
 * Callback for double clicks, with and without a block object.
 */
package sybetro.project.fb.blockEditor.listeners;

import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;

public interface DoubleClickListener {

    public void onDoubleClick(ViewableBlockObject blockObject);

    public void onDoubleClick();
}
