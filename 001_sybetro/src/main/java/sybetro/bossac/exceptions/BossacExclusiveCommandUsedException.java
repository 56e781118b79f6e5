package sybetro.bossac.exceptions;

/**
 * This exception is thrown when more than one of BOSSAC's exclusive commands (read, write or verify) is used. Only
 * one exclusive command may be used at a time.
 */
public class BossacExclusiveCommandUsedException extends Exception {

    /**
     * Default exception message.
     */
    private static final String MESSAGE = "You can only use one exclusive command eather read or write or verify!";

    /**
     * Always returns the fixed text, so getLocalizedMessage and toString show it too.
     */
    @Override
    public String getMessage() {
        return MESSAGE;
    }
}
