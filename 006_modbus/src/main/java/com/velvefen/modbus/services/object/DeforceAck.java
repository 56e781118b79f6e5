/*
 * Parses a deforce reply by passing the raw frame and the DEFORCE_ACK code to the ObjectServiceAck
 * constructor; this class adds no fields or checks of its own.
 */
package com.velvefen.modbus.services.object;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;

public class DeforceAck extends ObjectServiceAck {

    public DeforceAck(byte[] buffer) throws ModbusInternalException, ModbusObjectException {
        super(buffer, ModbusObjectFunctionCode.DEFORCE_ACK);
    }

}
