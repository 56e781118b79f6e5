package sybetro.project.fb.view.properties;

import app.moduls.iedpro.model.blockEditor.BlockObjectLocal;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Tree table model for data tree view in online monitoring (INPUT/OUTPUT, LOCAL variables)
 */
public class LocalsTreeTableModel extends PropertiesTreeTableModel {
    /**
     * @param locals List of local variables of FBD
     * @param valueHandler Handles output of values
     */
    public LocalsTreeTableModel(List<BlockObjectLocal> locals, ValueHandler valueHandler) {
        super(valueHandler);

        // Unlike inputs, locals keep their stored value, which getValueAt shows while monitoring
        // is off. The path is the bare variable name.
        root = new MyTreeNode("Locals", null, null);
        ((MyTreeNode) root).setChildren(locals.stream()
            .map(l -> new MyTreeNode(l.getName(), l.getTypeC(), l.getValue(), l.getName()))
            .collect(Collectors.toList()));
    }
}
