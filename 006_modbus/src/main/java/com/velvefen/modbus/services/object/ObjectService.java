package com.velvefen.modbus.services.object;

import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataRegister;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.services.ModbusService;

import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Class representing an APDU for object service: Request message constructs an
 * object request in ModbusObjectDataRegister dataUnit.
 *
 */
public class ObjectService extends ModbusService {

    /**
     * Modbus object data associated with the request, that can consists of
     * {@link ModbusObjectDataRegister} or
     * {@link ModbusObjectDataFunctionBlock}.
     */
    protected ModbusObjectData data;
    /**
     * Null when built with the two-argument constructor, yet generateHeader and toAPDU dereference
     * it.
     */
    private ModbusObjectDataRegister dataUnit;
    private final ModbusObjectFunctionCode objectFunctionCode;
    /**
     * Holds the last frame built by toAPDU; it is null before the first call.
     */
    private byte[] buffer;

    /**
     * Constructs an ObjectService with the specified modbus data unit and
     * function.
     *
     * @param slaveId Slave ID.
     * @param dataUnit Modbus object data unit.
     * @param objectFunctionCode AS3 service code.
     */
    public ObjectService(int slaveId, ModbusObjectDataRegister dataUnit, ModbusObjectFunctionCode objectFunctionCode) {
        super(slaveId);
        this.dataUnit = dataUnit;
        this.objectFunctionCode = objectFunctionCode;
    }

    /**
     * Constructs an ObjectService with the specified service code.
     *
     * @param slaveId Slave ID.
     * @param objectFunctionCode AS3 service code.
     */
    public ObjectService(int slaveId, ModbusObjectFunctionCode objectFunctionCode) {
        super(slaveId);
        this.objectFunctionCode = objectFunctionCode;
    }

    /**
     * Constructs the ASDU header for the object message function code. This
     * generates ASDU header for the request.
     *
     * @return The header of a message.
     */
    private byte[] generateHeader() {

        // The 7 covers more-follows (1), register type (2), register number (2) and service code
        // (2).
        int byteCount = 7; // total byte count without function code and byte count num (1 byte)
        if (dataUnit.getValue() != null) {
            byteCount += dataUnit.getSizeBytes();
        }

        byte[] result = new byte[2];
        result[0] = (byte) (byteCount & 0xFF);
        result[1] = 0x00; // more follows: No
        return result;
    }

    /**
     * Generates data and returns them in Application Protocol Data Unit.
     *
     * @return APDU.
     */
    @Override
    public byte[] toAPDU() {
        //alloc buffer
        byte[] header = generateHeader();
        // Adds slave ID, function code and byte count. A request without a value is 3 + 7 = 10
        // bytes, and one with a 2-byte value is 12.
        buffer = new byte[3 + header[0]];

        ByteBuffer buf = ByteBuffer.wrap(buffer);

        //fill with header data
        buf.put((byte) (slaveId & 0xFF));
        buf.put((byte) (ModbusFunctionCode.OBJECT_MESSAGE.getValue() & 0xFF));
        buf.put(header);
        buf.putShort((short) dataUnit.getModbusObjectRegisterType().getCode());
        // Codes and the register number are written as big-endian 16-bit values, keeping only
        // their low 16 bits.
        buf.putShort((short) dataUnit.getRegisterNumber());
        buf.putShort((short) objectFunctionCode.getCode());

        //if has value, append
        if (dataUnit.getValue() != null) {
            ByteBuffer dataBuffer = ByteBuffer.allocate(8);
            dataBuffer.putLong(dataUnit.getValue());
            byte[] data = dataBuffer.array();
            // Keeps the lowest getSizeBytes() bytes of the big-endian long; for example, value
            // 0x1234 with size 2 sends 0x12 0x34. The size must be 0 to 8.
            int start = 8 - dataUnit.getSizeBytes();

            for (int i = start; i < 8; i++) {
                buf.put(data[i]);
            }
        }

        return buffer;
    }

    /**
     * Retrieves the corresponding function code of this object service request.
     *
     * @return Function code.
     */
    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.OBJECT_MESSAGE;
    }

    /**
     * Returns null unless a subclass assigns data.
     */
    public ModbusObjectData getModbusObjectData() {
        return data;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.dataUnit);
        hash = 53 * hash + Objects.hashCode(this.data);
        hash = 53 * hash + Objects.hashCode(this.objectFunctionCode);
        return hash;
    }

    /**
     * slaveId and the cached buffer take no part in equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ObjectService other = (ObjectService) obj;
        if (!Objects.equals(this.dataUnit, other.dataUnit)) {
            return false;
        }
        if (!Objects.equals(this.data, other.data)) {
            return false;
        }
        if (this.objectFunctionCode != other.objectFunctionCode) {
            return false;
        }
        return true;
    }

}
