package app.components.editor.cfcEditor.listener;

import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.model.blockEditor.BlockMemento;

import java.io.File;

import sybetro.project.fb.FunctionBlock;

/**
 * Block-definition side of a placed block: its context menu asks for another type, an update or a
 * new function block made from it, and function-block files report their changes here.
 */
public interface ChangeBlockTypeListener {

    BlockMemento findSimilarBlocks(ViewableBlockObject viewableBlockObject);

    void removeUpdateFuncBlock(ViewableBlockObject viewableBlockObject, boolean update);

    void createCustomBlock(ViewableBlockObject viewableBlockObject);

    void fbCreated(FunctionBlock functionBlock);

    void fbModified(FunctionBlock functionBlock);

    void fbDeleted(File file);
}
