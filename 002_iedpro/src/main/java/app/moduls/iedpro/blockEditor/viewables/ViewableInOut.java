package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElement;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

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
     * @return the key of a value of this block's own inputs and outputs while monitoring.
     */
    public String getMonitorKey(String name) {
        return parentTypeID + "/" + parentInstanceID + "-" + name;
    }
}
