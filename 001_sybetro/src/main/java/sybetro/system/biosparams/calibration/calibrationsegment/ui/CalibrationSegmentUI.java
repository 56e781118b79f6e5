/*
 * Converts a calibration segment between its byte form and a list of channels, each holding typed
 * calibration records. The byte constructor reads a 4-byte header and then the channels. Each
 * channel is a length byte followed by records of code, length byte and payload, and the
 * constructor builds the matching Calibration subclass for each code. toBytes first calls
 * calculateSegmentLenght, which sets each channel's length and pads the total to a multiple of
 * 256. It then writes the header, the channels and each record's Calibration.toBytes, and puts an
 * XOR check byte last.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ui;

import com.velvefen.cmanufactureutility.segment.Segment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import sybetro.utils.ByteUtils;

/**
 * This is  class for Calibration Segment
 *
 *
 */
public class CalibrationSegmentUI extends Segment {
    
    /**
     * Written as the first header byte by toBytes; the byte constructor copies whatever type byte
     * it finds.
     */
    public static final byte SEGMENT_TYPE = 0x02;
    public static final byte SEGMENT_VERSION = 0x01;
    
    private List<CalibrationChannel> channels;

    public CalibrationSegmentUI()
    {
        // Starts at length 0; toBytes recomputes it before writing.
        super(SEGMENT_TYPE,SEGMENT_VERSION,0);
        channels = new ArrayList<>();
    }

    public CalibrationSegmentUI(byte[] bytes) {
               
        segmentType = bytes[0];
        
        segmentVersion = bytes[1];
        
        // The 2-byte length at offset 2 is stored, but the loop below is bounded by the array
        // length, not by this value.
        segmentLenght = ByteUtils.get2BIntLowHigh(bytes, 2);
        
        channels = new ArrayList<>();
        int channelLength;
        // Channel data begins right after the 4-byte header.
        int position = 4;

        // a channel length of 0x00 or 0xFF ends the channel list
        while (position < bytes.length && (channelLength = bytes[position++]&0xFF)!=0xFF && channelLength!=0x00)
        {   
            List<Calibration> types = new ArrayList<>();
            int offset;
            // i counts the bytes used so far in the current channel, headers and payloads both,
            // and ends the record loop once it reaches channelLength.
            int tempLenght,i=0;
            byte code;
            while(i < channelLength) 
            {
                code = bytes[position++];
                // The record's own length byte is used only for unknown codes; known codes advance
                // by their fixed size instead.
                tempLenght = bytes[position++]&0xFF;
                // Each record starts with 2 header bytes. Example: a channel of length 50 with a U
                // then an NTC record reaches i = 2 + 8 = 10, then 10 + 2 + 38 = 50 and stops.
                i += 2;
                switch(code)
                {
                    case Calibration.TYPE_U:
                        // Reads slope then intercept, the order LinearCalibration writes them;
                        // position ends 8 bytes past the payload start.
                        offset = position;
                        long aU;
                        int bU;
                        aU = ByteUtils.get4BLongLowHigh(bytes, offset);
                        offset += 4;
                        bU = ByteUtils.get4BSignedIntLowHigh(bytes, offset);
                        position = offset + 4;
                                
                        types.add(new UCalibration(aU,bU));
                        
                        i += Calibration.TYPE_LINEAR_SIZE;
                        break;
                    case Calibration.TYPE_I:
                        offset = position;
                        long aI;
                        int bI;
                        aI = ByteUtils.get4BLongLowHigh(bytes, offset);
                        offset += 4;
                        bI = ByteUtils.get4BSignedIntLowHigh(bytes, offset);
                        position = offset + 4;
                                
                        types.add(new ICalibration(aI,bI));
                        
                        i += Calibration.TYPE_LINEAR_SIZE;
                        break;
                    case Calibration.TYPE_NI_PT_1000:
                        offset = position;
                        
                        long aN;
                        int bN;
                        aN = ByteUtils.get4BLongLowHigh(bytes, offset);
                        offset += 4;
                        bN = ByteUtils.get4BSignedIntLowHigh(bytes, offset);
                        position = offset + 4;
                        
                        types.add(new NiPt1000Calibration(aN,bN));
                        
                        i += Calibration.TYPE_LINEAR_SIZE;
                        break;
                    case Calibration.TYPE_NTC:
                        offset = position;
                                
                        // Reads the 38-byte payload at fixed offsets in the order NTCCalibration
                        // writes it: four slope/intercept pairs at 0 to 28, then three 2-byte
                        // limits at 32, 34 and 36.
                        types.add(new NTCCalibration(ByteUtils.get4BLongLowHigh(bytes, offset),
                            ByteUtils.get4BSignedIntLowHigh(bytes, offset+4),
                            ByteUtils.get4BLongLowHigh(bytes, offset+8),
                            ByteUtils.get4BSignedIntLowHigh(bytes, offset+12),
                            ByteUtils.get4BLongLowHigh(bytes, offset+16),
                            ByteUtils.get4BSignedIntLowHigh(bytes, offset+20),
                            ByteUtils.get4BLongLowHigh(bytes, offset+24), 
                            ByteUtils.get4BSignedIntLowHigh(bytes, offset+28),
                            ByteUtils.get2BIntLowHigh(bytes, offset+32),
                            ByteUtils.get2BIntLowHigh(bytes, offset+34),
                            ByteUtils.get2BIntLowHigh(bytes, offset+36)));
                        i += Calibration.TYPE_NTC_SIZE;
                        // Position was not moved while reading, so it is advanced here by the
                        // whole payload.
                        position += Calibration.TYPE_NTC_SIZE;
                        break;
                                
                    case Calibration.TYPE_NTC_PULL_UP:    
                        offset = position;
                                
                        long anRin;
                        int deltaRin;
                        anRin = ByteUtils.get4BLongLowHigh(bytes, offset);
                        offset += 4;
                        deltaRin = ByteUtils.get4BSignedIntLowHigh(bytes, offset);
                        position = offset + 4;
                                
                        types.add(new NTCPullUpCalibration(anRin,deltaRin));
                        
                        i += Calibration.TYPE_NONLINEAR_SIZE;
                        break;
                                
                    case Calibration.TYPE_NTC_PULL_DOWN:
                        offset = position;
                                
                        long auX4095;
                        long rinMer;
                        // Both fields are read as 4-byte longs, while the pull-up record reads its
                        // second field as a signed int.
                        auX4095 = ByteUtils.get4BLongLowHigh(bytes, offset);
                        offset += 4;
                        rinMer = ByteUtils.get4BLongLowHigh(bytes, offset);
                        position = offset + 4;

                        types.add(new NTCPullDownCalibration(auX4095,rinMer));
                        
                        i += Calibration.TYPE_NONLINEAR_SIZE;
                        break;
                    // Unknown codes are skipped using their own length byte, so later records in
                    // the channel still parse.
                    default:
                        position+=1*tempLenght;
                        i+=1*tempLenght;
                        break;
                }
            }
            
            // The channel keeps the length byte read from the data.
            channels.add(new CalibrationChannel(channelLength,types));
        }
    }

    public List<CalibrationChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<CalibrationChannel> channels) {
        this.channels = channels;
    }

    @Override
    public ByteBuffer toBytes()
    {   
        // Must run first: it sets segmentLenght, used for the allocation and the header, and each
        // channel's length written below.
        calculateSegmentLenght();
        
        // ByteBuffer.allocate zero-fills, so the padding between the last record and the check
        // byte stays 0.
        ByteBuffer buffer = ByteBuffer.allocate(segmentLenght);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(segmentType);
        buffer.put(segmentVersion);
        buffer.putShort((short) segmentLenght);
        
        for (CalibrationChannel channel : channels) {
            // Only the low 8 bits are stored; a channel with no records writes 0, which the parser
            // reads as the end of the channel list.
            buffer.put((byte) channel.getLenght());
            for (Calibration calibration : channel.getCalibrations()) {
                ByteBuffer bytes = calibration.toBytes();
                // Calibration.toBytes leaves its position at the end, so it is rewound to copy all
                // of its bytes.
                bytes.position(0);
                buffer.put(bytes);
            }
        }
        // XOR checksum over all bytes but the last, stored in the last byte
        buffer.position(0);
        // The checksum starts from 0x55; XOR with the zero padding leaves it unchanged.
        byte fcs = 0x55;
        while (buffer.position() < buffer.limit() - 1) {
            fcs ^= buffer.get();
        }
        buffer.put(fcs);
        return buffer;
    }

    @Override
    public String toString() {
        return "CalibrationSegment{\n\t" + super.toString() + "\n\tchannels=" + channels +'\n'+ '}';
    }
    
    /**
     * 4 header bytes, plus for each channel 1 length byte and each record's length + 2, plus 1 check
     * byte, rounded up to a multiple of 256. Example: one channel with a U and an NTC record gives
     * 4 + 1 + 10 + 40 + 1 = 56, padded to 256.
     */
    public void calculateSegmentLenght() {
        segmentLenght = 4; // type, version, segment length
        for (CalibrationChannel channel : channels) {
            int channelLenght = 0;
            for (Calibration calibration : channel.getCalibrations()) {
                    channelLenght += calibration.getLenght() + 2;
                }
            segmentLenght += 1;//Channel Lenght
            // Replaces the channel's stored length with the computed sum, so the length byte
            // written matches the records.
            channel.setLenght(channelLenght);
            segmentLenght += channelLenght;
        }
        segmentLenght += 1; // checksum byte
        // A total already divisible by 256 gets no padding; an empty channel list gives 4 + 1 = 5,
        // padded to 256.
        if (segmentLenght % 256 != 0) {
            int addition = 256 - segmentLenght % 256;
            segmentLenght += addition;
        }
    }
    
}
