/*
 * Frames Modbus APDUs for TCP with a 6-byte header. pdu2send advances a 16-bit transaction counter
 * and prepends the header: transaction id, a zero protocol id and the APDU length. write sends the
 * frame on a blocking socket, and read waits up to tout ms with a selector for the reply bytes.
 * verify checks the reply's length field, transaction id, protocol id and unit id, and recv2pdu
 * strips the header. transaction_id is shared by pdu2send and verify, so a reply must be verified
 * before the next request is framed.
 */
package com.velvefen.modbus.port;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFormat;
import com.velvefen.modbus.enums.ModbusPortType;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.BadProtocolException;
import com.velvefen.modbus.exceptions.BadSlaveException;
import com.velvefen.modbus.exceptions.BadTransactionIdException;
import com.velvefen.modbus.exceptions.ConnectionException;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.NoResponseException;
import com.velvefen.modbus.message.ModbusMessage;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

public class ModbusIPPort implements ModbusPort {

    /**
     * open sets both fields; read and write reach the channel through socket, so they need open()
     * to have been called first.
     */
    private Socket socket;
    private SocketChannel socketChannel;
    private final String host;
    private final int port;
    private final int tout;
    private final int turn;
    /**
     * Starts at 0 and is incremented before each frame is built, so the first request carries id
     * 1.
     */
    private int transaction_id;
    
    public ModbusIPPort(String host, int port, int tout, int turn) {
        this.host = host;
        this.port = port;
        this.tout = tout;
        this.turn = turn;
        socket = null;
        transaction_id = 0;
    }
    
    @Override
    public int getTimeout() {
        return tout;
    }
    
    @Override
    public int getTurnaroundTimeout() {
        return turn;
    }
    
    /**
     * Sizes the buffer in read, so a single read returns at most 260 bytes.
     */
    @Override
    public int getMaxMsgSize() {
        return 260;
    }


    @Override
    public void open() throws Exception {
        // SocketChannel.open with an address connects right away in blocking mode, so connection
        // failures surface here.
        socketChannel = SocketChannel.open(new InetSocketAddress(host, port));
        socket = socketChannel.socket();
    }

    @Override
    public void close() throws Exception {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Independent of open(): isReachable waits at most 1500 ms, and an unreachable host throws
     * ConnectionException.
     */
    @Override
    public void checkConnection() throws Exception {
        InetAddress address = InetAddress.getByName(host);
        System.out.println("Sending Ping Request to " + host);
        if (address.isReachable(1500)) {
            System.out.println("Host is reachable");
        }
        else {
            throw new ConnectionException(host + " is unreachable!");
        }
    }

    @Override
    public int read(ModbusMessage msg) throws Exception {
        // The channel is switched to non-blocking to register it with the selector. select() waits
        // up to tout ms, and a timeout throws NoResponseException.
        Selector selector = Selector.open();
        try {
        SocketChannel channel = socket.getChannel();
        channel.configureBlocking(false);
        SelectionKey key = channel.register(selector, SelectionKey.OP_READ);
        if (selector.select(tout) == 0) {
            throw new NoResponseException();
        }
        // If select returns but the key is not readable, the method returns 0 and leaves the
        // receive buffer unset.
        if (key.isReadable()) {
            ByteBuffer bb = ByteBuffer.allocate(getMaxMsgSize());
            channel.read(bb);
            // flip sets the limit to the bytes just read, so remaining() is the reply length.
            bb.flip();
            byte[] receiveBuffer = new byte [bb.remaining()];
            ByteBuffer bufferce = ByteBuffer.wrap( receiveBuffer );
            bufferce.put( bb.array(), 0, bb.remaining() );
            bb.put( receiveBuffer );
            msg.setReceiveBuffer(receiveBuffer);
            return receiveBuffer.length;
        }
        return 0;
        } finally {
            // Closing the selector deregisters the channel but leaves it non-blocking.
            selector.close();
        }
    }

    @Override
    public void write(ModbusMessage msg) throws Exception {
        // read leaves the channel non-blocking, and writing to the socket stream of a non-blocking
        // channel throws IllegalBlockingModeException, so blocking mode is restored first.
        socket.getChannel().configureBlocking(true);
        socket.getOutputStream().write(msg.getSendBuffer());
    }

    @Override
    public void verify(ModbusMessage msg) throws ModbusInternalException {
        // The minimum of 8 is the 6-byte header plus unit id and function code. Bytes 4 and 5
        // (high byte first, as pdu2send writes them) must count everything after the header, e.g.
        // a value of 6 needs a 12-byte reply.
        if (!(msg.getReceiveBuffer().length >= 8)
            || !(msg.getReceiveBuffer().length-6 == BinaryConversion.bytes2Dword(msg.getReceiveBuffer()[4],msg.getReceiveBuffer()[5]))) {
            throw new BadLengthException(msg.getReceiveBuffer().length);
        }
        // The reply must echo the id that pdu2send stamped on the last request.
        if (transaction_id != BinaryConversion.bytes2Dword(msg.getReceiveBuffer()[0], msg.getReceiveBuffer()[1])) {
            throw new BadTransactionIdException(transaction_id, BinaryConversion.bytes2Dword(msg.getReceiveBuffer()[0], msg.getReceiveBuffer()[1]));
        }

        if (BinaryConversion.bytes2Dword(msg.getReceiveBuffer()[2], msg.getReceiveBuffer()[3]) != 0) {
            throw new BadProtocolException(0, BinaryConversion.bytes2Dword(msg.getReceiveBuffer()[2], msg.getReceiveBuffer()[3]));
        }

        // The unit id at offset 6 is compared unsigned, and unlike the serial ports there is no -1
        // wildcard here.
        if (msg.getSlaveId() != (msg.getReceiveBuffer()[6] & 0xFF)) {
            throw new BadSlaveException((byte)msg.getSlaveId(), msg.getReceiveBuffer()[6]);
        }
    }

    @Override
    public void recv2pdu(ModbusMessage msg) {
        /* excludes 6 bytes of Modbus IP header */
        byte[] apduBuffer = Arrays.copyOfRange(msg.getReceiveBuffer(), 6, msg.getReceiveBuffer().length);
        msg.setApduBuffer(apduBuffer);

        // Reading the byte unsigned keeps ids 128 to 255 positive.
        int slaveId = Byte.toUnsignedInt(apduBuffer[0]);
        msg.setSlaveId(slaveId);
    }

    @Override
    public void pdu2send(ModbusMessage msg) {
        // The counter wraps from 65535 back to 0, so it always fits the two header bytes.
        transaction_id++;
        if (transaction_id > 65535) {
            transaction_id = 0;
        }
        msg.setFormat(ModbusFormat.RAW_BINARY);

        byte[] apduBuffer = msg.getApduBuffer();

        byte[] sendBuffer = convertApduToSend(msg, apduBuffer);

        msg.setSendBuffer(sendBuffer);
    }

    /**
     * Example: a 6-byte APDU with transaction_id 0x0102 gives 12 bytes starting 01 02 00 00 00 06.
     * The length counts the unit id, matching the length minus 6 that verify expects.
     */
    private byte[] convertApduToSend(ModbusMessage msg, byte[] apduBuffer) {
        byte[] sendBuffer = new byte[msg.getApduBuffer().length + 6];
        System.arraycopy(apduBuffer, 0, sendBuffer, 6, apduBuffer.length);
        sendBuffer[0] = (byte) ((transaction_id >> 8) & 0xFF);
        sendBuffer[1] = (byte) (transaction_id  & 0xFF);

        sendBuffer[2] = (byte) 0;
        sendBuffer[3] = (byte) 0;

        sendBuffer[4] = (byte) ((apduBuffer.length >> 8) & 0xFF);
        sendBuffer[5] = (byte) (apduBuffer.length  & 0xFF);
        return sendBuffer;
    }

    @Override
    public ModbusPortType getType() {
        return ModbusPortType.IP;
    }
}
