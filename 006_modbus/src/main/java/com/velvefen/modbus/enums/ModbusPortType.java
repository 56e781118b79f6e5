package com.velvefen.modbus.enums;

/**
 * IP for network links, SERIAL for serial-line links.
 */
public enum ModbusPortType {

    IP, SERIAL,

}
