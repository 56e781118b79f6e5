package com.velvefen.modbus.services.object;

import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataFunctionBlock;
import com.velvefen.modbus.ModbusObjectDataRegister;
import com.velvefen.modbus.ModbusObjectDataUnit;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadFrameException;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusException;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.services.ModbusService;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class representing an ASDU for object service: Monitor message response,
 * responding to {@link Monitor} request.
 *
 */
public class MonitorAck extends ModbusService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorAck.class);
    private final MonitorResponse response;

    /**
     * Constructs a new MonitorAck instance by parsing the provided Modbus APDU.
     *
     * @param buffer APDU to process.
     * @param data Modbus object data representing the request.
     * @throws ModbusInternalException If an error occurs during parsing.
     * @throws ModbusException If the response is invalid or contains an error code.
     */
    public MonitorAck(byte[] buffer, ModbusObjectData data) throws ModbusInternalException, ModbusException {
        // The slave ID comes from the first byte. The header reads below reach index 11, so the
        // frame must hold at least 12 bytes.
        super(buffer[0] & 0xFF);
        // Variables start right after the two-byte error code at indexes 10 and 11.
        int dataStartIndex = 12; // starting index for variables from received buffer

        if (buffer[1] != getFC().getValue()) {
            LOGGER.error("Bad length error. Data: {}, function code: {}", data, getFC().getValue());
            throw new BadFrameException();
        }

        // The byte count is read unsigned, so 0x80 and above count as large lengths. Anything
        // below 3 is rejected.
        if (Byte.toUnsignedInt(buffer[2]) < 3) {
            LOGGER.error("Bad length error. Data: {}", data);
            throw new BadLengthException(buffer[2]);
        }

        // The error code is a big-endian 16-bit value; for example, bytes 0x01 0x02 give 258.
        int error = (buffer[10] & 0xFF) << 8 | (buffer[11] & 0xFF);

        if (error != 0) {
            // inspectError always throws, so no response is built for a non-zero error code.
            inspectError(data, error);
        }

        this.response = new MonitorResponse();

        // Values are added in the request's unit order, and the offset moves by each unit's
        // getSize(). The reply layout must therefore match the request exactly. Unsupported unit
        // types add a null entry.
        for (ModbusObjectDataUnit dataUnit : data.getData()) {
            response.add(getValueFromBuffer(buffer, dataStartIndex, dataUnit));
            dataStartIndex += dataUnit.getSize();
        }
    }

    /**
     * Inspects the error code and throws a corresponding ModbusException.
     *
     * @param data Modbus object data associated with the response.
     * @param errorCode Error code from the response.
     * @throws ModbusException Always.
     */
    private void inspectError(ModbusObjectData data, int errorCode) throws ModbusException {
        LOGGER.error("Modbus communication error. Data: {}", data);
        // The first register beyond its type's maximum address gets a descriptive message.
        // Otherwise only the plain error code is reported.
        for (ModbusObjectDataUnit dataUnit : data.getData()) {
            if (dataUnit instanceof ModbusObjectDataRegister) {
                ModbusObjectDataRegister reg = (ModbusObjectDataRegister) dataUnit;
                int maxAddress = reg.getModbusObjectRegisterType().getMaxAddress();
                if (reg.getRegisterNumber() > maxAddress) {
                    throw new ModbusException(errorCode, "Attempted to access protected memoty area. Maximum value is " + maxAddress + ", but wanted " + reg.getRegisterNumber());
                }
            }
        }

        throw new ModbusException(errorCode);
    }

    /**
     * Extracts a value from the APDU buffer based on the data unit type.
     *
     * @param buffer APDU buffer.
     * @param dataStartIndex Starting index for the data.
     * @param dataUnit Data unit describing the variable.
     * @return Parsed value as a ValueWrapper or null if the type is unsupported.
     */
    private MonitorResponse.ValueWrapper getValueFromBuffer(byte[] buffer, int dataStartIndex, ModbusObjectDataUnit dataUnit) {
        if (dataUnit instanceof ModbusObjectDataRegister) {
            ModbusObjectDataRegister dataRegister = (ModbusObjectDataRegister) dataUnit;
            long value = 0;
            int dataSize = dataRegister.getSizeBytes();

            boolean forced = false;
            // A forceable register carries one flag byte before its value, so its value is read
            // one byte later.
            if (dataRegister.getModbusObjectRegisterType().isForceable()) {
                forced = buffer[dataStartIndex++] != 0x00;
            }

            // Bytes are joined big-endian without sign extension; for example, size 2 with bytes
            // 0x12 0x34 gives 0x1234 (4660).
            for (int i = 0; i < dataSize; i++) {
                value |= Byte.toUnsignedLong(buffer[i + dataStartIndex]) << (8 * (dataSize - i - 1));
            }

            return new MonitorResponse.ValueWrapperRegister(forced, value);
        }

        if (dataUnit instanceof ModbusObjectDataFunctionBlock) {
            ModbusObjectDataFunctionBlock dataFB = (ModbusObjectDataFunctionBlock) dataUnit;
            // A frame shorter than the block yields fewer bytes instead of failing.
            int endIndex = dataStartIndex + dataFB.getSize();
            if (endIndex > buffer.length) {
                endIndex = buffer.length;
            }
            byte[] fbData = Arrays.copyOfRange(buffer, dataStartIndex, endIndex);
            return new MonitorResponse.ValueWrapperFuncBlock(fbData);
        }

        return null;
    }

    /**
     * Not implemented. This message is only received.
     *
     * @return Always null.
     */
    @Override
    public byte[] toAPDU() {
        // this message is only received
        return null;
    }

    /**
     * Returns the function code for this object service request.
     *
     * @return Function code.
     */
    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.OBJECT_MESSAGE;
    }

    /**
     * Retrieves the constructed MonitorResponse.
     *
     * @return The parsed response.
     */
    public MonitorResponse getResponse() {
        return response;
    }
}
