/*
 * Register and function block types, each with a wire code, a size in bytes, a bit-only flag, a
 * forceable flag and a maximum address. ModbusObjectData sums the sizes against its 186-byte
 * budget, and ModbusObjectDataRegister uses the bit flag to check values and the forceable flag in
 * getSizeBytes. Each forceable type is one byte larger than its non-forceable counterpart: IW is 3
 * against MW at 2, and IL is 9 against ML at 8. Types are looked up by code or by exact name, and
 * both lookups throw BadRegisterCode on a miss.
 */
package com.velvefen.modbus.enums;

import com.velvefen.modbus.exceptions.BadRegisterCode;

public enum ModbusObjectRegisterType {
    
    /**
     * Arguments in order: code, size in bytes, bit-only, forceable, maximum address;
     * Integer.MAX_VALUE sets no practical address limit.
     */
    IX (0x01, 2, true, true, 63),
    IB (0x02, 2, false, true, Integer.MAX_VALUE),
    IW (0x03, 3, false, true, 31),
    ID (0x04, 5, false, true, Integer.MAX_VALUE),
    IL (0x05, 9, false, true, Integer.MAX_VALUE),
    
    MX (0x06, 1, true, false, 255),
    MB (0x07, 1, false, false, 2047),
    MW (0x08, 2, false, false, 1023),
    MD (0x09, 4, false, false, 511),
    ML (0x0A, 8, false, false, Integer.MAX_VALUE),
    
    QX (0x0B, 2, true, true, 63),
    QB (0x0C, 2, false, true, Integer.MAX_VALUE),
    QW (0x0D, 3, false, true, 31),
    QD (0x0E, 5, false, true, Integer.MAX_VALUE),
    QL (0x0F, 9, false, true, Integer.MAX_VALUE),
    
    SX (0x10, 1, true, false, 63),
    SB (0x11, 1, false, false, 191),
    SW (0x12, 2, false, false, 95),
    SD (0x13, 4, false, false, 47),
    SL (0x14, 8, false, false, Integer.MAX_VALUE),
    
    /**
     * Codes in the 0x01xx range set these apart from the register areas 0x01 to 0x14; none is
     * bit-only or forceable.
     */
    TIMER   (0x0101, 9, false, false, Integer.MAX_VALUE),
    COUNTER (0x0111, 5, false, false, Integer.MAX_VALUE),
    ENCODER (0x0112, 5, false, false, Integer.MAX_VALUE),
    FILTER  (0x0114, 5, false, false, Integer.MAX_VALUE),
    PID     (0x0115, 5, false, false, Integer.MAX_VALUE),
    PWM     (0x0116, 23, false, false, Integer.MAX_VALUE),
    
    ;
    
    private final int code;
    private final int size;
    private final boolean bitValue;
    private final boolean forceable;
    private final int maxAddress;

    private ModbusObjectRegisterType(int code, int size, boolean bitValue, boolean forceable, int maxAddress) {
        this.code = code;
        this.size = size;
        this.bitValue = bitValue;
        this.forceable = forceable;
        this.maxAddress = maxAddress;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return this.name();
    }
    
    public int getSize() {
        return size;
    }

    public boolean isBitValue() {
        return bitValue;
    }

    public boolean isForceable() {
        return forceable;
    }

    public int getMaxAddress() {
        return maxAddress;
    }

    /**
     * Codes are unique, so at most one constant can match.
     */
    public static ModbusObjectRegisterType getRegisterByCode(int code) throws BadRegisterCode {
        for (ModbusObjectRegisterType regCode : ModbusObjectRegisterType.values()) {
            if (regCode.getCode() == code) {
                return regCode;
            }
        }
        throw new BadRegisterCode();
    }
    
    /**
     * Exact, case-sensitive match on the constant name: "MW" finds MW, while "mw" or "M" throws
     * BadRegisterCode.
     */
    public static ModbusObjectRegisterType getRegisterByString(String codeName) throws BadRegisterCode {
        for (ModbusObjectRegisterType regCode : ModbusObjectRegisterType.values()) {
            if (regCode.name().equals(codeName)) {
                return regCode;
            }
        }
        throw new BadRegisterCode();
    }
  
}
