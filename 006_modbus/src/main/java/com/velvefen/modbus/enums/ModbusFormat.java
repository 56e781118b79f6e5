/*
 * Two message format options: raw binary or ASCII.
 */
package com.velvefen.modbus.enums;

public enum ModbusFormat {

    RAW_BINARY,
    ASCII,

}
