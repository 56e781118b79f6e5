package sybetro.system.biosparams.calibration.representationalsegment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import sybetro.settings.Settings;

/**
 * Reprezentassní segment kalibrace.
 *
 */
public abstract class Representation {

    /**Pole byte představující typ reprezentace*/
    public final static byte TYPE_NO_REP = 0x0;
    public final static byte TYPE_LINEAR_REP = 0x1;
    /**
     * -0x7F is the byte 0x81, which is 129 unsigned. The switches and the parser compare it as a
     * signed byte.
     */
    public final static byte TYPE_NTC_REP = -0x7F;

    /*Velikost různých typů reprezentací*/
    public final static int TYPE_NO_REP_SIZE = 4;
    /**
     * Each size counts the bytes after the length byte: a 4-byte header (channel type, function
     * type, 2-byte address) plus 0, 8 or 16 parameter bytes.
     */
    public final static int TYPE_LINEAR_REP_SYZE = 12;
    public final static int TYPE_NTC_REP_SIZE = 20;

    public final static String REPRESENTATION_NO = "No representation";
    public final static String REPRESENTATION_LINEAR = "Linear representation";
    public final static String REPRESENTATION_NTC = "NTC representation";

    /**
     * toRAMBytes uses this size for every type. The largest type, NTC, fills it exactly (4 + 16).
     */
    public final static int RAM_STRUCTURE_SIZE = 20;

    protected byte lenght;
    protected byte channelType;
    protected byte repFunctionType;
    protected int mwAddress;

    /**
     * Konstruktor třídy Representation.
     *
     * @param channelType     byte - větší význam hodnat, tento reprezentační
     *                        segment bude vztažen k typu kanálu, který je touto
     * hodnotou reprezentován
     * @param repFunctionType byte - určuje typ reprezentační funkce
     * @param mwAddress       adresa v paměti
     */
    public Representation(byte channelType, byte repFunctionType, int mwAddress) {
        this.channelType = channelType;
        this.repFunctionType = repFunctionType;
        this.mwAddress = mwAddress;

        // Any other repFunctionType leaves lenght at 0.
        switch (repFunctionType) {
            case TYPE_LINEAR_REP: {
                lenght = TYPE_LINEAR_REP_SYZE;
                break;
            }
            case TYPE_NTC_REP: {
                lenght = TYPE_NTC_REP_SIZE;
                break;
            }
            case TYPE_NO_REP: {
                lenght = TYPE_NO_REP_SIZE;
                break;
            }
        }
    }

    /**
     * Konstruktor třídy Representation.
     *
     * @param channelType     byte - větší význam hodnat, tento reprezentační
     * segment bude vztažen k typu kanálu, který je touto hodnotou reprezentován
     * @param repFunctionType repFunctionType - byte - určuje typ reprezentační
     * funkce
     */
    public Representation(byte channelType, byte repFunctionType) {
        this(channelType, repFunctionType, 0);
    }

    /**
     * Metoda pro vrácení typu uchovávaného kanálu.
     *
     * @return typ kanálu
     */
    public byte getChannelType() {
        return channelType;
    }

    /**
     * Metoda pro nastavení typu reprezentovaného kanálu.
     *
     * @param channelType typ kanálu pro nastavení byte - větší význam hodnat,
     * tento reprezentační segment bude vztažen k typu kanálu, který je touto
     * hodnotou reprezentován
     */
    public void setChannelType(byte channelType) {
        this.channelType = channelType;
    }

    /**
     * Metoda pro vrácení typu funkce reprezentace.
     *
     * @return typ funkce reprezentace
     */
    public byte getRepFunctionType() {
        return repFunctionType;
    }

    /**
     * Metoda pro nastavení typu funkce reprezentace.
     *
     * @param repFunctionType typ funkce reprezentace pro nastavení
     */
    public void setRepFunctionType(byte repFunctionType) {
        // lenght is not recomputed here, so it keeps the size of the type given at construction.
        this.repFunctionType = repFunctionType;
    }

    /**
     * Vrátí adresu v paměti slave zařízení, kde by měl být uložen tento segment.
     *
     * @return adresa v paměti slave zařízení (ESC)
     */
    public int getMwAddress() {
        return mwAddress;
    }

    /**
     * Nastaví adresu v paměti slave zařízení, kde by měl být uložen tento
     * segment.
     *
     * @param mwAddress adresa v paměti slave zařízení (ESC)
     */
    public void setMwAddress(int mwAddress) {
        this.mwAddress = mwAddress;
    }

    public byte getLenght() {
        return lenght;
    }

    /**
     * Vrátí typ funkce se kterou je tento reprezentační segment spojen.
     *
     * @return syntetizovaný řetězec antikorelující k hodnotě typu funkce
     */
    public String getRepFunctionAsString() {
        return getRepFunctionAsString(repFunctionType);
    }

    /**
     * Pomocná statická metoda pro získání typu funkce z hodnoty v bytové
     * strukturně uspořádané podobě.
     *
     * @param repFunction byte - hodnota pro převedení na řetězec
     * @return syntetizovaný řetězec antikorelující k hodnotě typu funkce
     */
    public static String getRepFunctionAsString(byte repFunction) {
        switch (repFunction) {
            case (TYPE_NO_REP):
                return REPRESENTATION_NO;
            case (TYPE_LINEAR_REP):
                return REPRESENTATION_LINEAR;
            case (TYPE_NTC_REP):
                return REPRESENTATION_NTC;
            default:
                // Codes other than the three known ones give null.
                return null;
        }
    }

    /**
     * Pomocná statická metoda pro získání typu funkce z hodnoty v textové
     * podobě.
     *
     * @param repFunction textová hodnota pro převedení na bytovou hodnotu
     * @return byte - syntetizovaná bytová hodnota antikorelující k textové
     * podobě
     */
    public static byte getRepFunctionAsByte(String repFunction) {
        // A null argument throws NullPointerException. Unknown text gives -1, which is not one of
        // the three codes.
        if (repFunction.equals(REPRESENTATION_NO)) {
            return TYPE_NO_REP;
        } else if (repFunction.equals(REPRESENTATION_LINEAR)) {
            return TYPE_LINEAR_REP;
        } else if (repFunction.equals(REPRESENTATION_NTC)) {
            return TYPE_NTC_REP;
        } else {
            return (byte) -0x01;
        }
    }

    public String getChannelTypeAsString() {
        return (Settings.getSettings().getPlcSettings().getTypeAsString(channelType));
    }

    /**
     * Switches on the argument, not on the field. Codes other than 1 to 4 give 1.
     */
    public double getUMax(byte channelType) {
        switch (channelType) {
            case 1: {
                return 10;
            }
            case 2: {
                return 20 * Math.pow(10, -3);
            }
            case 3: {
                return 1.9E3;
            }
            case 4: {
                return 18E3;
            }
        }
        return 1;
    }

    /**
     * This layout has no leading length byte. A record shorter than 20 bytes leaves the rest zero.
     * More than 16 parameter bytes would throw BufferOverflowException.
     */
    public byte[] toRAMBytes() {
        byte[] tmp = new byte[RAM_STRUCTURE_SIZE];
        ByteBuffer buffer = ByteBuffer.wrap(tmp);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.put(channelType);
        buffer.put(repFunctionType);

        // Only the low 16 bits of mwAddress are kept.
        buffer.putShort((short) mwAddress);

        setParametersBytes(buffer);

        return tmp;
    }

    /**
     * Metoda pro převedení na byty.
     *
     * @return reprezentace v bytech (little endian)
     */
    public ByteBuffer toBytes() {
        // The extra byte holds the length itself, so an NTC record takes 21 bytes.
        ByteBuffer bytes = ByteBuffer.allocate(lenght + 1);
        bytes.order(ByteOrder.LITTLE_ENDIAN);

        bytes.put(lenght);
        bytes.put(channelType);
        bytes.put(repFunctionType);

        bytes.putShort((short) mwAddress);

        setParametersBytes(bytes);

        // The position is left after the last byte written. Callers must rewind before reading, as
        // RepresentationalSegment.toBytes does.
        return bytes;
    }

    /**
     * Metoda pro nastavení jednotlivých dodatečných atributů jednotlivých typů
     * kalibrací.
     *
     * @param bytes buffer pro zápis bytů
     */
    protected abstract void setParametersBytes(ByteBuffer bytes);

    @Override
    public String toString() {
        return "lenght=" + lenght + ", channelType=" + channelType + ", repFunctionType=" + repFunctionType + ", mwAddress=" + mwAddress;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 67 * hash + this.lenght;
        hash = 67 * hash + this.channelType;
        hash = 67 * hash + this.repFunctionType;
        hash = 67 * hash + this.mwAddress;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            // Because of the getClass check, only objects of the same concrete type can be equal.
            return false;
        }
        final Representation other = (Representation) obj;
        if (this.lenght != other.lenght) {
            return false;
        }
        if (this.channelType != other.channelType) {
            return false;
        }
        if (this.repFunctionType != other.repFunctionType) {
            return false;
        }
        if (this.mwAddress != other.mwAddress) {
            return false;
        }
        return true;
    }

}
