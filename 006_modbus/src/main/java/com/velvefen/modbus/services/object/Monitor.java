/*
 * Encodes a monitor object request that lists the registers and function blocks to watch. toAPDU
 * writes a ten-byte header followed by four bytes per data unit, with every multi-byte field
 * big-endian, as ByteBuffer writes by default.
 */
package com.velvefen.modbus.services.object;

import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataFunctionBlock;
import com.velvefen.modbus.ModbusObjectDataRegister;
import com.velvefen.modbus.ModbusObjectDataUnit;
import com.velvefen.modbus.enums.ModbusObjectFunctionCode;

import java.nio.ByteBuffer;

public class Monitor extends ObjectService {

    private final static int MAX_MESSAGE_SIZE = 196;
    private final static int FB_BLOCK_TYPE_INDICATOR = 0x8000;

    public Monitor(int plcAddress, ModbusObjectData data) {
        super(plcAddress, ModbusObjectFunctionCode.MONITOR);
        this.data = data;
    }

    @Override
    public byte[] toAPDU() {
        // Three data units give a messageLength of 12 and a 22-byte frame, and the length byte at
        // index 2 then holds 19.
        int messageLength = 4* this.data.getData().size();
        byte[] apdu = new byte[messageLength + 2 + 2 + 6];
        ByteBuffer buf = ByteBuffer.wrap(apdu);

        buf.put((byte) this.slaveId); // Slave Id (1 byte)
        buf.put((byte) this.getFC().getValue()); // Modbus FC (1 byte)
        buf.put((byte) (messageLength + 1 + 6)); // Byte di messaggio valido ( 1 byte )
        buf.put((byte) 0x00); // Sequence Number (1 byte)
        buf.putShort((short) 0x0000); // Header fragment info protocol (2 byte)
        buf.putShort((short) 0x0000); // Byte totali richieste (2 byte)
        buf.putShort((short) ModbusObjectFunctionCode.MONITOR.getCode());

        // A unit that is neither a register nor a function block writes nothing, which leaves its
        // four reserved bytes zero at the end of the frame.
        for (ModbusObjectDataUnit dataUnit : this.data.getData()) {
            if (dataUnit instanceof ModbusObjectDataRegister) {
                ModbusObjectDataRegister dataRegister = (ModbusObjectDataRegister) dataUnit;
                buf.putShort((short) dataRegister.getModbusObjectRegisterType().getCode());
                buf.putShort((short) dataRegister.getRegisterNumber());
            } else if (dataUnit instanceof ModbusObjectDataFunctionBlock) {
                ModbusObjectDataFunctionBlock dataFB = (ModbusObjectDataFunctionBlock) dataUnit;
                // Adding 0x8000 sets the top bit to mark a function block, so class ID 5 is sent
                // as 0x8005.
                buf.putShort((short) (dataFB.getClassID() + FB_BLOCK_TYPE_INDICATOR));
                buf.putShort((short) dataFB.getInstanceID());
            }
        }
        return buf.array();
    }

}
