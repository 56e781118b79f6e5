/*
 * View of one block's editor that listens to the block given by its context. A removal event (type
 * 1) hides the view and asks the owning BlockEditorController to drop the block's context. A
 * rename event (type 2) copies the new name into the dock key and title. Other event types and
 * language changes have no effect.
 */
package sybetro.project.fb.blockEditor;

import app.components.editor.cfcEditor.CFCEditor;
import app.moduls.iedpro.model.blockEditor.event.BlockEvent;

import com.velvefen.util.fb.core.notification.ListenerListException;
import com.velvefen.util.fb.core.notification.ListenerUtils;

public class BlockEditor extends CFCEditor
{

    private static final long serialVersionUID = 1L;

    private BlockEditor() {
        super();
    }

    public BlockEditor(BlockEditorContext blockEditorContext) {
        super(blockEditorContext);
        // Block Listener

        try {
            // Registers this editor as a "blockChange" listener on the block held by the context.
            ListenerUtils.addListener(blockEditorContext.getBlock(), this, "blockChange");
        } catch (ListenerListException e) {
        }

    }


    public void onBlockChange(BlockEvent blockEvent) {
        switch (blockEvent.getType()) {
        case 1: // block removed
            this.setVisibleEditor(false);
            ((BlockEditorController) editorController).removeBlock(blockEvent.getBlock());
            break;
        case 2: // block renamed
            dockKey.setKey(blockEvent.getBlock().getName());
            dockKey.setName(blockEvent.getBlock().getName());
            break;
        }
    }

    public void onLanguageChange() {}




}
