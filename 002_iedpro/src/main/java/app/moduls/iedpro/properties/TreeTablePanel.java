package app.moduls.iedpro.properties;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * A tree table of names, types and values in a scroll pane.
 */
public class TreeTablePanel extends JPanel {

    private static final long serialVersionUID = 1L;
    protected final JXTreeTable treeTable;

    public TreeTablePanel(TreeTableModel model) {
        super(new BorderLayout());
        treeTable = new JXTreeTable(model);
        treeTable.setRootVisible(false);
        treeTable.setShowsRootHandles(true);
        add(new JScrollPane(treeTable), BorderLayout.CENTER);
    }

    /**
     * Shows the values anew; the model reads them when painted.
     */
    void refreshValues() {
        treeTable.repaint();
    }
}
