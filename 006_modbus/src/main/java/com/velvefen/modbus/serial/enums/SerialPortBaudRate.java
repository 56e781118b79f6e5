/*
 * Names the baud rates offered for a serial Modbus link, each wrapping the matching jssc
 * SerialPort constant that getValue returns.
 */
package com.velvefen.modbus.serial.enums;

import jssc.SerialPort;

public enum SerialPortBaudRate {

    BAUDRATE_4800   (SerialPort.BAUDRATE_4800),
    BAUDRATE_9600   (SerialPort.BAUDRATE_9600),
    BAUDRATE_19200  (SerialPort.BAUDRATE_19200),
    BAUDRATE_38400  (SerialPort.BAUDRATE_38400),
    BAUDRATE_57600  (SerialPort.BAUDRATE_57600),
    BAUDRATE_115200 (SerialPort.BAUDRATE_115200),

    ;

    private final int value;

    private SerialPortBaudRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
