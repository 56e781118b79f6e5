/*
 * Wraps a CFCEditorContext in a dockable panel with a vertical and a horizontal scroll bar that
 * use the context's own range models, so moving a bar changes the values the context reads when it
 * paints. Listeners repaint the context on any change of either model and recompute the ranges
 * whenever the context is resized. The panel implements Scrollable with fixed steps of 10 and 100
 * pixels and tracks the viewport in both directions.
 */
package app.components.editor.cfcEditor;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.Scrollable;

/**
 * A dockable CFC editor: the canvas with its own scroll bars, which count grid cells.
 */
public class CFCEditor extends JPanel implements Dockable, Scrollable {

    private static final long serialVersionUID = 1L;

    public CFCEditorContext context;
    protected CFCEditorController editorController;
    protected DockKey dockKey = new DockKey("cfcEditor");

    /**
     * Leaves context null, which setVisibleEditor accepts.
     */
    protected CFCEditor() {
        super(new BorderLayout());
    }

    public CFCEditor(CFCEditorContext context) {
        this();
        this.context = context;
        add(context, BorderLayout.CENTER);
        JScrollBar vertical = new JScrollBar(JScrollBar.VERTICAL);
        vertical.setModel(context.getVertScrollbarModel());
        add(vertical, BorderLayout.EAST);
        JScrollBar horizontal = new JScrollBar(JScrollBar.HORIZONTAL);
        horizontal.setModel(context.getHorizScrollbarModel());
        add(horizontal, BorderLayout.SOUTH);
        // The context paints from the model values, so a change in either one needs a repaint.
        context.getHorizScrollbarModel().addChangeListener(e -> context.repaint());
        context.getVertScrollbarModel().addChangeListener(e -> context.repaint());
        context.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // The number of visible cells depends on the context's size, so the ranges must
                // follow a resize.
                context.updateScrollModels();
            }
        });
    }

    public void setVisibleEditor(boolean visible) {
        setVisible(visible);
        if (context != null) {
            context.setVisible(visible);
        }
    }

    @Override
    public DockKey getDockKey() {
        return dockKey;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 100;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the viewport width and height means an enclosing scroll pane never scrolls the
        // panel; scrolling is done by its own bars.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return true;
    }
}
