package sybetro.bossac;

import java.util.List;

import sybetro.bossac.exceptions.BossacExclusiveCommandUsedException;
import sybetro.utils.observers.ProgressMonitor;

/**
 * Tests that the port answers as a BOSSA program port by asking the device for its info; nothing is written.
 */
public class TestPortBossacCommand extends AbstractBossacCommand {

    public TestPortBossacCommand(final String port, final ProgressMonitor progressMonitor) {
        super(port, progressMonitor);
    }

    @Override
    protected List<String> concreteCommands() throws BossacExclusiveCommandUsedException {
        final var builder = new BossacCommandBuilder();
        builder.setInfo();
        builder.setPort(this.port);
        return builder.getCommands();
    }
}
