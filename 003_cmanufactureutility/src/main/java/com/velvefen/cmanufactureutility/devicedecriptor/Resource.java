/*
 * Holds one resource entry of a device descriptor: a one-byte kind code from the CODE_ constants,
 * a length, and the Subresource byte lists under it. getLenght derives the length from the
 * subresources, while toString prints whatever is stored in the field.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

public class Resource {

    public static final byte CODE_BINARY_INPUTS = 0x01;
    public static final byte CODE_BINARY_OUTPUTS = 0x02;
    public static final byte CODE_UNIVERSAL_INPUTS = 0x03;
    public static final byte CODE_ANALOG_OUTPUTS = 0x04;
    public static final byte CODE_T_IN = 0x05;
    public static final byte CODE_RH_IN = 0x06;
    public static final byte CODE_COMMUNICATION = 0x0A;
    public static final byte CODE_DISPLAY = 0x14;
    public static final byte CODE_RTC = 0x1E;
    public static final byte CODE_RFID = 0x23;
    public static final byte CODE_IO_EXP = 0x24;
    public static final byte CODE_POW_FB = 0x25;
    public static final byte CODE_TST = 0x28;
    public static final byte CODE_LED = 0x2D;
    public static final byte CODE_DIMMER = 0x32;

    private byte code;
    private byte lenght;
    private Subresource[] subresources;

    public Resource() {}

    public Resource(byte code, byte lenght, Subresource[] subresources) {
        this.code = code;
        this.lenght = lenght;
        this.subresources = subresources;
    }

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    /**
     * Ignores any value given by setLenght or the constructor. It counts one byte for the code,
     * then for each subresource one byte plus its size, and stores the total in the field. With
     * sizes 3 and 2 this gives 1 + (1+3) + (1+2) = 8. The byte arithmetic wraps past 127, and
     * subresources must be non-null.
     */
    public byte getLenght() {
        lenght = 1;
        for (Subresource s : subresources) {
            lenght++;
            lenght += s.size();
        }
        return lenght;
    }

    public void setLenght(byte lenght) {
        this.lenght = lenght;
    }

    public Subresource[] getSubresources() {
        return subresources;
    }

    public void setSubresources(Subresource[] subresources) {
        this.subresources = subresources;
    }

    /**
     * Prints the stored length, which matches the subresources only after getLenght has run;
     * subresources must be set, because the loop reads it.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n\tResource{")
                .append("\n\t\tcode\t= ").append(code)
                .append(",\n\t\tlenght\t= ").append(lenght)
                .append(",\n\t\tsubresources  = ");
        for (Subresource subresource : subresources) {
            stringBuilder.append("\n\t\t\t").append(subresource);
        }
        stringBuilder.append("\n\t}");
        return stringBuilder.toString();
    }

}
