package app.moduls.iedpro.model.blockEditor;

import app.moduls.iedpro.model.blockEditor.event.BlockEvent;
import app.moduls.iedpro.model.blockEditor.event.BlockObjectEvent;
import app.moduls.iedpro.model.blockEditor.event.CommentEvent;
import app.moduls.iedpro.model.blockEditor.event.ConstantEvent;
import app.moduls.iedpro.model.blockEditor.event.InEvent;
import app.moduls.iedpro.model.blockEditor.event.OutEvent;

import com.velvefen.util.fb.core.notification.ListenerList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A block type: its inputs, outputs, locals and parameters. The edited block (the model's main
 * block) also holds what is placed on its canvas: inputs and outputs (its own interface), block
 * objects, comments and constants. Block objects and outputs share one execution order,
 * getBlocksAndOuts(). Additions are announced on the lists "inAdd", "outAdd", "blockObjectAdd",
 * "constantAdd" and "commentAdd" (event type 0), changes of the block on "blockChange".
 * Only the header is written to a .jfb file.
 */
public class Block {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String description;
    /** 0 graphical FB, 1 inline library block, 2 FB coded in C, 3 library block with a C function. */
    @XmlAttribute
    private int blockType;
    @XmlAttribute
    private boolean haveEnable;
    @XmlAttribute
    private boolean valid = true;
    @XmlAttribute
    private boolean correct = true;
    private CFCModel cfcModel;
    private boolean largeBlock;
    private int childCount;
    private final List<In> ins = new ArrayList<>();
    private final List<Out> outs = new ArrayList<>();
    private final List<Local> locals = new ArrayList<>();
    private final List<BlockParameter> parameters = new ArrayList<>();
    private final List<CommonBlockObject> blocksAndOuts = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Constant> constants = new ArrayList<>();
    private final ListenerList blockChange = new ListenerList("blockChange");
    private final ListenerList inAdd = new ListenerList("inAdd");
    private final ListenerList outAdd = new ListenerList("outAdd");
    private final ListenerList blockObjectAdd = new ListenerList("blockObjectAdd");
    private final ListenerList constantAdd = new ListenerList("constantAdd");
    private final ListenerList commentAdd = new ListenerList("commentAdd");

    protected Block() {
    }

    /** A block of the memento's type; it is not registered anywhere and sends no event. */
    public Block(CFCModel cfcModel, BlockMemento m) {
        this.cfcModel = cfcModel;
        load(m);
    }

    /** (Re)builds header and definitions from the memento; a missing description is the name. */
    protected void load(BlockMemento m) {
        name = m.getName();
        description = m.getDescription() != null ? m.getDescription() : m.getName();
        blockType = m.getBlockType();
        haveEnable = m.isHaveEnable();
        correct = m.isCorrect();
        valid = !m.isRecursive();
        ins.clear();
        outs.clear();
        locals.clear();
        parameters.clear();
        for (InMemento in : m.getIns()) {
            ins.add(new In(this, in, false, false));
        }
        for (OutMemento out : m.getOuts()) {
            outs.add(new Out(this, out, false, false));
        }
        for (LocalMemento local : m.getLocals()) {
            locals.add(new Local(local));
        }
        for (BlockParameterMemento parameter : m.getParameters()) {
            parameters.add(new BlockParameter(parameter));
        }
    }

    public CFCModel getCFCModel() {
        return cfcModel;
    }

    protected void setCFCModel(CFCModel cfcModel) {
        this.cfcModel = cfcModel;
    }

    public String getName() {
        return name;
    }

    /** Sends BlockEvent 2 on "blockChange". */
    public void setName(String name) {
        this.name = name;
        blockChange.fire(new BlockEvent(2, this));
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBlockType() {
        return blockType;
    }

    /** Has its own C struct instance (_NAME[i]); inline library blocks have none. */
    public boolean haveInstanceIndex() {
        return blockType != 1;
    }

    public boolean notInlineLibrary() {
        return blockType != 1;
    }

    /** A user FB of the project (graphical or coded in C). */
    public boolean containsCustomFunction() {
        return blockType == 0 || blockType == 2;
    }

    /** Defined by a .jfb file of the project. */
    public boolean containsFileDefinition() {
        return blockType == 0 || blockType == 2;
    }

    public boolean isCustomFBWithEditor() {
        return blockType == 0;
    }

    /** One C function per instance (f_NAME_i); FBs coded in C get one per type. */
    public boolean haveIndexInFunctionName() {
        return blockType == 0;
    }

    public boolean containsFixedFunction() {
        return blockType == 3;
    }

    public boolean haveFunctionPrototype() {
        return blockType == 3;
    }

    public boolean haveTypedefStruct() {
        return blockType == 3;
    }

    public boolean isHaveEnable() {
        return haveEnable;
    }

    public void setHaveEnable(boolean haveEnable) {
        this.haveEnable = haveEnable;
    }

    /** False for a block that would make its FB recursive. */
    public boolean isIsValid() {
        return valid;
    }

    /** False for a stand-in of a block whose definition was not found. */
    public boolean isCorrect() {
        return correct;
    }

    /** Whether the block may be placed. */
    public boolean isUseable() {
        return correct;
    }

    public boolean isLargeBlock() {
        return largeBlock;
    }

    public void setLargeBlock(boolean largeBlock) {
        this.largeBlock = largeBlock;
    }

    /** Number of block objects of this block that are placed. */
    public int getChileCount() {
        return childCount;
    }

    private void childCountChanged(int delta) {
        childCount += delta;
        blockChange.fire(new BlockEvent(5, this));
    }

    public List<In> getIns() {
        return ins;
    }

    public List<Out> getOuts() {
        return outs;
    }

    public List<Local> getLocals() {
        return locals;
    }

    public List<BlockParameter> getParameters() {
        return parameters;
    }

    public List<BlockParameter> getBlockParameters() {
        return parameters;
    }

    /** Block objects and outputs in execution order. */
    public List<CommonBlockObject> getBlocksAndOuts() {
        return Collections.unmodifiableList(blocksAndOuts);
    }

    public void addIn(In in) {
        addIn(in, true);
    }

    public void addIn(In in, boolean fireEvent) {
        ins.add(in);
        if (fireEvent) {
            inAdd.fire(new InEvent(0, in));
        }
    }

    void removeIn(In in) {
        ins.remove(in);
    }

    /** Appends the output to the execution order. */
    public void addOut(Out out) {
        addOut(out, true);
    }

    public void addOut(Out out, boolean fireEvent) {
        outs.add(out);
        blocksAndOuts.add(out);
        renumber();
        if (fireEvent) {
            outAdd.fire(new OutEvent(0, out));
        }
    }

    void removeOut(Out out) {
        outs.remove(out);
        blocksAndOuts.remove(out);
        renumber();
    }

    /** Inserts at index in the execution order (appends for -1); the used block gets event 5. */
    public void addBlockObject(BlockObject blockObject, int index) {
        addBlockObject(blockObject, index, true);
    }

    public void addBlockObject(BlockObject blockObject, int index, boolean fireEvent) {
        if (index < 0 || index > blocksAndOuts.size()) {
            blocksAndOuts.add(blockObject);
        } else {
            blocksAndOuts.add(index, blockObject);
        }
        renumber();
        if (fireEvent) {
            blockObjectAdd.fire(new BlockObjectEvent(0, blockObject));
        }
        blockObject.getBlock().childCountChanged(1);
    }

    void removeBlockObject(BlockObject blockObject) {
        if (blocksAndOuts.remove(blockObject)) {
            renumber();
            blockObject.getBlock().childCountChanged(-1);
        }
    }

    boolean moveBlockObject(BlockObject blockObject, int index) {
        if (index < 0 || index >= blocksAndOuts.size() || !blocksAndOuts.remove(blockObject)) {
            return false;
        }
        blocksAndOuts.add(index, blockObject);
        renumber();
        return true;
    }

    int countBlockObjects(String blockName) {
        int count = 0;
        for (CommonBlockObject o : blocksAndOuts) {
            if (o instanceof BlockObject && ((BlockObject) o).getBlockName().equals(blockName)) {
                count++;
            }
        }
        return count;
    }

    /** Priorities follow the execution order; instance names are numbered per block in that order. */
    private void renumber() {
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < blocksAndOuts.size(); i++) {
            CommonBlockObject o = blocksAndOuts.get(i);
            if (o instanceof BlockObject) {
                BlockObject blockObject = (BlockObject) o;
                blockObject.setPriority(i);
                blockObject.setName(blockObject.getBlockName() + "_" + counts.merge(blockObject.getBlockName(), 1, Integer::sum));
            } else if (o instanceof Out) {
                ((Out) o).setPriority(i);
            }
        }
    }

    /** The width and height (grid cells) go with the "commentAdd" event. */
    public void addComment(Comment comment, int gridWidth, int gridHeight) {
        addComment(comment, gridWidth, gridHeight, true);
    }

    public void addComment(Comment comment, int gridWidth, int gridHeight, boolean fireEvent) {
        comments.add(comment);
        if (fireEvent) {
            commentAdd.fire(new CommentEvent(0, comment, gridWidth, gridHeight));
        }
    }

    void removeComment(Comment comment) {
        comments.remove(comment);
    }

    public void addConstant(Constant constant) {
        addConstant(constant, true);
    }

    public void addConstant(Constant constant, boolean fireEvent) {
        constants.add(constant);
        if (fireEvent) {
            constantAdd.fire(new ConstantEvent(0, constant));
        }
    }

    void removeConstant(Constant constant) {
        constants.remove(constant);
    }

    /** Sends BlockEvent 1 on "blockChange". */
    public void remove() {
        blockChange.fire(new BlockEvent(1, this));
    }
}
