/*
 * Reads and writes four IPv4 addresses held in fixed four-byte slots of a 28-byte buffer: IP
 * address at offset 12, broadcast at 16, netmask at 20 and default gateway at 24. Setters parse
 * dotted text into bytes and getters format the bytes back. getRawData returns bytes 12 to 27.
 */
package com.velvefen.modbus.services.object;

import java.util.Arrays;

public class IpConfig {

    private final static int IP_ADDRESS_START = 12;
    private final static int BROADCAST_ADDR_START = IP_ADDRESS_START + 4;
    private final static int NETMASK_START = BROADCAST_ADDR_START + 4;
    private final static int DEFAULT_GATEWAY_START = NETMASK_START + 4;

    private final byte[] data;

    public IpConfig() {
        this.data = new byte[28];
        Arrays.fill(this.data, (byte) 0);
    }

    /**
     * The array is kept, not copied, so setters write into the caller's array. It must be at least
     * 28 bytes long or the getters and setters throw.
     */
    public IpConfig(byte[] data) {
        this.data = data;
    }

    public String getIpAddress() {
        return formatAddress(IP_ADDRESS_START);
    }

    public String getBroadcastAddress() {
        return formatAddress(BROADCAST_ADDR_START);
    }

    public String getDefaultGateway() {
        return formatAddress(DEFAULT_GATEWAY_START);
    }

    public String getNetmask() {
        return formatAddress(NETMASK_START);
    }

    public void setIpAddress(String address) {
        byte[] src = convertToBytes(address);
        System.arraycopy(src, 0, this.data, IP_ADDRESS_START, 4);
    }

    public void setBroadcastAddress(String address) {
        byte[] src = convertToBytes(address);
        System.arraycopy(src, 0, this.data, BROADCAST_ADDR_START, 4);
    }

    public void setNetmask(String address) {
        byte[] src = convertToBytes(address);
        System.arraycopy(src, 0, this.data, NETMASK_START, 4);
    }

    public void setDefaultGatway(String address) {
        byte[] src = convertToBytes(address);
        System.arraycopy(src, 0, this.data, DEFAULT_GATEWAY_START, 4);
    }

    public byte[] getRawData() {
        return Arrays.copyOfRange(this.data, IP_ADDRESS_START, 28);
    }

    private String formatAddress(int start) {
        // Each byte is masked with 0xff so that 0xC0 prints as 192 instead of -64.
        return String.format("%d.%d.%d.%d",
                (this.data[start] & 0xff),
                (this.data[start + 1] & 0xff),
                (this.data[start + 2] & 0xff),
                (this.data[start + 3] & 0xff));
    }

    private byte[] convertToBytes(String address) {
        // Input needs at least four dot-separated numbers: fewer throws
        // ArrayIndexOutOfBoundsException, extra parts are ignored, and 256 is stored as 0.
        String[] parts = address.split("\\.");
        byte[] raw = new byte[4];
        for (int i = 0; i < 4; i++) {
            raw[i] = (byte) (Integer.parseInt(parts[i]) & 0xff);
        }
        return raw;
    }

}
