package sybetro.system.biosparams.calibration.representationalsegment;

import java.nio.ByteBuffer;

/**
 * Třída reprezentace NTC.
 *
 */
public class NTCRepresentation extends Representation {

    /*Konstanta pro výpočet teploty.*/
    public final static double ABSOLUTE_ZERO = 273.15;

    /*Parametry pro výpočet teploty.*/
    private float betaInv273;
    private float t0Inv273;
    private float incPerDeg273;
    private int r0Inc;
    private int zeroDegCfact;

    /**
     * These five are physical values derived from the five above. Only the five above are written
     * by setParametersBytes. The setters do not keep the two groups in step, so setting beta alone
     * leaves the serialized bytes unchanged.
     */
    private float beta;
    private float r0;
    private float t0;
    private float inc;
    private float zeroLevel;

    /**
     * Konstruktor třídy NTCReprezentation. Vstupní parametry je potřeba uvažovat v
     * teplotách v kelvinech.
     *
     * @param betaInv273    inverze Beta / 273
     * @param toInv273      inverze T0 / 273
     * @param incPerDeg273  inkrement na stupeň / 273
     * @param ro            odpor
     * @param zeroDegCfact  kalibrace teplota pro nulovou výstupní hodnota z
     * hardwaru
     * @param channelType   typ kanálu reprezentovaný touto reprezentací
     * @param mwAddressRead adresa v paměti slave zařízení, kde se nachází data o
     * srepresentaci
     */
    public NTCRepresentation(float betaInv273, float toInv273, float incPerDeg273, int ro, int zeroDegCfact, byte channelType, int mwAddressRead) {
        // Builds from the stored form, as RepresentationalSegment reads it, and derives the
        // physical values from it.
        super(channelType, TYPE_NTC_REP, mwAddressRead);
        this.betaInv273 = betaInv273;
        this.t0Inv273 = toInv273;
        this.incPerDeg273 = incPerDeg273;
        this.r0Inc = ro;
        // A zero input gives Infinity, not an exception. Worked: betaInv273 0.069152 gives beta
        // about 3950, and t0Inv273 0.91615 gives t0 about 298.15.
        beta = (float) (ABSOLUTE_ZERO / (double) betaInv273);
        // ro 4095 gives r0 24000, and ro 2048 gives about 12002.9.
        r0 = (float) ((24000.0 * (double) ro) / 4095.0);
        t0 = (float) (ABSOLUTE_ZERO / (double) toInv273);
        inc = (float) ((double) incPerDeg273 / ABSOLUTE_ZERO);
        this.zeroDegCfact = zeroDegCfact;
        zeroLevel = zeroDegCfact;
    }

    /**
     * Konstruktor třídy pro reprezentaci NTC.
     *
     * @param beta        koeficient Beta
     * @param r0          hodnota odporu kanálu
     * @param t0          teplota jmenovitého odporu
     * @param inc         inkrement na stupeň
     * @param zeroLevel   hodnota výstupního signálu HND
     * @param channelType typ kanálu reprezentovaný touto reprezentací
     * @param mwAddress   adresa v paměnti slave zařízení, kde se nachází data o
     * representaci
     */
    public NTCRepresentation(float beta, float r0, float t0, float inc, float zeroLevel, byte channelType, int mwAddress) {
        // Builds from physical values. Each stored field below inverts the matching line of the
        // other constructor.
        super(channelType, TYPE_NTC_REP, mwAddress);
        this.beta = beta;
        this.r0 = r0;
        this.t0 = t0;
        this.inc = inc;
        this.zeroLevel = zeroLevel;
        // beta 0 gives Infinity here rather than an exception.
        betaInv273 = (float) (ABSOLUTE_ZERO / (double) beta);
        // 0.170625 equals 4095 / 24000, so this inverts the r0 formula above. The cast truncates:
        // r0 12000 gives 2047.5, stored as 2047.
        r0Inc = (int) (0.170625 * r0);
        t0Inv273 = (float) (ABSOLUTE_ZERO / (double) t0);
        incPerDeg273 = (float) ((double) inc * ABSOLUTE_ZERO);
        // The cast truncates toward zero. zeroLevel -3.7 becomes zeroDegCfact -3, while zeroLevel
        // keeps -3.7.
        zeroDegCfact = (int) zeroLevel;
    }

    /**
     * Metoda pro vrácení hodnoty Beta, vztaženou k 273 K.
     *
     * @return 1 / 273 K
     */
    public float getBetaInv273() {
        return betaInv273;
    }

    /**
     * Metoda pro nastavení hodnoty Beta, vztažené k 273 K.
     *
     * @param betaInv273 1 / 273 K
     */
    public void setBetaInv273(float betaInv273) {
        this.betaInv273 = betaInv273;
    }

    /**
     * Metoda pro vrácení jmenovité teploty, která byla vztažena k 273 K.
     *
     * @return 1 / 273 K
     */
    public float getT0Inv273() {
        return t0Inv273;
    }

    /**
     * Metoda pro nastavení jmenovité teploty, která je vztažena k 273 K.
     *
     * @param t0Inv273 1 / 273 K
     */
    public void setT0Inv273(float t0Inv273) {
        this.t0Inv273 = t0Inv273;
    }

    /**
     * Metoda pro vrácení inkrementů na stupeň, které jsou vztaženy k 273 K.
     *
     * @return inkrement / 273 K
     */
    public float getIncPerDeg273() {
        return incPerDeg273;
    }

    /**
     * Metoda pro nastavení inkrementů na stupeň, které by měly být vztaženy k
     * 273 K.
     *
     * @param incPerDeg273 inkrement / 273 K
     */
    public void setIncPerDeg273(float incPerDeg273) {
        this.incPerDeg273 = incPerDeg273;
    }

    /**
     * Metoda pro vrácení inkrementu odporu 0 Ohmů.
     *
     * @return r0inc
     */
    public int getR0Inc() {
        return r0Inc;
    }

    /**
     * Metoda pro nastavení inkrementu odporu 0 Ohmů.
     *
     * @param r0Inc r0inc
     */
    public void setR0Inc(int r0Inc) {
        this.r0Inc = r0Inc;
    }

    /**
     * Metoda pro vrácení přírůstku odporu pro nulovou teplotu.
     *
     * @return přírůstek odporu pro nulovou teplotu
     */
    public int getZeroDegCfact() {
        return zeroDegCfact;
    }

    /**
     * Metoda pro nastavení přírůstku odporu pro nulovou teplotu.
     *
     * @param zeroDegCfact přírůstek odporu pro nulovou teplotu
     */
    public void setZeroDegCfact(int zeroDegCfact) {
        this.zeroDegCfact = zeroDegCfact;
    }

    /**
     * Metoda pro vrácení hodnoty Beta.
     *
     * @return Beta
     */
    public float getBeta() {
        return beta;
    }

    /**
     * Metoda pro nastavení hodnoty Beta.
     *
     * @param beta Beta
     */
    public void setBeta(float beta) {
        this.beta = beta;
    }

    /**
     * Metoda pro vrácení hodnoty jmenovitého odporu.
     *
     * @return jmenovitý odpor
     */
    public float getR0() {
        return r0;
    }

    /**
     * Metoda pro nastavení hodnoty jmenovitého odporu.
     *
     * @param r0 jmenovitý odpor
     */
    public void setR0(float r0) {
        this.r0 = r0;
    }

    /**
     * Metoda pro vrácení jmenovité teploty.
     *
     * @return jmenovitá teplota
     */
    public float getT0() {
        return t0;
    }

    /**
     * Metoda pro nastavení jmenovité teploty.
     *
     * @param t0 jmenovitá teplota
     */
    public void setT0(float t0) {
        this.t0 = t0;
    }

    /**
     * Metoda pro vrácení inkrementu.
     *
     * @return inkrement
     */
    public float getInc() {
        return inc;
    }

    /**
     * Metoda pro nastavení inkrementu.
     *
     * @param inc inkrement
     */
    public void setInc(float inc) {
        this.inc = inc;
    }

    /**
     * Metoda pro vrácení nulové úrovně.
     *
     * @return nulová úroveň
     */
    public float getZeroLevel() {
        return zeroLevel;
    }

    /**
     * Metoda pro nastavení nulové úrovně.
     *
     * @param zeroLevel nulová úroveň
     */
    public void setZeroLevel(float zeroLevel) {
        this.zeroLevel = zeroLevel;
    }

    @Override
    protected void setParametersBytes(ByteBuffer bytes) {
        // Writes 16 bytes in this order, which the NTC branch of the RepresentationalSegment
        // parser reads back. With the 4-byte header they make TYPE_NTC_REP_SIZE 20.
        bytes.putFloat(betaInv273);
        bytes.putFloat(t0Inv273);
        bytes.putFloat(incPerDeg273);
        // Only the low 16 bits of r0Inc and zeroDegCfact are written.
        bytes.putShort((short) r0Inc);
        bytes.putShort((short) zeroDegCfact);
    }

    @Override
    public String toString() {
        return "NTCRepresentation{" + super.toString() + ", betaInv273=" + betaInv273 + ", toInv273=" + t0Inv273 + ", incPerDeg273=" + incPerDeg273 + ", ro=" + r0Inc + ", zeroDegCfact=" + zeroDegCfact + '}';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses the same fields as equals, so equal objects hash alike.
        hash = 17 * hash + Float.floatToIntBits(this.betaInv273);
        hash = 17 * hash + Float.floatToIntBits(this.t0Inv273);
        hash = 17 * hash + Float.floatToIntBits(this.incPerDeg273);
        hash = 17 * hash + this.r0Inc;
        hash = 17 * hash + this.zeroDegCfact;
        hash = 17 * hash + Float.floatToIntBits(this.beta);
        hash = 17 * hash + Float.floatToIntBits(this.r0);
        hash = 17 * hash + Float.floatToIntBits(this.t0);
        hash = 17 * hash + Float.floatToIntBits(this.inc);
        hash = 17 * hash + Float.floatToIntBits(this.zeroLevel);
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
        if (!super.equals(obj)) {
            return false;
        }
        final NTCRepresentation other = (NTCRepresentation) obj;
        // Compares both the stored and the derived fields. Objects built through different
        // constructors that write identical bytes can still be unequal.
        if (Float.floatToIntBits(this.betaInv273) != Float.floatToIntBits(other.betaInv273)) {
            return false;
        }
        if (Float.floatToIntBits(this.t0Inv273) != Float.floatToIntBits(other.t0Inv273)) {
            return false;
        }
        if (Float.floatToIntBits(this.incPerDeg273) != Float.floatToIntBits(other.incPerDeg273)) {
            return false;
        }
        if (this.r0Inc != other.r0Inc) {
            return false;
        }
        if (this.zeroDegCfact != other.zeroDegCfact) {
            return false;
        }
        if (Float.floatToIntBits(this.beta) != Float.floatToIntBits(other.beta)) {
            return false;
        }
        if (Float.floatToIntBits(this.r0) != Float.floatToIntBits(other.r0)) {
            return false;
        }
        if (Float.floatToIntBits(this.t0) != Float.floatToIntBits(other.t0)) {
            return false;
        }
        if (Float.floatToIntBits(this.inc) != Float.floatToIntBits(other.inc)) {
            return false;
        }
        if (Float.floatToIntBits(this.zeroLevel) != Float.floatToIntBits(other.zeroLevel)) {
            return false;
        }
        return true;
    }

}
