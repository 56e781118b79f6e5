/*
 * Lists the five plugins of PLUGINS in a read-only table, one row each in list order, with a state
 * read from PluginChecker, or an update label for the PLC-settings plugin. A selected row is
 * installed online through a command; a chosen file is installed offline after the factory
 * recognises its name and a strategy is picked. Both paths pass a callback that rebuilds the table
 * on the event dispatch thread, and the catalogue install first reloads the device list in
 * Settings.
 */
package sybetro.window.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.command.PLCSettingsInstallCommand;
import sybetro.project.command.PluginInstallCommand;
import sybetro.project.command.PluginInstallOptions;
import sybetro.settings.Settings;
import sybetro.tools.plugins.CSeriesPlugin;
import sybetro.tools.plugins.CygwinPlugin;
import sybetro.tools.plugins.MSeriesPlugin;
import sybetro.tools.plugins.PLCSettingsPlugin;
import sybetro.tools.plugins.Plugin;
import sybetro.tools.plugins.PluginChecker;
import sybetro.tools.plugins.PluginFactory;
import sybetro.tools.plugins.RGSeriesPlugin;
import sybetro.tools.plugins.strategy.CygwinOfflineInstall;
import sybetro.tools.plugins.strategy.MultiFileOfflineInstall;
import sybetro.tools.plugins.strategy.OfflineInstall;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Plugins dialog: installed state of the toolchain and PLC-settings plugins, online and offline install.
 * One instance is kept by its action and shown again on every later use.
 */
public class PluginsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** A fresh plugin for every install: a plugin keeps the strategy it was first given. */
    private static final List<Supplier<Plugin>> PLUGINS = Arrays.asList(RGSeriesPlugin::new, CSeriesPlugin::new,
            MSeriesPlugin::new, CygwinPlugin::new, PLCSettingsPlugin::new);

    /**
     * The language bundle is read once, when the dialog is built.
     */
    private final ResourceBundle l = RootData.language;
    private final DefaultTableModel model;
    private final JTable table;

    public PluginsDialog() {
        super(MainWindow.getMainWindow(), "Plugins", true);
        setTitle(l.getString("plugins.title"));
        // Cells are never editable; the two columns are the plugin name and its state text.
        model = new DefaultTableModel(new Object[] {l.getString("plugins.column.plugin"), l.getString("plugins.column.state")}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(380, 140));

        JButton online = new JButton(l.getString("plugins.installOnline"));
        online.addActionListener(e -> installOnline());
        JButton offline = new JButton(l.getString("plugins.installFile"));
        offline.addActionListener(e -> installFromFile());
        JButton close = new JButton(l.getString("button.text.close"));
        close.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(online);
        buttons.add(offline);
        buttons.add(close);
        add(scroll, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // Packed once here; showDialog only refreshes the rows, so the size stays the same.
        pack();
    }

    public void showDialog() {
        refresh();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    private void refresh() {
        // Rows are cleared and added in PLUGINS order, so table row i stays supplier i, which
        // installOnline depends on; the table has no sorter to reorder them.
        model.setRowCount(0);
        for (Supplier<Plugin> s : PLUGINS) {
            Plugin plugin = s.get();
            // The PLC-settings plugin is not checked for installation; its row always reads as an
            // update.
            String state = plugin instanceof PLCSettingsPlugin ? "plugins.update"
                    : PluginChecker.isPluginInstalled(plugin) ? "plugins.installed" : "plugins.notInstalled";
            model.addRow(new Object[] {plugin.getName(), l.getString(state)});
        }
    }

    private void installOnline() {
        int row = table.getSelectedRow();
        // Nothing selected gives a row of -1 and no install.
        if (row < 0) {
            return;
        }
        // The supplier gives a new plugin object, not the one whose name is shown in the table.
        Plugin plugin = PLUGINS.get(row).get();
        if (plugin instanceof PLCSettingsPlugin) {
            // The PLC-settings row runs the catalogue command without its own dialog and ends in
            // afterCatalogueInstall; every other row gets the plain install command.
            new PLCSettingsInstallCommand(PluginInstallOptions.WITHOUT_DIALOG, this::afterCatalogueInstall).execute();
        } else {
            new PluginInstallCommand(plugin, this::afterInstall).execute();
        }
    }

    /** A .jplcproplugin file is one of the PluginFactory's names; the strategy follows the plugin's kind. */
    private void installFromFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter(l.getString("plugins.fileFilter"), "jplcproplugin"));
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        Plugin plugin;
        try {
            // A NullPointerException from the lookup is taken as an unknown file name and reported
            // with that name.
            plugin = PluginFactory.getInstance().getPlugin(file.getName());
        } catch (NullPointerException unknownName) {
            Actions.showErrorDialog(MessageFormat.format(l.getString("plugins.unknownFile"), file.getName()), this);
            return;
        }
        plugin.setFile(file);
        // Multi-file is tested first, so a plugin that is both multi-file and needs Cygwin gets
        // the multi-file strategy.
        if (plugin.isMultiFile()) {
            plugin.setInstallStrategy(new MultiFileOfflineInstall());
        } else if (plugin.isCygwinRequired()) {
            plugin.setInstallStrategy(new CygwinOfflineInstall());
        } else {
            plugin.setInstallStrategy(new OfflineInstall());
        }
        new PluginInstallCommand(plugin, this::afterInstall).execute();
    }

    private void afterInstall() {
        // Queued on the event dispatch thread, so the table is rebuilt on the Swing thread
        // whichever thread runs the callback.
        SwingUtilities.invokeLater(this::refresh);
    }

    /** The downloaded catalogue replaces the device list in use. */
    private void afterCatalogueInstall() {
        // Any failure while reloading the list is shown as an error, and the table is refreshed
        // either way.
        try {
            Settings.getSettings().updateList();
            Actions.showMessageDialog(l.getString("plugins.catalogueUpdated"));
        } catch (Exception ex) {
            Actions.showErrorDialog(ex.toString(), this);
        }
        afterInstall();
    }
}
