package app.components.editor.cfcEditor;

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
     * Paints this viewable at the editor's current zoom and scroll.
     */
    public void paint(Graphics2D g) {
        throw new UnsupportedOperationException("not written yet");
    }
}
