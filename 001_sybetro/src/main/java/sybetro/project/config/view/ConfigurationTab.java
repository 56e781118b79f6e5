/*
 * Edits a project configuration and keeps an undo history of the user's edits. The constructor
 * lays out the fields and library panels and attaches listeners, but the fields stay empty until
 * reInit fills them from the configuration and the PLC device catalogue. While the loading flag is
 * set, combo and text events change nothing but the last-selected indices, so model swaps made by
 * reInit, fillTypes, fillProcessors and replay are never recorded as user edits. isChanged
 * compares each field with the configuration, and the tab name, reInit and save all depend on it.
 * Library additions and removals change the configuration, the project directory and the symbol,
 * constant, variable and data type tables at once.
 */
package sybetro.project.config.view;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.gui.components.SpecialTab;
import sybetro.project.Lib.io.ImportUserLibraries;
import sybetro.project.Project;
import sybetro.project.config.Configuration;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.FBModules;
import sybetro.project.libraries.Library;
import sybetro.project.undoable.UndoRedoManager;
import sybetro.settings.Settings;
import sybetro.settings.plcSettings.Device;
import sybetro.settings.plcSettings.Type;
import sybetro.utils.FileUtils;
import sybetro.utils.ZipUtils;
import sybetro.window.view.editorView.TabbedEditor;

/**
 * Editor tab of the project configuration: device, device type and processor from the PLC
 * catalogue, version, description, compiler path and options, and the system and user libraries.
 * Library changes go to the configuration at once; the other fields on save. Changes are recorded
 * for undo as {old, new, (file, project,) type}: 1 version, 2 description, 3 device, 4 device type,
 * 5 processor (combo indices), 6 library added, 7 library removed.
 */
public class ConfigurationTab extends JPanel implements Dockable, SpecialTab {

    /**
     * Source of every stored value; the project is always reached through its project field.
     */
    private final Configuration configuration;
    private final DockKey dockKey;
    /**
     * The device selection decides which entries deviceType may list, and the type selection
     * decides which entries processorType may list.
     */
    private final JComboBox devices = new JComboBox();
    private final JComboBox deviceType = new JComboBox();
    private final JComboBox processorType = new JComboBox();
    private final JTextField version = new JTextField();
    private final JTextArea description = new JTextArea(4, 30);
    private final JTextField compilerPath = new JTextField();
    private final JTextField cOptions = new JTextField();
    private final JTextField lOptions = new JTextField();
    /**
     * History entries are Object[] records whose last element is the change type listed in the
     * class comment.
     */
    private final UndoRedoManager undoRedoManager = new UndoRedoManager(this);
    /**
     * Both library models are made on first use, the list model in refreshLibraries and the table
     * model in getLibraryTableModel.
     */
    private LibraryTableModel libraryTableModel;
    private LibraryListModel libraryListModel;
    private final JList systemLibraries = new JList();
    private final JTable userLibraries = new JTable();
    /** True while the fields are filled from the model or replayed by undo/redo: no recording. */
    private boolean loading;
    /**
     * Index selected before the current combo event, so a listener can record old and new; -1
     * means no selection. Listeners update these even while loading, so the next user change
     * starts from the right index.
     */
    private int lastDevice = -1, lastType = -1, lastProcessor = -1;
    /**
     * Text captured on focus gain and cleared on focus loss, so null means no edit is in progress.
     * One field serves both version and description because only one component holds focus at a
     * time.
     */
    private String textBeforeEdit;

    public ConfigurationTab(Configuration configuration) {
        super(new BorderLayout());
        this.configuration = configuration;
        // When the icon resource is absent, the dock key gets a null icon instead of failing.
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
        fields.add(new JLabel(RootData.language.getString("label.compilerpath")));
        fields.add(compilerPath);
        fields.add(new JLabel(RootData.language.getString("label.coptions")));
        fields.add(cOptions);
        fields.add(new JLabel(RootData.language.getString("label.loptions")));
        fields.add(lOptions);
        JPanel top = new JPanel(new BorderLayout(5, 5));
        top.add(fields, BorderLayout.NORTH);
        JScrollPane descriptionPane = new JScrollPane(description);
        descriptionPane.setBorder(BorderFactory.createTitledBorder(RootData.language.getString("label.description")));
        top.add(descriptionPane, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, systemLibrariesPanel(), userLibrariesPanel()), BorderLayout.CENTER);
        // Listeners are attached only after every component exists, because they refer to all
        // three combos and the text fields.
        listen();
    }

    private JPanel systemLibrariesPanel() {
        systemLibraries.setCellRenderer(new LibraryListRenderer());
        JButton add = new JButton(RootData.language.getString("button.text.addlib"));
        // A null result from the dialog is ignored by addSystemLibrary.
        add.addActionListener(e -> addSystemLibrary(AddSysLibDialog.showDialog()));
        JButton remove = new JButton(RootData.language.getString("button.text.removelib"));
        remove.addActionListener(e -> {
            Library library = (Library) systemLibraries.getSelectedValue();
            // Without a selected library the button does nothing.
            if (library != null) {
                Actions.deleteLib(configuration.project, library);
            }
        });
        return libraryPanel("label.syslibs", new JScrollPane(systemLibraries), add, remove);
    }

    private JPanel userLibrariesPanel() {
        JButton add = new JButton(RootData.language.getString("button.text.addlib"));
        add.addActionListener(e -> {
            // The chooser opens in the project directory and shows only .jplclib files.
            JFileChooser chooser = new JFileChooser(configuration.project.getDirectoryPath());
            chooser.setFileFilter(new FileNameExtensionFilter("*.jplclib", "jplclib"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // fromUndo is false, so the addition is put in the undo history.
                addLib(chooser.getSelectedFile(), configuration.project, false);
            }
        });
        JButton remove = new JButton(RootData.language.getString("button.text.removelib"));
        remove.addActionListener(e -> {
            int row = userLibraries.getSelectedRow();
            if (row >= 0) {
                Actions.deleteLib(configuration.project, getLibraryTableModel().getLibrary(row));
            }
        });
        return libraryPanel("label.userlibs", new JScrollPane(userLibraries), add, remove);
    }

    private static JPanel libraryPanel(String titleKey, JScrollPane content, JButton add, JButton remove) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(RootData.language.getString(titleKey)));
        panel.add(content, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(remove);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    /** Records the user's edits for undo and keeps the type and processor lists in step. */
    private void listen() {
        // Only a user change is recorded, for example index 0 to 2 as {"0","2",3}. The type and
        // processor lists are then rebuilt with no preferred entry, and DefaultComboBoxModel
        // selects the first element added.
        devices.addActionListener(e -> {
            if (!loading) {
                record(lastDevice, devices.getSelectedIndex(), 3);
                fillTypes(null);
                fillProcessors(null);
            }
            lastDevice = devices.getSelectedIndex();
            updateTabName();
        });
        // A type change leaves the device alone and rebuilds only the processor list.
        deviceType.addActionListener(e -> {
            if (!loading) {
                record(lastType, deviceType.getSelectedIndex(), 4);
                fillProcessors(null);
            }
            lastType = deviceType.getSelectedIndex();
            updateTabName();
        });
        processorType.addActionListener(e -> {
            if (!loading) {
                record(lastProcessor, processorType.getSelectedIndex(), 5);
            }
            lastProcessor = processorType.getSelectedIndex();
            updateTabName();
        });
        // Only version and description edits go into the history; the compiler path and option
        // fields just update the asterisk in the tab name.
        recordOnFocusLost(version, 1);
        recordOnFocusLost(description, 2);
        for (JTextComponent field : new JTextComponent[]{compilerPath, cOptions, lOptions}) {
            field.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    updateTabName();
                }
            });
        }
    }

    private void recordOnFocusLost(JTextComponent field, int changeType) {
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                textBeforeEdit = field.getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                // A focus loss with no matching focus gain leaves textBeforeEdit null and records
                // nothing.
                if (textBeforeEdit != null && !textBeforeEdit.equals(field.getText())) {
                    record(textBeforeEdit, field.getText(), changeType);
                }
                textBeforeEdit = null;
                updateTabName();
            }
        });
    }

    private void record(Object oldValue, Object newValue, int changeType) {
        // Values are compared and stored as strings, so combo indices end up in the history as
        // text, and an unchanged value such as 2 to 2 adds nothing.
        if (!String.valueOf(oldValue).equals(String.valueOf(newValue))) {
            // cutActions is called on the manager before each new entry is added.
            undoRedoManager.cutActions();
            undoRedoManager.addAction(new Object[]{String.valueOf(oldValue), String.valueOf(newValue), changeType});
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

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Fills every field from the configuration and the PLC catalogue. The editor also calls it on
     * each selection of the shown tab: then fields with unsaved edits keep them and only the
     * libraries are shown anew.
     */
    @Override
    public void reInit() {
        // When the shown tab has unsaved edits, a repeated call keeps them and only reloads the
        // libraries.
        if (isShowing() && isChanged()) {
            refreshLibraries();
            return;
        }
        // The loading flag suppresses recording for every combo event fired below, and the finally
        // block clears it even if filling throws.
        loading = true;
        try {
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            for (Device device : Settings.getSettings().getPlcSettings().getDevices()) {
                model.addElement(device.getDeviceName());
            }
            devices.setModel(model);
            // The order matters: fillTypes looks up the selected device, and fillProcessors looks
            // up the type that fillTypes selected.
            select(devices, configuration.getPLCDevice());
            fillTypes(configuration.getDeviceType());
            fillProcessors(configuration.getProcessorType());
            // The last indices are taken after all three lists are filled, so the first user
            // change records from the loaded selection.
            lastDevice = devices.getSelectedIndex();
            lastType = deviceType.getSelectedIndex();
            lastProcessor = processorType.getSelectedIndex();
            version.setText(configuration.getVersion());
            description.setText(configuration.getDescription());
            compilerPath.setText(configuration.getCompilerPath());
            cOptions.setText(configuration.getCOptions());
            lOptions.setText(configuration.getLOptions());
            refreshLibraries();
        } finally {
            loading = false;
        }
        // Called after loading is cleared, when every field matches the configuration, so the name
        // has no asterisk unless the stored values differ from the text the fields show.
        updateTabName();
    }

    /** A value the list lacks (a device or processor the catalogue no longer has) is kept as the first item. */
    private static void select(JComboBox combo, String value) {
        // With a null value the model keeps its own selection, which is the first element for a
        // freshly filled DefaultComboBoxModel.
        if (value == null) {
            return;
        }
        // For example, a stored device "X" that the catalogue lacks becomes item 0, ahead of the
        // catalogue entries, and is selected.
        if (((DefaultComboBoxModel) combo.getModel()).getIndexOf(value) < 0) {
            ((DefaultComboBoxModel) combo.getModel()).insertElementAt(value, 0);
        }
        combo.setSelectedItem(value);
    }

    /**
     * Matches by name, so a value inserted only by select finds no catalogue device and yields
     * null.
     */
    private Device selectedDevice() {
        for (Device device : Settings.getSettings().getPlcSettings().getDevices()) {
            if (device.getDeviceName().equals(devices.getSelectedItem())) {
                return device;
            }
        }
        return null;
    }

    private Type selectedType() {
        // Null when the device is unknown, has no types, or no type name matches the selection.
        Device device = selectedDevice();
        if (device != null && device.getTypes() != null) {
            for (Type type : device.getTypes()) {
                if (type.getName().equals(deviceType.getSelectedItem())) {
                    return type;
                }
            }
        }
        return null;
    }

    private void fillTypes(String selected) {
        // The caller's loading state is saved and restored, so the call works both inside reInit
        // (already true) and from a user listener (false). Meanwhile the deviceType listener
        // records nothing for the model swap.
        boolean wasLoading = loading;
        loading = true;
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        Device device = selectedDevice();
        if (device != null && device.getTypes() != null) {
            for (Type type : device.getTypes()) {
                model.addElement(type.getName());
            }
        }
        deviceType.setModel(model);
        select(deviceType, selected);
        // Refreshed here because setModel and select may change the selection while recording is
        // suppressed.
        lastType = deviceType.getSelectedIndex();
        loading = wasLoading;
    }

    private void fillProcessors(String selected) {
        boolean wasLoading = loading;
        loading = true;
        Type type = selectedType();
        // Without a known type the processor list is empty.
        processorType.setModel(new DefaultComboBoxModel(type == null ? new String[0] : type.getProcessorList()));
        select(processorType, selected);
        lastProcessor = processorType.getSelectedIndex();
        loading = wasLoading;
    }

    private void refreshLibraries() {
        if (libraryListModel == null) {
            libraryListModel = new LibraryListModel();
            systemLibraries.setModel(libraryListModel);
        }
        libraryListModel.refreshListData();
        // The table model is only set when it differs, so a repeated refresh does not replace the
        // table's model.
        if (userLibraries.getModel() != getLibraryTableModel()) {
            userLibraries.setModel(getLibraryTableModel());
        }
        getLibraryTableModel().refreshTableData();
    }

    private static String text(Object value) {
        // Null counts as empty text, so a null configuration value matches an empty field and is
        // not reported as a change.
        return value == null ? "" : value.toString();
    }

    /** Whether the fields differ from the configuration (libraries are stored at once). */
    public boolean isChanged() {
        return !text(devices.getSelectedItem()).equals(text(configuration.getPLCDevice()))
                || !text(deviceType.getSelectedItem()).equals(text(configuration.getDeviceType()))
                || !text(processorType.getSelectedItem()).equals(text(configuration.getProcessorType()))
                || !version.getText().equals(text(configuration.getVersion()))
                || !description.getText().equals(text(configuration.getDescription()))
                || !compilerPath.getText().equals(text(configuration.getCompilerPath()))
                || !cOptions.getText().equals(text(configuration.getCOptions()))
                || !lOptions.getText().equals(text(configuration.getLOptions()));
    }

    @Override
    public boolean isChanged(boolean stopCellEditing) {
        return isChanged();
    }

    /** Stores the fields in the configuration, and writes the project when saveProject is set. */
    @Override
    public boolean save(boolean saveProject) {
        Project project = configuration.project;
        // A project without a file must first get one; if that fails, nothing is stored and false
        // is returned.
        if (saveProject && !project.hasAssociatedFile() && !Actions.saveProjectFileWithoutCheck(project)) {
            return false;
        }
        if (isChanged()) {
            // Only fields that differ are stored, and storing marks the project dirty, so an
            // unchanged tab leaves the dirty flag alone.
            configuration.save(text(devices.getSelectedItem()), text(deviceType.getSelectedItem()), text(processorType.getSelectedItem()),
                    compilerPath.getText(), cOptions.getText(), lOptions.getText(), version.getText(), description.getText());
            project.setDirty(true);
        }
        // If writing fails, the configuration already holds the new field values and the method
        // returns false.
        if (saveProject && !project.saveWithoutCheck()) {
            return false;
        }
        updateTabName();
        return true;
    }

    @Override
    public void updateTabName() {
        // The asterisk follows isChanged, so it also disappears when the user edits a field back
        // to its stored value.
        dockKey.setName(RootData.language.getString("tab.title.configuration") + (isChanged() ? "*" : ""));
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
        replay(undoRedoManager::undoConfiguration);
    }

    public void redo() {
        replay(undoRedoManager::redoConfiguration);
    }

    /** A change replayed from the history moves the dependent lists but records nothing. */
    private void replay(Runnable step) {
        // Loading stays set through the refills, so neither the replayed change nor the list
        // rebuilds are recorded.
        loading = true;
        try {
            int device = devices.getSelectedIndex();
            int type = deviceType.getSelectedIndex();
            step.run();
            if (device != devices.getSelectedIndex()) {
                fillTypes(null);
                fillProcessors(null);
            } else if (type != deviceType.getSelectedIndex()) {
                fillProcessors(null);
            }
        } finally {
            loading = false;
        }
        updateTabName();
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

    /** The projects tree shows the libraries anew. */
    public void reloadLibTree() {
        configuration.project.fireModuleListChanged();
    }

    /** Called by the configuration after it dropped the library. */
    public void removeLibrary(Library library) {
        // The list model exists only after refreshLibraries, so it is refreshed only if present;
        // the table model is created when needed.
        if (libraryListModel != null) {
            libraryListModel.refreshListData();
        }
        getLibraryTableModel().refreshTableData();
    }

    private void addSystemLibrary(Library library) {
        // Also covers a cancelled dialog.
        if (library == null) {
            return;
        }
        // System libraries are unique by name; a duplicate shows an error and changes nothing. No
        // undo entry is made for system libraries.
        if (configuration.project.containsSystemLib(library.getName())) {
            Actions.showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err.libexists"), library.getName()));
            return;
        }
        configuration.getSystemLibraryList().add(library);
        // The library's FB modules are bound to this project before the tree is reloaded.
        library.getFBModules().forEach(fb -> fb.setProject(configuration.project));
        // Expects refreshLibraries to have created the list model, as reInit does.
        libraryListModel.refreshListData();
        configuration.project.setDirty(true);
        reloadLibTree();
    }

    /**
     * Unpacks the user library (a .jplclib zip) into libs/<name>/ of the project, adds its FBs
     * and imports its symbols, constants, variables and data types into the project's tables.
     */
    public void addLib(File libFile, Project project, boolean fromUndo) {
        // The ".jplclib" suffix is 8 characters, so "motors.jplclib" gives the name "motors"; any
        // other file name is used whole.
        String name = libFile.getName().endsWith(".jplclib") ? libFile.getName().substring(0, libFile.getName().length() - 8) : libFile.getName();
        if (project.containsUserLib(name)) {
            Actions.showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err.libexists"), name));
            return;
        }
        File libsDir = new File(project.getDirectory(), "libs");
        File libDir = new File(libsDir, name);
        FileUtils.createDirIfNotExists(libDir);
        // If unzipping fails, the new directory is deleted and an error shown, so the project
        // gains neither files nor a library.
        if (!ZipUtils.unzip(libFile, libDir)) {
            FileUtils.deleteDirectory(libDir);
            Actions.showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err.libfile"), libFile, ""));
            return;
        }
        // The library's path is the libs folder, not its own subfolder.
        Library library = new Library(name, libsDir.getPath(), false);
        FBModules fbModules = new FBModules(name);
        // Each .jfb file in the unpacked folder becomes one FB module of the library.
        for (String fbFile : FileUtils.listFiles(libDir.getPath(), "jfb")) {
            fbModules.add(new FBModule(project, new File(libDir, fbFile), name, false));
        }
        library.setFBModules(fbModules);
        project.getConfiguration().getUsersLibraryList().add(library);
        getLibraryTableModel().refreshTableData();
        // A user addition is recorded as {name, null, file, project, 6}; during undo or redo an
        // entry is only added when the history is empty.
        if (!fromUndo) {
            undoRedoManager.cutActions();
            undoRedoManager.addAction(new Object[]{name, null, libFile, project, 6});
        } else if (undoRedoManager.getActions().isEmpty()) {
            undoRedoManager.getActions().add(new Object[]{name, null, libFile, project, 6});
        }
        // The library's values go into the tables first, then storeTables writes the table rows
        // into the project model.
        ImportUserLibraries.loadValuesFromLib(name);
        storeTables(project);
        project.setDirty(true);
        reloadLibTree();
    }

    /** The library's entries leave the tables, its files the project, and it leaves the configuration. */
    public void removelib(Project project, String libName, boolean fromUndo) {
        Library library = null;
        // Libraries are matched by name, and the last match wins; an unknown name changes nothing.
        for (Library l : project.getConfiguration().getUsersLibraryList()) {
            if (l.getName().equals(libName)) {
                library = l;
            }
        }
        if (library == null) {
            return;
        }
        // Library entries leave the tables and are stored before the files go, so the tables never
        // refer to a folder that is already deleted.
        project.getUserSymbolsTable().getSymbolsTab().removeLibraries(libName);
        project.getUserConstants().getConstantsTab().removeLibraries(libName);
        project.getVariables().getVariablesTab().removeEntries(libName);
        project.getDataTypes().getDataTypesTab().removeEntries(libName);
        storeTables(project);
        File libDir = new File(new File(project.getDirectory(), "libs"), libName);
        if (!fromUndo) {
            undoRedoManager.cutActions();
            // The zip must be made before the folder is deleted below; it takes the file's place
            // in the record, so undo can add the library again from the zip. It may be null if
            // zipping failed.
            undoRedoManager.addAction(new Object[]{libName, null, keepCopy(libDir, libName), project, 7});
        }
        project.getConfiguration().removeLibrary(library);
        getLibraryTableModel().refreshTableData();
        FileUtils.deleteDirectory(libDir);
        project.setDirty(true);
        reloadLibTree();
    }

    /** A zip of the library's files in the temporary folder, for undoing the removal. */
    private static File keepCopy(File libDir, String libName) {
        try {
            File copy = new File(FileUtils.createTempDir("jplclib"), libName + ".jplclib");
            // Only plain files directly in the library folder are zipped; subfolders are not
            // included.
            File[] files = libDir.listFiles(File::isFile);
            List<File> list = new ArrayList<>();
            if (files != null) {
                java.util.Collections.addAll(list, files);
            }
            ZipUtils.zip(copy, list.toArray(new File[0]));
            return copy;
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure yields null instead of a file.
            return null;
        }
    }

    /** The tables' rows (with the library entries added or removed) go into the model. */
    private static void storeTables(Project project) {
        // save(false) on each tab stores its rows in the model without writing the project file.
        project.getUserSymbolsTable().getSymbolsTab().save(false);
        project.getUserConstants().getConstantsTab().save(false);
        project.getVariables().getVariablesTab().save(false);
        project.getDataTypes().getDataTypesTab().save(false);
    }

    /**
     * Shows a library by its name.
     */
    public static class LibraryListRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // Values that are not libraries are shown unchanged.
            Object shown = value instanceof Library ? ((Library) value).getName() : value;
            return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
        }
    }
}
