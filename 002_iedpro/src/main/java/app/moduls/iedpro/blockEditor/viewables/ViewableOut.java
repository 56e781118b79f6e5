/*
 * Shows a model Out, either one output of the function block's interface or a physical output, on
 * the canvas. It reuses the box drawing and monitoring of ViewableInOut and adds an optional
 * enable pin in a second row. The data pin sits at x = -1, on the left edge, where the output
 * takes its signal. Copy and paste go through ViewableOutMemento, which also carries the enable
 * flag. Paste registers the new Out in the parent block, which appends it to the execution order
 * it shares with block objects.
 */
package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.CFCEditorContext;
import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewablePin;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;
import app.moduls.iedpro.model.blockEditor.Out;
import app.moduls.iedpro.model.blockEditor.OutMemento;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

/**
 * An output of the function block on the canvas; its pin on the left edge takes the signal.
 */
public class ViewableOut extends ViewableInOut {

    @XmlElement(name = "out")
    private Out out;
    /**
     * Cached view of the enable pin, rebuilt in getPins whenever the model's enable pin object is
     * no longer the one it wraps.
     */
    private ViewableBlockPin enablePin;

    private ViewableOut() {
    }

    public ViewableOut(Out out, GridPoint gridPoint, int orderNum) {
        super(gridPoint, orderNum);
        this.out = out;
    }

    /**
     * Pastes a copied output into parent, at the copy's offset from origin.
     */
    public ViewableOut(CFCEditorContext context, Block parent, GridPoint origin, ViewableOutMemento memento, Map<ViewablePinMemento, ViewablePin> pins) {
        // Built the same way as a pasted input, except that the enable flag is restored before
        // parent.addOut. That call appends the output to the execution order and renumbers
        // priorities.
        super(absolute(memento.getOffset(), origin), memento.getOrderNum());
        OutMemento outMemento = new OutMemento(memento.getName(), memento.getTypeC());
        outMemento.setPin(memento.getPin().copy());
        out = new Out(parent, outMemento, memento.isPhysical(), false);
        out.setTypeC(memento.getTypeC());
        out.setHaveEnable(memento.isHaveEnable());
        // false means Block fires no outAdd event, because this object is already the view.
        parent.addOut(out, false);
        pastePins(memento, pins);
    }

    @Override
    protected ViewableBlockPin createViewablePin() {
        // Offset -1 on row 0 places the data pin at the left edge, the opposite side from an
        // input's pin at x = WIDTH.
        return new ViewableBlockPin(this, out.getPin(), -1, 0, true);
    }

    /**
     * The data pin, and below it the enable pin when the output has execution control.
     */
    @Override
    public List<ViewableBlockPin> getPins() {
        if (!out.isHaveEnable()) {
            return super.getPins();
        }
        // The cached view is kept only while it still wraps the model's current enable pin. If Out
        // returns a different pin object, a new view is made at x = -1, row 1.
        if (enablePin == null || enablePin.getPin() != out.getEnablePin()) {
            enablePin = new ViewableBlockPin(this, out.getEnablePin(), -1, 1, true);
        }
        return Arrays.asList(getViewablePin(), enablePin);
    }

    @Override
    public int getGridHeight() {
        // The enable pin needs a second row, so the box grows from 1 to 2 cells high only when the
        // output has an enable.
        return out.isHaveEnable() ? 2 : 1;
    }

    @Override
    protected String getInOutName() {
        return out.getName();
    }

    @Override
    protected boolean isPhysical() {
        return out.isPhysicalOut();
    }

    /**
     * The box, with the enable input named in its second row.
     */
    @Override
    public void paint(Graphics2D g) {
        // The base paint draws the box, name, monitored value and all pins from getPins; the "En"
        // label then goes into the row below, y + 1.
        super.paint(g);
        if (out.isHaveEnable()) {
            g.setColor(Color.BLACK);
            drawText(g, "En", getGridPoint().getX(), getGridPoint().getY() + 1, WIDTH, false);
        }
    }

    public Out getOut() {
        return out;
    }

    public boolean isPhysicalOut() {
        return out.isPhysicalOut();
    }

    @Override
    public CommonBlockObject getCommonBlockObject() {
        return out;
    }

    @Override
    public ViewableElementMemento copy(GridPoint origin, Map<ViewablePin, ViewablePinMemento> pins) {
        // The memento constructor has no parameter for the enable flag, so it is set afterwards.
        // Without this setter a pasted output would come back with haveEnable false and without
        // its enable pin.
        ViewableOutMemento memento = new ViewableOutMemento(relative(getGridPoint(), origin), copyPins(pins), out.getName(), out.getTypeC(),
                out.isPhysicalOut(), out.getPin().copy(), getOrderNum());
        memento.setHaveEnable(out.isHaveEnable());
        return memento;
    }

    @Override
    protected void removeModelObject() {
        out.remove();
    }
}
