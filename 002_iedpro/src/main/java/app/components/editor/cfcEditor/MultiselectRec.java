package app.components.editor.cfcEditor;

/**
 * The rubber band in canvas pixels (scroll offset included). Its start is also where new elements
 * are placed; a start grid point set explicitly takes the place of the pixel start until it is
 * reset with null.
 */
public class MultiselectRec {

    private double startX;
    private double startY;
    private double endX;
    private double endY;
    private boolean hasEnd;
    private GridPoint startGridPoint;

    public void setStartPoint(double x, double y) {
        startX = x;
        startY = y;
        hasEnd = false;
    }

    public void setEndPoint(double x, double y) {
        endX = x;
        endY = y;
        hasEnd = true;
    }

    public void setStartGridPoint(GridPoint gridPoint) {
        startGridPoint = gridPoint;
    }

    public GridPoint getStartGridPoint(SizeSettings sizeSettings) {
        if (startGridPoint != null) {
            return startGridPoint.clone();
        }
        return toGrid(startX, startY, sizeSettings);
    }

    /**
     * @return the end cell, or the start cell when no band was drawn.
     */
    public GridPoint getEndGridPoint(SizeSettings sizeSettings) {
        return hasEnd ? toGrid(endX, endY, sizeSettings) : getStartGridPoint(sizeSettings);
    }

    private static GridPoint toGrid(double x, double y, SizeSettings sizeSettings) {
        return new GridPoint((int) Math.floor(x / sizeSettings.getRealGridWidth()), (int) Math.floor(y / sizeSettings.getRealGridHeight()));
    }
}
