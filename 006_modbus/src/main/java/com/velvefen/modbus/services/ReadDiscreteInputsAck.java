/*
 * Represents a read-discrete-inputs reply with one boolean per input, packed eight per byte on the
 * wire with the lowest bit first. Parsing needs the input count from the request, since the byte
 * count alone cannot say how many bits of the last byte are used. toAPDU() performs the reverse
 * packing.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class ReadDiscreteInputsAck extends ModbusService {

    private final boolean values[];

    public ReadDiscreteInputsAck(int slaveId, boolean[] values) {
        super(slaveId);
        this.values = values;
    }

    public ReadDiscreteInputsAck(byte buf[], int noInputs) throws ModbusInternalException {
        super(buf[0] & 0xFF);

        // Masking with 0xFF turns the signed byte into a count from 0 to 255.
        int bytecount = buf[2];
        bytecount &= 0xFF;

        // Exactly three header bytes plus bytecount data bytes, with no trailing bytes allowed.
        if (bytecount + 3 != buf.length) {
            throw new BadLengthException(buf.length);
        }

        // More inputs than the data bits can hold is rejected; fewer leaves the spare bits unread.
        if (noInputs > bytecount * 8) {
            throw new BadLengthException(buf.length);
        }

        values = new boolean[noInputs];
        for (int i = 0; i < bytecount; i++) {
            // Example: noInputs 12 and bytecount 2 give limit 8 for byte 0 and 4 for byte 1; the
            // max with 0 stops a negative limit when bytecount exceeds what the input count needs.
            int limit = Math.max(0, Math.min(8, noInputs - 8 * i));
            for (int j = 0; j < limit; j++) {
                values[8 * i + j] =
                        ((buf[i + 3] >> j) & 0x01) != 0;
            }
        }

    }

    @Override
    public byte[] toAPDU() {
        // Rounds up to whole bytes: 12 values give 1 + 1 = 2, and the last byte gets 12 % 8 = 4
        // bits.
        int bytecount = (values.length / 8)
                + ((values.length % 8 != 0) ? 1 : 0);
        byte buf[] = new byte[3 + bytecount];

        buf[0] = (byte) slaveId;
        buf[1] = (byte) ModbusFunctionCode.READ_DISCRETE_INPUTS.getValue();
        buf[2] = (byte) bytecount;

        for (int i = 0; i < bytecount; i++) {
            buf[3 + i] = 0;
            int limit = ((values.length - 8 * i) >= 8) ? 8
                    : (values.length % 8);
            for (int j = 0; j < limit; j++) {
                buf[3 + i] |= ((values[8 * i + j] ? 1 : 0) << j);
            }
        }

        return buf;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(ModbusFunctionCode.READ_DISCRETE_INPUTS.name()).append(" ");
        str.append("Ack").append(" - ");
        str.append("Slave Id: ").append(slaveId);
        str.append(", ");
        str.append("Values: [");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                str.append(", ");
            }
            str.append(values[i] ? 1 : 0);

        }
        str.append("]");
        return str.toString();
    }

    public boolean[] getValues() {
        return values;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.READ_DISCRETE_INPUTS;
    }

}
