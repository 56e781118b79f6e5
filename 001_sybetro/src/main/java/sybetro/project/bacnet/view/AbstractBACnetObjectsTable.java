/*
 * A JTable base for the BACnet object tables. It holds its model under its own model type and
 * forwards the row operations to it. It also applies shared header, row-height and selection
 * settings, and installs a renderer that stripes row backgrounds on Linux.
 */
package sybetro.project.bacnet.view;

import com.jgoodies.looks.LookUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

/*
 * Class contains settings that are common for BACnet objects tables
 */
public class AbstractBACnetObjectsTable extends JTable {

    /**
     * Kept under its concrete type so the row methods below can call addRow, insertRow and
     * removeRow, which the plain TableModel returned by getModel() does not offer.
     */
    protected AbstractBACnetObjectsTableModel model;

    public AbstractBACnetObjectsTable(AbstractBACnetObjectsTableModel model) {
        super();
        this.model = model;
        setModel(model);
        setCellSelectionEnabled(true);
        getTableHeader().setFont(new Font("Arial", Font.BOLD, getTableHeader().getFont().getSize()));
        // Rows are 27 pixels tall on Linux and 20 pixels elsewhere.
        setRowHeight((LookUtils.IS_OS_LINUX ? 27 : 20));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        setRowSelectionAllowed(true);
        // JTable looks up renderers by column class and walks up superclasses, so String columns
        // also get this renderer.
        setDefaultRenderer(Object.class, new TableCellRenderer());
    }

    public void addRow() {
        model.addRow();
    }

    public void addRow(Object[] data) {
        model.addRow(data);
    }

    public void insertRow(int row) {
        model.insertRow(row);
    }

    public void insertRow(int row, Object[] data) {
        model.insertRow(row, data);
    }

    public void removeRow(int row) {
        model.removeRow(row);
    }

    @Override
    public boolean isCellEditable(int rowIndex,int colIndex) {
        return model.isCellEditable(rowIndex, colIndex);
    }

    /**
     * This render class handles the striped backgrounds of the table on Linux.
     */
    private final class TableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            if (!isSelected) {
                // The renderer component is reused for every cell, so its background must be set
                // on each call, including white for other platforms. Row 0 is light gray, row 1
                // white, row 2 gray again. Selected cells keep the selection colors set by the
                // superclass.
                if(LookUtils.IS_OS_LINUX) c.setBackground(row % 2 == 0 ? new Color(242,242,242) : Color.WHITE);
                else c.setBackground(Color.WHITE);
            }
            return c;
        }
    }
}
