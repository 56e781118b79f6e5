package sybetro.bossac.view;

import javax.swing.JDialog;

import sybetro.window.view.mainWindow.MainWindow;

/**
 * Updates the device firmware through bossac: the user picks the firmware file, restarts the device into its boot
 * loader (RestartDeviceDialog), picks the port (SelectCommPortDialog), and the dialog shows the write's progress.
 */
public class UpdateFirmwareDialog extends JDialog {

    private static UpdateFirmwareDialog instance;

    private UpdateFirmwareDialog() {
        super(MainWindow.getMainWindow(), true);
        setTitle("Update firmware");
    }

    public static UpdateFirmwareDialog getInstance() {
        if (instance == null) {
            instance = new UpdateFirmwareDialog();
        }
        return instance;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            throw new UnsupportedOperationException("not written yet");
        }
        super.setVisible(false);
    }
}
