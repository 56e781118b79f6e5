/*
 * Direction of a message: received (RX) or transmitted (TX).
 */
package com.velvefen.modbus.enums;

public enum ModbusMessageDirection {

    RX, TX,

}
