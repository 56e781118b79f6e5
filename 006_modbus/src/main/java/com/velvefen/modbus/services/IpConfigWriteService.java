/*
 * Builds the request that sends an IpConfig to a slave. It starts with the same ten-byte header as
 * the read and reboot requests, carrying IP_CONFIG_WRITE as the object code, and is followed by
 * IpConfig's raw data.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.services.object.IpConfig;
import com.velvefen.modbus.services.object.ObjectService;

import java.nio.ByteBuffer;

public class IpConfigWriteService extends ObjectService {

    /**
     * Ten header bytes plus sixteen data bytes; DATA_LEN counts the 23 bytes after the byte-count
     * field.
     */
    public static final int MESSAGE_SIZE = 26;
    public static final byte DATA_LEN = 23;
    private final IpConfig ipConfig;

    public IpConfigWriteService(int slaveId, IpConfig ipConfig) {
        super(slaveId, ModbusObjectFunctionCode.IP_COFIG_READ);
        this.ipConfig = ipConfig;
    }

    @Override
    public byte[] toAPDU() {
        // getRawData() must fill exactly the 16 bytes left after the header: longer data makes
        // ByteBuffer.put throw BufferOverflowException, and shorter data leaves trailing zeros.
        byte[] apdu = new byte[MESSAGE_SIZE];
        ByteBuffer buff = ByteBuffer.wrap(apdu);
        buff.put((byte) slaveId);
        buff.put((byte) getFC().getValue());
        buff.put(DATA_LEN);
        buff.put((byte) 0x00);
        buff.putShort((short) 0);
        buff.putShort((short) 0);
        buff.putShort((short) ModbusObjectFunctionCode.IP_CONFIG_WRITE.getCode());
        //IP address
        buff.put(ipConfig.getRawData());
        return buff.array();
    }
}
