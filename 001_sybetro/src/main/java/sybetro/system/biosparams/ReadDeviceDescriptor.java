/*
 * Opens its own Modbus RTU connection, reads the main file table with the same layout and readFile
 * helper that ReadBIOSParameters uses, and downloads and parses only the first device descriptor
 * entry it finds. status and the parsed segment can be read after run returns.
 */
package sybetro.system.biosparams;

import com.velvefen.cmanufactureutility.devicedecriptor.DeviceDescriptorSegment;
import com.velvefen.cmanufactureutility.segment.Segment;
import com.velvefen.modbus.ModbusCommunicator;

import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.settings.Settings;
import sybetro.system.biosparams.view.SendBinDialog;
import sybetro.utils.ByteUtils;

public class ReadDeviceDescriptor implements Runnable {
    
    private DeviceDescriptorSegment deviceDescriptorSegment;
    private boolean status;

    @Override
    public void run() {
        final String port = Settings.getSettings().getCommunicationSettings().getComPort();
        final int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
            synchronized (communicator) {
                communicator.open();

                byte[] fileBytes = communicator.readFile(plcAddress, ReadBIOSParameters.DEVICE_DESCRIPTOR_RECORD_FILE_NUM, 0, 1);
                int deviceDecriptorRecordLenght = ByteUtils.get2BInt(fileBytes, 0) * 2 + 1;
                byte[] deviceDescriptorRecord = ReadBIOSParameters.readFile(ReadBIOSParameters.DEVICE_DESCRIPTOR_RECORD_FILE_NUM, deviceDecriptorRecordLenght, plcAddress, communicator);
                
                // Scans the entries in order and stops at the first device descriptor; if none is
                // listed the segment stays null yet status still becomes true.
                for (int i = 2; i < deviceDescriptorRecord.length; i += 4) {
                    int fileNum = ByteUtils.get2BInt(deviceDescriptorRecord, i);
                    int fileLenght = ByteUtils.get2BInt(deviceDescriptorRecord, i + 2);
                    if (fileNum == Segment.FILE_NUMBER_DEVICE_DESCRIPTOR) {
                        // Length halved from bytes to records before reading.
                        byte[] bytes = ReadBIOSParameters.readFile(fileNum, fileLenght / 2, plcAddress, communicator);
                        deviceDescriptorSegment = new DeviceDescriptorSegment(bytes);
                        break;
                    }
                }
                status = true;
            }
        } catch (Exception ex) {
            Logger.getLogger(SendBinDialog.class.getName()).log(Level.SEVERE, null, ex);
            status = false;
            // Wraps the failure unchecked after logging, with an empty message when the exception
            // has none.
            throw new RuntimeException(ex.getMessage() != null ? ex.getMessage() : "");
        }

    }

    public boolean getStatus() {
        return status;
    }

    public DeviceDescriptorSegment getDeviceDescriptorSegment() {
        return deviceDescriptorSegment;
    }
    
}
