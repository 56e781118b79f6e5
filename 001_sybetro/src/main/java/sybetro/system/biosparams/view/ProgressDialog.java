package sybetro.system.biosparams.view;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

import sybetro.window.view.mainWindow.MainWindow;

/**
 * Small dialog showing the progress of a BIOS parameter save. One instance is shared; dispose hides it, and the next
 * getProgressDialog gives the same dialog back, reset to 0.
 */
public class ProgressDialog extends JDialog {

    private static ProgressDialog progressDialog;

    private final JProgressBar progressBar = new JProgressBar(0, 100);

    private ProgressDialog() {
        super(MainWindow.getMainWindow(), "Saving parameters", false);
        progressBar.setStringPainted(true);
        progressBar.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        add(progressBar, BorderLayout.CENTER);
        setSize(300, 90);
        setLocationRelativeTo(getParent());
    }

    public static synchronized ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog();
        }
        return progressDialog;
    }

    public void setProgress(int percent) {
        progressBar.setValue(percent);
    }

    @Override
    public void dispose() {
        progressBar.setValue(0);
        super.dispose();
    }
}
