/*
 * Keeps one editor context per block of a CFC model and builds block editors from those contexts
 * on demand. onAddBlock stores a fresh context for each block event it receives, and
 * findBlockEditor later turns that context into a cached editor registered with the base
 * controller. The model and contexts are persisted; the editors are not, and are recreated lazily.
 */
package sybetro.project.fb.blockEditor;

import app.components.editor.cfcEditor.CFCEditorController;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.CFCModel;
import app.moduls.iedpro.model.blockEditor.event.BlockEvent;

import com.velvefen.util.fb.core.notification.ListenerListException;
import com.velvefen.util.fb.core.notification.ListenerUtils;
import com.velvefen.util.fb.core.persist.annotations.Persist;

import java.util.HashMap;
import java.util.Map;

public class BlockEditorController extends CFCEditorController {

    private int ID;

    @Persist
    private CFCModel cFCModel;
    /**
     * Cache of editors built so far; only findBlockEditor fills it.
     */
    private Map<Block, BlockEditor> blockEditors = new HashMap<Block, BlockEditor>();
    @Persist
    private Map<Block, BlockEditorContext> blockEditorContexts = new HashMap<Block, BlockEditorContext>();

    private BlockEditorController() {
        super();
    }

    public BlockEditorController(CFCModel cFCModel) {
        super();
        this.cFCModel = cFCModel;
        afterRead();
    }

    /**
     * Registers this controller as an "addBlock" listener on the model, so cFCModel must already
     * be set.
     */
    public void afterRead() {
        try {
            ListenerUtils.addListener(cFCModel, this, "addBlock");
        } catch (ListenerListException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached editor for the block, creating, naming and registering it on the first
     * call. A context must already exist for the block, or null reaches the BlockEditor
     * constructor.
     */
    public BlockEditor findBlockEditor(Block block) {
        if (blockEditors.containsKey(block) == false) {
            BlockEditor newBlockEditor = new BlockEditor(blockEditorContexts.get(block));
            newBlockEditor.getDockKey().setName(block.getName());
            this.addEditor(newBlockEditor);
            blockEditors.put(block, newBlockEditor);
            return blockEditors.get(block);
        } else
            return blockEditors.get(block);
    }

    // Listener

    public void onAddBlock(BlockEvent blockEvent) {

        BlockEditorContext blockEditorContext = new BlockEditorContext(blockEvent.getBlock());
        // A second event for the same block replaces its context.
        blockEditorContexts.put(blockEvent.getBlock(), blockEditorContext);
    }

    public void removeBlock(Block block) {
        blockEditorContexts.remove(block);
    }



    public void closeAllEditors() {
        for (BlockEditor blockEditor : blockEditors.values()) {
            blockEditor.setVisibleEditor(false);
        }
    }

    public void onProjectClose() {
        closeAllEditors();
    }

}
