package app.components.editor.cfcEditor.listener;

import app.components.editor.cfcEditor.Viewable;

import java.util.List;

/**
 * Told after a viewable was added (isRemoved false, addedViewable set) or after viewables were
 * removed (isRemoved true, listRemovedViewables set).
 */
public interface AddRemoveViewableListener {

    void onAddRemoveViewable(boolean isRemoved, Viewable addedViewable, List<Viewable> listRemovedViewables);
}
