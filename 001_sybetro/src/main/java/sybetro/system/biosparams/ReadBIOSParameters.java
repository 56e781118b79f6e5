/*
 * Connects to the PLC over Modbus RTU on the configured port and address, reads the device's file
 * table, downloads every listed file and parses each into a segment object chosen by its file
 * number. It also reads the OS descriptor with the build number from a monitored register, the UPG
 * info from file 1 and, when the configured device type lists IO expanders, a second file table on
 * the expander parsed the same way. Results stay in fields that the getters return after run
 * finishes, and the optional observer is told of success or failure. Set the observer before run;
 * before a successful run the getters return null or defaults.
 */
package sybetro.system.biosparams;

import com.velvefen.cmanufactureutility.devicedecriptor.DeviceDescriptorSegment;
import com.velvefen.cmanufactureutility.segment.Segment;
import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;
import com.velvefen.modbus.services.object.MonitorResponse;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import sybetro.project.Projects;
import sybetro.settings.Settings;
import sybetro.settings.plcSettings.Type;
import sybetro.system.biosparams.calibration.calibrationsegment.aout.CalibrationSegmentAOut;
import sybetro.system.biosparams.calibration.calibrationsegment.qt.CalibrationSegmentQT;
import sybetro.system.biosparams.calibration.calibrationsegment.ts.CalibrationSegmentTSonda;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.CalibrationSegmentUI;
import sybetro.system.biosparams.calibration.representationalsegment.RepresentationalSegment;
import sybetro.system.biosparams.dimmersegment.DimmerSegment;
import sybetro.system.biosparams.ossegment.OSDescriptorSegment;
import sybetro.system.biosparams.upg.UPGInfo;
import sybetro.system.biosparams.view.BiosParamsTab;
import sybetro.system.biosparams.view.SendBinDialog;
import sybetro.utils.ByteUtils;

public class ReadBIOSParameters implements Runnable{

    /**
     * The first record of this file holds the entry count N, followed by N entries of two words
     * each: file number, then length.
     */
    public static final int DEVICE_DESCRIPTOR_RECORD_FILE_NUM = 0x0100;
    /**
     * Expander's file table, same layout as the main one.
     */
    public static final int DEVICE_DESCRIPTOR_EXP_FILE_NUM = 0xa100;
    /**
     * Its second word, low byte first, holds the descriptor length in bytes.
     */
    public static final int OS_INFO_DESCRIPTOR_FILE_NUMBER = 0x00FF;

    /**
     * Index 0 holds the main table; index 1 holds the expander table when one is read.
     */
    private List<FATTable> fatTables;
    private List<DeviceDescriptorSegment> deviceDescriptorSegments;
    /**
     * Keyed by the device type string of the last descriptor parsed before the calibration file,
     * or "type" if none came earlier.
     */
    private HashMap<String,CalibrationSegmentUI> calibrationSegmentUIsMap;
    private HashMap<String, CalibrationSegmentAOut> calibrationSegmentAOUTsMap;
    private CalibrationSegmentTSonda calibrationSegmentTSonda;
    private CalibrationSegmentQT calibrationSegmentQT;
    private RepresentationalSegment representationalSegment;
    private OSDescriptorSegment oSDescriptorSegment;
    private DimmerSegment dimmerSegment;
    private UPGInfo upgInfo;
    /**
     * Sum of all listed lengths, duplicates included; reset for the expander, so after an expander
     * read it covers only the expander table.
     */
    private int totalSize;
    /**
     * Also reset for the expander, so it reflects only the last table read.
     */
    private boolean duplicatesFound;
    /**
     * True only when run reaches the end of the main read; the expander part may still have
     * failed.
     */
    private boolean status;
    
    private Observer observer;

    @Override
    public void run() {
        final String port = Settings.getSettings().getCommunicationSettings().getComPort();
        final int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        // try-with-resources closes the communicator on success and on any exception.
        try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
            // readFile locks this same object again; Java monitors are reentrant, so the nested
            // lock does not block.
            synchronized (communicator) {
                communicator.open();
                // Fresh collections each run, so rerunning discards earlier results.
                deviceDescriptorSegments = new ArrayList<>();
                calibrationSegmentUIsMap = new HashMap<>();
                calibrationSegmentAOUTsMap = new HashMap<>();
                fatTables = new ArrayList<>();

                byte[] descriptorFileBytes = communicator.readFile(plcAddress, DEVICE_DESCRIPTOR_RECORD_FILE_NUM, 0, 1);
                // Count N becomes N*2+1 records: with N=3 that is 7 records, 14 bytes, with
                // entries at byte offsets 2, 6 and 10.
                int deviceDecriptorRecordLenght = ByteUtils.get2BInt(descriptorFileBytes, 0)*2 + 1;
                byte[] deviceDescriptorRecord = readFile(DEVICE_DESCRIPTOR_RECORD_FILE_NUM, deviceDecriptorRecordLenght, plcAddress, communicator);

                FATTable fatTable = new FATTable();
                fatTables.add(fatTable);
                // A repeated file number sets the flag and adds to totalSize but is not added a
                // second time.
                duplicatesFound = false;
                totalSize = 0;
                for (int i = 2; i < deviceDescriptorRecord.length; i+=4) {
                    int fileNum = ByteUtils.get2BInt(deviceDescriptorRecord, i);
                    int fileLenght = ByteUtils.get2BInt(deviceDescriptorRecord, i + 2);
                    totalSize+=fileLenght;
                    FATTableEntry fatTableEntry = new FATTableEntry(fileNum, fileLenght);
                    if (fatTable.contains(fatTableEntry)) duplicatesFound=true;
                    else {
                        fatTable.add(fatTableEntry);
                    }
                }

                // files.get(i) lines up with fatTable.get(i); the switch below relies on this
                // pairing.
                List<byte[]> files = new ArrayList<>();
                for (FATTableEntry file : fatTable) {
                    byte[] bytes = readFile(file.getFileNumber(), file.getFileLenght()/2, plcAddress, communicator);
                    files.add(bytes);
                }
                // Reads two records so the length word at byte offset 2 is available.
                byte[] osFileBytes = communicator.readFile(plcAddress, OS_INFO_DESCRIPTOR_FILE_NUMBER, 0, 2);
                int osDecriptorRecordLenght = ByteUtils.get2BIntLowHigh(osFileBytes, 2);
                // Byte length halved to records, e.g. 200 bytes gives 100 records.
                byte[] osDescriptor = readFile(OS_INFO_DESCRIPTOR_FILE_NUMBER, osDecriptorRecordLenght/2, plcAddress, communicator);
                oSDescriptorSegment = new OSDescriptorSegment(osDescriptor);

                ModbusObjectData data = new ModbusObjectData();
                data.addRegister(ModbusObjectRegisterType.SW, 6);

                MonitorResponse response = communicator.monitor(plcAddress, data);
                data.update(response);
                // The build string is the value of SW register 6 read through a monitor request.
                oSDescriptorSegment.setBuild(data.getValue(ModbusObjectRegisterType.SW, 6)+ "");

                // Fallback map key used until a device descriptor file is parsed.
                String deviceTypeString = "type";
                // An empty table aborts the whole read through the outer catch.
                if (fatTable.isEmpty()) {
                    throw new Exception("No device descriptor found!");
                } else {
                    for (int i = 0; i < fatTable.size(); i++) {
                        // File numbers without a case are downloaded but left without a segment;
                        // table order decides which type string keys each calibration file.
                        switch (fatTable.get(i).getFileNumber()) {
                            case Segment.FILE_NUMBER_DEVICE_DESCRIPTOR: {
                                DeviceDescriptorSegment deviceDescriptorSegment = new DeviceDescriptorSegment(files.get(i));
                                deviceTypeString = deviceDescriptorSegment.getDeviceType();
                                deviceDescriptorSegments.add(deviceDescriptorSegment);
				fatTable.get(i).setSegment(deviceDescriptorSegment);
                                break;
                            }
                            case Segment.FILE_NUMBER_CALIBRATION_UI: {
                                CalibrationSegmentUI calibrationSegmentUI = new CalibrationSegmentUI(files.get(i));
                                calibrationSegmentUIsMap.put(deviceTypeString, calibrationSegmentUI);
				fatTable.get(i).setSegment(calibrationSegmentUI);
                                break;
                            }
                            case Segment.FILE_NUMBER_REPRESENTATION:
				representationalSegment = new RepresentationalSegment(files.get(i));
				fatTable.get(i).setSegment(representationalSegment);
                                break;
			    case Segment.FILE_NUMBER_T_SONDA:
                                calibrationSegmentTSonda = new CalibrationSegmentTSonda(files.get(i));
				fatTable.get(i).setSegment(calibrationSegmentTSonda);
                                break;
                            case Segment.FILE_NUMBER_QT:
                                calibrationSegmentQT = new CalibrationSegmentQT(files.get(i));
				fatTable.get(i).setSegment(calibrationSegmentQT);
                                break;
                            case Segment.FILE_NUMBER_AOUT:{
                                CalibrationSegmentAOut calibrationSegmentAOut = new CalibrationSegmentAOut(files.get(i));
                                this.calibrationSegmentAOUTsMap.put(deviceTypeString, calibrationSegmentAOut);
				fatTable.get(i).setSegment(calibrationSegmentAOut);
                                break;}
                            case Segment.FILE_NUMBER_DIMMER:
                                dimmerSegment = new DimmerSegment(files.get(i));
				fatTable.get(i).setSegment(dimmerSegment);
                                break;
                        }
                    }
                }
                try {
                    // UPG info is read from file 1, 128 records (256 bytes); any failure here only
                    // logs and falls back to an empty UPGInfo.
                    byte[] upgInfoBytes = readFile(1, 128, plcAddress, communicator);
                    upgInfo = new UPGInfo(upgInfoBytes);
                } catch (Exception ex) {
                    System.err.println(ex.getMessage());
                    upgInfo = new UPGInfo();
                }
                // Looks up the type under the "C2 Series" family using the string from the last
                // parsed descriptor.
                Type deviceType = Settings.getSettings().getPlcSettings().getDeviceType("C2 Series", deviceTypeString);
                // Expander errors are caught here, shown as a warning and do not stop status from
                // becoming true.
                try {
                    if (deviceType!=null && deviceType.getIoExpNames()!=null && !deviceType.getIoExpNames().isEmpty()) {
                        descriptorFileBytes = communicator.readFile(plcAddress, DEVICE_DESCRIPTOR_EXP_FILE_NUM, 0, 1);
                        deviceDecriptorRecordLenght = ByteUtils.get2BInt(descriptorFileBytes, 0)*2 + 1;
                        byte[] deviceDescriptorRecordExp = readFile(DEVICE_DESCRIPTOR_EXP_FILE_NUM, deviceDecriptorRecordLenght, plcAddress, communicator);
                        FATTable fatTableExp = new FATTable();
                        fatTables.add(fatTableExp);
                        // Resets the shared counters, discarding the main table's values.
                        duplicatesFound = false;
                        totalSize = 0;
                        for (int i = 2; i < deviceDescriptorRecordExp.length; i+=4) {
                            int fileNum = ByteUtils.get2BInt(deviceDescriptorRecordExp, i);
                            int fileLenght = ByteUtils.get2BInt(deviceDescriptorRecordExp, i + 2);
                            totalSize+=fileLenght;
                            FATTableEntry fatTableEntry = new FATTableEntry(fileNum, fileLenght);
                            if (fatTableExp.contains(fatTableEntry)) duplicatesFound=true;
                            else {
                                fatTableExp.add(fatTableEntry);
                            }
                        }
                        List<byte[]> files2 = new ArrayList<>();
                        for (FATTableEntry file : fatTableExp) {
                            byte[] bytes = readFile(file.getFileNumber(), file.getFileLenght()/2, plcAddress, communicator);
                            files2.add(bytes);
                        }
                        // An empty expander table ends up in the warning dialog below, not the
                        // outer failure path.
                        if (fatTableExp.isEmpty()) {
                            throw new Exception("No device descriptor found on the expander!");
                        } else {
                            for (int i = 0; i < fatTableExp.size(); i++) {
                                switch (fatTableExp.get(i).getFileNumber()) {
                                    case Segment.FILE_NUMBER_DEVICE_DESCRIPTOR_EXP:
                                        DeviceDescriptorSegment deviceDescriptorSegmentExp = new DeviceDescriptorSegment(files2.get(i));
                                        // From here on, expander calibration files are keyed under
                                        // the expander's own type string.
                                        deviceTypeString = deviceDescriptorSegmentExp.getDeviceType();
                                        deviceDescriptorSegments.add(deviceDescriptorSegmentExp);
					fatTableExp.get(i).setSegment(deviceDescriptorSegmentExp);
                                        break;
                                    case Segment.FILE_NUMBER_CALIBRATION_UI_EXP:{
                                        CalibrationSegmentUI calibrationSegmentUI = new CalibrationSegmentUI(files2.get(i));
                                        calibrationSegmentUIsMap.put(deviceTypeString, calibrationSegmentUI);
					fatTableExp.get(i).setSegment(calibrationSegmentUI);
                                        break;}
                                    case Segment.FILE_NUMBER_AOUT_EXP:{
                                        CalibrationSegmentAOut calibrationSegmentAOut = new CalibrationSegmentAOut(files2.get(i));
                                        calibrationSegmentAOUTsMap.put(deviceTypeString, calibrationSegmentAOut);
					fatTableExp.get(i).setSegment(calibrationSegmentAOut);
                                        break;}
                                }
                            }
                        }
                    }
                }catch(Exception ex){
                    JOptionPane.showMessageDialog(null,"<html>Device "+deviceType.getName()+" should have the expander "+deviceType.getIoExpNames().get(0)+" (plcSettings.xml),<br/> but the communication doesn't work. It returns an error.","No communication with IOexpander",JOptionPane.WARNING_MESSAGE);
                }
                // The observer is called while the lock is held and before the communicator
                // closes.
                status=true;
                if (observer!=null) {
                    observer.onParametersRead(this);
                }
            }
        } catch (Exception ex) {
            // Only a "Port not found" message gets its own dialog; every error is logged.
            if (ex.getMessage() != null && ex.getMessage().contains("Port not found")){
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Port not found", JOptionPane.ERROR_MESSAGE);
            }
            Logger.getLogger(SendBinDialog.class.getName()).log(Level.SEVERE, null, ex);
            status = false;
			// Disables the tree and shows the tab only if the active project has the "$biosParams"
			// module open.
			BiosParamsTab.getBiosParamsTab().setTreeEnabled(false);
			boolean isVisible = Projects.getProjects().getActiveProject().isModuleOpened("$biosParams");
			BiosParamsTab.getBiosParamsTab().setTabVisible(isVisible);
            if (observer!=null) {
                observer.onError(ex.getMessage());
            }
            // run cannot throw checked exceptions, so the failure is rethrown unchecked with an
            // empty message if none exists.
            throw new RuntimeException(ex.getMessage()!=null?ex.getMessage():"");
        }

    }

    /**
     * Returns every table read, main table first.
     */
    public List<FATTable> getFatTable() {
        return fatTables;
    }

    public List<DeviceDescriptorSegment> getDeviceDescriptorSegments() {
        return deviceDescriptorSegments;
    }

    public HashMap<String, CalibrationSegmentUI> getCalibrationSegmentUIsMap() {
        return calibrationSegmentUIsMap;
    }

    public CalibrationSegmentTSonda getCalibrationSegmentTSonda() {
        return calibrationSegmentTSonda;
    }

    public CalibrationSegmentQT getCalibrationSegmentQT() {
        return calibrationSegmentQT;
    }

    public HashMap<String, CalibrationSegmentAOut> getCalibrationSegmentAOUTsMap() {
        return calibrationSegmentAOUTsMap;
    }

    public OSDescriptorSegment getOSDescriptorSegment() {
        return oSDescriptorSegment;
    }

    public UPGInfo getUPGInfo() {
        return upgInfo;
    }

    public DimmerSegment getDimmerSegment() {
        return dimmerSegment;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public boolean isDuplicatesFound() {
        return duplicatesFound;
    }

    public boolean getStatus() {
        return status;
    }
    
    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    /**
     * Reads totalRecordLenght two-byte records in chunks of at most 64: 150 records become
     * requests of 64, 64 and 22 at offsets 0, 64 and 128, filling 300 bytes. If the device returns
     * more bytes than requested, ByteBuffer.put throws BufferOverflowException.
     */
    static byte[] readFile(int fileNumber, int totalRecordLenght, int plcAddress, ModbusCommunicator communicator) throws Exception {
        int count;
        byte[] fileBytes;
        byte[] bytes = new byte[totalRecordLenght * 2];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        for (count = 0; count < totalRecordLenght; count += 64) {
            int recordLenght = (totalRecordLenght - count > 64) ? 64 : totalRecordLenght - count;
            synchronized (communicator) {
                fileBytes = communicator.readFile(plcAddress, fileNumber, count, recordLenght);
            }
            buffer.put(fileBytes);
        }
        return bytes;
    }
    
    /**
     * onParametersRead is called after a successful read; onError receives the exception message,
     * which may be null.
     */
    public static interface Observer{
        
        public void onParametersRead(ReadBIOSParameters parameters);
        
        public void onError(String message);
        
    }

}
