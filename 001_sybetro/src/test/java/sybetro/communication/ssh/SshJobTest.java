/*
 * Connects over SSH from the Online menu and uploads an M4 program archive through
 * Actions.writeToPLC. It then disconnects, all against a local sshd. setUp skips unless sshd,
 * unshare and root are present and port 22 is closed. It then starts the server in a fresh
 * temporary directory, waits for the port and sets the PLC address to 127.0.0.1. The test builds
 * the project in that same directory, so the archive's source under dist and the upload target
 * under home/new sit side by side.
 */
package sybetro.communication.ssh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sybetro.ToolsJobSupport.await;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import sybetro.RootData;
import sybetro.ToolsJobSupport;
import sybetro.actions.Actions;
import sybetro.actions.SwingActions;
import sybetro.online.communication.actions.WriteToPLCAction;
import sybetro.online.communication.view.WriteToPLCDialog;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.settings.Settings;

/**
 * Online > Connect SSH / Disconnect and the M4 program upload over SCP, against Debian's OpenSSH server run by
 * stubs/sshd/start-sshd.sh on 127.0.0.1:22 in its own mount namespace (root/root, as the code logs in).
 */
public class SshJobTest {

    private Process sshd;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Port 22 must be closed first, so the test never talks to a server it did not start.
        Assume.assumeTrue(new File("/usr/sbin/sshd").exists() && ToolsJobSupport.onPath("unshare")
                && "root".equals(System.getProperty("user.name")) && !portOpen());
        ToolsJobSupport.startInProcess();
        dir = Files.createTempDirectory("sshd").toFile();
        sshd = ToolsJobSupport.start(dir, new File(ToolsJobSupport.REPO, "stubs/sshd/start-sshd.sh").getPath(), dir.getPath());
        await("sshd listening", 10000, SshJobTest::portOpen);
        Settings.getSettings().getCommunicationSettings().setIP("127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        // sshd stays null when setUp skipped before starting it, and tearDown still runs then.
        if (sshd != null) {
            sshd.destroy();
            sshd.waitFor();
        }
    }

    private static boolean portOpen() {
        try (Socket s = new Socket("127.0.0.1", 22)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test(timeout = 30000)
    public void connectWriteProgramOverScpAndDisconnect() throws Exception {
        new SwingActions.connectSSHToPLCActionClass("", null).actionPerformed(null);
        // Both the connection object and the status singleton must report connected.
        await("connected", 10000, () -> ssh_connection.is_connected() && ssh_status.get_ssh_status_instance().is_ssh_connected());
        ToolsJobSupport.click(ToolsJobSupport.showing(SSHConnectDialog.class), RootData.language.getString("button.text.ok"));

        Projects projects = Projects.getProjects();
        // Closes every open project so the new M4 one is the one written.
        while (projects.getProjectCount() > 0) {
            projects.closeProject(projects.getProject(0));
        }
        Project project = projects.newProject0();
        project.getConfiguration().setPLCDevice("M4 Series");
        project.saveAs(new File(dir, "P1." + Settings.getSettings().getProjectsSettings().getProjectFileExtension()));
        byte[] bytes = new byte[4000];
        new Random(3).nextBytes(bytes);
        new File(dir, "dist").mkdirs();
        Files.write(new File(dir, "dist/P1.tar.gz").toPath(), bytes);
        new File(dir, "home/new").mkdirs();
        WriteToPLCDialog.CreateCPU21("127.0.0.1", 502, "root", "root", "root", "root");
        // A one-element array lets the anonymous Progress record the last percent it was given.
        int[] percent = new int[1];
        boolean sent = Actions.writeToPLC(new WriteToPLCAction.Progress() {
            @Override
            public void setPercent(int p) {
                percent[0] = p;
            }

            @Override
            public void forceMode(int mode) {
            }
        });
        // Closed before the assertions so a failure does not leave the project open for later
        // tests.
        projects.closeProject(project);
        assertTrue(sent);
        // The last reported percent must be 100, so progress must reach its end.
        assertEquals(100, percent[0]);
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "home/new/eplcapp.tar.gz").toPath()));

        new SwingActions.disconnectSSHFromPLCActionClass("", null).actionPerformed(null);
        assertFalse(ssh_connection.is_connected());
        assertFalse(ssh_status.get_ssh_status_instance().is_ssh_connected());
    }
}
