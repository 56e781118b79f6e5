/*
 * Base type for binary segments, each holding a one-byte type, a one-byte version and an int
 * length. Subclasses supply the byte serialisation and the length computation. The class also
 * defines numeric file identifiers for the different segment kinds.
 */
package com.velvefen.cmanufactureutility.segment;

import java.nio.ByteBuffer;

public abstract class Segment {

    public final static int FILE_NUMBER_DEVICE_DESCRIPTOR = 0x101;
    public final static int FILE_NUMBER_CALIBRATION_UI = 0x102;
    public final static int FILE_NUMBER_REPRESENTATION = 0x103;
    public final static int FILE_NUMBER_T_SONDA = 0x104;
    public final static int FILE_NUMBER_QT = 0x105;
    public final static int FILE_NUMBER_AOUT = 0x106;
    public final static int FILE_NUMBER_DIMMER = 0x107;
    public final static int FILE_NUMBER_IO_BOARD_DESCRIPTOR = 0x108;
    /**
     * Each _EXP number equals its base number plus 0xA000, e.g. 0x101 becomes 0xA101.
     */
    public final static int FILE_NUMBER_DEVICE_DESCRIPTOR_EXP = 0xA101;
    public final static int FILE_NUMBER_CALIBRATION_UI_EXP = 0xA102;
    public final static int FILE_NUMBER_AOUT_EXP = 0xA106;

    /**
     * These are protected so subclasses can fill them in directly during construction or length
     * calculation.
     */
    protected byte segmentType;
    protected byte segmentVersion;
    protected int segmentLenght;

    /**
     * Leaves type, version and length at zero until they are set or calculated.
     */
    public Segment() {

    }

    public Segment(byte type, byte version, int lenght) {
        this.segmentType = type;
        this.segmentVersion = version;
        this.segmentLenght = lenght;
    }

    public byte getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(byte segmentType) {
        this.segmentType = segmentType;
    }

    public byte getSegmentVersion() {
        return segmentVersion;
    }

    public void setSegmentVersion(byte segmentVersion) {
        this.segmentVersion = segmentVersion;
    }

    public int getSegmentLenght() {
        return segmentLenght;
    }

    public void setSegmentLenght(int segmentLenght) {
        this.segmentLenght = segmentLenght;
    }

    /**
     * Each subclass decides the layout and content of the returned buffer.
     */
    public abstract ByteBuffer toBytes();

    @Override
    public String toString() {
        return "Segment{" + "type=" + segmentType + ", version=" + segmentVersion + ", lenght=" + segmentLenght + '}';
    }

    /**
     * Subclasses compute and store segmentLenght here; the stored length is whatever was last set
     * or calculated.
     */
    public abstract void calculateSegmentLenght();
}
