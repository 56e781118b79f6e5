/*
 * Starts the program through Main.main, takes the frame it builds and works its private controls
 * on the event thread: get reads fields by name, find walks the component tree, and edt runs each
 * block and rethrows its failure in the test thread. Modal choosers and messages opened by save
 * and load are answered while the click is still running, so chooserFile must be set before the
 * click and messages checked after edt returns. Each test restores the default time zone and
 * disposes the frame.
 */
package com.velvefen.cmanufactureutility.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvefen.cmanufactureutility.Main;
import com.velvefen.cmanufactureutility.devicedecriptor.ProcessorType;
import com.velvefen.cmanufactureutility.devicedecriptor.Resource;
import com.velvefen.cmanufactureutility.gui.components.LimitedTextField;
import com.velvefen.cmanufactureutility.gui.tables.models.AbstractResourceModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window as the program starts it. File choosers and message dialogs are answered by a
 * timer: choosers get {@link #chooserFile}, messages are recorded and closed.
 */
public class MainFrameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Saved before start changes the default zone, restored in stop.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final List<String> messages = new ArrayList<>();
    private File chooserFile;
    private MainFrame frame;
    /**
     * Fires every 50 ms on the event thread; a modal dialog keeps dispatching events, so it runs
     * while doClick is blocked. Only showing JDialogs are handled, a chooser before an option pane
     * when a dialog has both.
     */
    private final Timer answer = new Timer(50, e -> {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing()) continue;
            JFileChooser fc = find((Container) w, JFileChooser.class);
            JOptionPane op = find((Container) w, JOptionPane.class);
            if (fc != null) {
                // approveSelection closes the chooser as approved, so the code that opened it
                // reads chooserFile.
                fc.setSelectedFile(chooserFile);
                fc.approveSelection();
            } else if (op != null) {
                messages.add(String.valueOf(op.getMessage()));
                // Setting the value closes the pane with OK; message texts are kept in the order
                // they appeared.
                op.setValue(JOptionPane.OK_OPTION);
            }
        }
    });

    @Before
    public void start() throws Exception {
        // The picker works in Europe/Belgrade; a machine in UTC sees its midnight as the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Main.main(new String[0]);
        // getMainFrame is read on the event thread, after the events already queued there.
        SwingUtilities.invokeAndWait(() -> frame = MainFrame.getMainFrame());
        // Started only after the frame exists, and stopped before it is disposed.
        answer.start();
    }

    @After
    public void stop() throws Exception {
        answer.stop();
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        TimeZone.setDefault(zone);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * Depth-first search of the component tree; returns the first match in child order, or null
     * when there is none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Runs r on the event thread and keeps whatever it throws; Errors, which include failed
     * assertions, are rethrown as they are and anything else as Exception, so failures surface in
     * the test thread.
     */
    private void edt(ThrowingRunnable r) throws Exception {
        Throwable[] failure = {null};
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.run();
            } catch (Throwable ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] instanceof Error) throw (Error) failure[0];
        if (failure[0] != null) throw (Exception) failure[0];
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void versionAndChipChoiceSetFieldsAndLimits() throws Exception {
        edt(() -> {
            JComboBox<String> version = get(frame, "deviceDesciptorVersion");
            JComboBox<Byte> chip = get(frame, "deviceChipType");
            LimitedTextField type = get(frame, "deviceType");
            JCheckBox fill = get(frame, "fileSize8KB");
            JPanel idPanel = get(frame, "idPanel");
            // The limited document cuts text to the current limit, 9 characters here; version
            // index 3 raises it to 20.
            type.setText("ABCDEFGHIJKL");
            assertEquals("version 1's limit from the start", "ABCDEFGHI", type.getText());
            version.setSelectedIndex(3);
            type.setText("ABCDEFGHIJKLMNOPQRSTUVW");
            assertEquals("ABCDEFGHIJKLMNOPQRST", type.getText());
            assertFalse(idPanel.isVisible());
            // The 8 KB fill box shows for AT91SAM4S8 and hides for AT91SAM7X256.
            chip.setSelectedItem(ProcessorType.AT91SAM4S8.getValue());
            assertTrue(fill.isVisible());
            chip.setSelectedItem(ProcessorType.AT91SAM7X256.getValue());
            assertFalse(fill.isVisible());
            // Going back to index 1 cuts the existing text to 9 again and shows the id panel and
            // chip choice; index 0 hides the chip choice.
            version.setSelectedIndex(1);
            assertEquals("ABCDEFGHI", type.getText());
            assertTrue(idPanel.isVisible() && chip.isVisible());
            version.setSelectedIndex(0);
            assertFalse(chip.isVisible());
        });
    }

    @Test
    public void resourcePanelsOfEveryTypeAddFillCollapseDelete() throws Exception {
        JPanel resPanel = get(frame, "resPanel");
        edt(() -> {
            AbstractButton add = get(find(frame.getContentPane(), ResourcesHeaderPanel.class), "addButton");
            // One click adds the first panel so the number of resource types can be read from its
            // combo; each later pass adds one more panel and gives it the next type.
            add.doClick();
            int types = ((JComboBox<?>) get(resPanel.getComponent(0), "resourceType")).getItemCount();
            for (int k = 0; k < types; k++) {
                if (k > 0) add.doClick();
                ResourcePanel p = (ResourcePanel) resPanel.getComponent(k);
                JComboBox<?> type = get(p, "resourceType");
                type.setSelectedIndex(k);
                JSpinner count = get(p, "resourceCount");
                if (count.isVisible()) count.setValue(2);
                JTable table = get(p, "subResourcesTable");
                boolean before = (Boolean) table.getValueAt(0, 1);
                // A cell that can't be edited keeps its value, so the expected value is the old
                // one flipped only when editing started.
                boolean editable = table.editCellAt(0, 1);
                if (editable) ((AbstractButton) table.getEditorComponent()).doClick();
                assertEquals(editable != before, table.getValueAt(0, 1));
                Resource r = p.getResource();
                assertEquals(type.getSelectedItem(), r.getCode());
                // A visible count spinner set to 2 gives two subresources; a type without it has
                // one.
                assertEquals(count.isVisible() ? 2 : 1, r.getSubresources().length);
                byte sub = ((AbstractResourceModel) table.getModel()).getCodeTypeAt(0, 1);
                // The subresource holds the cell's code exactly when the cell ends up checked.
                assertEquals(editable != before, r.getSubresources()[0].contains(sub));
            }
            ((AbstractButton) get(resPanel.getComponent(1), "showHideButton")).doClick();
        });
        ResourcePanel second = (ResourcePanel) resPanel.getComponent(1);
        JLabel title = get(second, "resourceName");
        JPanel center = get(second, "centerPanel");
        edt(() -> {
            assertFalse(center.isVisible());
            // Collapsed, the title appends a summary in parentheses; expanded, it shows only the
            // numbered name.
            assertEquals("Ресурс 2 (2, Број излаза: 2)", title.getText());
            ((AbstractButton) get(second, "showHideButton")).doClick();
        });
        edt(() -> {
            assertTrue(center.isVisible());
            assertEquals("Ресурс 2", title.getText());
            int n = resPanel.getComponentCount();
            ((AbstractButton) get(second, "deleteButton")).doClick();
            // Deleting renumbers the rest: the panel now at index 1 is Ресурс 2 and the last is
            // numbered n - 1.
            assertEquals(n - 1, resPanel.getComponentCount());
            assertEquals("Ресурс 2", ((JLabel) get(resPanel.getComponent(1), "resourceName")).getText());
            assertEquals("Ресурс " + (n - 1), ((JLabel) get(resPanel.getComponent(n - 2), "resourceName")).getText());
        });
    }

    @Test
    public void saveWithAndWithout8KBAndLoadBack() throws Exception {
        // v4 has no extension and is read back from v4.bin, so saving adds .bin to a name without
        // it, while v2.bin keeps its name.
        File v2 = tmp.newFile("v2.bin"), v4 = new File(tmp.getRoot(), "v4");
        JComboBox<String> version = get(frame, "deviceDesciptorVersion");
        JComboBox<Byte> chip = get(frame, "deviceChipType");
        LimitedTextField type = get(frame, "deviceType"), series = get(frame, "deviceSeries");
        JXDatePicker date = get(frame, "deviceManufactureDate");
        JSpinner id3 = get(frame, "devID3");
        JCheckBox fill = get(frame, "fileSize8KB");
        AbstractButton save = get(frame, "generateButton"), load = get(frame, "loadButton");
        edt(() -> {
            AbstractButton add = get(find(frame.getContentPane(), ResourcesHeaderPanel.class), "addButton");
            add.doClick();
            JPanel resPanel = get(frame, "resPanel");
            ((JSpinner) get(resPanel.getComponent(0), "resourceCount")).setValue(3);
            add.doClick();
            ((JComboBox<?>) get(resPanel.getComponent(1), "resourceType")).setSelectedItem(Resource.CODE_RTC);
            ((JTable) get(resPanel.getComponent(1), "subResourcesTable")).setValueAt(true, 0, 2);
            version.setSelectedIndex(1);
            chip.setSelectedItem(ProcessorType.AT91SAM3S4.getValue());
            type.setText("UPG-2");
            id3.setValue(200);
            // Parsed with the picker's first format, so the same text appears in the editor and in
            // the saved image.
            date.setDate(date.getFormats()[0].parse("17/12/26"));
            // Set before each click because the timer hands it to the chooser that the click
            // opens.
            chooserFile = v2;
            save.doClick();
            version.setSelectedIndex(3);
            chip.setSelectedItem(ProcessorType.AT91SAM4S8.getValue());
            type.setText("TYPE-0123456789ABCDE");
            series.setText("S123456789");
            fill.setSelected(true);
            chooserFile = v4;
            save.doClick();
        });
        // Read after edt returns: each of the two saves reported the same success message.
        assertEquals("[Датотека је успешно сачувана!, Датотека је успешно сачувана!]", messages.toString());
        byte[] b2 = Files.readAllBytes(v2.toPath()), b4 = Files.readAllBytes(new File(v4.getPath() + ".bin").toPath());
        // Version index 1 saves 256 bytes; with the 8 KB box checked the version 4 file is padded
        // to 8192 bytes ending in 0xFF.
        assertEquals(256, b2.length);
        assertEquals(8192, b4.length);
        assertEquals((byte) 0xFF, b4[8191]);
        // The date text is stored as single-byte characters in the version index 1 image.
        assertTrue(new String(b2, "ISO-8859-1").contains("17/12/26"));
        edt(() -> {
            // Version and type are changed first, so the checks show that loading overwrites them
            // from the file.
            version.setSelectedIndex(0);
            type.setText("X");
            chooserFile = new File(v4.getPath() + ".bin");
            load.doClick();
            assertEquals(3, version.getSelectedIndex());
            assertEquals("TYPE-0123456789ABCDE", type.getText());
            assertEquals("S123456789", series.getText());
            assertEquals(ProcessorType.AT91SAM4S8.getValue(), (byte) chip.getSelectedItem());
            chooserFile = v2;
            load.doClick();
            assertEquals(1, version.getSelectedIndex());
            assertEquals("UPG-2", type.getText());
            assertEquals(200, id3.getValue());
            assertEquals("17/12/26", date.getEditor().getText());
            JPanel resPanel = get(frame, "resPanel");
            // Loading rebuilds one panel for each stored resource, with the first keeping its
            // three subresources.
            assertEquals(2, resPanel.getComponentCount());
            assertEquals(3, ((JSpinner) get(resPanel.getComponent(0), "resourceCount")).getValue());
            chooserFile = tmp.newFile("again.bin");
            save.doClick();
        });
        // Loading the version index 1 file and saving it again gives the same bytes.
        assertArrayEquals(b2, Files.readAllBytes(new File(tmp.getRoot(), "again.bin").toPath()));
    }

    @Test
    public void invalidFileShowsErrorDialog() throws Exception {
        chooserFile = tmp.newFile("junk.bin");
        // A three-byte file is not a valid image; loading it shows a single error message.
        Files.write(chooserFile.toPath(), new byte[]{1, 2, 0});
        edt(() -> ((AbstractButton) get(frame, "loadButton")).doClick());
        assertEquals("[Неисправна улазна датотека!]", messages.toString());
    }
}
