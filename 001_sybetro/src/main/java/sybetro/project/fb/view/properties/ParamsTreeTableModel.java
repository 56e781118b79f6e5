/*
 * Builds a root named "Parameters" with one node per parameter, carrying the parameter's current
 * value and using its name as the path. Edits come in through setValueAt, which checks the entered
 * text against the parameter's complete type and its min/max bounds. An accepted value is written
 * to both the BlockObjectParameter and its tree node, and then the modification listener is
 * notified. A rejected value leaves both unchanged and shows an error dialog.
 */
package sybetro.project.fb.view.properties;

import app.components.editor.cfcEditor.listener.ModificationListener;
import app.moduls.iedpro.model.blockEditor.BlockObjectParameter;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import sybetro.online.OnlineStatus;

/**
 * Tree table model for the editable parameters tree view
 */
public class ParamsTreeTableModel extends PropertiesTreeTableModel {
    /**
     * Outcome of validating an edit: ERR brings up the generic "invalid" dialog, and ERR_RANGE
     * brings up a dialog that also lists Min and Max.
     */
    private enum NewValueValidity {
        OK, ERR, ERR_RANGE //Incorrect Value, Out of Range
    }

    private final ModificationListener modificationListener;
    /**
     * The root's children are mapped from this list in the same order, so a node's index among the
     * root's children is also its index here.
     */
    private final List<BlockObjectParameter> parameters;

    /**
     * @param parameters Data for table model
     * @param modificationListener Handles changed parameter values
     * @param valueHandler Handles output of values
     */
    public ParamsTreeTableModel(List<BlockObjectParameter> parameters,
                                ModificationListener modificationListener, ValueHandler valueHandler) {
        super(valueHandler);

        this.parameters = parameters;
        this.modificationListener = modificationListener;

        root = new MyTreeNode("Parameters", null, null);
        ((MyTreeNode) root).setChildren(parameters.stream()
            .map(p -> new MyTreeNode(p.getName(), p.getTypeC(), p.getValue(), p.getName()))
            .collect(Collectors.toList()));
    }

    @Override
    public final boolean isCellEditable(Object node, int column) {
        // While monitoring is active the Value column shows handler values, so edits are blocked.
        if (OnlineStatus.getOnlineStatus().isMonitorActive())
            return false;

        // Structure fields and array elements are not direct children of root and get -1, so only
        // the Value column of top-level parameter rows is editable.
        if (getIndexOfChild(root, node) != -1)  // only parameters are editable
            return column == 2;

        return false;
    }

    @Override
    public void setValueAt(Object value, Object node, int column) {
        if (column == 2) {
            // The index is valid only because isCellEditable admitted top-level rows alone; a
            // nested node would give -1 and fail in get.
            int index = getIndexOfChild(root, node);
            BlockObjectParameter parameter = parameters.get(index);

            String sValue = (String) value;

            // Types not listed in the switch stay OK, so any text is accepted for them.
            NewValueValidity ok = NewValueValidity.OK;
            try {
                switch (parameter.getTypeC()) {
                    case "STRING":
                        // "\"abc\"" passes, while abc without quotes gives ERR.
                        ok = (sValue.startsWith("\"") && sValue.endsWith("\"")) ? NewValueValidity.OK
                            : NewValueValidity.ERR;
                        break;
                    case "FLOAT":
                        float f = Float.parseFloat(sValue);
                        // A bound that does not parse as a float falls back to the full float
                        // range, so only the other bound (or none) limits the value.
                        float min = -Float.MAX_VALUE;
                        try {
                            min = Float.parseFloat(parameter.getMin());
                        } catch (NumberFormatException ignored) {}
                        float max = Float.MAX_VALUE;
                        try {
                            max = Float.parseFloat(parameter.getMax());
                        } catch (NumberFormatException ignored) {}

                        if (f < min || f > max)
                            ok = NewValueValidity.ERR_RANGE;

                        break;
                    case "BIT":
                    case "BYTE":
                    case "WORD":
                    case "DWORD":
                    case "LWORD":
                        // Example for BYTE with min "0" and max "255": "300" parses but gives
                        // ERR_RANGE, while "1.5" throws and gives ERR.
                        long l = Long.parseLong(sValue);
                        long aMin = Long.MIN_VALUE;
                        try {
                            aMin = Long.parseLong(parameter.getMin());
                        } catch (NumberFormatException ignored) {}
                        long aMax = Long.MAX_VALUE;
                        try {
                            aMax = Long.parseLong(parameter.getMax());
                        } catch (NumberFormatException ignored) {}

                        if (l < aMin || l > aMax)
                            ok = NewValueValidity.ERR_RANGE;

                        break;
                }
            }
            catch (NumberFormatException nfe) {
                // Only the parse of the entered text reaches here; bound parse failures are caught
                // inside.
                ok = NewValueValidity.ERR;
            }

            switch (ok) {
                case OK:
                    // Updating the node as well lets the table show the new value without
                    // rebuilding the tree.
                    parameter.setValue(sValue);
                    ((MyTreeNode) node).setValue(sValue);

                    modificationListener.onModification(); //set project to modified
                    break;
                case ERR:
                    JOptionPane.showMessageDialog(null, "Invalid parameter value", "Error", JOptionPane.ERROR_MESSAGE);
                    break;
                case ERR_RANGE:
                    JOptionPane.showMessageDialog(null, "<html>Parameter value out of bounds.<br/>Min = " +
                            parameter.getMin() + "<br/>Max = " + parameter.getMax(),
                        "Error", JOptionPane.ERROR_MESSAGE);
                    break;
            }
        }
    }
}
