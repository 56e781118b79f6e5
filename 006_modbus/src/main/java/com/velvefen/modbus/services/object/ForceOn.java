/*
 * Builds a force-on request for a bit-type register. After the ObjectService constructor receives
 * the slave id, the register and the FORCE_ON code, any register whose type is not a bit value is
 * rejected with BadRegisterCode; the register's value is not checked.
 */
package com.velvefen.modbus.services.object;

import com.velvefen.modbus.ModbusObjectDataRegister;
import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.BadRegisterCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class ForceOn extends ObjectService {

    public ForceOn(int slaveId, ModbusObjectDataRegister dataUnit) throws ModbusInternalException {
        super(slaveId, dataUnit, ModbusObjectFunctionCode.FORCE_ON);
        // Un registro di bit non può assumere un valore numerico, e viceversa
        if (!dataUnit.getModbusObjectRegisterType().isBitValue()) {
            throw new BadRegisterCode();
        }
    }

}
