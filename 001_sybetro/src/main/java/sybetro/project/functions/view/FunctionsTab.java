/*
 * Dockable editor panel that shows the Functions list as an editable table. Column 0 holds the
 * name, column 1 the return type and the later columns the parameter types. Toolbar buttons and
 * the Insert and Delete keys add and remove rows in the table model. isOK validates every row
 * before saving. save copies the rows back into Functions and then saves the project. isChanged
 * compares the rows with the stored entries to decide whether the tab title gets a trailing
 * asterisk.
 */
package sybetro.project.functions.view;

import com.jgoodies.looks.LookUtils;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableActionCustomizer;
import com.vlsolutions.swing.docking.TabbedContainerActions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.gui.components.SpecialTab;
import sybetro.project.Projects;
import sybetro.project.functions.Functions;
import sybetro.project.functions.FunctionsEntry;
import sybetro.project.functions.Types;
import sybetro.project.libraries.Function;
import sybetro.project.libraries.XPathUtils;
import sybetro.project.symbolsTable.view.SymbolsTab;
import sybetro.project.tableUtils.RowNumberTable;
import sybetro.project.tableUtils.TableCellEditor;
import sybetro.project.tableUtils.TypeCellEditor;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.mainWindow.MainWindow;
import sybetro.window.view.treeView.projectView.ProjectsTree;

public class FunctionsTab extends JPanel implements Dockable, SpecialTab {

  private DockKey dockKey;
  private Functions functions;
  private JButton checkForErrorsDug;
  private Box.Filler filler1;
  private JButton insertDug;
  private JToolBar.Separator jSeparator1;
  private JButton removeDug;
  private JButton resetDug;
  private JScrollPane scrollPane;
  private JToolBar toolbar;
  private JButton updateDug;
  private JTable table;
  private FunctionsTableModel tableModel;

  public FunctionsTab(Functions functions) {
    this.functions = functions;
    // initComponents must run before init, because init attaches the table to scrollPane and its
    // selection listener enables removeDug.
    initComponents();
    init();
    ImageIcon icon = new ImageIcon(ProjectsTree.class.getResource("/icons/functions.gif"));
    // The dock key uses a fixed id, joins the editors' dock group, and disables maximizing,
    // floating and auto-hide, so the tab stays among the editor tabs.
    dockKey = new DockKey("$functions", RootData.language.getString("tab.title.functions"),
            RootData.language.getString("tab.tooltip.functions"),
            icon);
    dockKey.setMaximizeEnabled(false);
    dockKey.setFloatEnabled(false);
    dockKey.setAutoHideEnabled(false);
    dockKey.setDockGroup(TabbedEditor.dockGroup);

    // Adds a "close all other" item to this tab's selector popup, acting on the main window's
    // central desktop.
    DockableActionCustomizer customizer = new DockableActionCustomizer() {

      @Override
      public void visitTabSelectorPopUp(JPopupMenu popUpMenu, Dockable dockable) {
        Action closeAllOtherInTab = TabbedContainerActions.createCloseAllOtherAction(FunctionsTab.this, MainWindow.getMainWindow().getCentralView().desktop);
        popUpMenu.add(new JMenuItem(closeAllOtherInTab));
      }
    };
    customizer.setTabSelectorPopUpCustomizer(true);
    dockKey.setActionCustomizer(customizer);
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {

    toolbar = new JToolBar();
    insertDug = new JButton();
    removeDug = new JButton();
    jSeparator1 = new JToolBar.Separator();
    resetDug = new JButton();
    checkForErrorsDug = new JButton();
    updateDug = new JButton();
    // Stretches horizontally up to 32767 pixels, taking up the toolbar's spare width after the
    // buttons.
    filler1 = new Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));
    scrollPane = new JScrollPane();

    setLayout(new BorderLayout());

    toolbar.setFloatable(false);
    toolbar.setRollover(true);

    insertDug.setIcon(new ImageIcon(getClass().getResource("/icons/add.png"))); // NOI18N
    insertDug.setToolTipText(RootData.language.getString("button.tooltip.insert"));
    insertDug.setFocusable(false);
    insertDug.setHorizontalTextPosition(SwingConstants.CENTER);
    insertDug.setVerticalTextPosition(SwingConstants.BOTTOM);
    insertDug.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {
        insertDugActionPerformed(evt);
      }
    });
    toolbar.add(insertDug);

    removeDug.setIcon(new ImageIcon(getClass().getResource("/icons/remove.png"))); // NOI18N
    removeDug.setToolTipText(RootData.language.getString("button.tooltip.remove")); // NOI18N
    // Starts disabled; the selection listener in init enables it once at least one row is
    // selected.
    removeDug.setEnabled(false);
    removeDug.setFocusable(false);
    removeDug.setHorizontalTextPosition(SwingConstants.CENTER);
    removeDug.setVerticalTextPosition(SwingConstants.BOTTOM);
    removeDug.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {
        removeDugActionPerformed(evt);
      }
    });
    toolbar.add(removeDug);

    jSeparator1.setSeparatorSize(new java.awt.Dimension(1, 20));
    toolbar.add(jSeparator1);

    resetDug.setIcon(new ImageIcon(getClass().getResource("/icons/reset.png"))); // NOI18N
    resetDug.setToolTipText(RootData.language.getString("button.tooltip.reset")); // NOI18N
    resetDug.setFocusable(false);
    resetDug.setHorizontalTextPosition(SwingConstants.CENTER);
    resetDug.setVerticalTextPosition(SwingConstants.BOTTOM);
    resetDug.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {
        resetDugActionPerformed(evt);
      }
    });
    toolbar.add(resetDug);

    checkForErrorsDug.setIcon(new ImageIcon(getClass().getResource("/icons/check.gif"))); // NOI18N
    checkForErrorsDug.setToolTipText(RootData.language.getString("button.tooltip.check")); // NOI18N
    checkForErrorsDug.setFocusable(false);
    checkForErrorsDug.setHorizontalTextPosition(SwingConstants.CENTER);
    checkForErrorsDug.setVerticalTextPosition(SwingConstants.BOTTOM);
    checkForErrorsDug.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {
        checkForErrorsDugActionPerformed(evt);
      }
    });
    toolbar.add(checkForErrorsDug);

    updateDug.setText(RootData.language.getString("button.text.update"));
    updateDug.setFocusable(false);
    updateDug.setHorizontalTextPosition(SwingConstants.CENTER);
    updateDug.setVerticalTextPosition(SwingConstants.BOTTOM);
    updateDug.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {
        updateDugActionPerformed(evt);
      }
    });
    toolbar.add(updateDug);
    toolbar.add(filler1);

    add(toolbar, BorderLayout.NORTH);

    // A click on the scroll pane outside the table's rows clears the table selection.
    scrollPane.addMouseListener(new java.awt.event.MouseAdapter() {

      @Override
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        scrollPaneMouseClicked(evt);
      }
    });
    add(scrollPane, BorderLayout.CENTER);
  }

  /**
   * Inserts below the selected row, or appends when nothing is selected. For example, with view
   * row 2 selected, the new row lands at view row 3. It then selects that row across columns 0 to
   * 11, so the table must have at least 12 columns.
   */
  private void insertDugActionPerformed(ActionEvent evt) {
    int row;

    if (table.getSelectedRow() > -1) {
      row = table.getSelectedRow() + 1;
      tableModel.insertRow(table.convertRowIndexToModel(row));
    } else {
      tableModel.addRow();
      row = table.getRowCount() - 1;
    }
    table.clearSelection();
    table.addRowSelectionInterval(row, row);
    table.addColumnSelectionInterval(0, 11);
    table.scrollRectToVisible(table.getCellRect(row, 0, true));

  }

  /**
   * getSelectedRows is ascending, and each removal shifts later rows up by one, hence the
   * subtraction of i. For example, with rows 2 and 5 selected, row 2 is removed and then row 4.
   * Afterwards the row at the first removed index is selected, clamped to the last remaining row.
   */
  private void removeDugActionPerformed(ActionEvent evt) {
    int[] rows = table.getSelectedRows();
    if (rows.length > 0) {
      int row = rows[0];
      for (int i = 0; i < rows.length; i++) {
        tableModel.removeRow(rows[i] - i);
      }
      if (table.getRowCount() <= row) {
        row = table.getRowCount() - 1;
      }
      if (table.getRowCount() > 0) {
        table.addRowSelectionInterval(row, row);
        table.addColumnSelectionInterval(0, 11);
      }
    }
  }

  private void resetDugActionPerformed(ActionEvent evt) {
    reInit();
  }

  private void checkForErrorsDugActionPerformed(ActionEvent evt) {
    // isOK shows its own error dialog on failure, so only success is reported here.
    if (isOK()) {
      Actions.showMessageDialog(RootData.language.getString("msg.noerr"));
    }
  }

  private void scrollPaneMouseClicked(MouseEvent evt) {
    table.clearSelection();
  }

  /**
   * This button is hidden at the end of init, so the toolbar never shows it.
   */
  private void updateDugActionPerformed(ActionEvent evt) {
    try {
      XPathUtils.main(null);
    } catch (Exception e) {
    }
  }

  public DockKey getDockKey() {
    return dockKey;
  }

  public Component getComponent() {
    return this;
  }

  /**
   * With saveProject set, a project that has no file must first be given one, and the method
   * returns false if that fails. The table rows are then written into the entries, and firing a
   * data change makes the model listener recompute the title. With saveProject false, only the
   * entries are updated. The title is finally reset without the asterisk.
   */
  public boolean save(boolean saveProject) {
    if (saveProject && !functions.project.hasAssociatedFile()
            && !Actions.saveProjectFileWithoutCheck(functions.project)) {
      return false;
    }
    tableModel.addEntryData();
    tableModel.fireTableDataChanged();
    if (saveProject && !functions.project.saveWithoutCheck()) {
      return false;
    }
    dockKey.setName(RootData.language.getString("tab.title.functions"));
    return true;
  }

  /**
   * Column auto-creation is off, so header labels are not regenerated by the model; they are
   * copied again here so that texts from RootData.language, such as the reset tab title, are
   * reapplied.
   */
  public void reInit() {
    tableModel.refreshDataTable();

    for (int i = 0; i < tableModel.getColumnCount(); i++) {
      table.getColumnModel().getColumn(i).setHeaderValue(tableModel.getColumnName(i));
    }

    table.getTableHeader().repaint();
    dockKey.setName(RootData.language.getString("tab.title.functions"));
  }

  private void init() {
    tableModel = new FunctionsTableModel();
    table = new JTable(tableModel);
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      @Override
      public void valueChanged(ListSelectionEvent lse) {
        removeDug.setEnabled(table.getSelectedRowCount() >= 1);
      }
    });
    // With auto-creation off, a later structure change does not rebuild the columns, so the cell
    // editors assigned below stay in place.
    table.setAutoCreateColumnsFromModel(false);
    table.setCellSelectionEnabled(true);
    // Rows are taller on Linux.
    table.setRowHeight(LookUtils.IS_OS_LINUX ? 27 : 20);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    table.getColumnModel().getColumn(0).setMinWidth(100);
    // The return-type column and every parameter column edit through TypeCellEditor; columns
    // without their own editor fall back to the String editor set further down.
    table.getColumnModel().getColumn(1).setCellEditor(new TypeCellEditor());
    for (int i = 2; i < table.getColumnModel().getColumnCount(); i++) {
      table.getColumnModel().getColumn(i).setCellEditor(new TypeCellEditor());
    }

    table.getTableHeader().setReorderingAllowed(false);
    table.setRowSelectionAllowed(true);

    // A click on a header sorts the model by the column under the pointer.
    table.getTableHeader().addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        int col = table.getColumnModel().getColumnIndexAtX(e.getX());
        tableModel.sort(col, table);
      }
    });

    // Every model change recomputes the asterisk; isChanged(false) compares without ending an edit
    // in progress.
    tableModel.addTableModelListener(new TableModelListener() {

      public void tableChanged(TableModelEvent event) {
        getDockKey().setName(RootData.language.getString("tab.title.functions") + (isChanged(false) ? "*" : ""));
      }
    });

    // INSERT
    Action action = new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        insertDugActionPerformed(e);
      }
    };
    final KeyStroke ks1 = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
    // DELETE
    Action action2 = new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        removeDugActionPerformed(e);
      }
    };
    final KeyStroke ks2 = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    // The same keys are bound both on the panel, for the focused window, and on the table itself,
    // because the focused table's own bindings are checked first.
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks1, "INSERT_COMMAND");
    getActionMap().put("INSERT_COMMAND", action);
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks2, "DELETE_COMMAND");
    getActionMap().put("DELETE_COMMAND", action2);
    table.getInputMap().put(ks1, "INSERT_COMMAND");
    table.getActionMap().put("INSERT_COMMAND", action);
    table.getInputMap().put(ks2, "DELETE_COMMAND");
    table.getActionMap().put("DELETE_COMMAND", action2);

    TableCellEditor tableCellEditor = new TableCellEditor();
    table.setDefaultEditor(String.class, tableCellEditor);

    // RowNumberTable supplies the row-number column shown as the scroll pane's row header, with
    // its header in the upper-left corner.
    JTable rowTable = new RowNumberTable(table);
    scrollPane.setRowHeaderView(rowTable);
    scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,
            rowTable.getTableHeader());
    scrollPane.setViewportView(table);
    updateDug.setVisible(false);
  }

  /**
   * Reports a change when the row count differs from the entry count, or when any row, rebuilt as
   * an entry, is not found by containsEntry. Empty type cells are dropped, so the cells WORD,
   * empty, BYTE compare as [WORD, BYTE]. Each row is matched against the whole list, so row order
   * is not compared.
   */
  public boolean isChanged(boolean stopCellEditing) {

    if (stopCellEditing && table.getCellEditor() != null) {
      table.getCellEditor().stopCellEditing();
    }
    if (functions.getEntryCount() != tableModel.getRowCount()) {
      return true;
    }
    for (int i = 0; i < functions.getEntryCount(); i++) {
      Types types = new Types();
      for (int j = 1; j < tableModel.getColumnCount(); j++) {
        String type = (String) tableModel.getValueAt(i, j);
        if (type != null && !type.isEmpty()) {
          types.add(type);
        }
      }
      FunctionsEntry otherEntry = new FunctionsEntry((String) tableModel.getValueAt(i, 0), types);
      if (!functions.containsEntry(otherEntry)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Stops cell editing first, so that the value in an open editor is validated. Rows are checked
   * in model order, and the first problem found selects the offending cell, shows a dialog with
   * the 1-based view row number and returns false.
   */
  public boolean isOK() {
    if (table.getCellEditor() != null) {
      try {
        table.getCellEditor().stopCellEditing();
      } catch (Exception e) {
      }
    }
    List<String> names = new LinkedList<String>();
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      String name = (String) tableModel.getValueAt(i, 0);

      // Names longer than 32 characters are rejected.
      if (name.length() > 32) {
        selectAndScrollToRow(i, 0);
        Actions.showErrorDialog(
                String.format(RootData.language.getString("func.err01"), getRowViewIndex(i)));
        return false;
      }
      // Rejects an empty name, one matching the address pattern, one failing the symbol-name
      // pattern, and one matching the hex or decimal number pattern.
      if (name.length() == 0 || SymbolsTab.addressFormat.matcher(name).matches()
              || !SymbolsTab.symNameFormat.matcher(name).matches()
              || SymbolsTab.hexDecNumFormat.matcher(name).matches()) {
        selectAndScrollToRow(i, 0);
        Actions.showErrorDialog(
                String.format(RootData.language.getString("func.err02"), getRowViewIndex(i)));
        return false;
      }
      if (SymbolsTab.isReservedWord(name)) {
        selectAndScrollToRow(i, 0);
        Actions.showErrorDialog(
                String.format(RootData.language.getString("func.err03"), getRowViewIndex(i)));
        return false;
      }
      // The name must not clash with a user symbol or with a user or system constant of the active
      // project.
      if (Projects.getProjects().getActiveProject().getUserSymbolsTable().containsSymbol(name)) {
        selectAndScrollToRow(i, 0);
        Actions.showErrorDialog(
                String.format(RootData.language.getString("func.err04"), getRowViewIndex(i)));
        return false;
      }
      if (Projects.getProjects().getActiveProject().getUserConstants().containsOrIsSystemConstant(name)) {
        selectAndScrollToRow(i, 0);
        Actions.showErrorDialog(
                String.format(RootData.language.getString("func.err05"), getRowViewIndex(i)));
        return false;
      }
      // names holds the earlier rows' names in model order, so indexOf finds the first row with
      // this name; both rows are selected and reported.
      if (names.contains(name)) {
        int row = names.indexOf(name);
        selectAndScrollToRow(row, i, 0);
        Actions.showErrorDialog(
                String.format(RootData.language.getString("func.err06"),
                getRowViewIndex(row), getRowViewIndex(i)));
        return false;
      }
      names.add(name);
      // Column 1, the return type, is required; parameter columns may be empty.
      String returnType = (String) tableModel.getValueAt(i, 1);
      if (returnType == null || returnType.isEmpty()) {
        selectAndScrollToRow(i, 1);
        Actions.showErrorDialog(
                String.format(RootData.language.getString("func.err09"), getRowViewIndex(i)));
        return false;
      }
      // parameter types must not have gaps
      boolean foundEmpty = false;
      // Parameters must be contiguous. For example, with WORD, empty, BYTE in columns 2 to 4,
      // column 3 sets foundEmpty, and at column 4 the empty cell in column 3 (j - 1) is selected
      // and reported.
      for (int j = 2; j < tableModel.getColumnCount(); j++) {
        String type = (String) tableModel.getValueAt(i, j);
        if (foundEmpty && type != null && !type.isEmpty()) {
          selectAndScrollToRow(i, j - 1);
          Actions.showErrorDialog(
                  String.format(RootData.language.getString("func.err07"), getRowViewIndex(i)));
          return false;
        }
        foundEmpty = type == null || type.isEmpty();
      }
    }
    return true;
  }

  /**
   * Takes a model row and converts it to its view row, because sorting can reorder the display. It
   * then scrolls to column 0 of that row.
   */
  private void selectAndScrollToRow(int row, int col) {
    table.clearSelection();
    row = table.convertRowIndexToView(row);
    table.addRowSelectionInterval(row, row);
    table.addColumnSelectionInterval(col, col);
    table.scrollRectToVisible(table.getCellRect(row, 0, true));
  }

  /**
   * Selects both rows in the given column and scrolls only to the first.
   */
  private void selectAndScrollToRow(int row1, int row2, int col) {
    table.clearSelection();
    row1 = table.convertRowIndexToView(row1);
    row2 = table.convertRowIndexToView(row2);
    table.addRowSelectionInterval(row1, row1);
    table.addRowSelectionInterval(row2, row2);
    table.addColumnSelectionInterval(col, col);
    table.scrollRectToVisible(table.getCellRect(row1, 0, true));
  }

  /**
   * Turns a model index into the 1-based row number the user sees; for example, a model row shown
   * at view index 2 is reported as 3.
   */
  private int getRowViewIndex(int i) {
    return table.convertRowIndexToView(i) + 1;
  }

  /**
   * Functions that have no FunctionsEntry are reported and skipped. The rest are added straight to
   * functions and as new rows of the table, so unsaved edits of the other rows stay.
   */
  public void addFunctions(List<Function> funcs) {
    for (Function f : funcs) {
      FunctionsEntry fe = f.getFunctionsEntry();
      if (fe == null) {
        Actions.showErrorDialog(String.format(RootData.language.getString("func.err08"), f.getName()));
        continue;
      }
      functions.addEntry(fe);
      // Each entry goes into both Functions and the table, which keeps the entry count equal to
      // the row count, so isChanged does not flag these rows.
      tableModel.addRow(tableModel.row(fe));
    }
  }

  /**
   * Public entry point for insertion from outside the tab; the handler never reads its event, so
   * null is passed.
   */
  public void insertRow() {
    insertDugActionPerformed(null);
  }

  public void deleteRow() {
    removeDugActionPerformed(null);
  }

  /**
   * Unlike the model listener, this passes true, so a pending cell edit is committed before the
   * comparison and counts toward the asterisk.
   */
  @Override
  public void updateTabName() {
    dockKey.setName(RootData.language.getString("tab.title.functions") + (isChanged(true) ? "*" : ""));
  }
}
