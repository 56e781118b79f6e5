/*
 * Builds a force request that sets a register to a given value. After ObjectService receives the
 * slave id, the register and the FORCE code, the register must hold a non-null value and must not
 * be a bit-type register.
 */
package com.velvefen.modbus.services.object;

import com.velvefen.modbus.ModbusObjectDataRegister;
import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.BadRegisterCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.NoDataException;

public class Force extends ObjectService {

    public Force(int slaveId, ModbusObjectDataRegister data) throws ModbusInternalException {
        super(slaveId, data, ModbusObjectFunctionCode.FORCE);
        if (data.getValue() == null) {
            throw new NoDataException();
        }
        // Un registro di bit non può assumere un valore numerico, e viceversa
        if (data.getModbusObjectRegisterType().isBitValue()) {
            throw new BadRegisterCode();
        }
    }

}
