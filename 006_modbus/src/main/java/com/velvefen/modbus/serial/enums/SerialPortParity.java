/*
 * Wraps the one parity setting offered, none, as its jssc SerialPort constant.
 */
package com.velvefen.modbus.serial.enums;

import jssc.SerialPort;

public enum SerialPortParity {

    PARITY_NONE (SerialPort.PARITY_NONE),

    ;

    private final int value;

    private SerialPortParity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
