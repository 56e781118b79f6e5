/*
 * Holds the working copy of the users table: the column headers (Username, Password, then one per
 * group) and one list per row. Each row list holds the username, the password and a Boolean per
 * group. reset loads both from Users and save writes them back, so all edits stay here between
 * those calls. Row changes fire row events, and column changes fire a structure change, after
 * which the table rebuilds its columns.
 */
package sybetro.project.users.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import sybetro.project.users.User;
import sybetro.project.users.UserGroup;
import sybetro.project.users.Users;

/**
 * Model dat pro tabulku uživatelů.
 */
public class UsersTableModel extends DefaultTableModel {

    /**
     * Uživatelé a jejich skupiny.
     */
    private final Users users;

    /**
     * Hlavičky sloupců.
     */
    private final List<String> headers;

    /**
     * Data všech řádků.
     */
    private final ArrayList<List<Object>> values;

    /**
     * Konstruktor.
     *
     * @param users uživatelé
     */
    public UsersTableModel(Users users) {
        this.users = users;

        headers = new ArrayList<>();
        headers.add("Username");
        headers.add("Password");
        // Headers come from the groups now, but rows stay empty until reset is called.
        users.getGroups().stream().forEach(g -> headers.add(g.getName()));

        values = new ArrayList<>();
    }

    /**
     * Uloží data do objektu users.
     */
    void save() {
        // Groups are rebuilt from the headers after index 2, and users from every row. A row's
        // flag at column j goes to the user's group j-2, usernames are trimmed and passwords are
        // kept as typed.
        users.getGroups().clear();
        for (int i = 2; i < headers.size(); i++) {
            users.getGroups().add(new UserGroup(headers.get(i)));
        }
        users.getUsers().clear();
        for (int i = 0; i < values.size(); i++) {
            List<Object> data = values.get(i);
            User user = new User(((String) data.get(0)).trim(), (String) data.get(1));
            if (data.size() > 2) {
                for (int j = 2; j < data.size(); j++) {
                    user.getGroups().set(j - 2, (Boolean) data.get(j));
                }
            }
            users.getUsers().add(user);
        }
    }

    /**
     * Reset dat do původního obsahu.
     */
    public final void reset() {
        // Each user's row takes one flag per group header, read by position from that user's group
        // list. The structure event then makes the table rebuild its columns.
        headers.clear();
        headers.add("Username");
        headers.add("Password");
        users.getGroups().stream().forEach(g -> headers.add(g.getName()));
        values.clear();
        users.getUsers().stream().map((User user) -> {
            List<Object> data = new ArrayList<>();
            data.add(user.getUsername());
            data.add(user.getPassword());
            for (int i = 0; i < headers.size() - 2; i++) {
                data.add(user.getGroups().get(i));
            }
            return data;
        }).forEach((data) -> values.add(data));

        fireTableStructureChanged();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int vColIndex) {
        // Every cell is editable, including the username, the password and every group flag.
        return true;
    }

    /**
     * Vložení řádku.
     *
     * @param row pozice v indexech řádku
     */
    public void insertRow(int row) {
        // A new row has an empty username and password and false for every group. An index at or
        // past the end appends: with 3 rows, insertRow(5) adds the row at index 3 and reports that
        // index.
        List<Object> data = new ArrayList<>();
        data.add("");
        data.add("");
        for (int i = 0; i < headers.size() - 2; i++) {
            data.add(false);
        }
        if (values.size() > row) {
            values.add(row, data);
            fireTableRowsInserted(row, row);
        } else {
            values.add(data);
            fireTableRowsInserted(values.size() - 1, values.size() - 1);
        }
    }

    /**
     * Přidá řádek na konec.
     */
    public void addRow() {
        insertRow(values.size());
    }

    @Override
    public void removeRow(int row) {
        // An index past the end removes nothing and only fires a data-changed event.
        if (values.size() > row) {
            values.remove(row);
            fireTableRowsDeleted(row, row);
        } else {
            fireTableDataChanged();
        }
    }

    /**
     * Přidá sloupec.
     *
     * @param name hlavička sloupce
     */
    public void addColumn(String name) {
        // Every existing row gets false for the new group, so row lengths keep matching the header
        // count.
        headers.add(name);
        for (List<Object> data : values) {
            data.add(false);
        }
        fireTableStructureChanged();
    }

    /**
     * Odebere sloupce.
     *
     * @param columns hlavičky odebíraných sloupců
     */
    public void removeColumns(List<String> columns) {
        // Indexes are taken after the previous removals, so they can be applied in order.
        List<Integer> indexes = new ArrayList<>(columns.size());
        // Example: headers Username, Password, A, B, C with columns [A, C] give indexes 2 and then
        // 3. A row u, p, a, b, c becomes u, p, b, c and then u, p, b.
        for (String column : columns) {
            indexes.add(headers.indexOf(column));
            headers.remove(column);
        }
        for (List<Object> data : values) {
            for (int i = 0; i < indexes.size(); i++) {
                // intValue selects the remove-by-index overload; passing the Integer itself would
                // call remove(Object).
                data.remove(indexes.get(i).intValue());
            }
        }
        fireTableStructureChanged();
    }

    /**
     * Zkontroluje, zda sloupec nebo uživatelská skupina s daným jménem již existuje.
     *
     * @param group jméno uživatelské skupiny, kterou kontrolujeme
     * @return true -> uživatelská skupina existuje, jinak false
     */
    public boolean containsGroup(String group) {
        // Username and Password are headers too, so those names also count as existing.
        return headers.contains(group);
    }

    @Override
    public int getRowCount() {
        // The DefaultTableModel constructor calls getRowCount before this class's fields are
        // assigned, so values can still be null here.
        return values != null ? values.size() : 0;
    }

    @Override
    public int getColumnCount() {
        return headers.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        List<Object> data = values.get(row);
        // A row shorter than the column count yields null instead of an exception.
        if (data.size() > column) {
            return data.get(column);
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        values.get(row).set(col, value);
        fireTableCellUpdated(row, col);
    }

    @Override
    public String getColumnName(int column) {
        return headers.get(column);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Group columns report Boolean, so the table shows them as checkboxes.
        return columnIndex < 2 ? String.class : Boolean.class;
    }

    /**
     * Získání uživatele na daném řádku.
     *
     * @param row požadovaný řádek
     * @return uživatel
     */
    public User getUserAt(int row) {
        List<Object> data = values.get(row);
        // Builds a new User the same way save does, including the trimmed username, without
        // touching Users. isChanged compares these against the stored users.
        User user = new User(((String) data.get(0)).trim(), (String) data.get(1));
        if (data.size() > 2) {
            for (int j = 2; j < data.size(); j++) {
                user.getGroups().set(j - 2, (Boolean) data.get(j));
            }
        }
        return user;
    }
}
