/*
 * Draws a row number column beside another table, sharing that table's model and selection model
 * so both keep the same row count and selection. The numbers come from the row index alone, with
 * the model values ignored. Property changes on the main table re-share a replaced model or
 * selection model. The viewport listener added in addNotify copies the main table's vertical
 * scroll position. Row heights are read from the main table row by row.
 */
package sybetro.project.tableUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * A one-column row header for a table: it shows the row numbers, counted from 0 or from 1 and
 * optionally after a prefix ("Point 1"), and follows the main table's rows, selection, row height
 * and vertical scrolling.
 */
public class RowNumberTable extends JTable implements ChangeListener, PropertyChangeListener {

    private final JTable main;
    private final boolean zeroBased;
    private final String rowPrefix;

    public RowNumberTable(JTable main) {
        this(main, false, "", "");
    }

    public RowNumberTable(JTable main, boolean zeroBased, String header) {
        this(main, zeroBased, "", header);
    }

    /**
     * Rows read rowPrefix and the number, e.g. "Point 1", or the number alone for an empty
     * prefix; header is the column title.
     */
    public RowNumberTable(JTable main, boolean zeroBased, String rowPrefix, String header) {
        this.main = main;
        this.zeroBased = zeroBased;
        // A space is added only after a non-empty prefix: "Point" gives "Point 1", "" gives "1".
        this.rowPrefix = rowPrefix.isEmpty() ? "" : rowPrefix + " ";
        main.addPropertyChangeListener(this);
        // Not focusable, so keyboard focus stays on the main table.
        setFocusable(false);
        // With automatic columns off, sharing the main model adds no columns here; only the single
        // column below exists.
        setAutoCreateColumnsFromModel(false);
        // With one shared selection model, selecting a number selects the main row and the other
        // way round.
        setSelectionModel(main.getSelectionModel());
        setModel(main.getModel());
        addColumn(new javax.swing.table.TableColumn(0));
        getColumnModel().getColumn(0).setHeaderValue(header);
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                JTableHeader h = RowNumberTable.this.main.getTableHeader();
                if (h != null) {
                    setForeground(h.getForeground());
                    setBackground(h.getBackground());
                    setFont(h.getFont());
                }
                // Row index 4 shows "4" when zeroBased, or "5" with no prefix and "Point 5" with
                // prefix "Point" otherwise.
                setText(RowNumberTable.this.rowPrefix + (RowNumberTable.this.zeroBased ? row : row + 1));
                return this;
            }
        };
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        getColumnModel().getColumn(0).setCellRenderer(renderer);
        // Wide enough for the prefix plus four digits or for the header, whichever is wider, plus
        // 10 pixels of margin.
        int width = Math.max(getFontMetrics(getFont()).stringWidth(this.rowPrefix + "0000"),
                getFontMetrics(getFont()).stringWidth(header)) + 10;
        getColumnModel().getColumn(0).setPreferredWidth(width);
        // Sets the width the row header area asks for; the zero height leaves the height to the
        // scroll pane.
        setPreferredScrollableViewportSize(new Dimension(width, 0));
        setRowHeight(main.getRowHeight());
    }

    /**
     * The main table that this header numbers.
     */
    public JTable getTable() {
        return main;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        Component c = getParent();
        // Scrolling of the main table's viewport is followed when the header sits in a row header
        // view.
        if (c instanceof JViewport) {
            ((JViewport) c).addChangeListener(this);
        }
    }

    @Override
    public int getRowCount() {
        // main is null while JTable's own constructor runs, before the field is assigned, so the
        // superclass answer is used then.
        return main == null ? super.getRowCount() : main.getRowCount();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public int getRowHeight(int row) {
        if (main == null) {
            return super.getRowHeight(row);
        }
        int rowHeight = main.getRowHeight(row);
        // Each row's height is copied from the main table when it is asked for, so varying row
        // heights line up.
        if (rowHeight != super.getRowHeight(row)) {
            super.setRowHeight(row, rowHeight);
        }
        return rowHeight;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        JViewport viewport = (JViewport) e.getSource();
        if (viewport.getParent() instanceof javax.swing.JScrollPane) {
            JViewport mainViewport = ((javax.swing.JScrollPane) viewport.getParent()).getViewport();
            // Only the y position is copied, with x kept at 0, and only when the event comes from
            // a viewport other than the main view.
            if (mainViewport != null && mainViewport != viewport) {
                viewport.setViewPosition(new java.awt.Point(0, mainViewport.getViewPosition().y));
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if ("selectionModel".equals(e.getPropertyName())) {
            setSelectionModel(main.getSelectionModel());
        } else if ("rowHeight".equals(e.getPropertyName())) {
            repaint();
        } else if ("model".equals(e.getPropertyName())) {
            setModel(main.getModel());
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // revalidate lets the header's preferred height follow rows added or removed in the shared
        // model.
        super.tableChanged(e);
        revalidate();
    }
}
