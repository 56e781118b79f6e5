/*
 * Starts a bossac write of the given firmware file to the device on the given port. execute builds
 * a WriteFileBossacCommand from the stored port, path and monitor and runs it on a new thread, so
 * it returns at once. The outcome reaches the caller only through the progress monitor.
 */
package sybetro.bossac;

import sybetro.project.command.Command;
import sybetro.utils.observers.ProgressMonitor;

/**
 * Updates device's PLC firmware.
 */
public class UpdateFirmwareCommand implements Command {

    private final String port;

    private final String filePath;

    private final ProgressMonitor progressMonitor;

    public UpdateFirmwareCommand(final String port, final String filePath, final ProgressMonitor progressMonitor) {
        this.port = port;
        this.filePath = filePath;
        this.progressMonitor = progressMonitor;
    }

    @Override
    public void execute() {
        final var writeCommand = new WriteFileBossacCommand(this.port, this.filePath, this.progressMonitor);
        executeCommandInThread(writeCommand);
    }

    private void executeCommandInThread(final WriteFileBossacCommand writeCommand) {
        new Thread(() -> writeCommand.execute()).start();
    }
}
