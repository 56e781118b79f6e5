/*
 * Builds a deforce object request for one register by handing the slave id, the register and the
 * DEFORCE code to ObjectService. It then rejects, with BadDataException, any register that carries
 * a value.
 */
package com.velvefen.modbus.services.object;

import com.velvefen.modbus.ModbusObjectDataRegister;
import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.BadDataException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class Deforce extends ObjectService {

    public Deforce(int slaveId, ModbusObjectDataRegister dataUnit) throws ModbusInternalException {
        super(slaveId, dataUnit, ModbusObjectFunctionCode.DEFORCE);
        if (dataUnit.getValue() != null) {
            throw new BadDataException();
        }
    }

}
