/*
 * Wraps a BlockEditorCopyContent as a Transferable that offers exactly one flavor,
 * blockEditorDataFlovor, whose representation class is BlockEditorCopyContent.
 */
package sybetro.project.fb.blockEditor;

import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewableLinkGroupMemento;
import app.moduls.iedpro.model.blockEditor.CFCModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

public class BlockEditorCopyTransferable implements Transferable {

    public static DataFlavor blockEditorDataFlovor = new DataFlavor(BlockEditorCopyContent.class, "BlockEditorCopyContent");
    private BlockEditorCopyContent copyContent;

    public BlockEditorCopyTransferable(CFCModel cfcModel, List<ViewableElementMemento> viewables, List<ViewableLinkGroupMemento> groups) {
	copyContent = new BlockEditorCopyContent(cfcModel, viewables, groups);
    }

    /**
     * Returns the same content object on every call for the supported flavor; any other flavor
     * raises UnsupportedFlavorException.
     */
    @Override
    public BlockEditorCopyContent getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
	if (flavor.equals(blockEditorDataFlovor) == true) {
	    return copyContent;
	} else
	    throw new UnsupportedFlavorException(flavor);
    }

    /**
     * A new one-element array is built on each call, so callers never share an array.
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
	DataFlavor[] rd = new DataFlavor[1];
	rd[0] = blockEditorDataFlovor;
	return rd;
    }

    /**
     * Support is decided by flavor equality, the same check getTransferData uses.
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
	return flavor.equals(blockEditorDataFlovor);
    }

}
