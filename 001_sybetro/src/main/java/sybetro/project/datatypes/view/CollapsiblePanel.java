/*
 * Abstract base for data-type panels whose body can collapse to a header line. It shares the
 * expand and collapse icons, the two panel heights and the visibility flag, and subclasses supply
 * their own numbering.
 */
package sybetro.project.datatypes.view;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import sybetro.system.biosparams.view.UIChannel;

abstract class CollapsiblePanel extends JPanel {

    

    public static final Icon COLLAPSE_ICON = new ImageIcon(UIChannel.class.getResource("/icons/collapse.png"));
    public static final Icon EXPAND_ICON = new ImageIcon(UIChannel.class.getResource("/icons/expand.png"));

    public static final int DEFAULT_SLOPE = 4096;
    public static final int DEFAULT_LIMIT = 4095;
    public static final int SCALING_FACTOR = 4096;
    
    protected static final int HEIGHT_EXPANDED = 200;
    protected static final int HEIGHT_COLLAPSED = 30;
    
    /**
     * Starts true, so panels begin expanded.
     */
    protected boolean centerPanelVisible = true;

    public abstract void setupPanelNumber();
    
    protected abstract int getPanelNumber();

}
