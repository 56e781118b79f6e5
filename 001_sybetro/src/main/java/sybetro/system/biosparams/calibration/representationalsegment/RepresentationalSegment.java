package sybetro.system.biosparams.calibration.representationalsegment;

import com.velvefen.cmanufactureutility.segment.Segment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import sybetro.utils.ByteUtils;

/**
 * Třída reprezentačního segmentu (kalibrace).
 *
 */
public class RepresentationalSegment extends Segment {

    public static final byte SEGMENT_TYPE = 0x3;
    public static final byte SEGMENT_VERSION = 0x1;

    private List<Channel> channels;

    /**
     * Vytvoří prázdný segment typu reprezentační segment
     *
     */
    public RepresentationalSegment() {
        super(SEGMENT_TYPE, SEGMENT_VERSION, 0);
        channels = new ArrayList<>();
    }

    /**
     * Vytvoří segment z pole bytů.
     *
     * @param data pole bytů
     *
     */
    public RepresentationalSegment(byte[] data) {
        // data needs at least 4 header bytes. The stored segmentLenght does not bound the loop;
        // data.length does.
        segmentType = data[0];
        segmentVersion = data[1];
        segmentLenght = ByteUtils.get2BIntLowHigh(data, 2);

        channels = new ArrayList<>();
        int i = 4;
        int tmpLenght;
        byte channelType;
        byte repFunctionType;
        int mwAddress;

        while (i < data.length) {
            tmpLenght = data[i++] & 255;

            // A length byte of 0 or 255 ends the list. The zero padding written by toBytes reads
            // as 0.
            if (tmpLenght == 0 || tmpLenght == 255) {
                break;
            }

            // These 5 bytes are the length byte plus the 4-byte header, in the order
            // Representation.toBytes writes them.
            channelType = data[i++];
            repFunctionType = data[i++];
            mwAddress = ByteUtils.get2BIntLowHigh(data, i);
            i += 2;

            switch (repFunctionType) {
                case Representation.TYPE_LINEAR_REP: {
                    long linGain = ByteUtils.get4BLongLowHigh(data, i);
                    int linOffset = ByteUtils.get4BSignedIntLowHigh(data, i + 4);
                    channels.add(new Channel(new LinearRepresentation(linGain, linOffset, channelType, mwAddress)));
                    i += 8;
                    break;
                }
                case Representation.TYPE_NTC_REP: {
                    float betaInv273 = ByteUtils.get4BFloatLowHigh(data, i);
                    float toInv273 = ByteUtils.get4BFloatLowHigh(data, i + 4);
                    float incPerDeg273 = ByteUtils.get4BFloatLowHigh(data, i + 8);
                    // The offsets follow the write order in NTCRepresentation.setParametersBytes
                    // and must change with it.
                    int ro = ByteUtils.get2BIntLowHigh(data, i + 12);
                    int zeroDegCfact = ByteUtils.get2BSignedIntLowHigh(data, i + 14);
                    channels.add(new Channel(new NTCRepresentation(betaInv273, toInv273, incPerDeg273, ro, zeroDegCfact, channelType, mwAddress)));
                    i += 16;
                    break;
                }
                case Representation.TYPE_NO_REP: {
                    // The address just read is not passed on, so the rebuilt record has mwAddress
                    // 0. No parameter bytes follow the header.
                    channels.add(new Channel(new NoRepresentation(channelType)));
                    break;
                }
                default: {
                    //Neznámý typ reprezentace se přeskočí; délka zahrnuje i 4 už přečtené byty hlavičky
                    i += tmpLenght - 4;
                    break;
                }
            }
        }
    }

    /**
     * Vrátí seznam kanálů tohoto segmentu
     *
     * @return seznam kanálů
     */
    public List<Channel> getChannels() {
        return channels;
    }

    /**
     * Nastaví seznam kanálů pro tento segment
     *
     * @param channels seznam kanálů
     */
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    /**
     * Vrátí tento segment jako buffer bytů.
     *
     * @return buffer bytů segmentu
     */
    @Override
    public ByteBuffer toBytes() {
        //Dopočítá délku segmentu a vytvoří bufer pro data těchto kanálů
        calculateSegmentLenght();

        // ByteBuffer.allocate zero-fills, so everything after the records is zero padding.
        ByteBuffer segment = ByteBuffer.allocate(segmentLenght);
        segment.order(ByteOrder.LITTLE_ENDIAN);

        segment.put(segmentType);
        segment.put(segmentVersion);
        // Only the low 16 bits are written. A length of 256 is stored as 00 01.
        segment.putShort((short) segmentLenght);

        ByteBuffer temp;
        for (Channel channel : channels) {
            temp = channel.getRepresentation().toBytes();
            // toBytes leaves the position at the end. Without the rewind, put would copy nothing.
            temp.position(0);
            segment.put(temp);

        }

        segment.position(0);

        //Spočítá FCS a uloží do segmentu
        byte FCS_real = (byte) 0x55;
        // Starts from 0x55 and XORs every byte except the last, header included. Zero padding does
        // not change it. Worked: header 03 01 00 01 alone gives 0x56. The result goes in the final
        // byte, and the returned buffer's position is left at its end.
        while (segment.position() < segment.limit() - 1) {
            FCS_real ^= segment.get();
        }
        segment.put(FCS_real);

        return segment;
    }

    @Override
    public String toString() {
        return "RepresentationalSegment{\n\t" + super.toString() + "\n\tchannels=" + channels + "\n}";
    }

    public void calculateSegmentLenght() {
        segmentLenght = 4;
        for (Channel channel : channels) {
            segmentLenght += (channel.getRepresentation().getLenght() + 1);
        }
        segmentLenght += 1; // FCS

        // Rounds up to a multiple of 256. Worked: one NTC record gives 4 + 21 + 1 = 26, padded to
        // 256, while 512 stays 512.
        if ((segmentLenght % 256) != 0) {
            int addition = 256 - (segmentLenght % 256);
            segmentLenght += addition;
        }
    }

}
