package sybetro.bossac;

import java.util.List;

import sybetro.bossac.exceptions.BossacExclusiveCommandUsedException;
import sybetro.project.command.Command;
import sybetro.utils.observers.ProgressMonitor;

/**
 * A bossac run on one port. The subclass gives the command line; execute runs it and reports to the progress
 * monitor: DONE when bossac ends well, ERROR with a message otherwise.
 */
public abstract class AbstractBossacCommand implements Command {

    protected String port;

    protected final ProgressMonitor progressMonitor;

    public AbstractBossacCommand(final String port, final ProgressMonitor progressMonitor) {
        this.port = port;
        this.progressMonitor = progressMonitor;
    }

    protected abstract List<String> concreteCommands() throws BossacExclusiveCommandUsedException;

    @Override
    public void execute() {
        throw new UnsupportedOperationException("not written yet");
    }
}
