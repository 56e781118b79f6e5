package sybetro.bossac;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sybetro.RootData;
import sybetro.bossac.exceptions.BossacExclusiveCommandUsedException;
import sybetro.project.command.Command;
import sybetro.settings.Settings;
import sybetro.utils.observers.ProgressMonitor;

/**
 * A bossac run on one port. The subclass gives the command line; execute runs it and reports to the progress
 * monitor: DONE when bossac ends well, ERROR with a message otherwise.
 */
public abstract class AbstractBossacCommand implements Command {

    private static final Pattern PERCENT = Pattern.compile("\\]\\s*(\\d{1,3})%");

    protected String port;

    protected final ProgressMonitor progressMonitor;

    public AbstractBossacCommand(final String port, final ProgressMonitor progressMonitor) {
        this.port = port;
        this.progressMonitor = progressMonitor;
    }

    protected abstract List<String> concreteCommands() throws BossacExclusiveCommandUsedException;

    /**
     * Runs bossac and reads its output: each "[===   ] NN% (x/y pages)" line (bossac ends them with \r) sets the
     * progress value. Exit 0 gives DONE; otherwise ERROR with bossac's last words as the message.
     */
    @Override
    public void execute() {
        final StringBuilder output = new StringBuilder();
        try {
            final List<String> commands = concreteCommands();
            commands.set(0, getBossacPath());
            final Process process = new ProcessBuilder(commands).redirectErrorStream(true).start();
            try (Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                final StringBuilder line = new StringBuilder();
                int c;
                while ((c = in.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    final Matcher m = PERCENT.matcher(line);
                    if (m.find()) {
                        this.progressMonitor.setProgressValue(Integer.parseInt(m.group(1)));
                    } else if (line.length() > 0) {
                        output.append(line).append('\n');
                    }
                    line.setLength(0);
                }
                output.append(line);
            }
            if (process.waitFor() == 0) {
                this.progressMonitor.setState(ProgressMonitor.State.DONE);
                return;
            }
            this.progressMonitor.setErrorMessage(output.toString().trim());
        } catch (BossacExclusiveCommandUsedException | IOException e) {
            this.progressMonitor.setErrorMessage(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            this.progressMonitor.setErrorMessage(e.toString());
        }
        this.progressMonitor.setState(ProgressMonitor.State.ERROR);
    }

    /**
     * The SAM-BA path from the settings (bossac's folder or bossac itself) when set; else bossac on the PATH.
     */
    static String getBossacPath() {
        final String sambaPath = Settings.getSettings().getMainWindowSettings().getSambaPath();
        if (sambaPath == null || sambaPath.trim().isEmpty()) {
            return "bossac";
        }
        final File file = new File(sambaPath.trim());
        return file.isDirectory() ? new File(file, RootData.WINDOWS ? "bossac.exe" : "bossac").getPath() : file.getPath();
    }
}
