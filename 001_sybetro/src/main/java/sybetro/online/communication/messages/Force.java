package sybetro.online.communication.messages;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;

import sybetro.settings.Settings;

/**
 * This class facilitates force functions for modbus communication
 * 
 */
public class Force {
    public static boolean inProgress = false;
    
    /**
     * Force variable to given value
     * 
     * @param type variable type
     * @param variableIndex index of desired variable
     * @param value boolean or long value to force to variable
     * @throws java.lang.Exception if communication fails
     */
    public static void force(ModbusObjectRegisterType type, int variableIndex, long value) throws Exception {
        int slaveID = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        String port = Settings.getSettings().getCommunicationSettings().getComPort();

        try (ModbusCommunicator modCom = ModbusCommunicator.createModbusRTUCommunicator(port)) {
            modCom.open();
            if (type.equals(ModbusObjectRegisterType.IX)
                    || type.equals(ModbusObjectRegisterType.MX)
                    || type.equals(ModbusObjectRegisterType.QX)
                    || type.equals(ModbusObjectRegisterType.SX)) {
                if (value == 1) {
                    modCom.forceOn(slaveID, type, variableIndex);
                } else {
                    modCom.forceOff(slaveID, type, variableIndex);
                }
            } else {
                modCom.forceValue(slaveID, type, variableIndex, value);
            }

            modCom.close();
        } catch (Exception ex) {

            throw ex;
        }
    }

    /**
     * Deforce variable
     * 
     * @param type variable type
     * @param variableIndex index of desired variable
     * @throws java.lang.Exception if communication fails
     */
    public static void deforce(ModbusObjectRegisterType type, int variableIndex) throws Exception {

        int slaveID = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        String port = Settings.getSettings().getCommunicationSettings().getComPort();

        try (ModbusCommunicator modCom = ModbusCommunicator.createModbusRTUCommunicator(port)) {
            modCom.open();
            synchronized (modCom) {
                modCom.deforceValue(slaveID, type, variableIndex);

            }
            modCom.close();

        } catch (Exception ex) {

            throw ex;
        }

    }

    /**
     * Force variable for given modbus communicator
     * 
     * @param modCom modbus communicator
     * @param type variable type
     * @param variableIndex index of desired variable
     * @param value boolean or long value to force to variable
     * @throws java.lang.Exception if communication fails
     */
    public static void force(ModbusCommunicator modCom, ModbusObjectRegisterType type, int variableIndex, long value) throws Exception {
        int slaveID = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        inProgress = true;
        try {
        synchronized (modCom) {
            if (type.equals(ModbusObjectRegisterType.IX)
                    || type.equals(ModbusObjectRegisterType.MX)
                    || type.equals(ModbusObjectRegisterType.QX)
                    || type.equals(ModbusObjectRegisterType.SX)) {
                if (value == 1) {
                    modCom.forceOn(slaveID, type, variableIndex);
                } else {
                    modCom.forceOff(slaveID, type, variableIndex);
                }
            } else {
                modCom.forceValue(slaveID, type, variableIndex, value);
            }
        }
        } finally {
            inProgress = false;
        }
    }

    /**
     * Deforce variable for given modbus communicator
     * 
     * @param modCom modbus communicator
     * @param type variable type
     * @param variableIndex index of desired variable
     * @throws java.lang.Exception  if communication fails
     */
    public static void deforce(ModbusCommunicator modCom, ModbusObjectRegisterType type, int variableIndex) throws Exception {
        int slaveID = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        inProgress = true;
        try {
            synchronized (modCom) {
                modCom.deforceValue(slaveID, type, variableIndex);
            }
        } finally {
            inProgress = false;
        }
    }

}
