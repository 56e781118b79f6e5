/*
 * Stands in for com.vlsolutions.swing.table.VLJTable of the VLSolutions table add-on (vldocking 2.x),
 * which no served vldocking version contains. Written from its callers only, on plain Swing: a
 * TableRowSorter for the installed sorts, a row of filter fields under the column header for the
 * installed filters, and a pop-up on the column header listing a column's values to filter on.
 */
package com.vlsolutions.swing.table;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.RowFilter;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import com.vlsolutions.swing.table.filters.RegExpFilter;

/** JTable with per-column sorts and regular-expression filters. */
public class VLJTable extends JTable {

    private static final long serialVersionUID = 1L;

    private final Map<Integer, RegExpFilter> filters = new HashMap<>();
    private final Map<Integer, Comparator<Object>> sorts = new HashMap<>();
    private final Map<Integer, JTextField> filterFields = new HashMap<>();
    private final JPanel headerBox = new JPanel(new BorderLayout());
    private final PopUpSelector popUpSelector = new PopUpSelector();
    private boolean filteringEnabled;
    private boolean popUpSelectorEnabled;

    /** The filter fields, each placed under its column. */
    private final JPanel filterHeader = new JPanel(null) {
        private static final long serialVersionUID = 1L;

        @Override
        public void doLayout() {
            int x = 0;
            for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
                TableColumn column = getColumnModel().getColumn(i);
                JTextField field = filterFields.get(column.getModelIndex());
                if (field != null) {
                    field.setBounds(x, 0, column.getWidth(), getHeight());
                }
                x += column.getWidth();
            }
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(getColumnModel().getTotalColumnWidth(), new JTextField().getPreferredSize().height);
        }
    };

    public VLJTable() {
        filterHeader.setVisible(false);
        setRowSorter(new Sorter(getModel()));
        getTableHeader().addMouseListener(popUpSelector);
        getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) { filterHeader.revalidate(); }
            public void columnRemoved(TableColumnModelEvent e) { filterHeader.revalidate(); }
            public void columnMoved(TableColumnModelEvent e) { filterHeader.revalidate(); }
            public void columnMarginChanged(ChangeEvent e) { filterHeader.revalidate(); }
            public void columnSelectionChanged(ListSelectionEvent e) { }
        });
    }

    @Override
    public void setModel(TableModel model) {
        super.setModel(model);
        // sorts is still null while JTable's own constructor sets the first model
        if (sorts != null) {
            setRowSorter(new Sorter(model));
            applyFilters();
        }
    }

    public void setFilteringEnabled(boolean enabled) {
        filteringEnabled = enabled;
        applyFilters();
    }

    public void setPopUpSelectorEnabled(boolean enabled) {
        popUpSelectorEnabled = enabled;
    }

    public PopUpSelector getPopUpSelector() {
        return popUpSelector;
    }

    /** Filters model column col with filter; its field appears in the filter header. */
    public void installFilter(int col, final RegExpFilter filter) {
        filters.put(col, filter);
        final JTextField field = new JTextField();
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
            public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
            public void changedUpdate(DocumentEvent e) {
                filter.setExpression(field.getText());
                applyFilters();
            }
        });
        JTextField old = filterFields.put(col, field);
        if (old != null) {
            filterHeader.remove(old);
        }
        filterHeader.add(field);
        filterHeader.revalidate();
    }

    /** Makes model column col sortable by clicking its header, ordered by sort. */
    public void installSort(int col, Comparator<Object> sort) {
        sorts.put(col, sort);
    }

    /** Filters apply only while the filter header is shown. */
    public void setFilterHeaderVisible(boolean visible) {
        filterHeader.setVisible(visible);
        headerBox.revalidate();
        headerBox.repaint();
        applyFilters();
    }

    public boolean isFilterHeaderVisible() {
        return filterHeader.isVisible();
    }

    /** The model row shown at viewRow. */
    public int getBaseRow(int viewRow) {
        return convertRowIndexToModel(viewRow);
    }

    private void applyFilters() {
        if (!(getRowSorter() instanceof Sorter)) {
            return;
        }
        Sorter sorter = (Sorter) getRowSorter();
        if (!filteringEnabled || !filterHeader.isVisible()) {
            sorter.setRowFilter(null);
            return;
        }
        sorter.setRowFilter(new RowFilter<TableModel, Integer>() {
            @Override
            public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
                for (Map.Entry<Integer, RegExpFilter> f : filters.entrySet()) {
                    if (f.getKey() < entry.getValueCount() && !f.getValue().accept(entry.getValue(f.getKey()))) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Puts the table header and the filter header together in the enclosing scroll pane. */
    @Override
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();
        Container viewport = getParent();
        if (viewport instanceof JViewport && viewport.getParent() instanceof JScrollPane) {
            headerBox.removeAll();
            headerBox.add(getTableHeader(), BorderLayout.NORTH);
            headerBox.add(filterHeader, BorderLayout.SOUTH);
            ((JScrollPane) viewport.getParent()).setColumnHeaderView(headerBox);
        }
    }

    private class Sorter extends TableRowSorter<TableModel> {
        Sorter(TableModel model) {
            super(model);
        }

        @Override
        public Comparator<?> getComparator(int column) {
            Comparator<Object> sort = sorts.get(column);
            return sort != null ? sort : super.getComparator(column);
        }

        @Override
        protected boolean useToString(int column) {
            return !sorts.containsKey(column) && super.useToString(column);
        }

        @Override
        public boolean isSortable(int column) {
            return sorts.containsKey(column);
        }
    }

    /**
     * Pop-up on the column header listing the values of a filtered column; picking one filters the
     * column on exactly that value, picking the empty entry clears the filter.
     */
    public class PopUpSelector extends MouseAdapter {
        private boolean caseSensitive = true;

        public void setCaseSensitive(boolean caseSensitive) {
            this.caseSensitive = caseSensitive;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            show(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            show(e);
        }

        private void show(MouseEvent e) {
            int viewCol = getTableHeader().columnAtPoint(e.getPoint());
            if (!e.isPopupTrigger() || !popUpSelectorEnabled || viewCol < 0) {
                return;
            }
            int col = convertColumnIndexToModel(viewCol);
            final JTextField field = filterFields.get(col);
            if (field == null) {
                return;
            }
            TreeSet<String> values = new TreeSet<>(caseSensitive ? Comparator.<String>naturalOrder() : String.CASE_INSENSITIVE_ORDER);
            for (int row = 0; row < getModel().getRowCount(); row++) {
                Object v = getModel().getValueAt(row, col);
                values.add(v == null ? "" : v.toString());
            }
            values.add("");
            JPopupMenu menu = new JPopupMenu();
            for (final String v : values) {
                JMenuItem item = menu.add(v.isEmpty() ? " " : v);
                item.addActionListener(a -> {
                    field.setText(v.isEmpty() ? "" : "^" + Pattern.quote(v) + "$");
                    if (!v.isEmpty()) {
                        setFilterHeaderVisible(true);
                    }
                });
            }
            menu.show(getTableHeader(), e.getX(), e.getY());
        }
    }
}
