package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.CFCEditorContext;
import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElement;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewableLinkGroup;
import app.components.editor.cfcEditor.ViewablePin;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.components.editor.cfcEditor.listener.ChangeBlockTypeListener;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;
import app.moduls.iedpro.model.blockEditor.Pin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.xml.bind.annotation.XmlElement;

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
     * @return the input pins from the top, then the output pins from the top. They follow the
     *         block object's pin lists; a pin that stays keeps its view and its links.
     */
    public List<ViewableBlockPin> getViewablePins() {
        List<Pin> ins = blockObject.getInList();
        List<Pin> outs = blockObject.getOutList();
        if (viewablePins == null || viewablePins.size() != ins.size() + outs.size() || !samePins(ins, 0) || !samePins(outs, ins.size())) {
            Map<Pin, ViewableBlockPin> old = new IdentityHashMap<>();
            if (viewablePins != null) {
                viewablePins.forEach(vp -> old.put(vp.getPin(), vp));
            }
            List<ViewableBlockPin> pins = new ArrayList<>();
            int width = getGridWidth();
            for (int i = 0; i < ins.size() + outs.size(); i++) {
                boolean input = i < ins.size();
                Pin pin = input ? ins.get(i) : outs.get(i - ins.size());
                int dx = input ? -1 : width;
                int dy = 1 + (input ? i : i - ins.size());
                ViewableBlockPin vp = old.remove(pin);
                if (vp == null) {
                    vp = new ViewableBlockPin(this, pin, dx, dy, input);
                } else {
                    vp.setOffset(dx, dy);
                }
                pins.add(vp);
            }
            viewablePins = pins;
        }
        return viewablePins;
    }

    private boolean samePins(List<Pin> pins, int from) {
        for (int i = 0; i < pins.size(); i++) {
            if (viewablePins.get(from + i).getPin() != pins.get(i)) {
                return false;
            }
        }
        return true;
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
     * Turns execution control (the En input and En0 output) of the block on or off in place: the
     * other pins keep their links, which are routed anew; links on En and En0 go with them. The
     * listener gets the resulting state.
     */
    public void executionControlChanged() {
        boolean old = blockObject.getBlock().isHaveEnable();
        if (old) {
            for (ViewableBlockPin vp : getViewablePins()) {
                if (vp.getPin() == blockObject.getInList().get(0) && "En".equals(vp.getName())
                        || vp.getPin() == blockObject.getOutList().get(0) && "En0".equals(vp.getName())) {
                    for (ViewableLinkGroup group : new ArrayList<>(vp.getViewableLinkGroups())) {
                        group.remove();
                    }
                }
            }
        }
        blockObject.setHaveEnable(!old);
        for (ViewableBlockPin vp : getViewablePins()) {
            for (ViewableLinkGroup group : vp.getViewableLinkGroups()) {
                group.reroute();
            }
        }
        if (getViewEditor() != null) {
            getViewEditor().viewablesModification();
            getViewEditor().repaint();
        }
        executionControl.firePropertyChange("executionControl", Boolean.valueOf(old), Boolean.valueOf(!old));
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
        List<JMenuItem> items = super.getMenuItems();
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

    /**
     * The box with the block's name (its description) in the header row, the instance name above
     * it with the priority at its right, and the pin names along the edges; pin values while
     * monitoring. A block that is not correct is framed red.
     */
    @Override
    public void paint(Graphics2D g) {
        Block block = blockObject.getBlock();
        paintBox(g, block.isCorrect() ? new Color(255, 250, 215) : new Color(255, 220, 220), block.isCorrect() ? Color.BLACK : Color.RED);
        GridPoint p = getGridPoint();
        int w = getGridWidth();
        g.setColor(Color.BLACK);
        g.drawLine(px(p.getX()), py(p.getY() + 1), px(p.getX() + w), py(p.getY() + 1));
        String title = block.getDescription() == null || block.getDescription().isEmpty() ? blockObject.getBlockName() : block.getDescription();
        g.setColor(block.isIsValid() ? Color.BLACK : Color.ORANGE.darker());
        drawText(g, title, p.getX(), p.getY(), w, true);
        g.setColor(Color.DARK_GRAY);
        drawText(g, blockObject.getName(), p.getX(), p.getY() - 1, w + 1.5, false);
        g.setColor(Color.GRAY);
        drawText(g, String.valueOf(blockObject.getBlockPriority()), p.getX() + w + 0.5, p.getY() - 1, 1.5, false);
        boolean values = getViewEditor().isMonitoring();
        for (ViewableBlockPin vp : getViewablePins()) {
            GridPoint pp = vp.getGridPoint();
            g.setColor(Color.BLACK);
            if (vp.isInput()) {
                drawText(g, vp.getName(), p.getX(), pp.getY(), w / 2.0, false);
            } else {
                drawText(g, vp.getName(), p.getX() + w / 2.0, pp.getY(), w / 2.0, false);
            }
            if (values) {
                String value = getViewEditor().getFBCurrentValue(blockObject.getTypeID() + "/" + blockObject.getInstanceID() + "-" + vp.getName());
                if (value != null) {
                    g.setColor(new Color(0, 120, 0));
                    drawText(g, value, vp.isInput() ? pp.getX() - 4 : pp.getX() + 1, pp.getY() - 0.5, 4, false);
                }
            }
        }
        paintPins(g);
    }
}
