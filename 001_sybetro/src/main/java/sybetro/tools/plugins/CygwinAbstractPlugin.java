/*
 * Installs a plugin in two stages. First the configured Install strategy runs through
 * AbstractPlugin.install, then the resulting .tar.gz is unpacked by running tar inside the bundled
 * Cygwin bash. Extraction runs on a separate thread that the caller joins at once, so install
 * still returns only when tar has finished. Any IOException or interruption on that thread is
 * passed back through extractionError and rethrown as IllegalStateException. The progress sent to
 * the monitor comes from counting the lines of tar's verbose output.
 */
package sybetro.tools.plugins;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.tools.plugins.strategy.InstallStrategy;
import sybetro.utils.observers.ProgressMonitor;

public abstract class CygwinAbstractPlugin extends AbstractPlugin {

    private static final String EXTRACT_ARCHIVE_BASH_COMMAND_START = new File("bin").getAbsolutePath() + File.separator + "cygwin" + File.separator + "bin" + File.separator + "bash.exe";
    private static final String LOGIN = "--login";
    private static final String I = "-i";
    private static final String C = "-c";
    private static final String START_UNPACK = "\"tar -xzvf /opt/";

    private final String pluginCygwinPath;
    private final String pluginFileName;
    private volatile Exception extractionError;

    public CygwinAbstractPlugin(String fileName, String url, String folderPath, String pluginCygwinPath) {
        // The strategy gets the name with the folder in front, for example
        // bin/cygwin/opt/toolchains/ plus cpu21.tar.gz, while the bare name is kept for the tar
        // command.
        super(folderPath + fileName, url, folderPath);
        this.pluginCygwinPath = pluginCygwinPath;
        this.pluginFileName = fileName;
    }

    @Override
    public void install(ProgressMonitor progressMonitor) {
        super.install(progressMonitor);
        install.setProgressMonitor(progressMonitor);
        progressMonitor.setProgressName(getName());

        this.progressMonitor = progressMonitor;
        // Cleared before each run so that an error from an earlier install is not reported again.
        this.extractionError = null;

        Thread backgroundThread = new Thread(() -> {
            installInBackgroundImpl();
        });

        try {
            backgroundThread.start();
            backgroundThread.join();
            if (extractionError != null) {
                throw new IllegalStateException("Extraction of " + fileName + " failed", extractionError);
            }
            System.out.println(fileName + " installed");
        } catch (InterruptedException ex) {
            Logger.getLogger(CygwinAbstractPlugin.class.getName()).log(Level.SEVERE, null, ex);
            Thread.currentThread().interrupt();
            return;
        }

        // Only an ONLINE install deletes the archive after unpacking; an interrupted join returns
        // above and leaves the archive in place.
        if (getInstallStrategy().equals(InstallStrategy.ONLINE)) {
            file.delete();
        }
    }

    private void installInBackgroundImpl() {
        try {
            List<String> commands = setupArguments();

            ProcessBuilder processBuilder = new ProcessBuilder(commands);

            progressMonitor.setState(ProgressMonitor.State.INSTALL_STARTED);
            progressMonitor.setState(ProgressMonitor.State.INSTALLING);
            Process installProcess = processBuilder.start();
            updateProgressWhileInstall(installProcess);

            installProcess.waitFor();
            progressMonitor.setState(ProgressMonitor.State.INSTALL_FINISHED);
        } catch (IOException | InterruptedException ex) {
            Logger.getLogger(CygwinAbstractPlugin.class.getName()).log(Level.SEVERE, null, ex);
            extractionError = ex;
        }
    }

    private void updateProgressWhileInstall(Process installProcess) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(installProcess.getInputStream()));

        String line;

        int cnt = 0;
        int percentDone = 0;
        while ((line = br.readLine()) != null) {
            // Every 80 lines of tar -v output advance the progress by one percent, and only the
            // values 1 to 98 are sent, so 800 lines show 10; the value 100 is sent only after the
            // stream ends.
            if (++cnt == 80) {
                cnt = 0;
                if (++percentDone < 99) {
                    progressMonitor.setProgressValue(percentDone);
                }
            }
        }
        progressMonitor.setProgressValue(100);
        br.close();
    }

    private List<String> setupArguments() {
        List<String> commands = new ArrayList<>();
        commands.add(EXTRACT_ARCHIVE_BASH_COMMAND_START);
        commands.add(LOGIN);
        commands.add(I);
        commands.add(C);
        // For CPU21Plugin this builds "tar -xzvf /opt/toolchains/cpu21.tar.gz -C /opt/toolchains"
        // with the quotes included; an empty pluginCygwinPath gives /opt//name and -C /opt/.
        commands.add(START_UNPACK + pluginCygwinPath + "/" + pluginFileName + " -C /opt/" + pluginCygwinPath + "\"");

        return commands;
    }

    @Override
    public boolean isCygwinRequired() {
        return true;
    }
}
