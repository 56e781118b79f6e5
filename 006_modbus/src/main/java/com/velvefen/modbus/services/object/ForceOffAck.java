/*
 * Parses a force-off reply by passing the raw frame and the FORCE_OFF_ACK code to the
 * ObjectServiceAck constructor; this class adds no fields or checks of its own.
 */
package com.velvefen.modbus.services.object;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;

public class ForceOffAck extends ObjectServiceAck {

    public ForceOffAck(byte[] buffer) throws ModbusInternalException, ModbusObjectException {
        super(buffer, ModbusObjectFunctionCode.FORCE_OFF_ACK);
    }

}
