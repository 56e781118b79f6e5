/*
 * Checks the bossac command line that WriteFileBossacCommand builds. The port comes right after
 * "-p" and the file comes last. Setting two exclusive modes on BossacCommandBuilder fails once
 * getCommands() is called.
 */
package sybetro.bossac;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import sybetro.bossac.exceptions.BossacExclusiveCommandUsedException;

public class BossacCommandBuilderTest {

    @Test
    public void writeCommandPutsThePortFirstAndTheFileLast() throws Exception {
        WriteFileBossacCommand command = new WriteFileBossacCommand("/dev/ttyACM0", "fw.bin", null);
        assertEquals(Arrays.asList("bossac", "-p", "/dev/ttyACM0", "-b", "-w", "fw.bin"), command.concreteCommands());
    }

    @Test(expected = BossacExclusiveCommandUsedException.class)
    public void twoExclusiveModesAreRejected() throws Exception {
        BossacCommandBuilder builder = new BossacCommandBuilder();
        builder.setWriteMode();
        // Setting the second mode alone does not throw; the expected exception comes from
        // getCommands().
        builder.setVerifyMode();
        builder.getCommands();
    }
}
