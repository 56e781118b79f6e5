/*
 * Lets the user pick the serial port for bossac work. A background thread lists the ports, then
 * the event thread fills the combo box and preselects the port stored in settings, and each later
 * selection is written back to settings. OK runs a TestPortBossacCommand off the event thread
 * against the chosen port, or against the stored one when nothing is selected, and the test
 * reports to this dialog's own ProgressMonitor. The dialog observes that monitor: update shows an
 * error on ERROR and disposes the dialog on DONE, both on the event thread.
 */
package sybetro.bossac.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import sybetro.bossac.TestPortBossacCommand;
import sybetro.settings.Settings;
import sybetro.utils.CommUtils;
import sybetro.utils.CommUtils.CommPort;
import sybetro.utils.observers.IObserver;
import sybetro.utils.observers.ProgressMonitor;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Dialog where the user selects the PORT that is used for bossac operations. It hides itself only when the
 * ProgressMonitor notifies observers that it is done. If the test on the selected PORT fails, an error is shown in
 * this dialog.
 */
public class SelectCommPortDialog extends JDialog implements IObserver {

    /**
     * Created once per dialog in the constructor and observed by it; each port test started from
     * OK reports into this same monitor.
     */
    private final ProgressMonitor progressMonitor;

    private JLabel jLabel1;
    private JButton okButton;
    private JComboBox<CommPort> portComboBox;
    private JButton refreshButton;

    public SelectCommPortDialog() {
        super(MainWindow.getMainWindow(), true);
        this.setResizable(false);
        this.setLocationRelativeTo(null);
        initComponents();
        this.setupCommPorts();
        this.progressMonitor = new ProgressMonitor();
        progressMonitor.addObserver(this);
        // This overrides the DISPOSE_ON_CLOSE set inside initComponents because it comes later, so
        // the close button does nothing and only update on DONE disposes the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    private void initComponents() {
        this.jLabel1 = new JLabel();
        this.portComboBox = new JComboBox<>();
        this.okButton = new JButton();
        this.refreshButton = new JButton();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.jLabel1.setText("Communication Port:");
        this.portComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                SelectCommPortDialog.this.portComboBoxActionPerformed(evt);
            }
        });
        this.okButton.setText("OK");
        this.okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                SelectCommPortDialog.this.okButtonActionPerformed(evt);
            }
        });
        this.refreshButton.setText("Refresh");
        this.refreshButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                SelectCommPortDialog.this.refreshButtonActionPerformed(evt);
            }
        });
        final var layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(this.jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(this.portComboBox, GroupLayout.PREFERRED_SIZE, 213, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(this.refreshButton, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                    .addGap(32, 32, 32))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(this.okButton, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
                    .addGap(184, 184, 184))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(this.portComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(this.jLabel1)
                        .addComponent(this.refreshButton, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addComponent(this.okButton)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }

    private void portComboBoxActionPerformed(final ActionEvent evt) {
        var currnetPort = (CommPort) this.portComboBox.getSelectedItem();
        // Nothing is selected when the saved port is not among the found ports.
        if (currnetPort != null) {
            // Written on every selection, not only on OK, so the stored port changes even if the
            // later test fails.
            Settings.getSettings().getCommunicationSettings().setComPort(currnetPort.getPort());
        }
    }

    private void okButtonActionPerformed(final ActionEvent evt) {
        // The test runs on a new thread, so the event thread stays free to paint and to run the
        // work that update queues with invokeLater.
        new Thread(() -> {
            var selectedPort = (CommPort) SelectCommPortDialog.this.portComboBox.getSelectedItem();
            String port;
            if (selectedPort != null) {
                port = selectedPort.getPort();
            } else {
                // Nothing is selected, for example when the stored port was not found, so the
                // stored setting is tested as it is.
                port = Settings.getSettings().getCommunicationSettings().getComPort();
            }
            new TestPortBossacCommand(port, this.progressMonitor).execute();
        }).start();
    }

    private void refreshButtonActionPerformed(final ActionEvent evt) {
        this.setupCommPorts();
    }

    private void setupCommPorts() {
        // Port listing happens off the event thread, and the result is handed back with
        // invokeLater because Swing components must be changed on the event thread.
        new Thread(() -> {
            var ports = CommUtils.getCommPorts();
            SwingUtilities.invokeLater(() -> {
                // When the array is non-empty, this model selects the first port by default;
                // setupCurrentPort then replaces that choice.
                final var model = new DefaultComboBoxModel<CommPort>(ports);
                this.portComboBox.setModel(model);
                setupCurrentPort(ports);
            });
        }).start();
        // Runs right after the thread starts and empties the box while the scan is in progress;
        // the model queued by the scan replaces it afterwards.
        this.portComboBox.setModel(new DefaultComboBoxModel<CommPort>());
    }

    private void setupCurrentPort(final CommUtils.CommPort[] ports) {
        var currentPort = findCurrentPort(ports);
        // With no matching port this is null, which clears the first-port default, so OK falls
        // back to the stored setting.
        this.portComboBox.setSelectedItem(currentPort);
    }

    /**
     * Returns the first port whose name equals the stored one, or null when none matches or the
     * array is empty; for example, stored COM3 with ports COM1, COM3 gives the COM3 entry.
     */
    private CommPort findCurrentPort(final CommUtils.CommPort[] ports) {
        final var currentPortString = Settings.getSettings().getCommunicationSettings().getComPort();
        CommUtils.CommPort currentPort = null;
        for (final var port : ports) {
            if (port.getPort().equals(currentPortString)) {
                currentPort = port;
                break;
            }
        }

        return currentPort;
    }

    @Override
    public void update() {
        // The state is read on the notifying thread before the hand-off, so the event-thread code
        // acts on the state as it was at this notification.
        final var state = this.progressMonitor.getState();
        SwingUtilities.invokeLater(() -> {
            // On ERROR the dialog stays open after the message, so the user can pick another port
            // and press OK again; states other than ERROR and DONE are ignored.
            if (state.equals(ProgressMonitor.State.ERROR)) {
                JOptionPane.showMessageDialog(this, "Please choose BOSSA Program port.", "Error wrong port!", JOptionPane.ERROR_MESSAGE);
            }
            if (state.equals(ProgressMonitor.State.DONE)) {
                dispose();
            }
        });
    }
}
