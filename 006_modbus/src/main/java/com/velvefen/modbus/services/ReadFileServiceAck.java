/*
 * Represents a read-file-record reply whose payload is the record data after a five-byte header:
 * slave id, function code, two length bytes and reference type. Parsing keeps everything from
 * index 5 on as data, so the frame's own length bytes play no part in it. toAPDU() derives both
 * length bytes from the data length.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadFrameException;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class ReadFileServiceAck extends ModbusService {
    private static final byte REFERENCE_TYPE = 0x06; //Always 6
    private final byte[] data;

    public ReadFileServiceAck(int plcAddress, byte[] data) {
        super(plcAddress);
        this.data = data;
    }

    public ReadFileServiceAck(byte[] buffer) throws ModbusInternalException {
        super(buffer[0] & 0xFF);
        // buffer[0] is read in the super call before this check, so an empty array fails there
        // rather than with BadLengthException.
        if (buffer.length < 5)
            throw new BadLengthException(buffer.length);
        // Byte 1 must equal the READ_FILE_RECORD value exactly; a frame with the error flag added
        // does not match.
        if (buffer[1] != getFC().getValue())
            throw new BadFrameException();
        data = new byte[buffer.length - 5];
        System.arraycopy(buffer, 5, data, 0, buffer.length - 5);

    }

    @Override
    public byte[] toAPDU() {
        byte[] apdu = new byte[5 + data.length];
        apdu[0] = (byte) slaveId;
        apdu[1] = (byte) getFC().getValue();
        // Example: 4 data bytes give apdu[2] = 6 (length byte, reference type and data) and
        // apdu[3] = 5 (reference type and data); the byte casts wrap once data passes 253 bytes.
        apdu[2] = (byte) (data.length + 2); //total number of bytes in response
        apdu[3] = (byte) (data.length + 1); //response register length field
        apdu[4] = REFERENCE_TYPE;
        System.arraycopy(data, 0, apdu, 5, data.length);
        return apdu;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.READ_FILE_RECORD;
    }

    public byte[] getData() {
        return data;
    }
}
