/*
 * Runs a firmware update from one modal dialog. setVisible(true) asks for a .bin file, shows a
 * restart prompt and then a port dialog, reads the port from the communication settings and runs
 * UpdateFirmwareCommand. That command's ProgressMonitor observer queues each notice onto the event
 * thread, where showProgress updates the bar, the label and the message area. Close stays disabled
 * until DONE or ERROR arrives, and the window's close box does nothing. A single instance is
 * reused, so the last chosen folder carries over between runs.
 */
package sybetro.bossac.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import sybetro.bossac.UpdateFirmwareCommand;
import sybetro.settings.Settings;
import sybetro.utils.observers.ProgressMonitor;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Updates the device firmware through bossac: the user picks the firmware file, restarts the device into its boot
 * loader (RestartDeviceDialog), picks the port (SelectCommPortDialog), and the dialog shows the write's progress.
 */
public class UpdateFirmwareDialog extends JDialog {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UpdateFirmwareDialog instance;

    private final JLabel statusLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JTextArea messageArea = new JTextArea(4, 40);
    private final JButton closeButton = new JButton("Close");
    /**
     * Null until the first approved choice, so the first chooser opens in JFileChooser's default
     * directory.
     */
    private File lastDirectory;

    private UpdateFirmwareDialog() {
        super(MainWindow.getMainWindow(), true);
        setTitle("Update firmware");
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        progressBar.setStringPainted(true);
        messageArea.setEditable(false);
        // Goes through the overridden setVisible(false), which only hides the dialog.
        closeButton.addActionListener(e -> setVisible(false));
        JPanel center = new JPanel(new BorderLayout(5, 5));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        center.add(statusLabel, BorderLayout.NORTH);
        center.add(progressBar, BorderLayout.CENTER);
        center.add(new JScrollPane(messageArea), BorderLayout.SOUTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(closeButton);
        add(center, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());
    }

    public static UpdateFirmwareDialog getInstance() {
        if (instance == null) {
            instance = new UpdateFirmwareDialog();
        }
        return instance;
    }

    /**
     * Showing the dialog runs the whole update: file, restart prompt and port test first (each a modal dialog),
     * then the write, whose progress this dialog shows until bossac ends. Cancelling the file choice shows nothing.
     */
    @Override
    public void setVisible(boolean visible) {
        // Hiding skips the whole update flow; without this branch the Close button would start
        // another update.
        if (!visible) {
            super.setVisible(false);
            return;
        }
        final File file = chooseFirmwareFile();
        if (file == null) {
            return;
        }
        new RestartDeviceDialog().setVisible(true);
        new SelectCommPortDialog().setVisible(true);
        // Read back after the port dialog closes, so whatever port is stored in the settings at
        // that moment is the one written to.
        final String port = Settings.getSettings().getCommunicationSettings().getComPort();

        statusLabel.setText("Writing " + file.getName() + " to " + port + " ...");
        progressBar.setValue(0);
        messageArea.setText("");
        // showProgress turns this back on only on DONE or ERROR.
        closeButton.setEnabled(false);
        final ProgressMonitor progressMonitor = new ProgressMonitor();
        // invokeLater queues each update on the event thread, so the Swing components are touched
        // only there, whatever thread notifies.
        progressMonitor.addObserver(() -> SwingUtilities.invokeLater(() -> showProgress(progressMonitor)));
        new UpdateFirmwareCommand(port, file.getPath(), progressMonitor).execute();
        super.setVisible(true);
    }

    private File chooseFirmwareFile() {
        JFileChooser chooser = new JFileChooser(lastDirectory);
        chooser.setDialogTitle("Choose firmware");
        chooser.setFileFilter(new FileNameExtensionFilter("Firmware (*.bin)", "bin"));
        if (chooser.showOpenDialog(getOwner()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        lastDirectory = chooser.getCurrentDirectory();
        return chooser.getSelectedFile();
    }

    /**
     * Reads the monitor's state when the queued task runs, not when it was queued, so several
     * tasks can show the same latest value.
     */
    private void showProgress(ProgressMonitor progressMonitor) {
        switch (progressMonitor.getState()) {
            case CHANGE_VALUE:
                // Takes the percent parsed from bossac's output, so a line "[====  ] 42%" gives
                // 42. The bar's 0..100 model clamps anything above 100.
                progressBar.setValue(progressMonitor.getProgressValue());
                break;
            case DONE:
                // Fills the bar even when the last percent line seen was below 100.
                progressBar.setValue(100);
                statusLabel.setText("Firmware updated.");
                closeButton.setEnabled(true);
                break;
            case ERROR:
                statusLabel.setText("Firmware update failed.");
                // This is bossac's trimmed non-percent output, or an exception's message.
                messageArea.setText(progressMonitor.getErrorMessage());
                closeButton.setEnabled(true);
                break;
            default:
                break;
        }
    }
}
