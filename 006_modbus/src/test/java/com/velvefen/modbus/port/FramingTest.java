/*
 * Checks the serial framings without opening a port: RTU adds the CRC and pads some lengths, ASCII
 * checks its checksum, and verify then recv2pdu give back the APDU.
 */
package com.velvefen.modbus.port;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velvefen.modbus.message.ModbusMessage;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class FramingTest {

    /**
     * Builds a message as if its frame had just been read for the given unit.
     */
    private static ModbusMessage received(byte[] frame, int slaveId) {
        ModbusMessage msg = new ModbusMessage();
        msg.setSlaveId(slaveId);
        msg.setReceiveBuffer(frame);
        return msg;
    }

    @Test
    public void rtuFramesCarryTheModbusCrcLowByteFirst() {
        ModbusMessage msg = new ModbusMessage();
        msg.setApduBuffer(new byte[]{1, 3, 0, 0, 0, 10});
        new ModbusSerialRTUPort("unused", 300, 300).pdu2send(msg);
        // C5 CD is the CRC 0xCDC5 of these six bytes, low byte first.
        assertArrayEquals(new byte[]{1, 3, 0, 0, 0, 10, (byte) 0xC5, (byte) 0xCD}, msg.getSendBuffer());
    }

    @Test
    public void rtuRepliesOneAboveAMultipleOf64AreReadPaddedOrNot() throws Exception {
        ModbusSerialRTUPort port = new ModbusSerialRTUPort("unused", 300, 300);
        // 62 bytes plus 2 CRC bytes make 64, so one pad byte gives 65; 63 plus 2 is already 65.
        for (int apduLength : new int[]{62, 63}) {
            // unit 200; a 62-byte APDU comes padded to 65 bytes, a 63-byte one is 65 bytes as it is
            byte[] apdu = new byte[apduLength];
            apdu[0] = (byte) 200;
            apdu[1] = 3;
            ModbusMessage sent = new ModbusMessage();
            sent.setApduBuffer(apdu);
            port.pdu2send(sent);
            assertEquals(65, sent.getSendBuffer().length);
            ModbusMessage msg = received(sent.getSendBuffer(), 200);
            port.verify(msg);
            port.recv2pdu(msg);
            assertArrayEquals(apdu, msg.getApduBuffer());
        }
    }

    @Test
    public void asciiChecksumsOf0x80AndAboveAndOfZeroAreAccepted() throws Exception {
        ModbusSerialASCIIPort port = new ModbusSerialASCIIPort("unused", 300, 300);
        // 01, 03 and 0A sum to 0x0E, so the checksum is 0x100 minus 0x0E, 0xF2, above 0x80.
        port.verify(received(":01030000000AF2\r\n".getBytes(StandardCharsets.US_ASCII), 1));
        // C8 and 38 sum to 0x100, whose low byte gives a checksum of 00; C8 is unit 200.
        ModbusMessage msg = received(":C83800\r\n".getBytes(StandardCharsets.US_ASCII), 200);
        port.verify(msg);
        port.recv2pdu(msg);
        assertEquals(200, msg.getSlaveId());
        assertArrayEquals(new byte[]{(byte) 0xC8, 0x38}, msg.getApduBuffer());
    }
}
