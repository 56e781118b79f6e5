package sybetro.project.bacnet.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AbstractBACnetObjectsTableModelTest {

    private static AbstractBACnetObjectsTableModel model() {
        return new AbstractBACnetObjectsTableModel(new String[]{"Name", "Address"}, new Class[]{String.class, String.class}) {
            @Override
            public void refreshTableData() {
            }

            @Override
            public void saveTableData() {
            }
        };
    }

    @Test
    public void moveRowPutsTheRowAtTheTargetAfterTakingItOut() {
        AbstractBACnetObjectsTableModel model = model();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            model.addRow(new String[]{name, "MW1"});
        }
        // move up of the block b..c: the row above it goes below it
        model.moveRow(0, 2);
        assertEquals("b", model.getValueAt(0, 0));
        assertEquals("a", model.getValueAt(2, 0));
        model.setValueAt("x", 2, 1);
        assertEquals("x", model.getValueAt(2, 1));
        model.addRow();
        assertEquals("", model.getValueAt(4, 0));
        assertEquals(-1, model.getColumnIndex("Units"));
    }
}
