/*
 * Checks that a linear representation record survives a round trip through a representational
 * segment's bytes, next to a channel with no representation, and that equality depends on its
 * second value.
 */
package sybetro.system.biosparams.calibration.representationalsegment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;

public class LinearRepresentationTest {

    @Test
    public void linearRecordReadsBackThroughTheSegment() {
        LinearRepresentation written = new LinearRepresentation(0xF0000001L, -1234, (byte) 2, 0x1234);
        RepresentationalSegment segment = new RepresentationalSegment();
        segment.setChannels(Arrays.asList(new Channel(written), new Channel(new NoRepresentation((byte) 1))));

        // The copy is parsed from the whole backing array of the buffer that toBytes returns.
        RepresentationalSegment read = new RepresentationalSegment(segment.toBytes().array());

        assertEquals(2, read.getChannels().size());
        assertEquals(written, read.getChannels().get(0).getRepresentation());
        assertEquals(Representation.TYPE_NO_REP, read.getChannels().get(1).getRepresentation().getRepFunctionType());
        // Only the sign of the second value differs here.
        assertNotEquals(written, new LinearRepresentation(0xF0000001L, 1234, (byte) 2, 0x1234));
    }
}
