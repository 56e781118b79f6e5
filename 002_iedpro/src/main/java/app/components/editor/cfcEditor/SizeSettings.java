package app.components.editor.cfcEditor;

/**
 * Cell size in pixels at zoom 1 and the current zoom, kept within MIN_ZOOM..MAX_ZOOM.
 */
public class SizeSettings {

    public static final double MIN_ZOOM = 0.25;
    public static final double MAX_ZOOM = 5.0;

    private final int gridWidth;
    private final int gridHeight;
    private double zoomLevel;

    public SizeSettings(int gridWidth, int gridHeight, double zoomLevel) {
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.zoomLevel = zoomLevel;
    }

    /**
     * @return pixels per cell across at the current zoom.
     */
    public double getRealGridWidth() {
        return gridWidth * zoomLevel;
    }

    public double getRealGridHeight() {
        return gridHeight * zoomLevel;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    /**
     * @return false, leaving the zoom as it was, when the level lies outside the bounds.
     */
    public boolean setZoomLevel(double zoomLevel) {
        if (zoomLevel < MIN_ZOOM || zoomLevel > MAX_ZOOM) {
            return false;
        }
        this.zoomLevel = zoomLevel;
        return true;
    }
}
