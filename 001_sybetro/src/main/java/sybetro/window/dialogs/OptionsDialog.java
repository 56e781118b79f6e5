package sybetro.window.dialogs;

import javax.swing.JDialog;

import sybetro.window.view.mainWindow.MainWindow;

/**
 * Options dialog: language, projects and communication settings.
 * One instance is kept by its action and shown again on every later use.
 */
public class OptionsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public OptionsDialog() {
        super(MainWindow.getMainWindow(), "Options", true);
    }

    public void showDialog() {
        throw new UnsupportedOperationException("not written yet");
    }
}
