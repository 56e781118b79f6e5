/*
 * Adapts a tree of MyTreeNode objects to a three-column tree table showing name, type and value.
 * Every structural query goes through MyTreeNode.getChildren, which builds children lazily from
 * the active project's data types. The value column shows values only for leaves: live ones from
 * the ValueHandler while monitoring, otherwise the node's stored value.
 */
package sybetro.project.fb.view.properties;

import java.util.List;

import sybetro.online.OnlineStatus;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Basis for Model for PropertiesPanel table (only data tree)
 */
public class PropertiesTreeTableModel extends AbstractTreeTableModel {
    private final ValueHandler valueHandler;

    /**
     * @param valueHandler Handles output of values
     */
    PropertiesTreeTableModel(ValueHandler valueHandler) {
        this.valueHandler = valueHandler;
    }

    @Override
    public final int getColumnCount() {
        return 3;
    }

    @Override
    public final String getColumnName(int column) {
        switch (column) {
            case 0: return "Name";
            case 1: return "Type";
            case 2: return "Value";
            default: return null;
        }
    }

    @Override
    public final Object getValueAt(Object node, int column) {
        MyTreeNode myNode = (MyTreeNode) node;

        switch (column) {
            case 0:
                return myNode.getName();
            case 1:
                return myNode.getType();
            case 2:
                // Branch rows such as structures and arrays show an empty value.
                if (isLeaf(node)) {
                    // The handler is queried on every call with the node path, such as "x/[2]/f".
                    if (OnlineStatus.getOnlineStatus().isMonitorActive())
                        return valueHandler.getValue(myNode.getPath());
                    else
                        return myNode.getValue();
                }
                return "";
        }

        return null;
    }

    /**
     * @param parent
     * @param index
     * @return Child node at index, or null if index is out of range
     */
    @Override
    public final Object getChild(Object parent, int index) {
        // This may trigger the first lazy lookup of data types for this node.
        List<MyTreeNode> children = ((MyTreeNode) parent).getChildren();
        if (index >= 0 && index < children.size())
            return children.get(index);

        return null;
    }

    @Override
    public final int getChildCount(Object parent) {
        return ((MyTreeNode) parent).getChildren().size();
    }

    @Override
    public final int getIndexOfChild(Object parent, Object child) {
        //noinspection SuspiciousMethodCalls
        return ((MyTreeNode) parent).getChildren().indexOf(child);
    }

    @Override
    public final boolean isLeaf(Object node) {
        return ((MyTreeNode) node).getChildren().isEmpty();
    }
}
