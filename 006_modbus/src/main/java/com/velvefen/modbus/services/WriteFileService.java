/*
 * Builds a write-file-record request carrying one record: file number, start address, register
 * count and raw data bytes. The constructor checks the data length against the register count
 * before the object is used. toAPDU lays out slave id, function code, byte count, a fixed
 * reference type, the three 16-bit fields big-endian, then the data. equals and hashCode compare
 * file number, address, count and data contents, but not the slave id.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class WriteFileService extends ModbusService {
    /**
     * Reference type byte written in front of every record this class builds.
     */
    private static final byte REFERENCE_NUMBER = (byte) 0x06;
    private final int fileNumber;
    private final int startAddress;
    private final int registerCount;
    private final byte[] data;

    public WriteFileService(int plcAddress, int fileNumber, int startAddress, int registerCount, byte[] data) throws ModbusInternalException {
        super(plcAddress);
        this.fileNumber = fileNumber;
        this.startAddress = startAddress;
        this.registerCount = registerCount;
        this.data = data;

        // data.length must be twice registerCount when even, or one less than that when odd: with
        // registerCount 3, 6 or 5 bytes pass and 4 bytes throws BadLengthException. A null data
        // array fails here with NullPointerException.
        int dataBytes = registerCount * 2 - data.length % 2;
        if (data.length != dataBytes) {
            throw new BadLengthException(data.length);
        }
    }

    @Override
    public byte[] toAPDU() {
        // The byte count covers the 7 bytes after it (reference type, file number, start address,
        // register count) plus the data; being cast to one byte, it equals the true length only
        // while data has at most 248 bytes.
        byte byteCount = (byte) (data.length + 7);
        byte[] apdu = new byte[data.length + 7 + 3]; // 3 is because of unitId, FC and byteCount. 7 because of rest of bytes

        // ByteBuffer is big-endian by default, so each putShort writes the high byte first, and it
        // writes straight into apdu, which is what gets returned; the short casts keep only the
        // low 16 bits of each field.
        ByteBuffer buffer = ByteBuffer.wrap(apdu);
        buffer.put((byte) slaveId);
        buffer.put((byte) getFC().getValue());
        buffer.put(byteCount);
        buffer.put(REFERENCE_NUMBER);
        buffer.putShort((short) fileNumber);
        buffer.putShort((short) startAddress);
        buffer.putShort((short) registerCount);
        buffer.put(data);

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
            // Bytes print as unsigned hex without leading zeros, so 0x0A shows as "a" and 0xFF as
            // "ff".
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

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the data by content, in step with Arrays.equals in equals.
        int hash = 7;
        hash = 71 * hash + this.fileNumber;
        hash = 71 * hash + this.startAddress;
        hash = 71 * hash + this.registerCount;
        hash = 71 * hash + Arrays.hashCode(this.data);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // slaveId is not compared, so two requests differing only in slave id are equal.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WriteFileService other = (WriteFileService) obj;
        if (this.fileNumber != other.fileNumber) {
            return false;
        }
        if (this.startAddress != other.startAddress) {
            return false;
        }
        if (this.registerCount != other.registerCount) {
            return false;
        }
        if (!Arrays.equals(this.data, other.data)) {
            return false;
        }
        return true;
    }
}
