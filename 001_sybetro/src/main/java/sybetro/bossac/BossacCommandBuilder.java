/*
 * Builds a bossac argument list from setter calls made in any order; getCommands then puts them
 * together as program name, the port pair, the options in the order they were set, and the file
 * path last.
 */
package sybetro.bossac;

import java.util.ArrayList;
import java.util.List;

import sybetro.bossac.exceptions.BossacExclusiveCommandUsedException;

/**
 * Builds a bossac command line: the program, its options, and the file last. Read, write and verify are exclusive:
 * at most one of them may be set.
 */
public class BossacCommandBuilder {

    private static final String BOSSAC = "bossac";

    private final List<String> options = new ArrayList<>();
    /**
     * Counts calls to the write, read and verify setters rather than distinct modes, so calling
     * setWriteMode twice also reaches 2 and makes getCommands throw.
     */
    private int exclusiveCount;
    private String port;
    private String filePath;

    public void setPort(final String port) {
        this.port = port;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    public void setBootFromFlash() {
        this.options.add("-b");
    }

    public void setInfo() {
        this.options.add("-i");
    }

    public void setWriteMode() {
        this.options.add("-w");
        this.exclusiveCount++;
    }

    public void setReadMode() {
        this.options.add("-r");
        this.exclusiveCount++;
    }

    public void setVerifyMode() {
        this.options.add("-v");
        this.exclusiveCount++;
    }

    /**
     * Example: port "COM3" with setInfo gives [bossac, -p, COM3, -i]; a null port or file path
     * leaves that part out.
     */
    public List<String> getCommands() throws BossacExclusiveCommandUsedException {
        if (this.exclusiveCount > 1) {
            throw new BossacExclusiveCommandUsedException();
        }
        final var commands = new ArrayList<String>();
        // AbstractBossacCommand.execute replaces this first element with the path from
        // getBossacPath.
        commands.add(BOSSAC);
        if (this.port != null) {
            commands.add("-p");
            commands.add(this.port);
        }
        commands.addAll(this.options);
        if (this.filePath != null) {
            commands.add(this.filePath);
        }
        return commands;
    }
}
