package com.velvefen.modbus.port;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.CRC;
import com.velvefen.modbus.enums.ModbusFormat;
import com.velvefen.modbus.enums.ModbusMessageDirection;
import com.velvefen.modbus.exceptions.BadChecksumException;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.BadSlaveException;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.message.ModbusMessage;

import java.util.Arrays;

/**
 * Modbus RTU: slave id and PDU, followed by the CRC with the low byte first.
 */
public class ModbusSerialRTUPort extends ModbusSerialPort {

    public ModbusSerialRTUPort(String portName, int tout, int turn) {
        super(portName,tout,turn);
    }

    @Override
    public int getMaxMsgSize() {
        // 256 = address + 253-byte PDU + 2-byte CRC.
        return 256;
    }

    @Override
    public void verify(ModbusMessage msg) throws ModbusInternalException {
        /* Cheks if message size makes sense */
        byte[] receiveBuffer = msg.getReceiveBuffer();
        int slaveId = msg.getSlaveId();
        // The smallest reply is address, function code and 2 CRC bytes.
        if (receiveBuffer.length < 4) {
            throw new BadLengthException(receiveBuffer.length);
        }

        /* Checks if the first byte of the answer is the same as the selected slave number */
        if (slaveId != -1 && slaveId != (receiveBuffer[0] & 0xFF)) {
            throw new BadSlaveException((byte) slaveId, receiveBuffer[0]);
        }
        // A padded frame carries the extra trailing byte added by the sender's pdu2send(). For
        // example, in a padded 65-byte buffer the CRC sits at 62 (low) and 63 (high).
        boolean usb_bug = isPadded(receiveBuffer);
        
        /* Ensures correct index depending on the bug */
        int hi = usb_bug ? receiveBuffer.length - 2 : receiveBuffer.length - 1;
        int lo = usb_bug ? receiveBuffer.length - 3 : receiveBuffer.length - 2;
        int lengthWithoutCRC = lo;
        

        /* Gets the recieved checksum and compares with the calculated one */
        int crc = BinaryConversion.bytes2Dword(receiveBuffer[hi], receiveBuffer[lo]);
        int gen_crc = CRC.generateCRC(receiveBuffer, lengthWithoutCRC);
        if (crc != gen_crc) {
            throw new BadChecksumException(crc, gen_crc);
        }
    }

    @Override
    public void recv2pdu(ModbusMessage msg) {
        /* excludes 2 bytes of checksum, and the extra trailing byte of a padded frame */
        final byte[] apdu_buf = Arrays.copyOf(msg.getReceiveBuffer(), msg.getReceiveBuffer().length - (isPadded(msg.getReceiveBuffer()) ? 3 : 2));
        final int slave_id = Byte.toUnsignedInt(apdu_buf[0]);
        
        msg.setApduBuffer(apdu_buf);
        msg.setSlaveId(slave_id);
    }

    /**
     * A frame one byte above a multiple of 64 is padded unless its last two bytes already are the
     * CRC of the bytes before them, as in an unpadded reply of that length.
     */
    private static boolean isPadded(byte[] buf) {
        return (buf.length - 1) % 64 == 0
                && BinaryConversion.bytes2Dword(buf[buf.length - 1], buf[buf.length - 2]) != CRC.generateCRC(buf, buf.length - 2);
    }

    @Override
    public void pdu2send(ModbusMessage msg) {
        msg.setFormat(ModbusFormat.RAW_BINARY);
        
        /* When the frame length is a multiple of 64, an extra trailing byte is added */
        int sendBufSize = msg.getApduBuffer().length + 2;
        // If the frame would be a multiple of 64 bytes, one byte is added. For example, a 62-byte
        // APDU gives 65 bytes: CRC low at 62, CRC high at 63, and 0x01 at 64.
        final boolean usb_bug = (msg.getApduBuffer().length + 2) % 64  == 0;
        if (usb_bug) ++sendBufSize;
        
        // copyOf pads with zeros, and the CRC covers only the APDU bytes before these padded
        // positions.
        final byte[] send_buf = Arrays.copyOf(msg.getApduBuffer(), sendBufSize);
       
        /* Appends CRC checksum */
        int crc = CRC.generateCRC(send_buf, usb_bug ? (send_buf.length - 3) : (send_buf.length - 2));
        send_buf [usb_bug ? (send_buf.length - 2) : (send_buf.length - 1)] = (byte) (crc >> 8 & 0xFF);
        send_buf [usb_bug ? (send_buf.length - 3) : (send_buf.length - 2)] = (byte) (crc & 0xFF);
        
        /* Sets the extra trailing byte */
        if (usb_bug) send_buf [send_buf.length - 1] = (byte)(0x01);
        
        msg.setSendBuffer(send_buf);
        msg.setCurrentBuffer(send_buf);
        msg.setDirection(ModbusMessageDirection.TX);
    }

    @Override
    public int read(ModbusMessage msg) throws Exception {
        msg.setFormat(ModbusFormat.RAW_BINARY);
        return super.read(msg);
    }
}
