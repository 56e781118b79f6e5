/*
 * Edits a table cell by choosing a unit name from a drop-down button whose popup menu is built
 * once, in the constructor, from the classpath resource /bacnet_units. Every menu item joins one
 * button group and shares one listener. Choosing an item records the group's selected text as the
 * cell value and ends editing, and opening the editor checks the item whose text matches the cell.
 */
package sybetro.project.bacnet.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import sybetro.gui.components.DBButtonGroup;
import sybetro.gui.components.DropDownButton;

public class DropDownCellEditor extends AbstractCellEditor implements TableCellEditor {

    private DropDownButton dropDownButton;
    /**
     * The value handed back to the table; it is set only from the group's selected text when
     * editing stops.
     */
    private Object value;
    private DBButtonGroup buttonGroup;

    public DropDownCellEditor() {
        dropDownButton = new DropDownButton();
        buttonGroup = new DBButtonGroup();

        init();
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public Component getTableCellEditorComponent(JTable jtable, Object value, boolean isSelected, int row, int column) {
        // The cell value must be a String; checking the matching item makes the current choice
        // visible in the menu.
        dropDownButton.setText((String) value);
        buttonGroup.setSelectedButtonByText((String) value);

        return dropDownButton;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        // Any event, a single click included, starts editing.
        return true;
    }
    
    @Override
    protected void fireEditingStopped() {
        // Reading the selection here means every stop path, including one the table starts,
        // returns the group's current choice.
        value = buttonGroup.getSelectedButtonText();

        super.fireEditingStopped();
    }

    /**
     * One listener instance serves every menu item added in initPopupMenu.
     */
    private ActionListener menuAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
            value = buttonGroup.getSelectedButtonText();
            fireEditingStopped();
        }
    };

    private void init() {
        JPopupMenu popupMenu = new JPopupMenu();

        initPopupMenu(popupMenu);

        dropDownButton.setPopUpMenu(popupMenu);
    }

    protected void initPopupMenu(JPopupMenu popupMenu) {
        // The submenu being filled; it stays null until the first '#' line is read.
        JMenu menu = null;

        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/bacnet_units")));

            String line;

            // Lines starting with '#' open a new submenu; other lines are unit entries of the current submenu
            while((line = in.readLine()) != null) {
                if(line.startsWith("#")) {
                    if(menu != null) {
                        popupMenu.add(menu);
                    }

                    menu = new JMenu(line.substring(1));
                } else {
                    // The label is the text before the character that precedes the last '='; for
                    // an entry "m/s = 74" the last '=' is at index 4, so substring(0, 3) gives
                    // "m/s".
                    JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(line.substring(0, line.lastIndexOf("=") - 1));

                    menuItem.addActionListener(menuAction);

                    buttonGroup.add(menuItem);

                    menu.add(menuItem);
                }
            }

            // A submenu is added only when the next header line starts, so the last one is added
            // here after the loop.
            popupMenu.add(menu);
        } catch (IOException ex) {
        } finally{
            // The reader is closed whether reading finished or stopped on an IOException, and
            // errors from close are ignored.
            if(in!=null){
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
