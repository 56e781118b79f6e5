/*
 * Collects the four serial line settings (baud rate, data bits, parity and stop bits) through the
 * nested Builder. Each Builder setter fills one private SerialPortParams instance and returns the
 * builder, so calls can be chained. build() hands back that same instance only once all four
 * settings are non-null, and the getters then read them.
 */
package com.velvefen.modbus.port;

import com.velvefen.modbus.exceptions.SerialPortParametersNotSet;
import com.velvefen.modbus.serial.enums.SerialPortBaudRate;
import com.velvefen.modbus.serial.enums.SerialPortDataBits;
import com.velvefen.modbus.serial.enums.SerialPortParity;
import com.velvefen.modbus.serial.enums.SerialPortStopBits;

public class SerialPortParams {

    public static class Builder {
        /**
         * Every setter writes into this one instance, and build() returns it rather than a copy,
         * so setters called after build() change the object already handed out.
         */
        private SerialPortParams params = new SerialPortParams();

        public Builder setBaudRate(SerialPortBaudRate baudRate) {
            params.baudRate = baudRate;
            return this;
        }

        public Builder setDataBits(SerialPortDataBits dataBits) {
            params.dataBits = dataBits;
            return this;
        }

        public Builder setParity(SerialPortParity parity) {
            params.parity = parity;
            return this;
        }

        public Builder setStopBits(SerialPortStopBits stopBits) {
            params.stopBits = stopBits;
            return this;
        }

        /**
         * Throws SerialPortParametersNotSet if any of the four settings was never set; passing
         * null to a setter leaves that setting unset.
         */
        public SerialPortParams build() throws SerialPortParametersNotSet {
            if (params.baudRate == null || params.dataBits == null
                    || params.parity == null || params.stopBits == null) {
                throw new SerialPortParametersNotSet();
            }
            return params;
        }
    }

    /**
     * Private, so instances come only from Builder.
     */
    private SerialPortParams() { }
    private SerialPortBaudRate baudRate;
    private SerialPortDataBits dataBits;
    private SerialPortParity parity;
    private SerialPortStopBits stopBits;

    public SerialPortBaudRate getBaudRate() {
        return baudRate;
    }
    public SerialPortDataBits getDataBits() {
        return dataBits;
    }
    public SerialPortParity getParity() {
        return parity;
    }
    public SerialPortStopBits getStopBits() {
        return stopBits;
    }

}
