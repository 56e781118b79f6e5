/*
 * Result codes for object services: 0 for success, 1 to 7 for specific faults, 0x00FF and 0xFFFF
 * for catch-alls, and 300 for an invalid IP address. fromInt returns null for numbers not listed,
 * and getMessage gives a fixed text for each error constant.
 */
package com.velvefen.modbus.enums;

public enum ModbusObjectErrorCode {

    OBJ_SUCCESS                             (0),
    OBJ_INVALID_SERVICE_CODE                (1),
    OBJ_INVALID_SERVICE_CODE_PARAMETER      (2),
    OBJ_INVALID_ATTRIBUTE                   (3),
    OBJ_ATTRIBUTE_OUT_OF_RANGE              (4),
    OBJ_NOT_VALID_IN_THIS_STATE             (5),
    OBJ_FRAGMENTATION_ERROR                 (6),
    OBJ_FRAGMENTS_FROM_MULTIPLE_MESSAGES    (7),

    /**
     * 0x00FF is 255 and 0xFFFF is 65535; 300 (OBJ_INVALID_IP_ADDR) falls between them.
     */
    OBJ_UNSPECIFIED_ERROR                   (0x00FF),
    OBJ_UNKNOWN                             (0xFFFF),
    
    // error codes for IP config
    OBJ_INVALID_IP_ADDR                     (300),

    ;

    private final int code;

    private ModbusObjectErrorCode(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }

    /**
     * Linear scan; null means the number is not listed, for example 8.
     */
    public static ModbusObjectErrorCode fromInt(int code) {
        for (ModbusObjectErrorCode errorCode : values()) {
            if (errorCode.getValue() == code) {
                return errorCode;
            }
        }
        return null;
    }

    public String getMessage() {
        // OBJ_SUCCESS and OBJ_INVALID_IP_ADDR have no case and fall to the default "Error".
        switch (this) {
            case OBJ_INVALID_SERVICE_CODE:
                return "Invalid service code.";
            case OBJ_INVALID_SERVICE_CODE_PARAMETER:
                return "Invalid service code parameter.";
            case OBJ_INVALID_ATTRIBUTE:
                return "Invalid attribute.";
            case OBJ_ATTRIBUTE_OUT_OF_RANGE:
                return "Attribute out of range.";
            case OBJ_NOT_VALID_IN_THIS_STATE:
                return "Not valid in this state.";
            case OBJ_FRAGMENTATION_ERROR:
                return "Fragmentation error.";
            case OBJ_FRAGMENTS_FROM_MULTIPLE_MESSAGES:
                return "Fragments from multiple messages.";
            case OBJ_UNSPECIFIED_ERROR:
                return "Unspecified error";
            case OBJ_UNKNOWN:
                return "Unknown error";
            default:
                return "Error";
        }
    }
}
