/*
 * Shows the project's users as an editable docked tab: one row per user, a username and a password
 * column, then one checkbox column per group. Toolbar buttons and the Insert and Delete keys edit
 * rows and group columns through UsersTableModel, which holds the working copy. Nothing reaches
 * the Users object until save copies the model back, and reInit discards edits by reloading the
 * model from Users. Every model change runs isChanged against Users to add or drop the '*' in the
 * tab title. The password column's editor and renderer are set again after each structure change,
 * because the table rebuilds its columns then.
 */
package sybetro.project.users.view;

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
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.gui.components.SpecialTab;
import sybetro.project.tableUtils.RowNumberTable;
import sybetro.project.users.Users;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.mainWindow.MainWindow;
import sybetro.window.view.treeView.projectView.ProjectsTree;

/**
 * Používáno pro zobrazení tabulky uživatelů.
 */
public class UsersTab extends JPanel implements Dockable, SpecialTab {

    /**
     * Dock klíč záložky.
     */
    private final DockKey dockKey;

    /**
     * Uživatelé.
     */
    private final Users users;

    /**
     * Přidat skupinu tlačítko.
     */
    private JButton addGroupButton;

    /**
     * Přidat uživatele tlačítko.
     */
    private JButton addUserButton;

    /**
     * Zkontrolovat chyby tlačítko.
     */
    private JButton checkForErrorsDug;

    /**
     * Výplň panelu nástrojů.
     */
    private Box.Filler filler1;

    /**
     * Oddělovač.
     */
    private JToolBar.Separator jSeparator1;

    /**
     * Smazat skupinu tlačítko.
     */
    private JButton removeGroupButton;

    /**
     * Smazat uživatele tlačítko.
     */
    private JButton removeUserButton;

    /**
     * Reset data tlačítko.
     */
    private JButton resetDug;

    /**
     * Posouvací lišta.
     */
    private JScrollPane scrollPane;

    /**
     * Tabulka.
     */
    private JTable table;

    /**
     * Panel nástrojů pro uživatele.
     */
    private JToolBar toolbar;

    /**
     * Model dat pro tabulku uživatele.
     */
    private UsersTableModel tableModel;

    /**
     * Konstruktor.
     *
     * @param users uživatelé
     */
    public UsersTab(Users users) {
        // initComponents must run first, because init configures the table, scroll pane and remove
        // button created there.
        initComponents();

        ImageIcon icon = new ImageIcon(ProjectsTree.class.getResource("/icons/user-group.png"));
        // The tab title and tooltip come from the language bundle under the fixed key "$users".
        dockKey = new DockKey("$users", RootData.language.getString("tab.title.users"), RootData.language.getString("tab.tooltip.users"), icon);
        // The tab can only sit in the editor dock group, and it cannot be maximized, floated or
        // auto-hidden.
        dockKey.setMaximizeEnabled(false);
        dockKey.setFloatEnabled(false);
        dockKey.setAutoHideEnabled(false);
        dockKey.setDockGroup(TabbedEditor.dockGroup);

        // Adds a 'close all others' item to the tab selector popup, acting on the central view's
        // desktop.
        DockableActionCustomizer customizer = new DockableActionCustomizer() {
            @Override
            public void visitTabSelectorPopUp(JPopupMenu popUpMenu, Dockable dockable) {
                Action closeAllOtherInTab = TabbedContainerActions.createCloseAllOtherAction(UsersTab.this, MainWindow.getMainWindow().getCentralView().desktop);
                popUpMenu.add(new JMenuItem(closeAllOtherInTab));
            }
        };
        customizer.setTabSelectorPopUpCustomizer(true);
        dockKey.setActionCustomizer(customizer);

        // users is assigned before init because init builds the table model from it.
        this.users = users;
        init();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        toolbar = new JToolBar();
        addUserButton = new JButton();
        removeUserButton = new JButton();
        addGroupButton = new JButton();
        removeGroupButton = new JButton();
        jSeparator1 = new JToolBar.Separator();
        resetDug = new JButton();
        checkForErrorsDug = new JButton();
        // The filler can grow to 32767 pixels wide, so it takes up the toolbar's leftover space.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        scrollPane = new JScrollPane();
        table = new JTable();

        setLayout(new BorderLayout());

        toolbar.setFloatable(false);
        toolbar.setRollover(true);

        addUserButton.setIcon(new ImageIcon(getClass().getResource("/icons/user-add-icon.png"))); // NOI18N
        addUserButton.setToolTipText(RootData.language.getString("button.tooltip.insert"));
        addUserButton.setFocusable(false);
        addUserButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addUserButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addUserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addUserButtonActionPerformed(evt);
            }
        });
        toolbar.add(addUserButton);

        removeUserButton.setIcon(new ImageIcon(getClass().getResource("/icons/user_remove.png"))); // NOI18N
        removeUserButton.setToolTipText(RootData.language.getString("button.tooltip.remove"));
        // Starts disabled; the selection listener added in init enables it once at least one row
        // is selected.
        removeUserButton.setEnabled(false);
        removeUserButton.setFocusable(false);
        removeUserButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeUserButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeUserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeUserButtonActionPerformed(evt);
            }
        });
        toolbar.add(removeUserButton);

        addGroupButton.setIcon(new ImageIcon(getClass().getResource("/icons/group-add-icon.png"))); // NOI18N
        addGroupButton.setToolTipText(RootData.language.getString("button.tooltip.insert"));
        addGroupButton.setFocusable(false);
        addGroupButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addGroupButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addGroupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addGroupButtonActionPerformed(evt);
            }
        });
        toolbar.add(addGroupButton);

        removeGroupButton.setIcon(new ImageIcon(getClass().getResource("/icons/group-delete-icon.png"))); // NOI18N
        removeGroupButton.setToolTipText(RootData.language.getString("button.tooltip.remove"));
        removeGroupButton.setFocusable(false);
        removeGroupButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeGroupButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeGroupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeGroupButtonActionPerformed(evt);
            }
        });
        toolbar.add(removeGroupButton);

        jSeparator1.setSeparatorSize(new Dimension(1, 20));
        toolbar.add(jSeparator1);

        resetDug.setIcon(new ImageIcon(getClass().getResource("/icons/reset.png"))); // NOI18N
        resetDug.setToolTipText(RootData.language.getString("button.text.reset"));
        resetDug.setFocusable(false);
        resetDug.setHorizontalTextPosition(SwingConstants.CENTER);
        resetDug.setVerticalTextPosition(SwingConstants.BOTTOM);
        resetDug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resetDugActionPerformed(evt);
            }
        });
        toolbar.add(resetDug);

        checkForErrorsDug.setIcon(new ImageIcon(getClass().getResource("/icons/check.gif"))); // NOI18N
        checkForErrorsDug.setToolTipText(RootData.language.getString("button.tooltip.check"));
        checkForErrorsDug.setFocusable(false);
        checkForErrorsDug.setHorizontalTextPosition(SwingConstants.CENTER);
        checkForErrorsDug.setVerticalTextPosition(SwingConstants.BOTTOM);
        checkForErrorsDug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkForErrorsDugActionPerformed(evt);
            }
        });
        toolbar.add(checkForErrorsDug);
        toolbar.add(filler1);

        add(toolbar, BorderLayout.NORTH);

        // Placeholder model only; init replaces it with a UsersTableModel.
        table.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        scrollPane.setViewportView(table);

        add(scrollPane, BorderLayout.CENTER);
    }// </editor-fold>

    /**
     * Přidat uživatele tlačítko - akce.
     *
     * @param evt událost akce
     */
    private void addUserButtonActionPerformed(ActionEvent evt) {
        // With a selection, the new row goes just below the first selected row; otherwise it is
        // appended. Example: with rows 0 to 4 and row 2 selected, the new row is 3. The new row is
        // then the only one selected, across all columns, and it is scrolled into view.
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
        table.addColumnSelectionInterval(0, table.getColumnCount() - 1);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /**
     * Smazat uživatele tlačítko - akce.
     *
     * @param evt událost akce
     */
    private void removeUserButtonActionPerformed(ActionEvent evt) {
        // getSelectedRows lists indexes in ascending order, and each removal moves the later rows
        // up by one, so the i-th index is reduced by i. Example: selecting rows 1, 3 and 4 removes
        // model rows 1, 2 and 2.
        int[] rows = table.getSelectedRows();
        if (rows.length > 0) {
            int row = rows[0];
            for (int i = 0; i < rows.length; i++) {
                tableModel.removeRow(rows[i] - i);
            }
            // Afterwards the row that took the first removed row's place is selected, or the new
            // last row if the removal reached the end. With no rows left, nothing is selected.
            if (table.getRowCount() <= row) {
                row = table.getRowCount() - 1;
            }
            if (table.getRowCount() > 0) {
                table.addRowSelectionInterval(row, row);
                table.addColumnSelectionInterval(0, table.getColumnCount() - 1);
            }
        }
    }

    /**
     * Reset data tlačítko - akce.
     *
     * @param evt událost akce
     */
    private void resetDugActionPerformed(ActionEvent evt) {
        reInit();
    }

    /**
     * Zkontrolovat chyby tlačítko - akce.
     *
     * @param evt událost akce
     */
    private void checkForErrorsDugActionPerformed(ActionEvent evt) {
        // isOK shows its own error dialogs, so only the success message is shown here.
        if (isOK()) {
            Actions.showMessageDialog(RootData.language.getString("msg.noerr"));
        }
    }

    /**
     * Přidat skupinu tlačítko - akce.
     *
     * @param evt událost akce
     */
    private void addGroupButtonActionPerformed(ActionEvent evt) {
        // A cancelled dialog yields null and changes nothing. A name equal to the first two
        // headers, or to an existing group, is rejected with an error. Any other name becomes a
        // new checkbox column, unchecked for every user.
        String groupName = JOptionPane.showInputDialog(MainWindow.getMainWindow(), "Enter new group name", "New Group");
        if (groupName != null) {
            if (groupName.equals(table.getColumnName(0)) || groupName.equals(table.getColumnName(1))) {
                Actions.showErrorDialog("Column with given name already exists.");
            } else if (!tableModel.containsGroup(groupName)) {
                tableModel.addColumn(groupName);
            } else {
                Actions.showErrorDialog("Group with given name already exists.");
            }
        }
    }

    /**
     * Smazat skupinu tlačítko - akce.
     *
     * @param evt událost akce
     */
    private void removeGroupButtonActionPerformed(ActionEvent evt) {
        // Columns from index 2 onward are the groups. The dialog gets their names and returns the
        // ones to remove; a null result leaves the table as it is.
        if (table.getColumnCount() > 2) {
            List<String> groups = new ArrayList<>(table.getColumnCount() - 2);
            for (int i = 2; i < table.getColumnCount(); i++) {
                groups.add(table.getColumnName(i));
            }
            groups = UserGroupDialog.showRemoveDialog(groups);
            if (groups != null) {
                tableModel.removeColumns(groups);
            }
        } else {
            Actions.showErrorDialog("No groups to remove.");
        }
    }

    @Override
    public DockKey getDockKey() {
        return dockKey;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void reInit() {
        // reset rebuilds the model from Users and fires a structure change, after which the table
        // recreates its columns, so column 1 needs its password editor and renderer again. The
        // title is set back to the plain name.
        tableModel.reset();
        dockKey.setName(RootData.language.getString("tab.title.users"));
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JPasswordField()));
        table.getColumnModel().getColumn(1).setCellRenderer(new PasswordCellRenderer());
    }

    /**
     * Vytvoří model tabulky a nastaví vzhled tabulky a kláves.
     */
    private void init() {
        // The model takes its group headers from users but starts with no rows; rows are loaded by
        // reset, which reInit calls.
        tableModel = new UsersTableModel(users);
        table.setModel(tableModel);

        // Disable 'Remove user' button if no row is selected.
        table.getSelectionModel().addListSelectionListener(lse -> removeUserButton.setEnabled(table.getSelectedRowCount() >= 1));

        // Cells, whole rows and several ranges can be selected, which multi-row removal relies on.
        table.setCellSelectionEnabled(true);
        // Row height is 27 pixels on Linux and 20 elsewhere.
        table.setRowHeight(LookUtils.IS_OS_LINUX ? 27 : 20);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Column 1 holds passwords, so they are edited in a password field and drawn by
        // PasswordCellRenderer.
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JPasswordField()));
        table.getColumnModel().getColumn(1).setCellRenderer(new PasswordCellRenderer());
        // Keeps view columns in model order. The code relies on this when it treats view column 1
        // as the password column and columns from 2 onward as groups.
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(true);
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent event) {
                // A structure change arrives as an UPDATE of the header row for all columns. The
                // model calls its listeners from the last added to the first, so this one runs
                // before the table has rebuilt its columns. invokeLater therefore delays restoring
                // the password editor and renderer until after that rebuild.
                if (event.getType() == TableModelEvent.UPDATE && event.getFirstRow() == TableModelEvent.HEADER_ROW && event.getColumn() == TableModelEvent.ALL_COLUMNS) {
                    SwingUtilities.invokeLater(() -> {
                        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JPasswordField()));
                        table.getColumnModel().getColumn(1).setCellRenderer(new PasswordCellRenderer());
                    });
                }
                // Every change, including a single cell edit, recalculates the '*' in the tab
                // title.
                updateTabName();
            }
        });

        /////// Klávesové zkratky ///////
        Action insertAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addUserButtonActionPerformed(e);
            }
        };
        // Insert and Delete are bound both on the panel, for focus anywhere inside it, and in the
        // table's own focused map. A focused component's bindings are checked before ancestor ones,
        // so the table runs the same actions.
        KeyStroke strokeInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);

        Action deleteAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeUserButtonActionPerformed(e);
            }
        };
        KeyStroke strokeDelete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

        // Přidat uživatele klávesová zkratka.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(strokeInsert, "INSERT_COMMAND");
        getActionMap().put("INSERT_COMMAND", insertAction);
        // Smazat uživatele klávesová zkratka.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(strokeDelete, "DELETE_COMMAND");
        getActionMap().put("DELETE_COMMAND", deleteAction);
        // Přidat uživatele klávesová zkratka.
        table.getInputMap().put(strokeInsert, "INSERT_COMMAND");
        table.getActionMap().put("INSERT_COMMAND", insertAction);
        // Smazat uživatele klávesová zkratka.
        table.getInputMap().put(strokeDelete, "DELETE_COMMAND");
        table.getActionMap().put("DELETE_COMMAND", deleteAction);
        ///////////////////////////////

        JTable rowTable = new RowNumberTable(table);
        // A RowNumberTable beside the table shows the row numbers, and its header fills the
        // upper-left corner above them.
        scrollPane.setRowHeaderView(rowTable);
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowTable.getTableHeader());
        scrollPane.setViewportView(table);
    }

    @Override
    public boolean save(boolean saveProject) {
        // When the whole project is to be saved but has no file yet, a file is first obtained
        // through saveProjectFileWithoutCheck. If that fails, false is returned before anything is
        // copied into Users.
        if (saveProject && !users.project.hasAssociatedFile()) {
            if (!Actions.saveProjectFileWithoutCheck(users.project)) {
                return false;
            }
        }
        // Copies the table into Users even when saveProject is false. The project is written only
        // when saveProject is set, and a failed write returns false after the copy has already
        // been made.
        tableModel.save();
        if (saveProject && !users.project.saveWithoutCheck()) {
            return false;
        }
        // Users now matches the table, so the title drops its '*'.
        dockKey.setName(RootData.language.getString("tab.title.users"));
        return true;
    }

    @Override
    public boolean isChanged(boolean stopCellEditing) {
        // Stopping the editor commits a value still being typed, so the comparison sees it. A
        // failure while stopping is ignored, and the check goes on with the committed data.
        if (stopCellEditing && table.getCellEditor() != null) {
            try {
                table.getCellEditor().stopCellEditing();
            } catch (Exception ignore) {
            }
        }
        // The table counts as changed when the number of groups differs, or a group is renamed or
        // moved. It also counts as changed when the number of users differs, or any row's User
        // built by getUserAt is not equal to the stored user at the same index.
        if (users.getGroups().size() != tableModel.getColumnCount() - 2) {
            return true;
        }
        for (int i = 2; i < tableModel.getColumnCount(); i++) {
            if (!users.getGroups().get(i - 2).getName().equals(tableModel.getColumnName(i))) {
                return true;
            }
        }
        if (users.getUsers().size() != tableModel.getRowCount()) {
            return true;
        }
        for (int i = 0; i < users.getUsers().size(); i++) {
            if (!users.getUsers().get(i).equals(tableModel.getUserAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kontrola správnosti vstupních dat.
     *
     * @return true - data jsou správná, jinak false
     */
    public boolean isOK() {
        // Every row is checked and several dialogs may appear, one per problem, each selecting the
        // cell concerned.
        if (table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
        }
        boolean ok = true;
        // Every branch adds exactly one entry per row, so an index in usernames equals a model
        // row, and indexOf gives the row of the first occurrence.
        List<String> usernames = new LinkedList<>();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            String username = (String) tableModel.getValueAt(i, 0);
            String password = (String) tableModel.getValueAt(i, 1);
            if (username == null || username.trim().isEmpty()) {
                ok = false;
                selectAndScrollToRow(i, 0);
                Actions.showErrorDialog(RootData.language.getString("user.err01"));
                usernames.add(username);
            } else if (usernames.contains(username)) {
                ok = false;
                final int row = usernames.indexOf(username);
                selectAndScrollToRow(row, i, 0);
                Actions.showErrorDialog(String.format(RootData.language.getString("user.err02"), getRowViewIndex(row), getRowViewIndex(i)));
                usernames.add(username);
            } else {
                usernames.add(username);
            }
            // The password check runs on its own, so one row can produce both a username error and
            // a password error.
            if (password == null || password.isEmpty()) {
                ok = false;
                selectAndScrollToRow(i, 1);
                Actions.showErrorDialog(RootData.language.getString("user.err03"));
            }
        }
        return ok;
    }

    /**
     * Vybere a scrollne k řádku
     *
     * @param row řádek k vybrání
     * @param col sloupec k vybrání
     */
    private void selectAndScrollToRow(int row, int col) {
        table.clearSelection();

        // row is a model index and is converted to the view before selecting. Only the given
        // column is selected, and the view scrolls to that row.
        row = table.convertRowIndexToView(row);
        table.addRowSelectionInterval(row, row);
        table.addColumnSelectionInterval(col, col);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /**
     * Vybere a scrollne k řádku.
     *
     * @param row1 první řádek k vybrání
     * @param row2 druhý řádek k vybrání
     * @param col sloupec k vybrání
     */
    private void selectAndScrollToRow(int row1, int row2, int col) {
        table.clearSelection();

        // Both model rows are converted and selected in the one column, and the view scrolls to
        // the first.
        row1 = table.convertRowIndexToView(row1);
        row2 = table.convertRowIndexToView(row2);
        table.addRowSelectionInterval(row1, row1);
        table.addRowSelectionInterval(row2, row2);
        table.addColumnSelectionInterval(col, col);
        table.scrollRectToVisible(table.getCellRect(row1, 0, true));
    }

    /**
     * Získání indexu řádku v zobrazení, aby začínal číslem 1.
     *
     * @param i zadaný index v modelu
     * @return index v zobrazení + 1
     */
    private int getRowViewIndex(int i) {
        // The +1 turns the 0-based view index into the 1-based number used in the error messages.
        return table.convertRowIndexToView(i) + 1;
    }

    @Override
    public void updateTabName() {
        // isChanged(false) leaves a cell that is being edited open, so a value not yet committed
        // does not count.
        dockKey.setName(RootData.language.getString("tab.title.users") + (isChanged(false) ? "*" : ""));
    }
}
