package sybetro.project.fb.view.properties;

import java.util.Collections;

/**
 * Tree table model for data tree view in online monitoring (INPUT/OUTPUT, INOUT variables)
 */
public class InOutTreeTableModel extends PropertiesTreeTableModel {
    /**
     * @param name Name of variable
     * @param cType Complete type of variable
     * @param valueHandler Handles output of values
     */
    public InOutTreeTableModel(String name, String cType, ValueHandler valueHandler) {
        super(valueHandler);

        // The root has no type or path. Its single child uses the variable name as its path, so
        // valueHandler looks the value up by the bare name.
        root = new MyTreeNode("InOutValue", null, null);
        ((MyTreeNode) root).setChildren(Collections.singletonList(
            new MyTreeNode(name, cType, name)));
    }
}
