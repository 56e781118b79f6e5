/*
 * Holds the settings for connecting to a PLC: protocol, serial port and frame format, IP address,
 * baud rate, PLC address and send time, each with a plain getter and setter. The baud rate is
 * stored as one of the BAUDRATE_ index constants, and getBaudrateAsString turns it into text.
 * update looks up a device and type in the device list reached through Settings.getSettings().
 * When that type demands a protocol, update overwrites protocol and possibly comType and clears
 * protocolEnable.
 */
package sybetro.settings.communication;

import core.persist.Persistable;

import sybetro.settings.Settings;
import sybetro.settings.plcSettings.Device;
import sybetro.settings.plcSettings.DeviceList;
import sybetro.settings.plcSettings.Type;

public class CommunicationSettings implements Persistable{
	private String protocol = "COM";
	/**
	 * Transient. update clears it when a device type requires a protocol, and sets it back to
	 * true when the type requires none.
	 */
	private transient boolean protocolEnable = true;
	private String comPort;
	private String IP = "";
	/**
	 * Holds one of the BAUDRATE_ index constants below, not a rate in bits per second; the default
	 * index 11 reads back as "115200".
	 */
	private int baudRate = BAUDRATE_115200;
	private String comType = "8E1";
	private int PLCAddress = 1;
	private int sendTime = 2;

	public String getIP() {
		return IP;
	}
	public void setIP(String IP) {
		this.IP = IP;
	}
	
	   public int getPLCAddress() {
	        return PLCAddress;
	    }

	    public void setPLCAddress(int PLCAddress) {
	        this.PLCAddress = PLCAddress;
	    }

	public int getBaudRate() {
		return baudRate;
	}
	/**
	 * Accepts any int; a value outside 0 to 13 is only rejected later, when getBaudrateAsString
	 * throws.
	 */
	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}
	public String getComPort() {
		return comPort;
	}
	public void setComPort(String comPort) {
		this.comPort = comPort;
	}
	public String getComType() {
		return comType;
	}
	public void setComType(String comType) {
		this.comType = comType;
	}
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
        
        public int getSendTime() {
            return sendTime;
        }

        public void setSendTime(int sendTime) {
            this.sendTime = sendTime;
        }

    public boolean isProtocolEnable() {
        return protocolEnable;
    }

    public final static int
        	BAUDRATE_110 = 0,
		BAUDRATE_150 = 1,
		BAUDRATE_300 = 2,
		BAUDRATE_600 = 3,
		BAUDRATE_1200 = 4,
		BAUDRATE_2400 = 5,
		BAUDRATE_4800 = 6,
		BAUDRATE_9600 = 7,
		BAUDRATE_19200 = 8,
		BAUDRATE_38400 = 9,
		BAUDRATE_57600 = 10,
		BAUDRATE_115200 = 11,
		BAUDRATE_230400 = 12,
		BAUDRATE_460800 = 13;


	/**
	 * Maps the stored index to the rate's decimal text, for example index 7 gives "9600"; an index
	 * with no constant, such as -1 or 14, throws a RuntimeException.
	 */
	public String getBaudrateAsString() {
		switch(baudRate) 
			{
			case BAUDRATE_110:
				return "110";
			case BAUDRATE_150:
				return "150";
			case BAUDRATE_300:
				return "300";
			case BAUDRATE_600:
				return "600";
			case BAUDRATE_1200:
				return "1200";
			case BAUDRATE_2400:
				return "2400";
			case BAUDRATE_4800:
				return "4800";
			case BAUDRATE_9600:
				return "9600";
			case BAUDRATE_19200:
				return "19200";
			case BAUDRATE_38400:
				return "38400";
			case BAUDRATE_57600:
				return "57600";
			case BAUDRATE_115200:
				return "115200";
			case BAUDRATE_230400:
				return "230400";
			case BAUDRATE_460800:
				return "460800";
			default: 
				throw new RuntimeException("Given baud rate not supported");
			}
	}

    /**
     * Scans devices in list order for the first whose name equals plcDevice, then scans that
     * device's types for the first whose name equals deviceType. A device with the right name but
     * no matching type lets the scan go on to later devices. When nothing matches, no field
     * changes.
     */
    public void update(String plcDevice, String deviceType) {
        DeviceList devices = Settings.getSettings().getPlcSettings().getDevices();
        for (Device device : devices) {
            if (device.getDeviceName().equals(plcDevice)) {
                for (Type type : device.getTypes()) {
                    if (type.getName().equals(deviceType)) {
                        if (type.getRequiredProtocol() != null) {
                            // comType is only overwritten when the type also names a comm type;
                            // otherwise the current frame format is kept.
                            if (type.getRequiredCommType() != null)
                                comType = type.getRequiredCommType();
                            if (type.getRequiredProtocol() != null) {
                                protocol = type.getRequiredProtocol();
                                protocolEnable = false;
                            }
                        } else {
                            protocolEnable = true;
                        }
                        // Returning here stops at the first matching type, so a later duplicate
                        // entry has no effect.
                        return;
                    }
                }
            }
        }
    }
	
	
}
