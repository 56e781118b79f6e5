package app.moduls.iedpro.model.blockEditor;

import app.moduls.iedpro.model.blockEditor.event.BlockEvent;
import app.moduls.iedpro.model.blockEditor.lib.PrimitiveLib;
import app.moduls.iedpro.model.blockEditor.lib.PrimitiveLibMemento;

import com.velvefen.util.fb.core.notification.ListenerList;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of the function-block editor: the edited (main) block and the block libraries of the
 * palette. Creating the main block is announced on "addBlock".
 */
public class CFCModel {

    public static final String MAIN_BLOCK_NAME = "MAIN_FB";

    private Block mainBlock;
    private final List<PrimitiveLib> libs = new ArrayList<>();
    private final PrimitiveLib protFunctionLib;
    private final ListenerList addBlock = new ListenerList("addBlock");

    public CFCModel() {
        PrimitiveLibMemento protFunctions = new PrimitiveLibMemento();
        protFunctions.setLibName("Protection functions");
        protFunctionLib = new PrimitiveLib(this, protFunctions);
    }

    /** Creates the edited block and sends BlockEvent 0 on "addBlock". */
    public void createMainBlock() {
        BlockMemento m = new BlockMemento();
        m.setName(MAIN_BLOCK_NAME);
        mainBlock = new Block(this, m);
        addBlock.fire(new BlockEvent(0, mainBlock));
    }

    public Block getMainBlock() {
        return mainBlock;
    }

    /** Builds a library from the memento and puts it at index, replacing one that is there. */
    public void refactoryLibs(PrimitiveLibMemento m, int index) {
        PrimitiveLib lib = new PrimitiveLib(this, m);
        if (index >= 0 && index < libs.size()) {
            libs.set(index, lib);
        } else {
            libs.add(lib);
        }
    }

    public PrimitiveLib getLib(int index) {
        return libs.get(index);
    }

    public int getLibsCount() {
        return libs.size();
    }

    public PrimitiveLib getProtFunctionLib() {
        return protFunctionLib;
    }
}
