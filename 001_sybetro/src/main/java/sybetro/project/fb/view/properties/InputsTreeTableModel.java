package sybetro.project.fb.view.properties;

import app.moduls.iedpro.model.blockEditor.In;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Tree table model for data tree view in online monitoring (INPUT/OUTPUT, INPUT variables)
 */
public class InputsTreeTableModel extends PropertiesTreeTableModel {
    /**
     * @param inputs List of input parameters of FBD
     * @param valueHandler Handles output of values
     */
    public InputsTreeTableModel(List<In> inputs, ValueHandler valueHandler) {
        super(valueHandler);

        // The root has no type or path. Each input becomes a child whose path is its own name.
        // Deeper nodes are built lazily when first accessed.
        root = new MyTreeNode("Inputs", null, null);
        ((MyTreeNode) root).setChildren(inputs.stream()
            .map(l -> new MyTreeNode(l.getName(), l.getTypeC(), l.getName()))
            .collect(Collectors.toList()));
    }
}
