/*
 * Edits a permission mask cell with a Setup button that opens a group selection dialog over the
 * active project's user groups. When editing starts, the current mask is stored and a new action
 * is bound to the button. Accepting the dialog stores its result and stops editing, so the table
 * reads the new mask through getCellEditorValue, while a null result cancels. Editing starts on a
 * double click or on any event that is not a mouse event.
 */
package sybetro.project.parameters.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.users.view.UserGroupDialog;

public final class PermissionMaskCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener {

    private int cellEditorValue;
    private final JButton button = new JButton("Setup");

    @Override
    public Component getTableCellEditorComponent(final JTable table,
            final Object value,
            final boolean isSelected,
            final int rowIndex,
            final int vColIndex) {

        // Nodes without a parameter give null in the permission column, so no editor component is
        // built.
        if (value == null) {
            return null;
        }

        final Project project = Projects.getProjects().getActiveProject();

        // With no groups there is nothing to select, so an error is shown and no component is
        // returned.
        if (project.getUsers().getGroups().isEmpty()) {
            Actions.showErrorDialog("No defined groups.");
            return null;
        }

        // Stored before the dialog opens so that stopping the edit without a dialog result still
        // reports the original mask.
        cellEditorValue = ((PermissionMaskWrapper) value).getMask();

        // Replaced on every edit so that it captures this cell's value and project; the group
        // names are read only when the button is pressed.
        button.setAction(new AbstractAction("Setup") {

            @Override
            public void actionPerformed(final ActionEvent ev) {
                final List<String> groups = project.getUsers().getGroups().stream().map(g -> g.getName()).collect(Collectors.toList());
                final Integer result = UserGroupDialog.showSelectDialog(groups, ((PermissionMaskWrapper) value).getMask());

                if (result == null) {
                    fireEditingCanceled();
                } else {
                    cellEditorValue = result;
                    fireEditingStopped();
                }
            }
        });

        return button;
    }

    @Override
    public Object getCellEditorValue() {
        // Holds the mask of the cell being edited, or the mask accepted in the dialog.
        return cellEditorValue;
    }

    @Override
    public boolean isCellEditable(final EventObject evt) {
        if (evt instanceof MouseEvent) {
            // A single click leaves the cell alone; two or more clicks start editing.
            final int clickCount = 2;
            return ((MouseEvent) evt).getClickCount() >= clickCount;
        }
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        super.cancelCellEditing();
    }

    @Override
    public void editingStopped(final ChangeEvent ce) {
    }

    @Override
    public void editingCanceled(final ChangeEvent ce) {
    }
}
