/*
 * Maps the Modbus exception codes 0 to 11 (7 and 9 are absent) to constants with a fixed message
 * each. fromInt returns null for any code not listed, such as 7. The flag constant is the offset
 * by which an error reply's function code is raised.
 */
package com.velvefen.modbus.enums;

public enum ModbusErrorCode {

    NO_MODBUS_ERROR                           (0),
    ILLEGAL_FUNCTION                          (1),
    ILLEGAL_DATA_ADDRESS                      (2),
    ILLEGAL_DATA_VALUE                        (3),
    SLAVE_DEVICE_FAILURE                      (4),
    ACKNOWLEDGE                               (5),
    SLAVE_DEVICE_BUSY                         (6),
    MEMORY_PARITY_ERROR                       (8),
    GATEWAY_PATH_UNAVAILABLE                  (10),
    GATEWAY_TARGET_DEVICE_FAILED_TO_RESPOND   (11),

    ;

    // code in error response is the function code + 0x80 (128)
    public static final int flag = 128;

    private final int code;

    private ModbusErrorCode(int code) {
        this.code = code;
    }

    /**
     * Linear scan over all constants; codes are unique, so the first match is the only one.
     */
    public static ModbusErrorCode fromInt(int code) {
        for(ModbusErrorCode val : values()) {
            if (val.getValue() == code) {
                return val;
            }
        }
        return null;
    }

    public int getValue() {
        return code;
    }

    public String getMessage() {
        // NO_MODBUS_ERROR has no case and falls to the default "Error".
        switch (this) {
            case ILLEGAL_FUNCTION:
                return "Error code 1 - Illegal function.";
            case ILLEGAL_DATA_ADDRESS:
                return "Error code 2 - Illegal data address.";
            case ILLEGAL_DATA_VALUE:
                return "Error code 3 - Illegal Data Value. No UPG found!";
            case SLAVE_DEVICE_FAILURE:
                return "Error code 4 - Slave device failure.";
            case ACKNOWLEDGE:
                return "Error code 5 - Acknowledge.";
            case SLAVE_DEVICE_BUSY:
                return "Error code 6 - Slave device busy.";
            case MEMORY_PARITY_ERROR:
                return "Error code 8 - Memory partity error.";
            case GATEWAY_PATH_UNAVAILABLE:
                return "Error code 10 - Gateway path unavailable";
            case GATEWAY_TARGET_DEVICE_FAILED_TO_RESPOND:
                return "Error code 11 - Gateway target device failed to respond";
            default:
                return "Error";
        }
    }

}
