/*
 * Base for requests that report a point count through getNoPoints().
 */
package com.velvefen.modbus.services;

public abstract class NoPointsService extends ModbusService {

    public NoPointsService(int slaveId) {
        super(slaveId);
    }

    public abstract int getNoPoints();
}
