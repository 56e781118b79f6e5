/*
 * Names a PLC device and holds its lists of supported types and of IO expanders. Equality depends
 * on deviceName alone, and hashCode is a constant. Two devices with equal names therefore stay
 * equal and hash alike, whatever their lists hold.
 */
package sybetro.settings.plcSettings;

import core.persist.Persistable;

public class Device implements Persistable {

    private String deviceName;
    private TypesList types;
    private IOExpanderList ioExpanders;

    /**
     * The no-argument and name-only constructors leave types and ioExpanders null until their
     * setters run.
     */
    public Device() {
    }

    public Device(String deviceName) {
        this.deviceName = deviceName;
    }

    public Device(String deviceName, TypesList types, IOExpanderList ioExpanders) {
        this.deviceName = deviceName;
        this.types = types;
        this.ioExpanders = ioExpanders;
    }    
    
    /**
     * @return the deviceName
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @param deviceName the deviceName to set
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * @return the types
     */
    public TypesList getTypes() {
        return types;
    }

    /**
     * @param types the types to set
     */
    public void setTypes(TypesList types) {
        this.types = types;
    }

    /**
     * @return the ioExpanders
     */
    public IOExpanderList getIoExpanders() {
        return ioExpanders;
    }

    /**
     * @param ioExpanders the ioExpanders to set
     */
    public void setIoExpanders(IOExpanderList ioExpanders) {
        this.ioExpanders = ioExpanders;
    }

    @Override
    public String toString() {
        return deviceName;
    }
    
    /**
     * Compares only deviceName, null-safe: two devices with null names are equal, and a null name
     * never equals a non-null one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Device other = (Device) obj;
        if ((this.deviceName == null) ? (other.deviceName != null) : !this.deviceName.equals(other.deviceName)) {
            return false;
        }
        return true;
    }

    /**
     * Returns 7 for every device, which stays consistent with equals whatever the name holds.
     */
    @Override
    public int hashCode() {
        return 7;
    }
}
