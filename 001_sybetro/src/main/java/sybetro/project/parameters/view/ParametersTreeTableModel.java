/*
 * Backs the parameters tree table with a fixed ten-column schema and fires tree events after
 * callers have changed the node tree themselves. Each notify method only broadcasts through the
 * inherited model support, so nodes must already be added to or removed from their parent's
 * children before the matching call.
 */
package sybetro.project.parameters.view;

import java.util.Arrays;
import java.util.List;

import javax.swing.tree.TreePath;

import sybetro.project.symbolsTable.view.Value;

import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

public class ParametersTreeTableModel extends DefaultTreeTableModel {

    private static final List<String> COLUMNS = Arrays.asList("Name", "Type", "Visible", "Display Name", "Read-Only", "Init Value", "Min", "Max", "Step", "Permissions");
    /**
     * Indexed in the same order as COLUMNS, so getColumnClass(5) yields Value.class and
     * getColumnClass(9) yields PermissionMaskWrapper.class; the two lists must change together.
     */
    private static final List<Class> COLUMNS_CLASSES = Arrays.asList(String.class, String.class, Boolean.class, String.class, Boolean.class, Value.class, Integer.class, Integer.class, Integer.class, PermissionMaskWrapper.class);

    ParametersTreeTableModel(ParametersTreeTableNode rootNode) {
        super(rootNode, COLUMNS);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return COLUMNS_CLASSES.get(column);
    }

    /**
     * index is the group's position among the root's children, which the tree uses to place the
     * inserted row.
     */
    void groupAdded(int index, GroupTreeTableNode group) {
        modelSupport.fireChildAdded(new TreePath(root), index, group);
    }

    void groupRemoved(int index, GroupTreeTableNode group) {
        modelSupport.fireChildRemoved(new TreePath(root), index, group);
    }

    /**
     * The path is fixed at two levels, so this only works for a group that is a direct child of
     * the root.
     */
    public void groupParamsChanged(ParametersTreeTableNode group) {
        modelSupport.fireTreeStructureChanged(new TreePath(new Object[]{root, group}));
    }

    public void nodeRemoved(TreePath treePath, ParametersTreeTableNode node, int index) {
        modelSupport.fireChildRemoved(treePath, index, node);
    }

    public void treeChanged() {
        modelSupport.fireTreeStructureChanged(new TreePath(root));
    }

}
