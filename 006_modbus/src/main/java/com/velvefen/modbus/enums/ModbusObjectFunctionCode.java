/*
 * Lists object service codes in pairs: each request has an odd code and its acknowledgement the
 * next even one, for example MONITOR 0x09 and MONITOR_ACK 0x0A. The enum has only a forward
 * getter, with no lookup from a number back to a constant.
 */
package com.velvefen.modbus.enums;

public enum ModbusObjectFunctionCode {
    
    FORCE_ON            (0x01),
    FORCE_ON_ACK        (0x02),

    FORCE_OFF           (0x03),
    FORCE_OFF_ACK       (0x04),

    FORCE               (0x05),
    FORCE_ACK           (0x06),

    DEFORCE             (0x07),
    DEFORCE_ACK         (0x08),

    MONITOR             (0x09),
    MONITOR_ACK         (0x0A),

    REPEAT_MONITOR      (0x0B),
    REPEAT_MONITOR_ACK  (0x0C),

    IO_CONFIG_READ      (0x0D),
    IO_CONFIG_READ_ACK  (0x0E),

    IO_CONFIG_WRITE     (0x0F),
    IO_CONFIG_WRITE_ACK (0x10),

    IO_CONFIG_UPDATE    (0x11),
    IO_CONFIG_UPDATE_ACK(0x12),

    BIOS_READ           (0x13),
    BIOS_READ_ACK       (0x14),

    BIOS_WRITE          (0x15),
    BIOS_WRITE_ACK      (0x16),

    IO_PARAMETERS_READ      (0x17),
    IO_PARAMETERS_READ_ACK  (0x18),

    IO_PARAMETERS_WRITE     (0x19),
    IO_PARAMETERS_WRITE_ACK (0x1A),

    DEVICE_INFO_READ        (0x1F),
    DEVICE_INFO_READ_ACK    (0x20),

    SYSTEM_MONITOR_READ     (0x23),
    SYSTEM_MONITOR_READ_ACK (0x24),

    SLOT_PARAMETERS_READ    (0x27),
    SLOT_PARAMETERS_READ_ACK(0x28),

    SLOT_PARAMETERS_WRITE   (0x29),
    SLOT_PARAMETERS_WRITE_ACK(0x2A),
    
    /**
     * These three have no ACK partner; IP_REBOOT shares 0x1F with DEVICE_INFO_READ, so the code
     * alone does not tell those two apart.
     */
    IP_COFIG_READ(0x1D),
    IP_CONFIG_WRITE(0x1B),
    IP_REBOOT(0x1F),
    
    ;

    private final int code;

    public int getCode() {
        return this.code;
    }

    private ModbusObjectFunctionCode(int code) {
        this.code = code;
    }
}
