package sybetro.online.communication.messages;

/**
 * Represents available PLC modes
 * 
 */
public interface Mode {
	/** IDLE PLC mode */
    public static final int IDLE = 0;
    /** RUN PLC mode */
    public static final int RUN = 1;
    /** ERROR PLC mode */
    public static final int ERROR = 2;
    /** START PLC mode */
    public static final int START = 3;
    /** DOWNLOAD PLC mode */
    public static final int DOWNLOAD = 4;
    /** unused mode code */
    public static final int UNUSED = 0xFFFF;
    /** modbus didn't respond (communication failed) */
    public static final int NO_RESPONSE = -1;
}
