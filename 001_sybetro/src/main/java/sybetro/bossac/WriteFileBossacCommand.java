/*
 * Supplies the arguments for writing a file to flash on top of AbstractFileBossacCommand.
 * concreteCommands asks a fresh BossacCommandBuilder for boot-from-flash, write mode, the file
 * path from the superclass and the port, and returns the builder's list. Write is the only
 * exclusive mode it sets.
 */
package sybetro.bossac;

import java.util.List;

import sybetro.bossac.exceptions.BossacExclusiveCommandUsedException;
import sybetro.utils.observers.ProgressMonitor;

/**
 * Write binary file data to device PLC firmware flash.
 */
public class WriteFileBossacCommand extends AbstractFileBossacCommand {

    public WriteFileBossacCommand(final String port, final String filePath, final ProgressMonitor progressMonitor) {
        super(port, filePath, progressMonitor);
    }

    @Override
    protected List<String> concreteCommands() throws BossacExclusiveCommandUsedException {
        final var builder = new BossacCommandBuilder();
        builder.setBootFromFlash();
        builder.setWriteMode();
        builder.setFilePath(super.getFilePath());
        builder.setPort(this.port);
        return builder.getCommands();
    }
}
