package app.moduls.iedpro.model.blockEditor;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * A block placed in a parent block: one instance of its block type, with one pin per input and output
 * of the type, its own parameter values and locals (both in the order of the definition, which is
 * the order of the generated C struct). The name is the block name with the instance's number among
 * the parent's objects of that block, in execution order ("TON_1", "TON_2"), so it comes out the same
 * when the diagram is built again from its file.
 */
public class BlockObject implements CommonBlockObject {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private int typeID;
    @XmlAttribute
    private int instanceID;
    @XmlAttribute
    private int blockPriority;
    @XmlElement(name = "block")
    private Block block;
    @XmlElementWrapper(name = "ins")
    @XmlElement(name = "pin")
    private List<Pin> inList = new ArrayList<>();
    @XmlElementWrapper(name = "outs")
    @XmlElement(name = "pin")
    private List<Pin> outList = new ArrayList<>();
    @XmlElementWrapper(name = "parameters")
    @XmlElement(name = "parameter")
    private List<BlockObjectParameter> parameters = new ArrayList<>();
    @XmlElementWrapper(name = "locals")
    @XmlElement(name = "local")
    private List<BlockObjectLocal> locals = new ArrayList<>();
    private Block parent;
    private boolean createLocal;
    private String localState = "undefined";

    protected BlockObject() {
    }

    /** Builds the instance; Block.addBlockObject puts it into parent. */
    public BlockObject(Block parent, Block block) {
        this.parent = parent;
        this.block = block;
        for (In in : block.getIns()) {
            inList.add(new Pin(this, in, in.getName(), in.getTypeC(), true, in.getPin().getPinType()));
        }
        for (Out out : block.getOuts()) {
            outList.add(new Pin(this, out, out.getName(), out.getTypeC(), false, out.getPin().getPinType()));
        }
        for (BlockParameter p : block.getParameters()) {
            parameters.add(new BlockObjectParameter(p.getName(), p.getTypeC(), p.getValue(), p.getInc(), p.getMin(), p.getMax()));
        }
        for (Local local : block.getLocals()) {
            locals.add(new BlockObjectLocal(local.getName(), local.getTypeC(), local.getInitValue()));
        }
        name = getBlockName() + "_" + (parent == null ? 1 : parent.countBlockObjects(getBlockName()) + 1);
    }

    @Override
    public int getObjectType() {
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * Gives the block type a new name (and description, when that was the name), after its FB was
     * renamed; the instance keeps its number.
     */
    public void renameBlock(String blockName) {
        if (!block.getName().equals(blockName)) {
            if (block.getName().equals(block.getDescription())) {
                block.setDescription(blockName);
            }
            block.setName(blockName);
        }
        name = blockName + name.substring(name.lastIndexOf('_'));
    }

    @Override
    public Block getParent() {
        return parent;
    }

    public Block getBlock() {
        return block;
    }

    public String getBlockName() {
        return block.getName();
    }

    /** Index in the parent's blocks and outs: the execution order. */
    public int getBlockPriority() {
        return blockPriority;
    }

    void setPriority(int blockPriority) {
        this.blockPriority = blockPriority;
    }

    /** Moves the object to that place in the parent's execution order; false if there is none. */
    public boolean setBlockPriority(int priority) {
        return parent != null && parent.moveBlockObject(this, priority);
    }

    public List<Pin> getInList() {
        return inList;
    }

    public List<Pin> getOutList() {
        return outList;
    }

    public Pin getInPin(int index) {
        return inList.get(index);
    }

    public int getInPinsNo() {
        return inList.size();
    }

    public int getOutPinsNo() {
        return outList.size();
    }

    public List<BlockObjectParameter> getParameters() {
        return parameters;
    }

    public List<BlockObjectLocal> getLocals() {
        return locals;
    }

    /** Takes a new list of locals from the definition, keeping the values of same-named locals. */
    public void updateLocals(List<LocalMemento> mementos) {
        List<BlockObjectLocal> newLocals = new ArrayList<>();
        for (LocalMemento m : mementos) {
            String value = m.getInitValue();
            for (BlockObjectLocal old : locals) {
                if (old.getName().equals(m.getName())) {
                    value = old.getValue();
                }
            }
            newLocals.add(new BlockObjectLocal(m.getName(), m.getTypeC(), value));
        }
        locals = newLocals;
    }

    /** Takes a new list of parameters from the definition, keeping the values of same-named ones. */
    public void updateParameters(List<BlockParameterMemento> mementos) {
        List<BlockObjectParameter> newParameters = new ArrayList<>();
        for (BlockParameterMemento m : mementos) {
            String value = m.getValue();
            for (BlockObjectParameter old : parameters) {
                if (old.getName().equals(m.getName())) {
                    value = old.getValue();
                }
            }
            newParameters.add(new BlockObjectParameter(m.getName(), m.getTypeC(), value, m.getInc(), m.getMin(), m.getMax()));
        }
        parameters = newParameters;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public int getInstanceID() {
        return instanceID;
    }

    public void setInstanceID(int instanceID) {
        this.instanceID = instanceID;
    }

    /** Code generation: whether an inline block's result is kept in a local variable. */
    public boolean createLocal() {
        return createLocal;
    }

    public void setCreateLocal(boolean createLocal) {
        this.createLocal = createLocal;
    }

    /** Code generation: "undefined", "temp" or "defined" type of that local. */
    public String getLocalState() {
        return localState;
    }

    public void setLocalState(String localState) {
        this.localState = localState;
    }

    /**
     * Execution control: with it the block gets an input "En" and an output "En0" (BIT) in front of
     * its other pins; without it they are taken away with their links.
     */
    public void setHaveEnable(boolean haveEnable) {
        boolean definitionHasEnable = block.isHaveEnable();
        boolean pinsHaveEnable = !inList.isEmpty() && inList.get(0).getPinName().equals("En");
        if (haveEnable == definitionHasEnable && haveEnable == pinsHaveEnable) {
            return;
        }
        block.setHaveEnable(haveEnable);
        if (haveEnable) {
            if (!definitionHasEnable) {
                block.getIns().add(0, new In(block, new InMemento("En", "BIT"), false, false));
                block.getOuts().add(0, new Out(block, new OutMemento("En0", "BIT"), false, false));
            }
            if (!pinsHaveEnable) {
                In en = block.getIns().get(0);
                Out en0 = block.getOuts().get(0);
                inList.add(0, new Pin(this, en, "En", "BIT", true, 0));
                outList.add(0, new Pin(this, en0, "En0", "BIT", false, 0));
            }
        } else {
            removeFirst(inList, block.getIns(), "En");
            removeFirst(outList, block.getOuts(), "En0");
        }
    }

    private static void removeFirst(List<Pin> pins, List<? extends InOut> definitions, String name) {
        if (!pins.isEmpty() && pins.get(0).getPinName().equals(name)) {
            pins.remove(0).disconnectAll();
        }
        if (!definitions.isEmpty() && definitions.get(0).getName().equals(name)) {
            definitions.remove(0);
        }
    }

    public BlockObjectMemento getMemento() {
        List<PinMemento> ins = new ArrayList<>();
        List<PinMemento> outs = new ArrayList<>();
        inList.forEach(p -> ins.add(p.getMemento()));
        outList.forEach(p -> outs.add(p.getMemento()));
        return new BlockObjectMemento(getBlockName(), ins, outs, block.isHaveEnable());
    }

    @Override
    public void remove() {
        for (Pin pin : inList) {
            pin.disconnectAll();
        }
        for (Pin pin : outList) {
            pin.disconnectAll();
        }
        if (parent != null) {
            parent.removeBlockObject(this);
        }
    }
}
