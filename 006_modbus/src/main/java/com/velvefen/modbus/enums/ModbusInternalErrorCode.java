/*
 * Errors numbered 0 to 12 for faults found on the library side, each carrying its number through
 * getValue. Unlike the other error enums in this package it has no reverse lookup and no messages.
 */
package com.velvefen.modbus.enums;

public enum ModbusInternalErrorCode {

    NO_INTERNAL_ERROR           (0),
    BAD_SLAVE                   (1),
    BAD_CHECKSUM                (2),
    BAD_LENGTH                  (3),
    BAD_FRAME                   (4),
    BAD_PROTOCOL                (5),
    BAD_TRANS_ID                (6),
    NO_DATA                     (7),
    BAD_DATA                    (8),
    BAD_REGISTER                (9),
    WRONG_SLOT_ID               (10),
    INVALID_CONFIG_PARAMETER    (11),
    INVALID_RESPONSE_CODE       (12),

    ;


    private final int code;

    private ModbusInternalErrorCode(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }

}
