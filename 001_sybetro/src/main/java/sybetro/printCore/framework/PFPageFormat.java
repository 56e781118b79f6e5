/*
 * Bundles an AWT PageFormat with a cell size so the two travel together through page setup; both
 * are held by reference and handed out as is, so a caller that needs an independent copy has to
 * clone them.
 */
package sybetro.printCore.framework;

import java.awt.Dimension;
import java.awt.print.PageFormat;

public class PFPageFormat implements Cloneable{

    private PageFormat pageFormat;

    public PFPageFormat(){
        this.pageFormat = new PageFormat();
    }
    public static final int PORTRAIT = PageFormat.PORTRAIT;

    public static final int LANDSCAPE = PageFormat.LANDSCAPE;

    public static final int PAGE_LETTER = 0;

    public static final int PAGE_LEGAL = 1;

    public static final int PAGE_A4 = 2;

    public static final int PAGE_CUSTOM = 3;

    /**
     * Starts at 55 by 22; the setup dialog accepts only whole values from 0 to 99 for each side.
     */
    private Dimension CellSize= new Dimension(55, 22);

    /**
     * @param pageFormat the pageFormat to set
     */
    public void setPageFormat(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    /**
     * @return the pageFormat
     */
    public PageFormat getPageFormat() {
        return pageFormat;
    }

    /**
     * @return the CellSize
     */
    public Dimension getCellSize() {
        return CellSize;
    }

    /**
     * @param CellSize the CellSize to set
     */
    public void setCellSize(Dimension CellSize) {
        this.CellSize = CellSize;
    }
}
