/*
 * Runs one plugin install off the Swing event thread behind a progress dialog, and first installs
 * Cygwin if the plugin needs it and it is missing. The Cygwin install runs in a second worker with
 * its own dialog while this worker waits on a private lock. Once the lock is released, the plugin
 * install runs, and done() hides the dialog and may start the callback.
 */
package sybetro.tools.plugins;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import sybetro.tools.plugins.strategy.OnlineInstall;
import sybetro.utils.observers.ProgressMonitor;
import sybetro.window.dialogs.ProgressBarDialog;

public class PluginProgressBarWorker extends SwingWorker {

    private final ProgressBarDialog progressBarDialog;
    private final Plugin plugin;
    /**
     * Shared only with the nested Cygwin worker, which notifies on it when it ends.
     */
    private final Object lock;

    private final Runnable callback;

    public PluginProgressBarWorker(ProgressBarDialog progressBarDialog, Plugin plugin, Runnable executeAfter) {
        this.lock = new Object();

        this.progressBarDialog = progressBarDialog;
        this.plugin = plugin;
        this.callback = executeAfter;
    }

    @Override
    protected Object doInBackground() throws Exception {
        if (plugin.isCygwinRequired()) {
            // False means a Cygwin install was just started. This thread then waits on lock until
            // that worker's done() calls notifyAll. The lock is held from before that start, so
            // the notifyAll cannot come before the wait.
            synchronized (lock) {
                boolean cygwinInstalled = checkForCygwin(lock);

                if (!cygwinInstalled) {
                    lock.wait();
                }
            }
        }

        // Reached after the Cygwin worker ends, whether or not its install succeeded.
        plugin.install(progressBarDialog.getProgressMonitor());

        return null;
    }

    @Override
    protected void done() {
        progressBarDialog.hideDialog();

        // Only an install that finished (its archive unpacked) runs the callback; a failed download does not.
        if (callback != null && progressBarDialog.getProgressMonitor().getState() == ProgressMonitor.State.INSTALL_FINISHED) {
            // The callback runs on a new plain thread, not on the event thread.
            new Thread(callback).start();
        }
    }

    private boolean checkForCygwin(Object lock) {
        boolean cygwinInstalled = PluginChecker.isCygwinInstalled();

        if (!cygwinInstalled) {
            // A separate dialog, so that Cygwin progress does not mix with the plugin's own
            // monitor.
            ProgressBarDialog progressBarDialogCygwin = new ProgressBarDialog("Cygwin");

            SwingWorker worker = new SwingWorker() {
                @Override
                protected Object doInBackground() throws Exception {
                    CygwinPlugin plugin = new CygwinPlugin();
                    // Cygwin is always fetched online here, whatever strategy the main plugin
                    // uses.
                    plugin.setInstallStrategy(new OnlineInstall());
                    plugin.install(progressBarDialogCygwin.getProgressMonitor());

                    return null;
                }

                @Override
                protected void done() {
                    SwingUtilities.invokeLater(() -> {
                        progressBarDialogCygwin.hideDialog();

                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    });
                }
            };

            worker.execute();

            // Shown through invokeLater because this method runs on the worker thread, not on the
            // event thread.
            SwingUtilities.invokeLater(() -> {
                progressBarDialogCygwin.showDialog();
            });
        }

        return cygwinInstalled;
    }
}
