/*
 * Lists Modbus function codes with their numbers: 1 to 24 in sequence, plus 43 and 91. fromInt
 * reverses the mapping by linear scan and returns null for any number not listed, such as 25.
 */
package com.velvefen.modbus.enums;

public enum ModbusFunctionCode {

    READ_COILS          (1),
    READ_DISCRETE_INPUTS      (2),
    READ_HOLDING_REGISTERS    (3),
    READ_INPUT_REGISTERS      (4),
    WRITE_SINGLE_COIL         (5),
    WRITE_SINGLE_REGISTER     (6),
    READ_EXCEPTION_STATUS     (7),
    DIAGNOSTICS               (8),
    PROGRAM_484               (9),
    POLL_484                  (10),
    GET_COMM_EVENT_COUNTER    (11),
    GET_COMM_EVENT_LOG        (12),
    PROGRAM_CONTROLLER        (13),
    POLL_CONTROLER            (14),
    WRITE_MULTIPLE_COILS      (15),
    WRITE_MULTIPLE_REGISTERS  (16),
    REPORT_SLAVE_ID           (17),
    PROGRAM_884_M84           (18),
    RESET_COMM_LINK           (19),
    READ_FILE_RECORD          (20),
    WRITE_FILE_RECORD         (21),
    MASK_WRITE_REGISTER       (22),
    READ_WRITE_MULTIPLE_REGISTERS   (23),
    READ_FIFO_QUEUE           (24),
    EIT                       (43),
    OBJECT_MESSAGE            (91),

    ;

    private final int code;

    public int getValue() {
        return this.code;
    }

    /**
     * Codes are unique, so the first match is the only one; null means unknown.
     */
    public static ModbusFunctionCode fromInt(int code) {
        for(ModbusFunctionCode val : values()) {
            if (val.getValue() == code) {
                return val;
            }
        }
        return null;
    }

    private ModbusFunctionCode(int code) {
        this.code = code;
    }
}
