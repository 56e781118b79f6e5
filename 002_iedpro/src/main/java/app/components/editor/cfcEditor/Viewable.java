package app.components.editor.cfcEditor;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Something drawn in a CFC editor. Only fields annotated in subclasses are written to XML; the
 * editor reference is not. Identity equality is kept on purpose.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class Viewable {

    private CFCEditorContext viewEditor;

    /**
     * @return 0 block-like element (block, in, out, constant), 1 link segment, 2 comment,
     *         3 connector.
     */
    public abstract int getViewableType();

    /**
     * @return true when the cell lies on this viewable.
     */
    public abstract boolean contains(GridPoint point);

    /**
     * Context menu entries of this viewable; a null entry stands for a separator.
     */
    public List<JMenuItem> getMenuItems() {
        return new ArrayList<>();
    }

    public CFCEditorContext getViewEditor() {
        return viewEditor;
    }

    protected void setViewEditor(CFCEditorContext viewEditor) {
        this.viewEditor = viewEditor;
    }

    /**
     * Paints this viewable on the canvas: g is translated by the scroll, and cell (x, y) starts at
     * pixel (x * cell width, y * cell height).
     */
    public abstract void paint(Graphics2D g);

    /**
     * @return true when this viewable is selected in its editor.
     */
    public boolean isSelected() {
        return viewEditor != null && viewEditor.isSelected(this);
    }

    /**
     * @return the pixel where the cell column x (fractions allowed) begins.
     */
    protected int px(double x) {
        return (int) Math.round(x * viewEditor.getCellWidth());
    }

    protected int py(double y) {
        return (int) Math.round(y * viewEditor.getCellHeight());
    }

    /**
     * Draws the text in the cell box from column x, row y, width w, cut to fit; centred when
     * centre, else from the left.
     */
    protected void drawText(Graphics2D g, String text, double x, double y, double w, boolean centre) {
        if (text == null || text.isEmpty()) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        int room = px(x + w) - px(x) - 2;
        String shown = text;
        while (shown.length() > 1 && fm.stringWidth(shown) > room) {
            shown = shown.substring(0, shown.length() - 1);
        }
        int left = centre ? px(x) + (px(x + w) - px(x) - fm.stringWidth(shown)) / 2 : px(x) + 2;
        int base = py(y) + (py(y + 1) - py(y) + fm.getAscent() - fm.getDescent()) / 2;
        g.drawString(shown, left, base);
    }
}
