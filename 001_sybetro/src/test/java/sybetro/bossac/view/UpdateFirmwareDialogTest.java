package sybetro.bossac.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sybetro.ToolsJobSupport.await;
import static sybetro.ToolsJobSupport.click;
import static sybetro.ToolsJobSupport.onEdt;
import static sybetro.ToolsJobSupport.showing;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import sybetro.ToolsJobSupport;
import sybetro.actions.SwingActions;
import sybetro.bossac.UpdateFirmwareCommand;
import sybetro.settings.Settings;
import sybetro.settings.mainWindowSettings.MainWindowSettings;
import sybetro.utils.observers.ProgressMonitor;

/** Online > Update firmware against the bossac stand-in, the device's port being a pty link made by socat. */
public class UpdateFirmwareDialogTest {

    private File firmware;
    /**
     * Settings are shared by the whole process, so the value is put back in tearDown.
     */
    private String savedSambaPath;
    private Process socat;

    @Before
    public void setUp() throws Exception {
        ToolsJobSupport.startInProcess();
        MainWindowSettings mws = Settings.getSettings().getMainWindowSettings();
        savedSambaPath = mws.getSambaPath();
        mws.setSambaPath(new File(ToolsJobSupport.REPO, "stubs/bossac").getPath());
        firmware = File.createTempFile("firmware", ".bin");
        byte[] bytes = new byte[5000];
        // Seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(bytes);
        Files.write(firmware.toPath(), bytes);
    }

    @After
    public void tearDown() throws Exception {
        // Only the first test starts socat, so it is null in the other.
        if (socat != null) {
            socat.destroy();
            socat.waitFor();
        }
        Settings.getSettings().getMainWindowSettings().setSambaPath(savedSambaPath);
        firmware.delete();
    }

    @Test(timeout = 30000)
    public void firmwareIsWrittenThroughBossacAfterRestartAndPortTest() throws Exception {
        // The port link is made under /dev, so the test needs socat and a writable /dev.
        Assume.assumeTrue(ToolsJobSupport.onPath("socat") && new File("/dev").canWrite());
        int n = 90;
        // Finds the first free number from 90 up; if ttyACM90 and ttyACM91 exist, the port is
        // /dev/ttyACM92.
        while (new File("/dev/ttyACM" + n).exists()) {
            n++;
        }
        String port = "/dev/ttyACM" + n;
        Settings.getSettings().getCommunicationSettings().setComPort(port);
        SwingUtilities.invokeLater(() -> SwingActions.showUpdateFirwareDialogAction.actionPerformed(null));

        Window chooserWindow = showing(JFileChooser.class);
        onEdt(() -> {
            JFileChooser chooser = ToolsJobSupport.find(chooserWindow, c -> c instanceof JFileChooser);
            chooser.setSelectedFile(firmware);
            chooser.approveSelection();
            return null;
        });
        Window restart = showing(RestartDeviceDialog.class);
        // The link appears only after the restart dialog shows, and the test then expects that
        // dialog to close by itself.
        socat = ToolsJobSupport.start(firmware.getParentFile(), "socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0");
        await("restart dialog closed", 10000, () -> !restart.isShowing());

        Window select = showing(SelectCommPortDialog.class);
        // OK is pressed only once the combo box has a selected port.
        await("port listed", 10000, () -> onEdt(() -> ToolsJobSupport.find(select,
                c -> c instanceof JComboBox && ((JComboBox<?>) c).getSelectedItem() != null)));
        click(select, "OK");

        Window dialog = showing(UpdateFirmwareDialog.class);
        await("firmware written", 15000, () -> onEdt(() -> ToolsJobSupport.find(dialog,
                c -> c instanceof JLabel && "Firmware updated.".equals(((JLabel) c).getText()))));
        File flash = new File(System.getenv().getOrDefault("TMPDIR", "/tmp"), "bossac-standin/flash-ttyACM" + n + ".bin");
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), Files.readAllBytes(flash.toPath()));
        click(dialog, "Close");
        await("dialog closed", 5000, () -> !dialog.isShowing());
    }

    @Test(timeout = 20000)
    public void badPortGivesBossacsError() throws Exception {
        ProgressMonitor pm = new ProgressMonitor();
        new UpdateFirmwareCommand("/dev/ttyACM_none", firmware.getPath(), pm).execute();
        // Either end state stops the wait, so a wrong DONE fails on the assertion below instead of
        // on the timeout.
        await("bossac ended", 10000, () -> pm.getState() == ProgressMonitor.State.ERROR || pm.getState() == ProgressMonitor.State.DONE);
        assertEquals(ProgressMonitor.State.ERROR, pm.getState());
        assertTrue(pm.getErrorMessage(), pm.getErrorMessage().contains("No device found on /dev/ttyACM_none"));
    }
}
