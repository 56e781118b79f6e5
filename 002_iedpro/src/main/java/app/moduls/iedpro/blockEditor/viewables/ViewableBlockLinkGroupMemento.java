package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.ViewableLinkGroupMemento;

/**
 * Copy of a link group between block pins.
 */
public class ViewableBlockLinkGroupMemento extends ViewableLinkGroupMemento {
}
