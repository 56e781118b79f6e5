package sybetro.project.users.view;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a password as one bullet a character.
 */
public class PasswordCellRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        setText(value == null ? "" : "\u2022".repeat(value.toString().length()));
    }
}
