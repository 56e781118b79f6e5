/*
 * Builds a read-file-record request for one sub-request: file number, starting record and register
 * count, each written high byte first after a fixed byte count and reference type. Requests are
 * only built from values here; there is no parsing constructor. equals and hashCode use the three
 * numbers and ignore the slave address.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.enums.ModbusFunctionCode;

public class ReadFileService extends ModbusService {
    private static final byte REFERENCE_TYPE = 0x06; //Always 6
    private final int fileNumber;
    private final int startAddress;
    private final int registerCount;

    public ReadFileService(int plcAddress, int fileNumber,
                           int startAddress, int registerCount) {
        super(plcAddress);
        this.fileNumber = fileNumber;
        this.startAddress = startAddress;
        this.registerCount = registerCount;
    }

    @Override
    public byte[] toAPDU() {
        byte[] apdu = new byte[10];
        apdu[0] = (byte) slaveId;
        apdu[1] = (byte) getFC().getValue();
        // 7 counts the bytes that follow, at indexes 3 to 9.
        apdu[2] = 7;    //fixed byte count
        apdu[3] = REFERENCE_TYPE;    //fixed reference type
        // Example: fileNumber 4 and registerCount 2 give bytes 4-5 = 0x00 0x04 and bytes 8-9 =
        // 0x00 0x02; only the low 16 bits of each value are kept.
        apdu[4] = (byte) ((fileNumber >> 8) & 0xFF);
        apdu[5] = (byte) (fileNumber & 0xFF);
        apdu[6] = (byte) ((startAddress >> 8) & 0xFF);
        apdu[7] = (byte) (startAddress & 0xFF);
        apdu[8] = (byte) ((registerCount >> 8) & 0xFF);
        apdu[9] = (byte) (registerCount & 0xFF);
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

    public int getFileNumber() {
        return fileNumber;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public int getRegisterCount() {
        return registerCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ReadFileService other = (ReadFileService) obj;
        if (this.fileNumber != other.fileNumber)
            return false;
        if (this.startAddress != other.startAddress)
            return false;
        return this.registerCount == other.registerCount;
    }

    @Override
    public int hashCode() {
        // Example: fileNumber 1, startAddress 0 and registerCount 1 give 47*3 + 1 = 142, then
        // 47*142 + 0 = 6674, then 47*6674 + 1 = 313679.
        int hash = 3;
        hash = 47 * hash + this.fileNumber;
        hash = 47 * hash + this.startAddress;
        hash = 47 * hash + this.registerCount;
        return hash;
    }
}
