/*
 * Frames Modbus APDUs in ASCII form: a colon, each byte as two hex characters, a two-character
 * LRC, then CR LF. pdu2send encodes a message for sending, and read tags the reply as ASCII before
 * the serial base class polls for bytes. verify checks the length, delimiters, slave id and LRC.
 * recv2pdu then decodes the hex pairs back into the APDU, so it relies on verify having passed.
 */
package com.velvefen.modbus.port;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.LRC;
import com.velvefen.modbus.enums.ModbusFormat;
import com.velvefen.modbus.enums.ModbusMessageDirection;
import com.velvefen.modbus.exceptions.BadChecksumException;
import com.velvefen.modbus.exceptions.BadFrameException;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.BadSlaveException;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.message.ModbusMessage;

public class ModbusSerialASCIIPort extends ModbusSerialPort {

    public ModbusSerialASCIIPort(String portName, int tout, int turn) {
        super(portName,tout,turn);
    }

    /**
     * The base read sleeps getMaxMsgSize() * 10000 / baudrate ms per poll, e.g. 513 * 10000 / 9600
     * = 534 ms at 9600 baud.
     */
    @Override
    public int getMaxMsgSize() {
        return 513;
    }

    @Override
    public void verify(ModbusMessage msg) throws ModbusInternalException {
        byte[] receiveBuffer = msg.getReceiveBuffer();
        int slaveId = msg.getSlaveId();
        // A frame of a colon, hex pairs, two LRC characters and CR LF always has odd length. Nine
        // is the shortest: colon, slave, function, LRC, CR LF.
        if (!(receiveBuffer.length >= 9)
                || !(receiveBuffer.length % 2 == 1)) {
            throw new BadLengthException(receiveBuffer.length);
        }

        if (!(receiveBuffer[0] == 0x3A)
                || !(receiveBuffer[receiveBuffer.length - 2] == 0x0D)
                || !(receiveBuffer[receiveBuffer.length - 1] == 0x0A)) {
            throw new BadFrameException();
        }

        // A slaveId of -1 accepts a reply from any slave.
        if (slaveId != -1 && (BinaryConversion.chars2byte(receiveBuffer[1], receiveBuffer[2]) & 0xFF) != slaveId) {
            throw new BadSlaveException((byte) slaveId, BinaryConversion.chars2byte(receiveBuffer[1], receiveBuffer[2]));
        }
        /* LRC is sent as two characters just before CR LF */
        int lrc = BinaryConversion.chars2byte(receiveBuffer[receiveBuffer.length - 4], receiveBuffer[receiveBuffer.length - 3]) & 0xFF;
        int calcLrc = LRC.generateLRC(receiveBuffer, receiveBuffer.length - 4);
        if (lrc != calcLrc) {
            throw new BadChecksumException(lrc, calcLrc);
        }
    }

    @Override
    public void recv2pdu(ModbusMessage msg) {
        // Example: a 17-byte frame holds (17 - 5) / 2 = 6 APDU bytes, decoded from hex pairs
        // starting at index 1 and stopping before the LRC at index 13.
        byte[] apduBuffer = new byte[(msg.getReceiveBuffer().length - 5) / 2];
        int i = 1;
        int j = 0;
        while (i < msg.getReceiveBuffer().length - 4) {
            apduBuffer[j] = BinaryConversion.chars2byte(msg.getReceiveBuffer()[i], msg.getReceiveBuffer()[i + 1]);
            i += 2;
            j++;
        }
        msg.setApduBuffer(apduBuffer);

        int slaveId = Byte.toUnsignedInt(apduBuffer[0]);
        msg.setSlaveId(slaveId);
    }

    @Override
    public void pdu2send(ModbusMessage msg) {
        int i = 0;
        msg.setFormat(ModbusFormat.ASCII);
        // Each APDU byte takes two characters, plus 5 for the colon, LRC and CR LF, e.g. 6 bytes
        // give 17.
        byte[] sendBuffer = new byte[(msg.getApduBuffer().length * 2 + 5)];
        sendBuffer [i++] = 0x3A;
        for (int j = 0; j < msg.getApduBuffer().length; j++) {
            // Shifting by 4 and masking with 0xF keeps the high nibble free of sign extension, so
            // byte 0xA5 yields nibbles 0xA then 0x5.
            sendBuffer[i++] = BinaryConversion.byte2char((byte) (msg.getApduBuffer()[j] >> 4 & 0xF));
            sendBuffer[i++] = BinaryConversion.byte2char((byte) (msg.getApduBuffer()[j] & 0xF));
        }
        // The LRC is computed over the colon and hex characters only; the last four slots are
        // still zero at this point.
        int lrc = LRC.generateLRC(sendBuffer, sendBuffer.length-4);
        sendBuffer [i++] = BinaryConversion.byte2char((byte) (lrc >> 4 & 0xF));
        sendBuffer [i++] = BinaryConversion.byte2char((byte) (lrc & 0xF));

        sendBuffer [i++] = 0x0D;
        sendBuffer [i++] = 0x0A;

        msg.setSendBuffer(sendBuffer);
        msg.setCurrentBuffer(sendBuffer);
        msg.setDirection(ModbusMessageDirection.TX);
    }

    @Override
    public int read(ModbusMessage msg) throws Exception {
        // Marks the received message as ASCII before the shared serial read fills it.
        msg.setFormat(ModbusFormat.ASCII);
        return super.read(msg);
    }
}
