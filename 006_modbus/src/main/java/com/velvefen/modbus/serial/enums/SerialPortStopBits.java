/*
 * Wraps the one stop-bit setting offered, one, as its jssc SerialPort constant.
 */
package com.velvefen.modbus.serial.enums;

import jssc.SerialPort;

public enum SerialPortStopBits {

    STOPBITS_1 (SerialPort.STOPBITS_1),

    ;

    private final int value;

    private SerialPortStopBits(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
