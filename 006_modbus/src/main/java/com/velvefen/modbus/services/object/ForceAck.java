/*
 * Parses a force reply by passing the raw frame and the FORCE_ACK code to the ObjectServiceAck
 * constructor; this class adds no fields or checks of its own.
 */
package com.velvefen.modbus.services.object;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;

public class ForceAck extends ObjectServiceAck {

    public ForceAck(byte[] buffer) throws ModbusInternalException, ModbusObjectException {
        super(buffer, ModbusObjectFunctionCode.FORCE_ACK);
    }

}
