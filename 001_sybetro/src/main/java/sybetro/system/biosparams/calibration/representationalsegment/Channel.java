package sybetro.system.biosparams.calibration.representationalsegment;

/**
 * Třída kanálu z representačního segmentu.
 *
 */
public class Channel {

    private Representation representation;

    /**
     * Konstruktor třídy Channel.
     *
     * @param representation reprezentace tohoto kanálu
     */
    public Channel(Representation representation) {
        // RepresentationalSegment.toBytes and calculateSegmentLenght call methods on this
        // representation directly, so it must not be null when the segment is serialized.
        this.representation = representation;
    }

    @Override
    public String toString() {
        // The tabs and newlines indent this text inside RepresentationalSegment.toString.
        return "\n\tChannel{" + "\n\t\trepresentation=" + representation + "\n\t}";
    }

    /**
     * Metoda pro vrácení segmentu representace.
     *
     * @return segment representace
     */
    public Representation getRepresentation() {
        return representation;
    }

    /**
     * Metoda pro nastavení repreentace.
     *
     * @param representation reprezentace pro nastavení
     */
    public void setRepresentation(Representation representation) {
        this.representation = representation;
    }

}
