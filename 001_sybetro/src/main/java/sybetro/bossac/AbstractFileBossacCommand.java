package sybetro.bossac;

import sybetro.utils.observers.ProgressMonitor;

/**
 * A bossac run that works on a file (write, read or verify).
 */
public abstract class AbstractFileBossacCommand extends AbstractBossacCommand {

    private final String filePath;

    public AbstractFileBossacCommand(final String port, final String filePath, final ProgressMonitor progressMonitor) {
        super(port, progressMonitor);
        this.filePath = filePath;
    }

    protected String getFilePath() {
        return this.filePath;
    }
}
