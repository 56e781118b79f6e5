package com.velvefen.modbus.services.object;

import com.velvefen.modbus.ModbusObjectDataRegister;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;
import com.velvefen.modbus.exceptions.BadFrameException;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.InvalidServiceCodeException;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;
import com.velvefen.modbus.services.ModbusService;

import java.nio.ByteBuffer;

/**
 * Base class for object service acknowledgements.
 *
 */
public class ObjectServiceAck extends ModbusService {

    /**
     * Modbus object register data unit of the acknowledged request.
     */
    private ModbusObjectDataRegister dataUnit;
    private final ModbusObjectFunctionCode objectFunctionCode;
    /**
     * Response error code.
     */
    protected int errorCode;

    /**
     * Constructs a new ObjectServiceAck for specified service.
     *
     * @param slaveId Slave ID.
     * @param objectFunctionCode AS3 function code.
     */
    public ObjectServiceAck(int slaveId, ModbusObjectFunctionCode objectFunctionCode) {
        super(slaveId);
        this.objectFunctionCode = objectFunctionCode;
    }

    /**
     * Constructs an ObjectServiceAck instance by deserializing and validating
     * the provided ASDU.
     *
     * @param buffer ASDU to process.
     * @param objectFunctionCode Object service function code.
     * @throws ModbusInternalException if an error occurs during deserialization
     * or validation.
     * @throws ModbusObjectException if the response contains an object-specific
     * error.
     */
    public ObjectServiceAck(byte[] buffer, ModbusObjectFunctionCode objectFunctionCode) throws ModbusInternalException, ModbusObjectException {
        // Indexes up to 9 are read for every reply, and up to 11 for service codes below 9.
        super(buffer[0] & 0xFF);
        this.objectFunctionCode = objectFunctionCode;

        if (buffer.length < 3) {
            throw new BadLengthException(buffer.length);
        }
        if (buffer[1] != getFC().getValue()) {
            throw new BadFrameException();
        }

        // The byte count is read unsigned, so counts of 0x80 and above stay valid.
        int messageLength = buffer[2] & 0xFF;
        if (messageLength < 7 || buffer.length < 10) {
            throw new BadLengthException(buffer.length);
        }

        // The service code is big-endian at indexes 8 and 9. It must match the expected code, or
        // InvalidServiceCodeException is thrown.
        int receivedServiceId = ((buffer[8] & 0xFF) << 8) | (buffer[9] & 0xFF);

        if (receivedServiceId == objectFunctionCode.getCode()) {
            // Service codes below 9 must carry exactly 9 counted bytes: 7 header bytes plus the
            // 2-byte error code. For other codes dataUnit stays null and errorCode stays 0.
            if (objectFunctionCode.getCode() < 9) {
                if (messageLength != 9 || buffer.length < 12) {
                    throw new BadLengthException(buffer.length);
                }

                int registerNumber = ((buffer[6] & 0xFF) << 8) | (buffer[7] & 0xFF);
                int registerCode = ((buffer[4] & 0xFF) << 8) | (buffer[5] & 0xFF);

                // The register type code sits at indexes 4 and 5, and the register number at 6 and
                // 7.
                dataUnit = new ModbusObjectDataRegister(ModbusObjectRegisterType.getRegisterByCode(registerCode), registerNumber);

                errorCode = ((buffer[10] & 0xFF) << 8) | (buffer[11] & 0xFF);
                if (errorCode != 0) {
                    throw new ModbusObjectException(errorCode);
                }
            }
        } else {
            throw new InvalidServiceCodeException();
        }

    }

    /**
     * Serializes own data to an ASDU representation.
     *
     * @return ASDU.
     */
    @Override
    public byte[] toAPDU() {

        // 3 leading bytes plus the 9 counted ones give 12. dataUnit must be set, which the slave
        // ID constructor does not do.
        byte[] apdu = new byte[12];
        ByteBuffer buffer = ByteBuffer.wrap(apdu);
        buffer.put((byte) slaveId);
        buffer.put((byte) getFC().getValue());

        buffer.put((byte) 9); //length
        buffer.put((byte) 0); //more follows
        buffer.putShort((short) dataUnit.getModbusObjectRegisterType().getCode());
        buffer.putShort((short) dataUnit.getRegisterNumber());
        buffer.putShort((short) objectFunctionCode.getCode());

        // Only the low 16 bits of the error code are sent.
        buffer.putShort((short) errorCode);

        return buffer.array();
    }

    /**
     * Retrieves the function code of this object service request.
     *
     * @return Function code.
     */
    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.OBJECT_MESSAGE;
    }

    public ModbusObjectDataRegister getDataUnit() {
        return dataUnit;
    }

    public ModbusObjectFunctionCode getObjectFC() {
        return objectFunctionCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ModbusObjectFunctionCode setObjectFC() {
        return objectFunctionCode;
    }
}
