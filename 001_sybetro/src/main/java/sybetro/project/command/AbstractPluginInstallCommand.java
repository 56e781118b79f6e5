/*
 * Base command that installs a toolchain plugin, optionally after a yes/no prompt. The constructor
 * gives the plugin a default online install strategy when it has none. execute then asks the user
 * or installs directly. Installing starts a progress-bar worker in the background, hands it the
 * callback, and shows its dialog on the Swing event thread.
 */
package sybetro.project.command;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import sybetro.tools.plugins.Plugin;
import sybetro.tools.plugins.PluginProgressBarWorker;
import sybetro.tools.plugins.strategy.CygwinOnlineInstall;
import sybetro.tools.plugins.strategy.MultiFileOnlineInstall;
import sybetro.tools.plugins.strategy.OnlineInstall;
import sybetro.window.dialogs.ProgressBarDialog;
import sybetro.window.view.mainWindow.MainWindow;

public abstract class AbstractPluginInstallCommand implements Command {

    private static final String MESSAGE = "<html><center>Toolchain not installed!<br/>"
            + "Required ";
    private final Plugin plugin;
    private final PluginInstallOptions showDialog;
    private final Runnable callback;

    public AbstractPluginInstallCommand(final Plugin plugin,
            final PluginInstallOptions showDialog, final Runnable executeAfterCommand) {
        this.plugin = plugin;
        this.showDialog = showDialog;
        this.callback = executeAfterCommand;

        setupPluginInstallStrategy(plugin);
    }

    /**
     * An existing strategy is kept. Multi-file is checked before Cygwin, so a plugin needing both
     * gets the multi-file strategy.
     */
    private void setupPluginInstallStrategy(final Plugin plugin) {
        if (plugin.getInstallStrategy() == null) {
            if (plugin.isMultiFile()) {
                plugin.setInstallStrategy(new MultiFileOnlineInstall());
            } else if (plugin.isCygwinRequired()) {
                plugin.setInstallStrategy(new CygwinOnlineInstall());
            } else {
                plugin.setInstallStrategy(new OnlineInstall());
            }
        }
    }

    @Override
    public final void execute() {
        if (this.showDialog.equals(PluginInstallOptions.SHOW_DIALOG)) {
            final int result
                    = JOptionPane.showConfirmDialog(
                            MainWindow.getMainWindow(),
                            MESSAGE + plugin.getName() + " toolchain.<br/>Install?",
                            "Plugin missing!",
                            JOptionPane.YES_NO_OPTION);

            // Any answer other than Yes, including closing the dialog, starts no worker, so the
            // callback is never handed on.
            if (result == JOptionPane.YES_OPTION) {
                install();
            }
        } else {
            install();
        }
    }

    private void install() {
        final ProgressBarDialog progressBarDialog = new ProgressBarDialog(plugin.getName());
        final SwingWorker worker = new PluginProgressBarWorker(progressBarDialog, plugin, this.callback);
        worker.execute();
        // The worker is already running; showing the dialog through invokeLater puts it on the
        // event dispatch thread, and install returns without waiting for it.
        SwingUtilities.invokeLater(() -> {
            progressBarDialog.showDialog();
        });
    }

}
