/*
 * Holder for clipboard data copied from a block editor: the source CFC model plus mementos for
 * viewable elements and link groups. The constructor keeps the given list references without
 * copying, so later changes to those lists show through the getters.
 */
package sybetro.project.fb.blockEditor;

import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewableLinkGroupMemento;
import app.moduls.iedpro.model.blockEditor.CFCModel;

import java.util.List;

public class BlockEditorCopyContent {
    private CFCModel cfcModel;
    private List<ViewableElementMemento> viewables;
    private List<ViewableLinkGroupMemento> groups;

    public BlockEditorCopyContent(CFCModel cfcModel, List<ViewableElementMemento> viewables, List<ViewableLinkGroupMemento> groups) {
	this.cfcModel = cfcModel;
	this.viewables = viewables;
	this.groups = groups;
    }

    public CFCModel getCfcModel() {
	return cfcModel;
    }

    public List<ViewableElementMemento> getViewables() {
	return this.viewables;
    }

    public List<ViewableLinkGroupMemento> getViewableLinkGroups() {
	return this.groups;
    }

}
