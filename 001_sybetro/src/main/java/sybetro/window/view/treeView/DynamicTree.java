package sybetro.window.view.treeView;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import sybetro.project.libraries.Library;
import sybetro.window.view.treeView.projectView.ProjectTreeNodeInfo;

/**
 * Panel holding a scrolled JTree whose nodes are added at run time. Subclasses set rootNode and
 * treeModel and give the model to the tree.
 */
public class DynamicTree extends JPanel {

    private static final long serialVersionUID = 1L;

    protected DefaultMutableTreeNode rootNode;
    protected DefaultTreeModel treeModel;
    protected JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));

    public DynamicTree() {
        super(new BorderLayout());
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /** Removes every node below the root. */
    public void clear() {
        rootNode.removeAllChildren();
        treeModel.reload();
    }

    /** Adds child below parent (the root when parent is null), makes it visible and returns its node. */
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child) {
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        if (parent == null) {
            parent = rootNode;
        }
        treeModel.insertNodeInto(childNode, parent, parent.getChildCount());
        tree.scrollPathToVisible(new TreePath(childNode.getPath()));
        return childNode;
    }

    public void expandAll() {
        // expanding a row adds the rows of its children, so the count grows while looping
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    public void updateSelection(TreePath path) {
        if (path != null) {
            tree.setSelectionPath(path);
        }
    }

    /** The node info of the selected node, or null. */
    public ProjectTreeNodeInfo getSelectedTreeNode() {
        Object o = getSelectedUserObject();
        return o instanceof ProjectTreeNodeInfo ? (ProjectTreeNodeInfo) o : null;
    }

    /** The library held by the selected node, or null. */
    public Library getSelectedLibrary() {
        Object o = getSelectedUserObject();
        return o instanceof Library ? (Library) o : null;
    }

    private Object getSelectedUserObject() {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }
}
