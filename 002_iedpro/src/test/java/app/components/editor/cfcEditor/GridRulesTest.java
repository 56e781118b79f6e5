/*
 * Checks three editor rules on their own objects: how MultiselectRec turns a pixel start into a
 * grid cell under the current zoom or uses an explicit cell instead, that SizeSettings refuses
 * zoom outside its bounds, and that TmpLine drops a repeated bend point and clears on discard.
 */
package app.components.editor.cfcEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Where new elements land, the zoom bounds, and how replayed link points are kept.
 */
public class GridRulesTest {

    @Test
    public void placementPointFollowsPixelsZoomAndExplicitCell() {
        SizeSettings size = new SizeSettings(12, 12, 1.0);
        MultiselectRec rec = new MultiselectRec();
        rec.setStartPoint(37, 11.9);
        // 37/12 truncates to 3 and 11.9/12 to 0; at zoom 2.0 a cell spans 24 pixels, so 37/24
        // gives 1.
        assertEquals(new GridPoint(3, 0), rec.getStartGridPoint(size));
        assertTrue(size.setZoomLevel(2.0));
        assertEquals(new GridPoint(1, 0), rec.getStartGridPoint(size));
        rec.setStartGridPoint(new GridPoint(7, 9));
        GridPoint first = rec.getStartGridPoint(size);
        assertEquals(new GridPoint(7, 9), first);
        first.setX(0);
        assertEquals("each element gets its own point", new GridPoint(7, 9), rec.getStartGridPoint(size));
        assertEquals("no band drawn: paste goes to the start", new GridPoint(7, 9), rec.getEndGridPoint(size));
        // Clearing the explicit cell falls back to the pixel start under the current zoom, giving
        // (1, 0) again.
        rec.setStartGridPoint(null);
        assertEquals(new GridPoint(1, 0), rec.getStartGridPoint(size));
    }

    @Test
    public void zoomOutsideBoundsIsRefused() {
        SizeSettings size = new SizeSettings(10, 10, 1.0);
        assertFalse(size.setZoomLevel(SizeSettings.MAX_ZOOM * 1.3));
        assertFalse(size.setZoomLevel(SizeSettings.MIN_ZOOM / 1.3));
        // Both refusals leave zoom at 1.0, so the real grid width stays 10 × 1.0.
        assertEquals(1.0, size.getZoomLevel(), 0);
        assertEquals(10.0, size.getRealGridWidth(), 0);
    }

    @Test
    public void repeatedBendPointIsKeptOnceAndDiscardResets() {
        TmpLine line = new TmpLine();
        line.addPoint(new GridPoint(1, 1));
        // The second (1, 1) repeats the last point and is not stored again.
        line.addPoint(new GridPoint(1, 1));
        line.addPoint(new GridPoint(1, 4));
        assertEquals(Arrays.asList(new GridPoint(1, 1), new GridPoint(1, 4)), line.getDrownGridPoint());
        line.discardLink();
        assertFalse(line.isLineStart());
        assertTrue(line.getDrownGridPoint().isEmpty());
    }
}
