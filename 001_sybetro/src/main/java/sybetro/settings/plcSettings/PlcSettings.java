/*
 * Holds the catalogue of PLC devices with their types and IO expanders, plus a list of UI type
 * entries that map numeric ids to names. getPlcSettings lazily loads one shared instance from an
 * XML file under the application directory and keeps it in a static field. The lookup methods
 * search the devices by name and then a device's types or expanders by name, returning null, false
 * or 0 when nothing matches. getTypeAsString and getTypeAsByte wrap the two getUIType lookups for
 * byte-sized codes.
 */
package sybetro.settings.plcSettings;

import core.persist.Persistable;
import core.persist.Reader;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import sybetro.RootData;

import org.xml.sax.SAXException;

public class PlcSettings implements Persistable {
    
    private static PlcSettings plcSettings;
    
    public static PlcSettings getPlcSettings() {
        // Loads only on the first call; afterwards the cached instance is returned, including the
        // empty fallback, so a missing or broken file is not read again.
        if (plcSettings == null) {
            try {
                // The path is the app dir, then files, PLCSettings and plcSettings.xml, joined
                // with the platform separator.
                File file = new File(RootData.getAppDir() + File.separator + "files" + File.separator + "PLCSettings" + File.separator + "plcSettings.xml");
                plcSettings = (PlcSettings) Reader.readObjectFromFile(PlcSettings.class, file);
            } catch (IOException ex) {
                // An unreadable file and malformed XML both yield a fresh instance with an empty
                // device list and null uiTypes.
                plcSettings = new PlcSettings();
            } catch (SAXException ex) {
                plcSettings = new PlcSettings();
            }
        }
        return plcSettings;
    }
    
    private String sybetroMinVersion;
    private DeviceList devices = new DeviceList();
    /**
     * Null unless set, and then both getUIType lookups find nothing.
     */
    private UITypeList uiTypes;

    public String getSybetroMinVersion() {
        return sybetroMinVersion;
    }

    public void setSybetroMinVersion(String sybetroMinVersion) {
        this.sybetroMinVersion = sybetroMinVersion;
    }
    
    /**
     * @return the devices
     */
    public DeviceList getDevices() {
        return devices;
    }

    /**
     * @param devices the devices to set
     */
    public void setDevices(DeviceList devices) {
        this.devices = devices;
    }

    /**
     * @return the uiTypes
     */
    public UITypeList getUiTypes() {
        return uiTypes;
    }

    /**
     * @param uiTypes the uiTypes to set
     */
    public void setUiTypes(UITypeList uiTypes) {
        this.uiTypes = uiTypes;
    }    

    /**
     * Returns null both when no device has deviceName and when that device has no type named
     * typeName; with duplicate names, findAny may return any of the matches.
     */
    public Type getDeviceType(String deviceName, String typeName) {
        Optional<Device> optionalDevice = devices.stream().filter(d -> d.getDeviceName().equals(deviceName)).findAny();
        if (optionalDevice.isPresent()) {
            Optional<Type> optional = optionalDevice.get().getTypes().stream().filter(t -> t.getName().equals(typeName)).findAny();
            if (optional.isPresent()) {
                return optional.get();
            }
        }
        return null;        
    }
    public String getUIType(int typeID) {
        if (uiTypes == null) {
            return null;
        }
        Optional<UIType> optionalUIType = uiTypes.stream().filter(u -> u.getId() == typeID).findAny();
        if (optionalUIType.isPresent()) {
            return optionalUIType.get().toString();
        }
        return null;
    }
    /**
     * Returns 0 both when uiTypes is null and when no entry's type equals the argument, so a
     * result of 0 cannot tell a missing entry from one whose id is 0.
     */
    public int getUIType(String type) {
        if (uiTypes == null) {
            return 0;
        }
        Optional<UIType> optionalUIType = uiTypes.stream().filter(u -> u.getType().equals(type)).findAny();
        if (optionalUIType.isPresent()) {
            return optionalUIType.get().getId();
        }
        return 0;
    }
    public boolean containsDeviceType(String deviceName, String typeName) {
        Optional<Device> optionalDevice = devices.stream().filter(d -> d.getDeviceName().equals(deviceName)).findAny();
        if (optionalDevice.isPresent()) {
            Optional<Type> optional = optionalDevice.get().getTypes().stream().filter(t -> t.getName().equals(typeName)).findAny();
            if (optional.isPresent()) {
                return true;
            }
        }
        return false;
    }
    
    public String getTypeAsString(byte code) {
        return getUIType(code);
    }

    /**
     * The int id is narrowed to its low 8 bits, so id 300 becomes 44 and id 200 becomes -56.
     * getTypeAsString(-56) then looks for id -56, not 200.
     */
    public byte getTypeAsByte(String type) {
        return (byte) getUIType(type);
    }    

    public IoExpander getIOExpanderType(String deviceName, String ioExpanderName) {
        Optional<Device> optionalDevice = devices.stream().filter(d -> d.getDeviceName().equals(deviceName)).findAny();
        if (optionalDevice.isPresent()) {
            Optional<IoExpander> optional = optionalDevice.get().getIoExpanders().stream().filter(e -> e.getName().equals(ioExpanderName)).findAny();
            if (optional.isPresent()) {
                return optional.get();
            }
        }
        return null;        
    }    

}
