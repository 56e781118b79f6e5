package sybetro.system.biosparams.calibration.representationalsegment;

import java.nio.ByteBuffer;

/**
 * Třída pro kanál bez reprezentace.
 *
 */
public class NoRepresentation extends Representation {

    /**
     * Konstruktor třídy NoRepresentation.
     *
     * @param channelType typ kanálu, kterého se to týká
     */
    public NoRepresentation(byte channelType) {
        // The two-argument constructor sets mwAddress to 0 and lenght to TYPE_NO_REP_SIZE 4.
        super(channelType, TYPE_NO_REP);
    }

    /**
     * The record is the 4-byte header only, so no parameter bytes follow.
     */
    @Override
    protected void setParametersBytes(ByteBuffer bytes) {
    }

    @Override
    public String toString() {
        return "NoRepresentation{" + super.toString() + '}';
    }

}
