/*
 * Runs a manual check against slave 1 over an RTU link on COM8. It first calls forceOff and
 * forceValue, then builds one register list in a shared ModbusObjectData. It runs a single monitor
 * exchange, applies the MonitorResponse with update and prints every unit. A background thread
 * then repeats the same exchange 20 times with monitorRepeat, reusing that data object. The
 * registers must be added before the first monitor call, because every later call reads the same
 * list.
 */
package com.velvefen.modbus.port;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataUnit;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;
import com.velvefen.modbus.services.object.MonitorResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

public class C2Test {
    public static void main(String[] args) throws InterruptedException {
        ModbusObjectData data = new ModbusObjectData();

        // try-with-resources closes the communicator whether the exchange completes or throws, so
        // the port is released before the polling thread reopens COM8.
        try (ModbusCommunicator mc = ModbusCommunicator.createModbusRTUCommunicator("COM8")) {
            mc.open();
            System.out.println("");
            mc.forceOff(1, ModbusObjectRegisterType.SX, 3);
            mc.forceValue(1, ModbusObjectRegisterType.ML, 100, 0x12345678L);
            // Registers are added in this order and not sorted: ML 253 comes before 252, and IX
            // appears at 2, 3 and 27.
            data.addRegister(ModbusObjectRegisterType.MX, 3);
            data.addRegister(ModbusObjectRegisterType.QX, 3);
            data.addRegister(ModbusObjectRegisterType.SX, 3);
            data.addRegister(ModbusObjectRegisterType.IX, 2);
            data.addRegister(ModbusObjectRegisterType.IX, 3);
            data.addRegister(ModbusObjectRegisterType.ML, 253);
            data.addRegister(ModbusObjectRegisterType.ML, 252);
            data.addRegister(ModbusObjectRegisterType.ML, 254);
            data.addRegister(ModbusObjectRegisterType.ML, 255);
            data.addRegister(ModbusObjectRegisterType.IX, 27);
            data.addRegister(ModbusObjectRegisterType.QW, 10);
            data.addRegister(ModbusObjectRegisterType.IW, 10);
            data.addRegister(ModbusObjectRegisterType.MX, 2);
            data.addRegister(ModbusObjectRegisterType.ML, 1);
            data.addRegister(ModbusObjectRegisterType.MW, 200);
            data.addRegister(ModbusObjectRegisterType.ML, 100);
            data.addRegister(ModbusObjectRegisterType.ML, 101);
            data.addRegister(ModbusObjectRegisterType.ML, 102);
            data.addRegister(ModbusObjectRegisterType.ML, 103);
            data.addRegister(ModbusObjectRegisterType.ML, 104);
            data.addRegister(ModbusObjectRegisterType.ML, 105);
            data.addRegister(ModbusObjectRegisterType.ML, 106);
            data.addRegister(ModbusObjectRegisterType.ML, 107);
            data.addRegister(ModbusObjectRegisterType.ML, 108);
            data.addRegister(ModbusObjectRegisterType.ML, 109);
            data.addRegister(ModbusObjectRegisterType.ML, 110);
            data.addRegister(ModbusObjectRegisterType.ML, 111);
            data.addRegister(ModbusObjectRegisterType.ML, 112);
            data.addRegister(ModbusObjectRegisterType.ML, 113);
            data.addRegister(ModbusObjectRegisterType.ML, 114);
            MonitorResponse recieved = mc.monitor(1, data);
            // This prints before update runs, so it shows the first unit as it stood before this
            // response was applied.
            System.out.println(data.getData().get(0));
            data.update(recieved);
            for (ModbusObjectDataUnit dataUnit : data.getData()) {
                System.out.println(dataUnit);
            }
        } catch (Exception ex) {
            // Any failure in the first exchange is only logged, and main still goes on to start
            // the polling thread.
            Logger.getLogger(C2Test.class.getName()).log(Level.SEVERE, null, ex);
        }
        // main returns right after start(). The new thread inherits non-daemon status from main,
        // so the JVM keeps running until all 20 passes finish.
        new Thread(() -> {
            for (int i = 0; i < 20; i++) {
                // Each pass opens and closes its own communicator, because the one from the first
                // exchange was closed at the end of its try block.
                try (ModbusCommunicator mc = ModbusCommunicator.createModbusRTUCommunicator("COM8")) {
                    mc.open();
                    MonitorResponse recieved = mc.monitorRepeat(1, data);
                    // From the second pass on, this shows the values left by the previous pass's
                    // update, not the new response.
                    System.out.println(data.getData().get(0));
                    data.update(recieved);
                    for (ModbusObjectDataUnit dataUnit : data.getData()) {
                        System.out.println(dataUnit);
                    }
                } catch (Exception ex) {
                    Logger.getLogger(C2Test.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The 3000 ms pause also runs after a failed pass, so the 20 passes take at least
                // 60 s.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(C2Test.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }).start();
    }
}
