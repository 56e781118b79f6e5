/*
 * Wraps the one data-bit setting offered, eight, as its jssc SerialPort constant.
 */
package com.velvefen.modbus.serial.enums;

import jssc.SerialPort;

public enum SerialPortDataBits {

    DATABITS_8 (SerialPort.DATABITS_8),

    ;

    private final int value;

    private SerialPortDataBits(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
