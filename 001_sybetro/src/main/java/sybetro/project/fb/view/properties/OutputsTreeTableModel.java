package sybetro.project.fb.view.properties;

import app.moduls.iedpro.model.blockEditor.Out;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Tree table model for data tree view in online monitoring (INPUT/OUTPUT, OUTPUT variables)
 */
public class OutputsTreeTableModel extends PropertiesTreeTableModel {
    /**
     * @param outputs List of output parameters of FBD
     * @param valueHandler Handles output of values
     */
    public OutputsTreeTableModel(List<Out> outputs, ValueHandler valueHandler) {
        super(valueHandler);

        // The root has no type or path. Outputs carry no stored value, so the Value column shows
        // null until monitoring supplies one by path.
        root = new MyTreeNode("Outputs", null, null);
        ((MyTreeNode) root).setChildren(outputs.stream()
            .map(l -> new MyTreeNode(l.getName(), l.getTypeC(), l.getName()))
            .collect(Collectors.toList()));
    }
}
