package com.velvefen.modbus.port;

import com.velvefen.modbus.enums.ModbusMessageDirection;
import com.velvefen.modbus.enums.ModbusPortType;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.NoResponseException;
import com.velvefen.modbus.message.ModbusMessage;
import com.velvefen.modbus.serial.enums.SerialPortBaudRate;
import com.velvefen.modbus.serial.enums.SerialPortDataBits;
import com.velvefen.modbus.serial.enums.SerialPortParity;
import com.velvefen.modbus.serial.enums.SerialPortStopBits;

import java.io.IOException;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances of this class represent a Serial Asynchronous Port
 */
public abstract class ModbusSerialPort extends SerialPort implements ModbusPort {

    /**
     * Base for the RTU and ASCII ports. It extends the jssc SerialPort directly, and subclasses
     * supply the framing and size limit.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ModbusSerialPort.class);

    /**
     * Set only by setParams(), and read() divides by it. setParams() must be called with a listed
     * rate before read(), or the integer division throws ArithmeticException.
     */
    private int baudrate;
    private final int timeout;
    private final int turnauround;

    
    /**
     * Constructor method
     * @param portName (String) Name of the port to be used
     * @param tout (int) Timeout
     * @param turn (int) Turnaround timeout
     */
    public ModbusSerialPort(String portName, int tout, int turn) {
        super(portName);
        this.timeout = tout;
        this.turnauround = turn;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }
    
    @Override
    public int getTurnaroundTimeout() {
        return turnauround;
    }
    
    @Override
    public abstract int getMaxMsgSize();

    /**
     * Opens the port
     * @throws Exception 
     */
    @Override
    public void open() throws Exception {
        try {
            openPort();
        } catch (SerialPortException ex) {
            LOGGER.error("Port open failed: ", ex);
            tryRecoverPort(ex);
        }
    }

    private void tryRecoverPort(SerialPortException ex) throws Exception {
        // On "Port busy" the port is closed first. Any open failure gets exactly one more
        // openPort(), and a second failure propagates.
        if (ex.getExceptionType().equals("Port busy")) {
            this.close();
        }
        openPort();
    }

    /**
     * Sets the serial port parameters
     * @return a boolean indicating whether the operation was succesful 
     * @throws SerialPortException 
     */
    public boolean setParams(SerialPortBaudRate baudRate, SerialPortDataBits dataBits,
                                    SerialPortStopBits stopBits, SerialPortParity parity)
                                    throws SerialPortException {
        switch (baudRate) {
            case BAUDRATE_4800:
                this.baudrate = SerialPort.BAUDRATE_4800;
                break;
            case BAUDRATE_9600:
                this.baudrate = SerialPort.BAUDRATE_9600;
                break;
            case BAUDRATE_19200:
                this.baudrate = SerialPort.BAUDRATE_19200;
                break;
            case BAUDRATE_38400:
                this.baudrate = SerialPort.BAUDRATE_38400;
                break;
            case BAUDRATE_57600:
                this.baudrate = SerialPort.BAUDRATE_57600;
                break;
            case BAUDRATE_115200:
                this.baudrate = SerialPort.BAUDRATE_115200;
                break;
            default:
                break;
        }
        // The int fields only record the rate. The port itself is configured by the jssc overload
        // with the enum values.
        return setParams(baudRate.getValue(), dataBits.getValue(), stopBits.getValue(), parity.getValue());
    }

    /**
     * Closes the current serial port if it is still opened. Throws an inherited SerialPortException if there is a problem
     * @throws Exception
     */
    @Override
    public void close() throws Exception {
        if (this.isOpened()) {
            LOGGER.info("Closing and purging serial port");
            // Both buffers are purged before closing, so bytes left from an unanswered exchange
            // are dropped.
            purgePort(PURGE_TXABORT | PURGE_TXCLEAR);
            purgePort(PURGE_RXABORT | PURGE_RXCLEAR);
            closePort();
        }
    }
    
    @Override
    public void checkConnection() throws IOException {
        /* not implemented for serial port */
    }
    
    /**
     * Waits up to the timeout for incoming bytes and stores them as the message's receive buffer
     * @return the length of the receive buffer
     * @throws Exception
     */
    @Override
    public int read(ModbusMessage msg) throws Exception {
        int byteCount;
        msg.setDirection(ModbusMessageDirection.RX);

        long end;
        long begin = System.currentTimeMillis();
        end = begin;

        // read() and write() reopen a closed port themselves, so callers need not call open()
        // again after close().
        if (!this.isOpened()) {
            openPort();
        }
        
        // Each pass sleeps for the time a maximum-size frame takes at 10 bits per character. For
        // example, RTU at 9600 baud: 256 × 10000 / 9600 = 266 ms. Whatever has arrived is taken in
        // a single readBytes().
        while (end - begin < timeout) {
           Thread.sleep(getMaxMsgSize() * 10000 / baudrate);
           byteCount = getInputBufferBytesCount();
           if (byteCount > 0) {
               msg.setReceiveBuffer(readBytes());
               break;
           }
           end = System.currentTimeMillis();
       }
       // This is a null check, so a message that already holds a receive buffer never raises
       // NoResponseException. A timeout of 0 skips the loop entirely.
       if (msg.getReceiveBuffer() == null) {
            throw new NoResponseException();
       }
       msg.setCurrentBuffer(msg.getReceiveBuffer());
       return msg.getReceiveBuffer().length;
    }

    /**
     * Full transfer of the send buffer. Throws an exception whenever there is a sending problem
     * @throws Exception
     */
    @Override
    public void write(ModbusMessage msg) throws Exception {
        /* If port is closed, opens it */
        if (!this.isOpened()) {
            openPort();
        }
        if (!writeBytes(msg.getSendBuffer())) {
            throw new IOException("Serial write failed");
        }
    }

    @Override
    public ModbusPortType getType() {
        return ModbusPortType.SERIAL;
    }

    @Override
    public abstract void verify(ModbusMessage msg) throws ModbusInternalException;

    @Override
    public abstract void recv2pdu(ModbusMessage msg);

    @Override
    public abstract void pdu2send(ModbusMessage msg);

}
