/*
 * Callback that receives the viewable a properties action targets.
 */
package sybetro.project.fb.blockEditor.listeners;

import app.components.editor.cfcEditor.Viewable;

public interface PropertiesObjectListener {

    public void propertiesAction(Viewable viewable);
}
