package sybetro.project.config.view;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import sybetro.RootData;
import sybetro.project.Project;
import sybetro.project.config.Configuration;
import sybetro.project.libraries.Library;
import sybetro.project.undoable.UndoRedoManager;
import sybetro.window.view.editorView.TabbedEditor;

/**
 * Editor tab of the project configuration: device, device type, processor, version, description
 * and libraries. Its editing behaviour belongs to the project editors and is not written yet.
 */
public class ConfigurationTab extends JPanel implements Dockable {

    private final Configuration configuration;
    private final DockKey dockKey;
    private final JComboBox devices = new JComboBox();
    private final JComboBox deviceType = new JComboBox();
    private final JComboBox processorType = new JComboBox();
    private final JTextField version = new JTextField();
    private final JTextArea description = new JTextArea(4, 30);
    private final UndoRedoManager undoRedoManager = new UndoRedoManager(this);
    private LibraryTableModel libraryTableModel;

    public ConfigurationTab(Configuration configuration) {
        super(new BorderLayout());
        this.configuration = configuration;
        URL iconUrl = ConfigurationTab.class.getResource("/icons/configuration.png");
        dockKey = new DockKey(TabbedEditor.CONFIGURATION_TAB, RootData.language.getString("tab.title.configuration"),
                RootData.language.getString("tab.tooltip.configuration"), iconUrl == null ? null : new ImageIcon(iconUrl));
        dockKey.setDockGroup(TabbedEditor.dockGroup);
        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.add(new JLabel(RootData.language.getString("label.device")));
        fields.add(devices);
        fields.add(new JLabel(RootData.language.getString("label.type")));
        fields.add(deviceType);
        fields.add(new JLabel(RootData.language.getString("label.processor")));
        fields.add(processorType);
        fields.add(new JLabel(RootData.language.getString("label.version")));
        fields.add(version);
        add(fields, BorderLayout.NORTH);
        add(description, BorderLayout.CENTER);
    }

    @Override
    public DockKey getDockKey() {
        return dockKey;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void reInit() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isChanged() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean save(boolean saveProject) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JTextField getVersion() {
        return version;
    }

    public JTextComponent getDescription() {
        return description;
    }

    public JComboBox getDevices() {
        return devices;
    }

    public JComboBox getDeviceType() {
        return deviceType;
    }

    public JComboBox getProcessorType() {
        return processorType;
    }

    public UndoRedoManager getUndoRedoManager() {
        return undoRedoManager;
    }

    public void undo() {
        undoRedoManager.undoConfiguration();
    }

    public void redo() {
        undoRedoManager.redoConfiguration();
    }

    /**
     * Made on first use: it reads the active project.
     */
    public LibraryTableModel getLibraryTableModel() {
        if (libraryTableModel == null) {
            libraryTableModel = new LibraryTableModel();
        }
        return libraryTableModel;
    }

    public void reloadLibTree() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeLibrary(Library library) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addLib(File libFile, Project project, boolean fromUndo) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removelib(Project project, String libName, boolean fromUndo) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Shows a library by its name.
     */
    public static class LibraryListRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Object shown = value instanceof Library ? ((Library) value).getName() : value;
            return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
        }
    }
}
