package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;
import com.velvefen.modbus.services.object.ObjectServiceAck;

public class DeviceInfoReadAck extends ObjectServiceAck {
    /**
     * All eight fields are final, so each is fixed once the constructor returns and no later call
     * can change what a getter returns.
     */
    private final String projectName;
    private final String date;
    private final String time;
    private final String len;
    private final String crc;
    private final String version;
    private final String device;
    private final String os;

    public DeviceInfoReadAck(byte[] data) throws ModbusInternalException, ModbusObjectException {
        super(data, ModbusObjectFunctionCode.DEVICE_INFO_READ_ACK);

        // The big-endian status sits in bytes 10 and 11, as in every ack in this package, and it
        // is checked before any field is assigned.
        errorCode = ((data[10] & 0xFF) << 8) + (data[11] & 0xFF);
        if (errorCode != 0) {
            throw new ModbusObjectException(errorCode);
        }

        // Because the fields are final, the constructor must assign each one exactly once, or the
        // class will not compile.
        projectName = null;
        date = null;
        time = null;
        len = null;
        crc = null;
        version = null;
        device = null;
        os = null;
    }

    @Override
    public byte[] toAPDU() {
        return null;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getLen() {
        return len;
    }

    public String getCrc() {
        return crc;
    }

    public String getVersion() {
        return version;
    }

    public String getDevice() {
        return device;
    }

    public String getOs() {
        return os;
    }
}
