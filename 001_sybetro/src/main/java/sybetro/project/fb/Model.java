/*
 * Creates and holds the CFC model that function blocks are built on, plus the protection functions
 * and controllers that work on it. The constructor creates the main block, then fills eight
 * primitive libraries at indices 0 to 7, each from a list of library block mementos taken from
 * BlockDefinition or BlockDefinition2. FunctionBlockEditor later uses the main block as owner of
 * new elements and asks for library 0 when building library blocks.
 */
package sybetro.project.fb;

import app.moduls.iedpro.model.blockEditor.CFCModel;
import app.moduls.iedpro.model.blockEditor.lib.LibBlockMemento;
import app.moduls.iedpro.model.blockEditor.lib.PrimitiveLibMemento;
import app.moduls.iedpro.model.protFunctions.ProtFunctions;
import app.moduls.iedpro.properties.BlockObjectPropertiesController;

import com.velvefen.util.fb.core.persist.annotations.Persist;

import java.util.List;

import sybetro.project.fb.blockEditor.BlockEditorController;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.fb.def.BlockDefinition2;

public class Model {
    @Persist
    private final CFCModel cfcModel = new CFCModel();
    @Persist
    private final ProtFunctions protFunctions = new ProtFunctions(cfcModel.getProtFunctionLib());
    @Persist
    private final BlockEditorController blockEditorController = new BlockEditorController(cfcModel);
    private final BlockObjectPropertiesController blockObjectPropertiesController = new BlockObjectPropertiesController();

    public Model() {
        // The main block is created before any library is registered.
        cfcModel.createMainBlock();
        // Each library is built the same way: a new PrimitiveLibMemento gets a name and every
        // memento from one list, one by one, then goes to refactoryLibs with its fixed index.
        // These blocks take index 0, the index addBlockObjectToEditor asks for through getLib(0).
        List<LibBlockMemento> libBlockMementos = BlockDefinition2.LOGICAL_BLOCKS;

        PrimitiveLibMemento primitiveLibMemento = new PrimitiveLibMemento();
        primitiveLibMemento.setLibName("Logical");

        for (LibBlockMemento libBlockMemento : libBlockMementos)
            primitiveLibMemento.add(libBlockMemento);

        this.cfcModel.refactoryLibs(primitiveLibMemento, 0);

        // Some lists come from getters on the BlockDefinition singleton, others from static
        // BlockDefinition2 lists.
        libBlockMementos = BlockDefinition.getInstance().getArthmeticLibBlocks();

        primitiveLibMemento = new PrimitiveLibMemento();
        primitiveLibMemento.setLibName("Arthmetic");

        for (LibBlockMemento libBlockMemento : libBlockMementos)
            primitiveLibMemento.add(libBlockMemento);

        this.cfcModel.refactoryLibs(primitiveLibMemento, 1);

        libBlockMementos = BlockDefinition2.TRIGONOMETRIC_BLOCKS;

        primitiveLibMemento = new PrimitiveLibMemento();
        primitiveLibMemento.setLibName("Trigonometic");

        for (LibBlockMemento libBlockMemento : libBlockMementos)
            primitiveLibMemento.add(libBlockMemento);

        this.cfcModel.refactoryLibs(primitiveLibMemento, 2);

        libBlockMementos = BlockDefinition.getInstance().getTimerLibBlocks();

        primitiveLibMemento = new PrimitiveLibMemento();
        primitiveLibMemento.setLibName("Timers");

        for (LibBlockMemento libBlockMemento : libBlockMementos)
            primitiveLibMemento.add(libBlockMemento);

        this.cfcModel.refactoryLibs(primitiveLibMemento, 3);

        libBlockMementos = BlockDefinition.getInstance().getEdgeLibBlocks();

        primitiveLibMemento = new PrimitiveLibMemento();
        primitiveLibMemento.setLibName("Edge detection");

        for (LibBlockMemento libBlockMemento : libBlockMementos)
            primitiveLibMemento.add(libBlockMemento);

        this.cfcModel.refactoryLibs(primitiveLibMemento, 4);

        libBlockMementos = BlockDefinition.getInstance().getBistableLibBlocks();

        primitiveLibMemento = new PrimitiveLibMemento();
        primitiveLibMemento.setLibName("Bistable");

        for (LibBlockMemento libBlockMemento : libBlockMementos)
            primitiveLibMemento.add(libBlockMemento);

        this.cfcModel.refactoryLibs(primitiveLibMemento, 5);

        libBlockMementos = BlockDefinition2.STATISTIC_BLOCKS;

        primitiveLibMemento = new PrimitiveLibMemento();
        primitiveLibMemento.setLibName("Statistic");

        for (LibBlockMemento libBlockMemento : libBlockMementos)
            primitiveLibMemento.add(libBlockMemento);

        this.cfcModel.refactoryLibs(primitiveLibMemento, 6);

        libBlockMementos = BlockDefinition2.SELECTION_BLOCKS;

        primitiveLibMemento = new PrimitiveLibMemento();
        primitiveLibMemento.setLibName("Selection");

        for (LibBlockMemento libBlockMemento : libBlockMementos)
            primitiveLibMemento.add(libBlockMemento);

        // Indices run from 0 to 7 with no gaps, one per library, in the order written.
        this.cfcModel.refactoryLibs(primitiveLibMemento, 7);
    }

    /**
     * All fields are final, so these getters always return the objects created with this Model.
     */
    public CFCModel getCfcModel() { return cfcModel; }
    public ProtFunctions getProtFunctions() { return protFunctions; }
    public BlockEditorController getBlockEditorController() { return blockEditorController; }
    public BlockObjectPropertiesController getBlockObjectPropertiesController() {
        return blockObjectPropertiesController;
    }
}
