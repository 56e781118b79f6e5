/*
 * Implementations frame an APDU for one transport: pdu2send builds the send buffer, write sends
 * it, read fills the receive buffer, verify checks it and recv2pdu strips the framing back to the
 * APDU.
 */
package com.velvefen.modbus.port;

import com.velvefen.modbus.enums.ModbusPortType;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.message.ModbusMessage;

public interface ModbusPort {
    int getTimeout();
    int getTurnaroundTimeout();
    int getMaxMsgSize();
    ModbusPortType getType();

    void open() throws Exception;

    void close() throws Exception;

    void checkConnection() throws Exception;

    int read(ModbusMessage msg) throws Exception;

    void write(ModbusMessage msg) throws Exception;

    void verify(ModbusMessage msg) throws ModbusInternalException;

    void recv2pdu(ModbusMessage msg);

    void pdu2send(ModbusMessage msg);

}
