package com.velvefen.modbus.services.object;

import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.services.ModbusService;

/**
 * Class representing an APDU for object service: Repeat monitor message
 * request, which should be used for retrieving values in specified intervals.
 * See also: {@link Monitor}
 *
 */
public class MonitorRepeat extends ModbusService {

    /**
     * Constructs a new MonitorRepeat request.
     *
     * @param slaveId Slave ID.
     */
    public MonitorRepeat(int slaveId) {
        super(slaveId);
    }

    /**
     * Constructs the APDU for the repeat request.
     *
     * @return APDU.
     */
    @Override
    public byte[] toAPDU() {
        // The frame is ten bytes: slave ID, function code, byte count 7 (the 10 - 3 bytes after
        // the count), zeros at indexes 3 to 8, then the service code.
        byte[] apdu = new byte[10];
        apdu[0] = (byte) slaveId;
        apdu[1] = (byte) getFC().getValue();
        apdu[2] = 0x07; //length
        // Only the low byte of the service code is written, and index 8 stays zero.
        apdu[9] = (byte) ModbusObjectFunctionCode.REPEAT_MONITOR.getCode();

        return apdu;
    }

    /**
     * Returns the function code for the request.
     *
     * @return Function code.
     */
    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.OBJECT_MESSAGE;
    }
}
