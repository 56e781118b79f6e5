package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.CFCEditorContext;
import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElement;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewablePin;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.components.editor.cfcEditor.listener.ChangeBlockTypeListener;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.BlockMemento;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.BlockObjectParameter;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;
import app.moduls.iedpro.model.blockEditor.Pin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.xml.bind.annotation.XmlElement;

import sybetro.project.fb.blockEditor.BlockEditorContext;
import sybetro.project.fb.def.BlockDefinition;

/**
 * A placed block: a box with a header row, its inputs on the left edge and its outputs on the
 * right. The size follows from the block and pin names (not the instance name, which is renumbered),
 * so pin cells never depend on fonts, zoom or other blocks.
 */
public class ViewableBlockObject extends ViewableElement {

    @XmlElement(name = "blockObject")
    private BlockObject blockObject;
    private ChangeBlockTypeListener changeTypeListener;
    private final PropertyChangeSupport executionControl = new PropertyChangeSupport(this);
    private List<ViewableBlockPin> viewablePins;

    private ViewableBlockObject() {
    }

    public ViewableBlockObject(BlockObject blockObject, GridPoint gridPoint) {
        super(gridPoint);
        this.blockObject = blockObject;
    }

    /**
     * Pastes a copied block into parent as an instance of block, at the copy's offset from origin.
     */
    public ViewableBlockObject(CFCEditorContext context, Block parent, Block block, GridPoint origin, ViewableBlockObjectMemento memento, Map<ViewablePinMemento, ViewablePin> pins) {
        super(absolute(memento.getOffset(), origin));
        blockObject = new BlockObject(parent, block);
        parent.addBlockObject(blockObject, -1, false);
        pastePins(memento, pins);
    }

    public BlockObject getBlockObject() {
        return blockObject;
    }

    @Override
    public CommonBlockObject getCommonBlockObject() {
        return blockObject;
    }

    @Override
    public int getViewableType() {
        return 0;
    }

    /**
     * @return the input pins from the top, then the output pins from the top.
     */
    public List<ViewableBlockPin> getViewablePins() {
        if (viewablePins == null) {
            viewablePins = new ArrayList<>();
            int row = 1;
            for (Pin pin : blockObject.getInList()) {
                viewablePins.add(new ViewableBlockPin(this, pin, -1, row++, true));
            }
            row = 1;
            for (Pin pin : blockObject.getOutList()) {
                viewablePins.add(new ViewableBlockPin(this, pin, getGridWidth(), row++, false));
            }
        }
        return viewablePins;
    }

    @Override
    public List<ViewableBlockPin> getPins() {
        return getViewablePins();
    }

    @Override
    public int getGridWidth() {
        int in = 0;
        int out = 0;
        for (Pin pin : blockObject.getInList()) {
            in = Math.max(in, pin.getPinName().length());
        }
        for (Pin pin : blockObject.getOutList()) {
            out = Math.max(out, pin.getPinName().length());
        }
        int chars = Math.max(blockObject.getBlockName().length(), in + out + 2);
        return Math.max(4, (chars + 1) / 2 + 1);
    }

    @Override
    public int getGridHeight() {
        return 2 + Math.max(blockObject.getInList().size(), blockObject.getOutList().size());
    }

    public ChangeBlockTypeListener getChangeTypeListener() {
        return changeTypeListener;
    }

    public void setChangeTypeListener(ChangeBlockTypeListener changeTypeListener) {
        this.changeTypeListener = changeTypeListener;
    }

    public void setExecutionControlChangedListener(PropertyChangeListener listener) {
        executionControl.addPropertyChangeListener(listener);
    }

    /**
     * Turns execution control (the En input and En0 output) of the block on or off: the block is
     * replaced with one of the same type with or without them, keeping the parameter values. The
     * links of the old block are dropped with it. The listener gets the resulting state.
     */
    public void executionControlChanged() {
        boolean old = blockObject.getBlock().isHaveEnable();
        boolean enable = !old;
        int dataIns = blockObject.getInPinsNo() - (old ? 1 : 0);
        BlockMemento memento = BlockDefinition.getInstance().getFuncBlock1(blockObject.getBlockName(), dataIns + (enable ? 1 : 0), null, null, enable);
        if (memento == null || !(getViewEditor() instanceof BlockEditorContext)) {
            executionControl.firePropertyChange("executionControl", Boolean.valueOf(enable), Boolean.valueOf(old));
            return;
        }
        memento.setRecursion(!blockObject.getBlock().isIsValid());
        BlockObject replacement = BlockDefinition.getInstance().createBlockObjectFromMemento(memento, blockObject.getParent());
        for (BlockObjectParameter oldParameter : blockObject.getParameters()) {
            for (BlockObjectParameter parameter : replacement.getParameters()) {
                if (parameter.getName().equals(oldParameter.getName())) {
                    parameter.setValue(oldParameter.getValue());
                }
            }
        }
        ((BlockEditorContext) getViewEditor()).replaceBlockObject(this, replacement);
        executionControl.firePropertyChange("executionControl", Boolean.valueOf(old), Boolean.valueOf(enable));
    }

    /**
     * Moves the block to the priority in its parent's execution order.
     *
     * @return false when the model refuses it.
     */
    public boolean blockPriorityChanged(int priority) {
        if (priority == blockObject.getBlockPriority()) {
            return true;
        }
        if (!blockObject.setBlockPriority(priority)) {
            return false;
        }
        if (getViewEditor() != null) {
            getViewEditor().viewablesModification();
            getViewEditor().repaint();
        }
        return true;
    }

    /**
     * Change type, update and create-function-block entries, when a listener is set and the
     * editor is not monitoring.
     */
    @Override
    public List<JMenuItem> getMenuItems() {
        List<JMenuItem> items = new ArrayList<>();
        if (changeTypeListener != null && (getViewEditor() == null || !getViewEditor().isMonitoring())) {
            JMenuItem changeType = new JMenuItem("Change type...");
            changeType.addActionListener(e -> changeTypeListener.findSimilarBlocks(this));
            items.add(changeType);
            JMenuItem update = new JMenuItem("Update block");
            update.addActionListener(e -> changeTypeListener.removeUpdateFuncBlock(this, true));
            items.add(update);
            JMenuItem create = new JMenuItem("Create function block");
            create.addActionListener(e -> changeTypeListener.createCustomBlock(this));
            items.add(create);
        }
        return items;
    }

    @Override
    public ViewableElementMemento copy(GridPoint origin, Map<ViewablePin, ViewablePinMemento> pins) {
        return new ViewableBlockObjectMemento(relative(getGridPoint(), origin), copyPins(pins), blockObject.getMemento());
    }

    @Override
    protected void removeModelObject() {
        blockObject.remove();
    }
}
