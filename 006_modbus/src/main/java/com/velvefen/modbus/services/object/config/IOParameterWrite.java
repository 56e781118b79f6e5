package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.WrongSlotIDException;
import com.velvefen.modbus.services.object.ObjectService;
import com.velvefen.modbus.services.object.config.response.IOParameterType;
import com.velvefen.modbus.services.object.config.response.IOParameters;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class IOParameterWrite extends ObjectService {
    private final byte[] set_type;
    private byte[] set_offset;
    private byte[] set_gain;
    private byte[] set_khk;

    public IOParameterWrite(int slaveId, IOParameters ioParameters) throws ModbusInternalException {
        super(slaveId, ModbusObjectFunctionCode.IO_PARAMETERS_WRITE);

        // This table is indexed by channel − 1 plus a base that depends on the slot type, taken
        // from params_slotId. The index must stay between 0 and 8, so slot type 72, with base 7,
        // allows only channels 1 and 2 before ArrayIndexOutOfBoundsException.
        int[] ch_adr = new int[]{14, 4, 3, 2, 1, 0, 7, 6, 15};

        // Only slot types 51, 52, 53, 61 and 72 are accepted; any other slot type throws
        // WrongSlotIDException below.
        HashMap<Integer, Integer> params_slotId = new HashMap<>();
        params_slotId.put(51, 0);
        params_slotId.put(52, 2);
        params_slotId.put(53, 4);
        params_slotId.put(61, 4);
        params_slotId.put(72, 7);

        set_type = new byte[5];
        set_type[0] = (byte) (ioParameters.getSlot() & 0xFF);
        set_type[1] = (byte) 1;
        // Addition binds tighter than >>, which binds tighter than &, so this is the high byte of
        // 10 + channel − 1. For channel 3 this byte is 0 and the next one is 12.
        set_type[2] = (byte) (10 + (ioParameters.getChannel()-1) >> 8 & 0xFF);
        set_type[3] = (byte) (10 + (ioParameters.getChannel() - 1) & 0xFF);

        if (!params_slotId.containsKey(ioParameters.getSlotType())) {
            throw new WrongSlotIDException();
        }

        int ap;
        // For TYPE_COOL_END the byte is the fixed 247 and there is no table lookup, so the slot
        // type's base and the channel have no effect.
        if(ioParameters.getType() == IOParameterType.TYPE_COOL_END.getValue()){
            ap = 247;
        } else {
            // Example: slot type 52 and channel 2 give index 1 + 2 = 3, and ch_adr[3] is 2. With
            // type 5, ap = (2 << 4) + 5 = 37.
            ap = ch_adr[ioParameters.getChannel()-1 + params_slotId.get(ioParameters.getSlotType())];
            ap = (ap << 4) + ioParameters.getType();
            System.out.println("AP = " + ap);
        }
        // Only the low 8 bits of ap are sent.
        set_type[4] = (byte) (ap & 0xFF);

        set_offset = new byte[6];
        set_offset[0] = (byte) ioParameters.getSlot();
        set_offset[1] = (byte) 2;
        set_offset[2] = (byte) (20 + 2 * (ioParameters.getChannel()-1) >> 8 & 0xFF);
        set_offset[3] = (byte) (20 + 2 * (ioParameters.getChannel()-1) & 0xFF);
        // The offset is sent as two bytes, big-endian; for example, 300 becomes 0x01 0x2C.
        set_offset[4] = (byte) (ioParameters.getOffset() >> 8 & 0xFF);
        set_offset[5] = (byte) (ioParameters.getOffset() & 0xFF);

        set_gain = new byte[7];
        set_gain[0] = (byte) (ioParameters.getSlot() & 0xFF);
        set_gain[1] = (byte) 3;
        set_gain[2] = (byte) (40 + 3 * (ioParameters.getChannel()-1) >> 8 & 0xFF);
        set_gain[3] = (byte) (40 + 3 * (ioParameters.getChannel()-1) & 0xFF);
        // The gain is sent as its low three bytes, big-endian; for example, 70000 becomes 0x01
        // 0x11 0x70.
        set_gain[4] = (byte) (ioParameters.getGain() >> 16 & 0xFF & 0xFF);
        set_gain[5] = (byte) (ioParameters.getGain() >> 8 & 0xFF & 0xFF);
        set_gain[6] = (byte) (ioParameters.getGain() & 0xFF);

        set_khk = new byte[5];
        set_khk[0] = (byte) (ioParameters.getSlot() & 0xFF);
        set_khk[1] = 01;
        set_khk[2] = (byte) (70 + (ioParameters.getChannel()-1) >> 8 & 0xFF);
        set_khk[3] = (byte) (70 + (ioParameters.getChannel()-1) & 0xFF);
        // Only the low byte of khk is sent.
        set_khk[4] = (byte) (ioParameters.getKhk() & 0xFF);
    }

    @Override
    public byte[] toAPDU() {
        // Portions of 5, 6, 7 and 5 bytes plus the 10-byte header make 33 bytes, so the length
        // byte is 30.
        byte[] data = new byte[33];
        ByteBuffer buffer = ByteBuffer.wrap(data);

        buffer.put((byte) slaveId);
        buffer.put((byte) getFC().getValue());

        buffer.put((byte) 30);
        buffer.put((byte) 0);

        buffer.putShort((short) 0);
        buffer.putShort((short) 0);

        buffer.putShort((short) ModbusObjectFunctionCode.IO_PARAMETERS_WRITE.getCode());
        // Together these puts must fill exactly the 23 bytes left after the header; more would
        // raise BufferOverflowException, and fewer would leave trailing zeros.
        buffer.put(set_type);
        buffer.put(set_offset);
        buffer.put(set_gain);
        buffer.put(set_khk);

        return buffer.array();
    }
}
