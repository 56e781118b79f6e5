package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.CFCEditorContext;
import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Common part of an input and an output box: one row of fixed width with one pin, a saved linked
 * flag and order number, and the type and instance of the block it is monitored in.
 */
public abstract class ViewableInOut extends ViewableElement {

    /** Width of the box in cells. */
    public static final int WIDTH = 8;

    @XmlAttribute
    private boolean linked;
    @XmlAttribute
    private int orderNum;
    private int parentTypeID;
    private int parentInstanceID;
    private ViewableBlockPin viewablePin;

    protected ViewableInOut() {
    }

    protected ViewableInOut(GridPoint gridPoint, int orderNum) {
        super(gridPoint);
        this.orderNum = orderNum;
    }

    /**
     * @return a new view of the model pin, at its place on this box.
     */
    protected abstract ViewableBlockPin createViewablePin();

    public ViewableBlockPin getViewablePin() {
        if (viewablePin == null) {
            viewablePin = createViewablePin();
        }
        return viewablePin;
    }

    @Override
    public List<ViewableBlockPin> getPins() {
        return Collections.singletonList(getViewablePin());
    }

    @Override
    public int getViewableType() {
        return 0;
    }

    @Override
    public int getGridWidth() {
        return WIDTH;
    }

    @Override
    public int getGridHeight() {
        return 1;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setParentBlockTypeAndInstanceID(int typeID, int instanceID) {
        this.parentTypeID = typeID;
        this.parentInstanceID = instanceID;
    }

    /**
     * @return the name of the input or output: an address, symbol, constant, literal or a name of
     *         the function block's interface.
     */
    protected abstract String getInOutName();

    protected abstract boolean isPhysical();

    /**
     * @return the name as shown: for a physical one its symbol or its address, as the editor
     *         displays them, when the tables know it.
     */
    public String getDisplayName() {
        String name = getInOutName();
        if (!isPhysical() || name == null || name.isEmpty()) {
            return name;
        }
        CFCEditorContext context = getViewEditor();
        String other = context.isDisplaySymbols() ? context.getInOutSymbol(name) : context.getInOutAddress(name);
        return other == null || other.isEmpty() ? name : other;
    }

    /**
     * @return the value shown while monitoring, or null.
     */
    public String getCurrentValue() {
        CFCEditorContext context = getViewEditor();
        if (!isPhysical()) {
            return context.getFBCurrentValue(getMonitorKey(getInOutName()));
        }
        Pair<Boolean, String> value = context.getInOutCurrentValue(getInOutName());
        if (value == null) {
            value = context.getInOutCurrentValue(context.getInOutAddress(getInOutName()));
        }
        return value == null ? null : value.getValue() + (Boolean.TRUE.equals(value.getKey()) ? " F" : "");
    }

    /**
     * A box with the name, green for physical inputs and outputs, blue for the function block's
     * own; the value beside it while monitoring.
     */
    @Override
    public void paint(Graphics2D g) {
        paintBox(g, isPhysical() ? new Color(220, 245, 220) : new Color(220, 232, 250), Color.BLACK);
        GridPoint p = getGridPoint();
        g.setColor(Color.BLACK);
        drawText(g, getDisplayName(), p.getX(), p.getY(), WIDTH, true);
        if (getViewEditor().isMonitoring()) {
            String value = getCurrentValue();
            if (value != null) {
                g.setColor(new Color(0, 120, 0));
                drawText(g, value, p.getX(), p.getY() - 1, WIDTH, true);
            }
        }
        paintPins(g);
    }

    /**
     * @return the key of a value of this block's own inputs and outputs while monitoring.
     */
    public String getMonitorKey(String name) {
        return parentTypeID + "/" + parentInstanceID + "-" + name;
    }
}
