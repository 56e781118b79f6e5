/*
 * One monitored register, known by its type and number, that holds the last value and forced flag
 * written by a monitor update. equals and hashCode look only at type and number, so a probe built
 * without a value finds the stored entry in lists such as the one in ModbusObjectData. The name
 * passed to the base class is the type name plus the number, for example "MW10". Its size comes
 * from the type, which is what the 186-byte budget sums.
 */
package com.velvefen.modbus;

import com.velvefen.modbus.enums.ModbusObjectRegisterType;
import com.velvefen.modbus.exceptions.BadDataException;

import java.util.Objects;

public class ModbusObjectDataRegister extends ModbusObjectDataUnit {

    private final ModbusObjectRegisterType modbusObjectRegisterType;
    private final int registerNumber;
    /**
     * Boxed so it can be null until a value is set.
     */
    private Long value;
    private boolean forced;

    /**
     * Starts with no value and not forced; used both for new list entries and for lookup probes.
     */
    public ModbusObjectDataRegister(ModbusObjectRegisterType modbusObjectRegisterCode, int registerNumber) {
        super(modbusObjectRegisterCode.getName() + registerNumber);
        this.modbusObjectRegisterType = modbusObjectRegisterCode;
        this.registerNumber = registerNumber;
        this.value = null;
        this.forced = false;
    }

    /**
     * Bit types accept only 0 or 1: IX with 2 throws BadDataException, while MW with 2 is
     * accepted. forced keeps its default false.
     */
    public ModbusObjectDataRegister(ModbusObjectRegisterType modbusObjectRegisterCode, int registerNumber, long value) throws BadDataException {
        super(modbusObjectRegisterCode.getName() + registerNumber);
        this.modbusObjectRegisterType = modbusObjectRegisterCode;
        this.registerNumber = registerNumber;
        this.value = value;
        if (modbusObjectRegisterCode.isBitValue() && (value != 0 && value != 1)) {
            throw new BadDataException();
        }
    }

    public ModbusObjectRegisterType getModbusObjectRegisterType() {
        return modbusObjectRegisterType;
    }

    public int getRegisterNumber() {
        return registerNumber;
    }

    public Long getValue() {
        return value;
    }

    public String getRegister() {
        return modbusObjectRegisterType.getName() + registerNumber;
    }

    @Override
    public int getSize() {
        return modbusObjectRegisterType.getSize();
    }

    public int getSizeBytes() {
        // Forceable types give one less than getSize(): IW (3) gives 2, MW (2) gives 2.
        return modbusObjectRegisterType.isForceable() ? getSize() - 1 : getSize();
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        // Type codes are all distinct in ModbusObjectRegisterType, so comparing codes equals
        // comparing types; value and forced are ignored.
        return obj instanceof ModbusObjectDataRegister
                && this.modbusObjectRegisterType.getCode() == ((ModbusObjectDataRegister) obj).modbusObjectRegisterType.getCode()
                && this.registerNumber == ((ModbusObjectDataRegister) obj).registerNumber;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal registers share a hash.
        int hash = 7;
        hash = 11 * hash + Objects.hashCode(this.modbusObjectRegisterType);
        hash = 11 * hash + this.registerNumber;
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Class: ").append(this.getClass().getName());
        sb.append("[");
        sb.append("name: ").append(getName()).append(",");
        sb.append("Register type: ").append(this.modbusObjectRegisterType.toString()).append(",");
        sb.append("Register number: ").append(this.registerNumber).append(",");
        sb.append("value: ").append(this.value).append(",");
        sb.append("]");
        return sb.toString();
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public boolean isForced() {
        return forced;
    }
}
