/*
 * Represents the reply to a write-file-record request, which carries the same file number,
 * address, count and data as the request. One constructor parses a received frame at fixed offsets
 * after checking its minimum length and function code; the other takes the fields directly. toAPDU
 * writes them in the same layout as the request, with reference type 0x06 and a byte count of 7
 * plus the data length.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadFrameException;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

import java.nio.ByteBuffer;

public class WriteFileServiceAck extends ModbusService {
    private static final byte REFERENCE_NUMBER = (byte) 0x06;
    private final int fileNumber;
    private final int startAddress;
    private final int registerCount;
    private final byte[] data;

    public WriteFileServiceAck(byte[] buffer) throws ModbusInternalException {
        super(buffer[0] & 0xFF);

        // unitId, FC, bytecount, reference number, file number, start address, register count
        if (buffer.length < 1 + 1 + 1 + 1 + 2 + 2 + 2) {
            throw new BadLengthException(buffer.length);
        }

        // Check the function code of the frame.
        if (buffer[1] != getFC().getValue()) {
            throw new BadFrameException();
        }

        int bytes = buffer[2];
        // TODO: Checking of bytecount

        fileNumber = ((buffer[4] & 0xFF) << 8 | (buffer[5] & 0xFF));
        startAddress = ((buffer[6] & 0xFF) << 8 | (buffer[7] & 0xFF));
        registerCount = ((buffer[8] & 0xFF) << 8 | (buffer[9] & 0xFF));

        // Everything from offset 10 to the end becomes data, whatever the byte count field says: a
        // 14-byte frame yields 4 data bytes.
        data = new byte[buffer.length - 10];
        for (int i = 10; i < buffer.length; i++) {
            this.data[i - 10] = buffer[i];
        }
    }

    public WriteFileServiceAck(int plcAddress, int fileNumber, int startAddress, int registerCount, byte[] data) {
        super(plcAddress);
        this.fileNumber = fileNumber;
        this.startAddress = startAddress;
        this.registerCount = registerCount;
        this.data = data;
    }

    @Override
    public byte[] toAPDU() {
        // For 4 data bytes the frame is 14 bytes long and the byte count written is 11.
        byte[] apdu = new byte[3 + 7 + data.length]; // unitId + FC + byteCount + 7 bytes + data length

        ByteBuffer buf = ByteBuffer.wrap(apdu);
        buf.put((byte) slaveId);
        buf.put((byte) getFC().getValue());
        buf.put((byte) (7 + data.length));
        buf.put(REFERENCE_NUMBER);
        // putShort writes big-endian, matching the offsets the parsing constructor reads.
        buf.putShort((short) fileNumber);
        buf.putShort((short) startAddress);
        buf.putShort((short) registerCount);
        buf.put(data);

        return apdu;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.WRITE_FILE_RECORD;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getFC().name());
        sb.append(" Ack - Slave id: ");
        sb.append(slaveId);
        sb.append(", File number: ");
        sb.append(fileNumber);
        sb.append(", Start adress: ");
        sb.append(startAddress);
        sb.append(", Register count: ");
        sb.append(registerCount);
        sb.append(", Values: [");
        for(int i=0; i<data.length;i++) {
            if (i>0) {
                sb.append(", ");
            }
            sb.append(Integer.toHexString(Byte.toUnsignedInt(data[i])));
        }
        sb.append("]");
        return sb.toString();
    }

    public int getFileNumber() {
        return fileNumber;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public int getRegisterCount() {
        return registerCount;
    }

    public byte[] getData() {
        return data;
    }
}
