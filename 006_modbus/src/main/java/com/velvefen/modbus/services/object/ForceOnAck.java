/*
 * Parses a force-on reply by passing the raw frame and the FORCE_ON_ACK code to the
 * ObjectServiceAck constructor; this class adds no fields or checks of its own.
 */
package com.velvefen.modbus.services.object;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;

public class ForceOnAck extends ObjectServiceAck {

    public ForceOnAck(byte[] buffer) throws ModbusInternalException, ModbusObjectException {
        super(buffer, ModbusObjectFunctionCode.FORCE_ON_ACK);
    }

}
