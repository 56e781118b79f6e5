/*
 * Models one calibration record: subclasses supply the parameter bytes, and the shared code adds
 * the framing. The constructor fixes the payload length from the type code. Both serializers call
 * setParametersBytes on a little-endian buffer: toBytes puts a code byte and a length byte first,
 * while toRAMBytes writes the parameters alone into a fixed 38-byte array. Equality and hashing
 * here cover only code and lenght, and subclasses add their own fields.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This is abstract class for any calibration type
 *
 *
 */
public abstract class Calibration {

    /**
     * Type codes stored as the first byte of each serialized record; the segment parser switches
     * on these same values to pick the subclass.
     */
    public static final byte TYPE_U = 0x01;
    public static final byte TYPE_I = 0x02;
    public static final byte TYPE_NI_PT_1000 = 0x03;
    public static final byte TYPE_NTC = 0x04;
    public static final byte TYPE_NTC_PULL_UP = 0x05;
    public static final byte TYPE_NTC_PULL_DOWN = 0x06;    
    
    /**
     * Payload of two 4-byte fields: 4 * 2 = 8 bytes.
     */
    public static final int TYPE_LINEAR_SIZE = Integer.BYTES * 2;
    public static final int TYPE_NONLINEAR_SIZE = Integer.BYTES * 2 ;
    /**
     * NTC payload: eight 4-byte fields plus three 2-byte limits, 32 + 6 = 38.
     */
    public static final int TYPE_NTC_SIZE = 38;
    public static final int RAM_STRUCTURE_SIZE = 38;

    protected byte code;
    protected int lenght;
    
    public Calibration(byte code)
    {
        this.code = code;
        // A code outside the six constants matches no case and leaves lenght at 0.
        switch(code)
        {
            case TYPE_U :
            case TYPE_I :
            case TYPE_NI_PT_1000 :
                lenght = TYPE_LINEAR_SIZE;
                break;
            case TYPE_NTC :
                lenght = TYPE_NTC_SIZE;
                break;
            case TYPE_NTC_PULL_UP :
                lenght = TYPE_NONLINEAR_SIZE;
                break;
            case TYPE_NTC_PULL_DOWN :
                lenght = TYPE_NONLINEAR_SIZE;
                break;
        }
    }

    public byte getCode() {
        return code;
    }

    /**
     * Changes only the code; lenght keeps the value chosen in the constructor.
     */
    public void setCode(byte code) {
        this.code = code;
    }

    public int getLenght() {
        return lenght;
    }

    /**
     * Writes the parameters without the code or length byte into a zero-filled 38-byte array; an
     * 8-byte payload fills only the first 8 bytes and the rest stay 0.
     */
    public byte[] toRAMBytes()
    {   
        byte [] bytes = new byte[RAM_STRUCTURE_SIZE];
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        setParametersBytes(byteBuffer);
        return bytes;
    }
    
    /**
     * The buffer holds the code, then lenght as one byte, then the payload: 1 + 1 + 8 = 10 bytes
     * for a linear type. Its position is left at the end, so a reader must rewind it, as the
     * segment writer does with position(0).
     */
    public ByteBuffer toBytes()
    {
        ByteBuffer buffer = ByteBuffer.allocate(lenght+2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(code);
        buffer.put((byte) lenght);
        setParametersBytes(buffer);
        return buffer;
    }
    

    /**
     * Must write exactly lenght bytes, because toBytes allocates only lenght + 2; the segment
     * parser reads the fields back in the same order.
     */
    protected abstract void setParametersBytes(ByteBuffer buffer);

    
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + this.code;
        hash = 31 * hash + this.lenght;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Calibration other = (Calibration) obj;
        if (this.code != other.code) {
            return false;
        }
        if (this.lenght != other.lenght) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "code=" + code + ", lenght=" + lenght;
    }
}
