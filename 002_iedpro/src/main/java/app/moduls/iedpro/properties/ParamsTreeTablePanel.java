/*
 * Puts the given editor on the value column of the parameters tree table; the other columns keep
 * the table's default editors.
 */
package app.moduls.iedpro.properties;

import javax.swing.table.TableCellEditor;

import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * The parameters table, whose values are edited with the given editor.
 */
public class ParamsTreeTablePanel extends TreeTablePanel {

    private static final long serialVersionUID = 1L;
    private static final int VALUE_COLUMN = 2;

    public ParamsTreeTablePanel(TreeTableModel model, TableCellEditor valueEditor) {
        super(model);
        // Column 2 must exist; with fewer columns or with no editor the table is left as built.
        if (valueEditor != null && treeTable.getColumnCount() > VALUE_COLUMN) {
            treeTable.getColumnModel().getColumn(VALUE_COLUMN).setCellEditor(valueEditor);
        }
    }
}
