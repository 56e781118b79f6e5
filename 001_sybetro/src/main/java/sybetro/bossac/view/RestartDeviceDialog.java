/*
 * Shows a modal, fixed-size prompt over the main window asking the user to restart the device. The
 * constructor starts a CommPortChecker with this dialog as its observer, and onPortStatusChanged
 * disposes the dialog. The close button is set to do nothing, so in the shown code that status
 * change is what closes it.
 */
package sybetro.bossac.view;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import sybetro.utils.CommPortChecker;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Dialog that prompts the user to restart the device. It closes itself when the port status changes.
 */
class RestartDeviceDialog extends JDialog implements CommPortChecker.Observer {

    public RestartDeviceDialog() {
        super(MainWindow.getMainWindow(), true);
        setResizable(false);
        setLocationRelativeTo(null);
        initComponents();
        setupCommPortListener();
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setLayout(new BorderLayout());
        JLabel removeUsbLabel = new JLabel("Restart device!", SwingConstants.CENTER);
        // A 25-pixel empty border on each side keeps the centred text away from the edges of the
        // 250 by 150 window.
        removeUsbLabel.setBorder(BorderFactory.createEmptyBorder(25, 25, 25, 25));

        setSize(250, 150);
        add(removeUsbLabel, BorderLayout.CENTER);
    }

    private void setupCommPortListener() {
        CommPortChecker portChecker = new CommPortChecker(this);
        portChecker.start();
    }

    @Override
    public void onPortStatusChanged() {
        // The port status changed, so close this dialog.
        dispose();
    }
}
