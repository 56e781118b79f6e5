package sybetro.window.dialogs;

import javax.swing.JDialog;

import sybetro.window.view.mainWindow.MainWindow;

/**
 * Plugins dialog: installed state of the toolchain and PLC-settings plugins, online and offline install.
 * One instance is kept by its action and shown again on every later use.
 */
public class PluginsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public PluginsDialog() {
        super(MainWindow.getMainWindow(), "Plugins", true);
    }

    public void showDialog() {
        throw new UnsupportedOperationException("not written yet");
    }
}
