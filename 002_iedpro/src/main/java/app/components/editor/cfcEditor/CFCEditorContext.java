/*
 * Holds and paints a grid diagram whose positions are all in cells: the viewables (elements and
 * link segments), an index from cell to element, the selection, the line being drawn in tmpLine
 * and the values shown while monitoring. The inner MouseHandler turns presses, drags, clicks and
 * the wheel into selecting, moving, resizing, drawing and branching links and band selection,
 * using the grid helpers here and calling the abstract hooks wherever the subclass decides. The
 * scroll models hold the first visible cell and the count of visible cells, and painting
 * translates by value times cell size. Moving or removing elements must be followed by reindex,
 * through viewablesModification, moveSelection or removeSelected, or getViewableAt and the scroll
 * ranges go stale.
 */
package app.components.editor.cfcEditor;

import app.components.editor.cfcEditor.listener.AddRemoveViewableListener;
import app.components.editor.cfcEditor.listener.ModificationListener;
import app.components.editor.cfcEditor.listener.ZoomListener;
import app.moduls.iedpro.model.blockEditor.event.BlockObjectEvent;
import app.moduls.iedpro.model.blockEditor.event.CommentEvent;
import app.moduls.iedpro.model.blockEditor.event.ConstantEvent;
import app.moduls.iedpro.model.blockEditor.event.InEvent;
import app.moduls.iedpro.model.blockEditor.event.OutEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The canvas of a CFC editor: the viewables, the selection, zoom and scroll in grid cells, the
 * link being drawn and the values shown while monitoring. Model events and editing hooks are
 * left to the subclass.
 */
public abstract class CFCEditorContext extends JPanel implements Printable {

    private static final long serialVersionUID = 1L;
    /** Shared by all editors when there is no display (C generation runs headless). */
    private static final Clipboard CLIPBOARD = new Clipboard("cfcEditor");
    private static final Color GRID_COLOR = new Color(170, 170, 170);

    public ModificationListener modificationListener;
    protected ZoomListener zoomListener;
    protected AddRemoveViewableListener addRemoveViewableListener;
    /**
     * Recreated by afterRead when null; between a start and an end or discard, its start pin and
     * bends are the line being drawn.
     */
    protected TmpLine tmpLine = new TmpLine();
    /**
     * The viewable under the pointer, a hovered pin counting as its element; the press and popup
     * handlers act on it.
     */
    protected Viewable mouseOverSelectionViewable;
    protected List<Viewable> viewables = new ArrayList<>();
    protected List<Viewable> selectedViewables = new ArrayList<>();
    protected Collection<ViewableLinkGroup> selectedLinkGroup = new LinkedHashSet<>();
    protected MultiselectRec multiselectRec = new MultiselectRec();
    protected ViewSettings viewSettings = new ViewSettings(1.0);
    protected SizeSettings sizeSettings = new SizeSettings(12, 12, viewSettings.getDefaultZoomLevel());
    protected boolean renameComment;
    /**
     * Value is the first visible column, extent the count of visible columns and maximum the
     * content width plus slack, all in cells; the vertical model does the same for rows.
     */
    protected BoundedRangeModel horizScrollbarModel = new DefaultBoundedRangeModel();
    protected BoundedRangeModel vertScrollbarModel = new DefaultBoundedRangeModel();
    /** Occupancy index: the element covering each cell. */
    protected Map<GridPoint, Viewable> gridCells = new HashMap<>();
    /**
     * Input pin to the pin that feeds it, rebuilt only by revalidateAllLink.
     */
    protected Map<ObjectPin, ObjectPin> relations = new HashMap<>();
    /**
     * Without a display all editors share the static clipboard; otherwise the system clipboard is
     * used.
     */
    protected Clipboard clipboard = GraphicsEnvironment.isHeadless() ? CLIPBOARD : Toolkit.getDefaultToolkit().getSystemClipboard();
    protected int zoomIntLevel;
    protected boolean monitoring;
    protected boolean displaySymbols;
    /**
     * A ConcurrentHashMap holds no null key or value, so the put methods remove on a null value
     * and getInOutCurrentValue checks for a null key.
     */
    private final Map<String, String> fbCurrentValues = new ConcurrentHashMap<>();
    private final Map<String, Pair<Boolean, String>> inOutCurrentValues = new ConcurrentHashMap<>();
    private ViewablePin mouseOverPin;
    /**
     * True from a press on empty space until the release, while the rubber band is drawn.
     */
    private boolean banding;

    protected CFCEditorContext() {
        setFocusable(true);
        setLayout(null);
        // One handler serves buttons, motion and wheel, so a press and the drags after it share
        // its state.
        MouseHandler mouseHandler = new MouseHandler();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addMouseWheelListener(mouseHandler);
    }

    /**
     * Re-creates what is not persisted. The subclass calls it itself once its own fields are set;
     * calling it again does no harm.
     */
    public void afterRead() {
        if (tmpLine == null) {
            tmpLine = new TmpLine();
        }
    }

    // Hooks of the subclass

    public abstract void showPopup(int x, int y);

    public abstract void onDoubleClickAction();

    public abstract void onLinkCreate();

    public abstract ViewableLinkGroup createViewableLinkGroup(ViewablePin startPin, ViewablePin endPin);

    public abstract ViewableConnector createViewableCnonnector(GridPoint gridPoint);

    public abstract void onInAdd(InEvent e);

    public abstract void onOutAdd(OutEvent e);

    public abstract void onBlockObjectAdd(BlockObjectEvent e);

    public abstract void onConstantAdd(ConstantEvent e);

    public abstract void onCommentAdd(CommentEvent e);

    public abstract void onSelectChange();

    public abstract void onSelected();

    public abstract void onDeselected();

    public abstract void onClose();

    public abstract GridPoint setMultiselectRec(Point point);

    public abstract void setStartGridPoint(GridPoint gridPoint);

    public abstract void setToolTip(Viewable viewable, int x, int y);

    public abstract void onMouseClicked(MouseEvent e);

    public abstract boolean canDelete();

    public abstract void delete();

    public abstract boolean canCopy();

    public abstract void cut();

    public abstract void paste();

    public abstract boolean canPaste();

    public abstract void find();

    public abstract void onLanguageChange();

    public abstract void zoom(int level);

    public abstract void setZoomLevel(int level);

    public abstract String getInOutAddress(String symbol);

    public abstract String getInOutSymbol(String address);

    public abstract String isSymbolConstant(String symbol);

    public abstract boolean isStruct(String type);

    public abstract boolean isArray(String type);

    public abstract boolean isEnum(String type);

    // Viewables

    /**
     * Adds the viewable to this editor and tells the listener; repainting is left to the caller.
     */
    public Viewable addViewable(Viewable viewable) {
        // The editor is set before indexing; false tells the listener this is an addition, where
        // removeSelected passes true.
        viewable.setViewEditor(this);
        viewables.add(viewable);
        index(viewable);
        if (addRemoveViewableListener != null) {
            addRemoveViewableListener.onAddRemoveViewable(false, viewable, null);
        }
        return viewable;
    }

    /**
     * Drops the viewable from the editor and the selection; nothing is told.
     */
    public void removeViewable(Viewable viewable) {
        viewables.remove(viewable);
        selectedViewables.remove(viewable);
        // Hover references to the viewable are dropped too, so a later press cannot act on it, and
        // its cells leave the index by identity.
        if (mouseOverSelectionViewable == viewable) {
            mouseOverSelectionViewable = null;
        }
        if (mouseOverPin != null && mouseOverPin.getParent() == viewable) {
            mouseOverPin = null;
        }
        gridCells.values().removeIf(v -> v == viewable);
    }

    public List<Viewable> getViewables() {
        return viewables;
    }

    public List<Viewable> getSelectedViewables() {
        return selectedViewables;
    }

    public Collection<ViewableLinkGroup> getSelectedLinkGroups() {
        return selectedLinkGroup;
    }

    /**
     * @return the element covering the cell, or else the link segment through it, or null.
     */
    public Viewable getViewableAt(GridPoint p) {
        // The index is checked first, so an element wins over a link segment in the same cell.
        Viewable element = gridCells.get(p);
        if (element != null) {
            return element;
        }
        for (Viewable viewable : viewables) {
            // Viewables of type 1 are scanned in list order, and the first that contains the cell
            // is returned.
            if (viewable.getViewableType() == 1 && viewable.contains(p)) {
                return viewable;
            }
        }
        return null;
    }

    /**
     * @return the pin at the cell, or null.
     */
    public ViewablePin getPinAt(GridPoint p) {
        // The first element in list order with a pin on the cell wins.
        for (Viewable viewable : viewables) {
            if (viewable instanceof ViewableElement) {
                ViewablePin pin = ((ViewableElement) viewable).getPinAt(p);
                if (pin != null) {
                    return pin;
                }
            }
        }
        return null;
    }

    private void index(Viewable viewable) {
        if (viewable instanceof ViewableElement) {
            ViewableElement element = (ViewableElement) viewable;
            GridPoint gp = element.getGridPoint();
            // Covers width times height cells from the element's corner: at (4,2), 3 wide and 2
            // high, it fills x 4 to 6 and y 2 to 3, six cells.
            for (int x = 0; x < element.getGridWidth(); x++) {
                for (int y = 0; y < element.getGridHeight(); y++) {
                    gridCells.put(gp.translate(x, y), viewable);
                }
            }
        }
    }

    protected void reindex() {
        // A new map instead of clearing, then every element indexed again in list order.
        gridCells = new HashMap<>();
        for (Viewable viewable : viewables) {
            index(viewable);
        }
    }

    /**
     * Rebuilds the occupancy index and the scroll ranges after viewables moved or changed, then
     * tells the modification listener.
     */
    public void viewablesModification() {
        reindex();
        updateScrollModels();
        if (modificationListener != null) {
            modificationListener.onModification();
        }
    }

    // Selection

    /**
     * Adds the viewables to the selection, with the link groups whose both ends are then
     * selected.
     *
     * @return true when anything was newly selected.
     */
    public boolean selectedViewable(List<? extends Viewable> list) {
        boolean changed = false;
        // A copy is walked, so adding to the selection cannot disturb the loop even when list is
        // the selection itself.
        for (Viewable viewable : new ArrayList<>(list)) {
            if (!selectedViewables.contains(viewable)) {
                selectedViewables.add(viewable);
                changed = true;
            }
        }
        // A group joins the selection once the elements at both its ends are selected; the set's
        // add gives false for a group already there, so changed counts only new ones.
        for (Viewable viewable : viewables) {
            if (viewable instanceof ViewableLink) {
                ViewableLinkGroup group = ((ViewableLink) viewable).getGroup();
                if (group != null && selectedViewables.contains(group.getStartPin().getParent())
                        && selectedViewables.contains(group.getEndPin().getParent())) {
                    changed |= selectedLinkGroup.add(group);
                }
            }
        }
        if (changed) {
            // onSelected runs only when something was added; unselect calls onSelectChange
            // instead.
            onSelected();
        }
        return changed;
    }

    public void deselectedAll() {
        selectedViewables.clear();
        selectedLinkGroup.clear();
        onDeselected();
    }

    /**
     * Removes the selected link groups and elements with their model objects, clears the selection
     * (onDeselected) and tells the listener what went.
     */
    public void removeSelected() {
        // An identity snapshot of all viewables: whatever is still present afterwards is taken
        // out, so what stays in before is everything removed, including segments dropped by
        // group.remove and whatever element.remove takes with it.
        Map<Viewable, Boolean> before = new IdentityHashMap<>();
        for (Viewable viewable : viewables) {
            before.put(viewable, Boolean.TRUE);
        }
        LinkedHashSet<ViewableLinkGroup> groups = new LinkedHashSet<>(selectedLinkGroup);
        for (Viewable viewable : selectedViewables) {
            if (viewable instanceof ViewableLink && ((ViewableLink) viewable).getGroup() != null) {
                groups.add(((ViewableLink) viewable).getGroup());
            }
        }
        // Groups go first, both those selected whole and those of selected single segments.
        for (ViewableLinkGroup group : groups) {
            group.remove();
        }
        // Only elements still in the editor are removed; the copy keeps the loop valid if removal
        // changes the selection.
        for (Viewable viewable : new ArrayList<>(selectedViewables)) {
            if (viewable instanceof ViewableElement && viewables.contains(viewable)) {
                ((ViewableElement) viewable).remove();
            }
        }
        for (Viewable viewable : viewables) {
            before.remove(viewable);
        }
        selectedViewables.clear();
        selectedLinkGroup.clear();
        onDeselected();
        // A line started on a pin of a removed element is discarded, so it cannot end on a pin no
        // longer shown.
        if (tmpLine.isLineStart() && !viewables.contains(tmpLine.getStartPin().getParent())) {
            tmpLine.discardLink();
        }
        // The index and ranges are rebuilt from what is left before the listener hears, once, with
        // the list of removed viewables.
        reindex();
        updateScrollModels();
        if (addRemoveViewableListener != null && !before.isEmpty()) {
            addRemoveViewableListener.onAddRemoveViewable(true, null, new ArrayList<>(before.keySet()));
        }
    }

    /**
     * @return the corner of the viewables' cells: the least x when minX, else the greatest, and
     *         likewise for y; (0,0) for an empty list.
     */
    public GridPoint getMaxGridPoint(List<Viewable> list, boolean minX, boolean minY) {
        // Example: elements at (2,5) and (7,1) with minX true and minY false give (2,5); a link
        // adds both its start and its end, and an element counts only its corner, not its size.
        Integer x = null;
        Integer y = null;
        for (Viewable viewable : list) {
            List<GridPoint> points = new ArrayList<>();
            if (viewable instanceof ViewableElement) {
                points.add(((ViewableElement) viewable).getGridPoint());
            } else if (viewable instanceof ViewableLink) {
                points.add(((ViewableLink) viewable).getStart());
                points.add(((ViewableLink) viewable).getEnd());
            }
            for (GridPoint p : points) {
                x = x == null ? p.getX() : minX ? Math.min(x, p.getX()) : Math.max(x, p.getX());
                y = y == null ? p.getY() : minY ? Math.min(y, p.getY()) : Math.max(y, p.getY());
            }
        }
        return new GridPoint(x == null ? 0 : x, y == null ? 0 : y);
    }

    // Links

    /**
     * Replays one click of a stored link: a free pin starts a line, another pin ends it, any other
     * cell becomes a bend of a started line and is ignored otherwise.
     */
    public void addLinkFromXml(GridPoint p) {
        // A click on the start pin itself falls to the last branch and becomes a bend.
        ViewablePin pin = getPinAt(p);
        if (!tmpLine.isLineStart()) {
            if (pin != null) {
                tmpLine.start(pin);
            }
        } else if (pin != null && pin != tmpLine.getStartPin()) {
            tmpLine.end(pin);
            onLinkCreate();
        } else {
            tmpLine.addPoint(p);
        }
    }

    /**
     * Rebuilds the relations, input pin to the pin that feeds it, from all link groups.
     */
    public void revalidateAllLink() {
        relations = new HashMap<>();
        for (Viewable viewable : viewables) {
            if (viewable instanceof ViewableLink && ((ViewableLink) viewable).getGroup() != null) {
                ViewableLinkGroup group = ((ViewableLink) viewable).getGroup();
                ViewablePin source = group.getStartPin();
                ViewablePin sink = group.getEndPin();
                // The pair is oriented so an input is the key: a group drawn from input A to
                // output B stores A to B; when both or neither end is an input, the start pin is
                // taken as the source.
                if (source.isInput() && !sink.isInput()) {
                    source = group.getEndPin();
                    sink = group.getStartPin();
                }
                // Every segment of a group puts the same entry again, which changes nothing.
                relations.put(sink.getObjectPin(), source.getObjectPin());
            }
        }
    }

    public Map<ObjectPin, ObjectPin> getRelations() {
        return relations;
    }

    // Scrolling and zoom

    /**
     * Sets the scroll ranges from the extent of the content and the visible cells.
     */
    public void updateScrollModels() {
        // Content extent in cells: an element reaches its corner plus its size, a link one past
        // its farther end; an element at x 10, 4 wide, gives maxX 14.
        int maxX = 0;
        int maxY = 0;
        for (Viewable viewable : viewables) {
            if (viewable instanceof ViewableElement) {
                ViewableElement element = (ViewableElement) viewable;
                maxX = Math.max(maxX, element.getGridPoint().getX() + element.getGridWidth());
                maxY = Math.max(maxY, element.getGridPoint().getY() + element.getGridHeight());
            } else if (viewable instanceof ViewableLink) {
                ViewableLink link = (ViewableLink) viewable;
                maxX = Math.max(maxX, Math.max(link.getStart().getX(), link.getEnd().getX()) + 1);
                maxY = Math.max(maxY, Math.max(link.getStart().getY(), link.getEnd().getY()) + 1);
            }
        }
        // Visible cells are the pixel size divided by the cell size, truncated: 500 px at 12 px
        // cells is 41.
        setRange(horizScrollbarModel, maxX, (int) (getWidth() / sizeSettings.getRealGridWidth()));
        setRange(vertScrollbarModel, maxY, (int) (getHeight() / sizeSettings.getRealGridHeight()));
    }

    private static void setRange(BoundedRangeModel model, int content, int visible) {
        // Half a screen of slack past the content, and never less than value plus visible, so the
        // current scroll is kept. Example: content 14, visible 20, value 0 give max 24 and value
        // 0; with value 30, max is 50 and value stays 30.
        int max = Math.max(content + visible / 2, model.getValue() + visible);
        model.setRangeProperties(Math.min(model.getValue(), Math.max(0, max - visible)), visible, 0, max, false);
    }

    /**
     * Scrolls so that the viewable lies in view.
     */
    public void focusViewable(Viewable viewable) {
        // Only elements and links have a position; anything else is ignored.
        GridPoint p = viewable instanceof ViewableElement ? ((ViewableElement) viewable).getGridPoint()
                : viewable instanceof ViewableLink ? ((ViewableLink) viewable).getStart() : null;
        if (p == null) {
            return;
        }
        // Ranges are refreshed first so the extent matches the current size.
        updateScrollModels();
        scrollTo(horizScrollbarModel, p.getX());
        scrollTo(vertScrollbarModel, p.getY());
        repaint();
    }

    private static void scrollTo(BoundedRangeModel model, int cell) {
        // Scrolls only when the cell lies outside value to value plus extent, then puts it
        // mid-view, raising the maximum when needed: extent 20 and cell 50 give value 40 and a
        // maximum of at least 70.
        if (cell < model.getValue() || cell >= model.getValue() + model.getExtent()) {
            if (cell + model.getExtent() > model.getMaximum()) {
                model.setMaximum(cell + model.getExtent());
            }
            model.setValue(Math.max(0, cell - model.getExtent() / 2));
        }
    }

    public int getZoomIntLevel() {
        return zoomIntLevel;
    }

    public double getZoomLevel() {
        return sizeSettings.getZoomLevel();
    }

    public BoundedRangeModel getHorizScrollbarModel() {
        return horizScrollbarModel;
    }

    public BoundedRangeModel getVertScrollbarModel() {
        return vertScrollbarModel;
    }

    // Monitoring

    public boolean isMonitoring() {
        return monitoring;
    }

    /**
     * Leaving monitoring forgets the values shown.
     */
    public void setMonitoring(boolean monitoring) {
        this.monitoring = monitoring;
        if (!monitoring) {
            fbCurrentValues.clear();
            inOutCurrentValues.clear();
        }
        repaint();
    }

    public String getFBCurrentValue(String key) {
        return fbCurrentValues.get(key);
    }

    public void putFBCurrentValue(String key, String value) {
        if (value == null) {
            fbCurrentValues.remove(key);
        } else {
            fbCurrentValues.put(key, value);
        }
        repaint();
    }

    /**
     * @return the forced flag and the value of the input or output, or null.
     */
    public Pair<Boolean, String> getInOutCurrentValue(String key) {
        return key == null ? null : inOutCurrentValues.get(key);
    }

    public void putInOutCurrentValue(String key, String value, boolean forced) {
        if (value == null) {
            inOutCurrentValues.remove(key);
        } else {
            inOutCurrentValues.put(key, Pair.of(forced, value));
        }
        repaint();
    }

    public boolean isDisplaySymbols() {
        return displaySymbols;
    }

    /**
     * Inputs and outputs show their symbol when true, their address otherwise.
     */
    public void setDisplaySymbols(boolean displaySymbols) {
        this.displaySymbols = displaySymbols;
        repaint();
    }

    // Listeners

    public void setSelectionMovedListener(ModificationListener listener) {
        this.modificationListener = listener;
    }

    public void setZoomListener(ZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setAddViewableListener(AddRemoveViewableListener listener) {
        this.addRemoveViewableListener = listener;
    }


    // Painting

    public double getCellWidth() {
        return sizeSettings.getRealGridWidth();
    }

    public double getCellHeight() {
        return sizeSettings.getRealGridHeight();
    }

    public boolean isSelected(Viewable viewable) {
        return selectedViewables.contains(viewable) || viewable instanceof ViewableLink
                && selectedLinkGroup.contains(((ViewableLink) viewable).getGroup());
    }

    /**
     * @return the pin under the pointer, or null.
     */
    public ViewablePin getMouseOverPin() {
        return mouseOverPin;
    }

    /**
     * The grid, the links with their junctions, the elements, the link being drawn and the rubber
     * band, at the current zoom and scroll.
     */
    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy of g, disposed in finally, so the translation, font and stroke set here
        // do not reach other painting.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, getWidth(), getHeight());
            double cw = getCellWidth();
            double ch = getCellHeight();
            g2.setColor(GRID_COLOR);
            // The grid dots are drawn in screen coordinates before the translation; scrolling
            // moves by whole cells, so they still line up with content cells.
            for (int i = 0; i * cw < getWidth(); i++) {
                for (int j = 0; j * ch < getHeight(); j++) {
                    g2.fillRect((int) (i * cw), (int) (j * ch), 1, 1);
                }
            }
            // From here on drawing is in content coordinates: scrolled 5 columns at 12 px cells,
            // content x 60 lands at screen x 0.
            g2.translate(-horizScrollbarModel.getValue() * cw, -vertScrollbarModel.getValue() * ch);
            // Font size is 80% of the cell height, at least 5: 12 px cells give 10.
            g2.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(5, (int) Math.round(ch * 0.8))));
            // Viewables of type 1 are painted first, the junction dots over them, and all other
            // viewables last, on top.
            for (Viewable viewable : viewables) {
                if (viewable.getViewableType() == 1) {
                    viewable.paint(g2);
                }
            }
            paintJunctions(g2);
            for (Viewable viewable : viewables) {
                if (viewable.getViewableType() != 1) {
                    viewable.paint(g2);
                }
            }
            // The line so far plus the cell under the pointer, dashed blue, from cell centre to
            // cell centre.
            if (tmpLine.isLineStart()) {
                List<GridPoint> points = new ArrayList<>(tmpLine.getDrownGridPoint());
                if (tmpLine.getCurrentPoint() != null) {
                    points.add(tmpLine.getCurrentPoint());
                }
                g2.setColor(Color.BLUE);
                g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {4f, 3f}, 0f));
                for (int i = 1; i < points.size(); i++) {
                    g2.drawLine(centerX(points.get(i - 1)), centerY(points.get(i - 1)), centerX(points.get(i)), centerY(points.get(i)));
                }
            }
            // The band covers both end cells, hence the +1: from (2,3) to (5,4) it is 4 cells wide
            // and 2 high.
            if (banding) {
                GridPoint a = multiselectRec.getStartGridPoint(sizeSettings);
                GridPoint b = multiselectRec.getEndGridPoint(sizeSettings);
                g2.setColor(new Color(0, 0, 255, 40));
                int x = (int) (Math.min(a.getX(), b.getX()) * cw);
                int y = (int) (Math.min(a.getY(), b.getY()) * ch);
                int w = (int) ((Math.abs(a.getX() - b.getX()) + 1) * cw);
                int h = (int) ((Math.abs(a.getY() - b.getY()) + 1) * ch);
                g2.fillRect(x, y, w, h);
                g2.setColor(Color.BLUE);
                g2.setStroke(new BasicStroke(1f));
                g2.drawRect(x, y, w, h);
            }
        } finally {
            g2.dispose();
        }
    }

    int centerX(GridPoint p) {
        // Pixel centre of a column in content coordinates: column 3 at 12 px cells is round(3.5 ×
        // 12) = 42.
        return (int) Math.round((p.getX() + 0.5) * getCellWidth());
    }

    int centerY(GridPoint p) {
        return (int) Math.round((p.getY() + 0.5) * getCellHeight());
    }

    /**
     * A dot where a link leaves another one fed by the same pin: the connector of a branch.
     */
    private void paintJunctions(Graphics2D g) {
        g.setColor(Color.BLACK);
        // Dot diameter is half a cell width, at least 3 pixels.
        int d = Math.max(3, (int) (getCellWidth() / 2));
        for (GridPoint p : getJunctions()) {
            g.fillOval(centerX(p) - d / 2, centerY(p) - d / 2, d, d);
        }
    }

    /**
     * @return the cells where a link parts from another link that leaves the same pin: the last of
     *         its bends that lies on the other one.
     */
    public Set<GridPoint> getJunctions() {
        Set<GridPoint> junctions = new LinkedHashSet<>();
        for (ViewableLinkGroup group : getLinkGroups()) {
            ViewablePin source = group.getSourcePin();
            List<GridPoint> points = group.getPoints();
            for (ViewableLinkGroup other : source.getViewableLinkGroups()) {
                // Only other groups whose source is the same pin are compared.
                if (other == group || other.getSourcePin() != source) {
                    continue;
                }
                // Bends are scanned from the second last back to the second, so neither end
                // counts, and the last bend shared with the other group is where this one parts:
                // with points A B C D E and the other containing B and C, C is taken.
                for (int i = points.size() - 2; i > 0; i--) {
                    if (other.contains(points.get(i))) {
                        junctions.add(points.get(i));
                        break;
                    }
                }
            }
        }
        return junctions;
    }

    /**
     * @return the link groups of the segments in the editor, each once.
     */
    public Set<ViewableLinkGroup> getLinkGroups() {
        Set<ViewableLinkGroup> groups = new LinkedHashSet<>();
        for (Viewable viewable : viewables) {
            if (viewable instanceof ViewableLink && ((ViewableLink) viewable).getGroup() != null) {
                groups.add(((ViewableLink) viewable).getGroup());
            }
        }
        return groups;
    }

    // Editing

    /**
     * A link joins a pin that gives a signal to one that takes it, on two different elements, and
     * an input takes one link only.
     */
    public boolean isLinkAllowed(ViewablePin start, ViewablePin end) {
        // Both pins must exist, differ, sit on different elements and be one input and one output.
        if (start == null || end == null || start == end || start.getParent() == end.getParent() || start.isInput() == end.isInput()) {
            return false;
        }
        ViewablePin sink = start.isInput() ? start : end;
        // The input end must not yet belong to any link group, so a second link into an input is
        // refused here.
        return sink.getViewableLinkGroups().isEmpty();
    }

    /**
     * Starts a branch of the link: a new line from the pin that feeds it, along its segments up to
     * the cell.
     */
    public void startBranch(ViewableLink link, GridPoint cell) {
        ViewableLinkGroup group = link.getGroup();
        // Nothing happens while monitoring or for a segment outside a group.
        if (group == null || monitoring) {
            return;
        }
        List<GridPoint> points = group.getPoints();
        // The points are reversed when the group was drawn from its input end, so they run outward
        // from the source.
        if (group.getSourcePin() != group.getStartPin()) {
            Collections.reverse(points);
        }
        tmpLine.start(group.getSourcePin());
        // Bends are copied up to the segment holding the cell, and the shared part then ends at
        // that cell: the branch follows the old path and leaves it there.
        for (int i = 1; i < points.size(); i++) {
            if (onSegment(points.get(i - 1), points.get(i), cell)) {
                tmpLine.addPoint(cell);
                break;
            }
            tmpLine.addPoint(points.get(i));
        }
        tmpLine.setCurrentPoint(cell);
        repaint();
    }

    /**
     * True when p lies on the horizontal or vertical segment from a to b, ends included; for a and
     * b on no common row or column it is false.
     */
    static boolean onSegment(GridPoint a, GridPoint b, GridPoint p) {
        return (a.getX() == b.getX() && p.getX() == a.getX() || a.getY() == b.getY() && p.getY() == a.getY())
                && p.getX() >= Math.min(a.getX(), b.getX()) && p.getX() <= Math.max(a.getX(), b.getX())
                && p.getY() >= Math.min(a.getY(), b.getY()) && p.getY() <= Math.max(a.getY(), b.getY());
    }

    /**
     * Adds the corners that keep the line drawn so far orthogonal on its way to p: a bend is
     * reached across then down, a pin is entered across.
     */
    private void addCorners(GridPoint p, boolean toPin) {
        List<GridPoint> points = tmpLine.getDrownGridPoint();
        GridPoint prev = points.get(points.size() - 1);
        // Already on a common row or column, so no corner is needed.
        if (prev.getX() == p.getX() || prev.getY() == p.getY()) {
            return;
        }
        // On the first hop straight from the start pin to the end pin, the mid-column routes are
        // tried, taking the first whose two corners lie on no pin.
        if (toPin && points.size() == 1) {
            for (GridPoint[] corners : midRoutes(prev, p)) {
                if (getPinAt(corners[0]) == null && getPinAt(corners[1]) == null) {
                    tmpLine.addPoint(corners[0]);
                    tmpLine.addPoint(corners[1]);
                    return;
                }
            }
        }
        // One corner otherwise: from (2,3) to a bend at (8,6) it is (8,3), across then down; to a
        // pin it is (2,6), down then across into the pin. The other corner is used when a pin sits
        // on the first.
        GridPoint first = toPin ? new GridPoint(prev.getX(), p.getY()) : new GridPoint(p.getX(), prev.getY());
        GridPoint second = toPin ? new GridPoint(p.getX(), prev.getY()) : new GridPoint(prev.getX(), p.getY());
        tmpLine.addPoint(getPinAt(first) == null ? first : second);
    }

    /**
     * @return pairs of corners of the routes from a to b across, down at a middle column and across
     *         again, the plain middle first.
     */
    private static List<GridPoint[]> midRoutes(GridPoint a, GridPoint b) {
        List<GridPoint[]> routes = new ArrayList<>();
        // Column candidates around the middle, alternating sides: from x 2 to 9 the middle is 5
        // and the seven columns are 5, 4, 6, 3, 7, 2, 8, each route turning at (x, a.y) and (x,
        // b.y).
        int mx = (a.getX() + b.getX()) / 2;
        for (int i = 0; i < 7; i++) {
            int x = mx + (i % 2 == 0 ? i / 2 : -(i + 1) / 2);
            routes.add(new GridPoint[] {new GridPoint(x, a.getY()), new GridPoint(x, b.getY())});
        }
        return routes;
    }

    /**
     * @return an orthogonal route from a to b whose corners lie on no pin.
     */
    public List<GridPoint> route(GridPoint a, GridPoint b) {
        List<GridPoint> points = new ArrayList<>();
        points.add(a);
        if (a.getX() != b.getX() && a.getY() != b.getY()) {
            GridPoint[] chosen = null;
            for (GridPoint[] corners : midRoutes(a, b)) {
                if (getPinAt(corners[0]) == null && getPinAt(corners[1]) == null) {
                    chosen = corners;
                    break;
                }
            }
            // When every candidate has a pin on a corner, the plain middle is used anyway.
            if (chosen == null) {
                chosen = midRoutes(a, b).get(0);
            }
            points.add(chosen[0]);
            points.add(chosen[1]);
        }
        points.add(b);
        // Corners that coincide with an end are dropped, compared by identity so the ends
        // themselves stay: from (4,2) to (5,7) the middle column is 4, so corner (4,2) goes and
        // the route is (4,2), (4,7), (5,7).
        points.removeIf(p -> p != a && p != b && (p.equals(a) || p.equals(b)));
        return points;
    }

    /**
     * Moves the selected elements by whole cells. Links between two moved elements move along;
     * those with one end left behind are routed anew.
     */
    public void moveSelection(int dx, int dy) {
        Set<ViewableElement> moved = new LinkedHashSet<>();
        for (Viewable viewable : selectedViewables) {
            if (viewable instanceof ViewableElement) {
                moved.add((ViewableElement) viewable);
            }
        }
        Set<ViewableLinkGroup> groups = new LinkedHashSet<>();
        for (ViewableElement element : moved) {
            element.move(dx, dy);
            for (ViewablePin pin : element.getPins()) {
                groups.addAll(pin.getViewableLinkGroups());
            }
        }
        for (ViewableLinkGroup group : groups) {
            // A group whose both ends moved is shifted as it is; one with an end left behind is
            // rerouted.
            if (moved.contains(group.getStartPin().getParent()) && moved.contains(group.getEndPin().getParent())) {
                group.translate(dx, dy);
            } else {
                group.reroute();
            }
        }
        // The index is keyed by the old cells, so it is rebuilt after the move.
        reindex();
        repaint();
    }

    private GridPoint toCell(Point point) {
        // Pixel to cell: x 30 at 12 px cells, scrolled by 5, gives floor(2.5) + 5 = 7.
        return new GridPoint((int) Math.floor(point.getX() / getCellWidth()) + horizScrollbarModel.getValue(),
                (int) Math.floor(point.getY() / getCellHeight()) + vertScrollbarModel.getValue());
    }

    private void updateMouseOver(GridPoint cell) {
        mouseOverPin = getPinAt(cell);
        // A pin makes its element the hovered viewable; otherwise it is whatever covers the cell.
        mouseOverSelectionViewable = mouseOverPin != null ? mouseOverPin.getParent() : getViewableAt(cell);
    }

    private void selectOnly(Viewable viewable) {
        selectedViewables.clear();
        selectedLinkGroup.clear();
        select(viewable);
    }

    private void select(Viewable viewable) {
        if (viewable instanceof ViewableLink && ((ViewableLink) viewable).getGroup() != null) {
            ViewableLinkGroup group = ((ViewableLink) viewable).getGroup();
            selectedLinkGroup.add(group);
            selectedViewable(group.getLinks());
        } else {
            selectedViewable(Collections.singletonList(viewable));
        }
    }

    private void unselect(Viewable viewable) {
        if (viewable instanceof ViewableLink && ((ViewableLink) viewable).getGroup() != null) {
            selectedLinkGroup.remove(((ViewableLink) viewable).getGroup());
            selectedViewables.removeAll(((ViewableLink) viewable).getGroup().getLinks());
        } else {
            selectedViewables.remove(viewable);
        }
        onSelectChange();
    }

    /**
     * Selects the elements lying wholly inside the band, then the segments of every group whose
     * both ends are among them.
     */
    private void selectBand() {
        GridPoint a = multiselectRec.getStartGridPoint(sizeSettings);
        GridPoint b = multiselectRec.getEndGridPoint(sizeSettings);
        int x0 = Math.min(a.getX(), b.getX());
        int x1 = Math.max(a.getX(), b.getX());
        int y0 = Math.min(a.getY(), b.getY());
        int y1 = Math.max(a.getY(), b.getY());
        List<Viewable> inside = new ArrayList<>();
        for (Viewable viewable : viewables) {
            if (viewable instanceof ViewableElement) {
                ViewableElement e = (ViewableElement) viewable;
                GridPoint p = e.getGridPoint();
                // An element fits only when its last column and row are inside too: a band over x
                // 2 to 8 holds an element at x 3, 4 wide, whose last column is 6.
                if (p.getX() >= x0 && p.getY() >= y0 && p.getX() + e.getGridWidth() - 1 <= x1 && p.getY() + e.getGridHeight() - 1 <= y1) {
                    inside.add(viewable);
                }
            }
        }
        for (ViewableLinkGroup group : getLinkGroups()) {
            if (inside.contains(group.getStartPin().getParent()) && inside.contains(group.getEndPin().getParent())) {
                inside.addAll(group.getLinks());
            }
        }
        // An empty band selects nothing; the press that started it already cleared the selection.
        if (!inside.isEmpty()) {
            selectedViewable(inside);
        }
    }

    /**
     * Selecting, moving, resizing comments, drawing links, the rubber band, the popup and wheel
     * scrolling and zooming. Nothing is changed while monitoring.
     */
    private class MouseHandler extends MouseAdapter {

        private GridPoint lastCell;
        private boolean dragging;
        private boolean moved;
        private ViewableElement resizing;

        @Override
        public void mousePressed(MouseEvent e) {
            // Focus is requested on every press, so key events then go to this editor.
            requestFocusInWindow();
            // Presses are ignored while a comment is being renamed.
            if (renameComment) {
                return;
            }
            GridPoint cell = toCell(e.getPoint());
            updateMouseOver(cell);
            // A popup trigger may come with the press or with the release depending on the
            // platform, so both handlers check it.
            if (e.isPopupTrigger()) {
                popup(e);
                return;
            }
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            setMultiselectRec(e.getPoint());
            lastCell = cell;
            // While a line is drawn, a press on a pin ends it after any corners if isLinkAllowed
            // agrees and beeps otherwise; a press on any other cell adds a bend after any corner
            // needed.
            if (tmpLine.isLineStart()) {
                ViewablePin pin = getPinAt(cell);
                if (pin != null) {
                    if (isLinkAllowed(tmpLine.getStartPin(), pin)) {
                        addCorners(pin.getGridPoint(), true);
                        tmpLine.end(pin);
                        onLinkCreate();
                        // The finished link changes the content, so the index, ranges and listener
                        // are updated.
                        viewablesModification();
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                } else {
                    addCorners(cell, false);
                    tmpLine.addPoint(cell);
                }
                repaint();
                return;
            }
            Viewable viewable = mouseOverSelectionViewable;
            // Outside monitoring, a press on a pin starts a new line from it.
            if (!monitoring && mouseOverPin != null) {
                tmpLine.start(mouseOverPin);
                tmpLine.setCurrentPoint(cell);
                repaint();
                return;
            }
            // Shift with a press on a link starts a branch from it.
            if (!monitoring && viewable instanceof ViewableLink && e.isShiftDown()) {
                startBranch((ViewableLink) viewable, cell);
                return;
            }
            // A press on empty space clears the selection and starts the rubber band.
            if (viewable == null) {
                deselectedAll();
                banding = true;
            } else if (e.isControlDown()) {
                if (isSelected(viewable)) {
                    unselect(viewable);
                } else {
                    select(viewable);
                }
            } else {
                // A plain press keeps an existing selection containing the viewable, so dragging
                // moves all of it.
                if (!isSelected(viewable)) {
                    selectOnly(viewable);
                }
                if (!monitoring && viewable instanceof ViewableElement) {
                    ViewableElement element = (ViewableElement) viewable;
                    // Pressing the bottom-right cell of a resizable element resizes it, any other
                    // cell drags: at (4,2), 3 wide and 2 high, that cell is (6,3).
                    GridPoint corner = element.getGridPoint().translate(element.getGridWidth() - 1, element.getGridHeight() - 1);
                    if (element.isResizable() && corner.equals(cell)) {
                        resizing = element;
                    } else {
                        dragging = true;
                    }
                }
            }
            repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                updateMouseOver(toCell(e.getPoint()));
                popup(e);
            }
            // Releasing ends the band and selects what lies inside it.
            if (banding) {
                banding = false;
                selectBand();
            }
            // A drag or resize that changed something is finished once here, reindexing and
            // telling the listener, rather than at every cell.
            if (moved) {
                viewablesModification();
            }
            dragging = false;
            moved = false;
            resizing = null;
            repaint();
        }

        private void popup(MouseEvent e) {
            setMultiselectRec(e.getPoint());
            // A popup request while a line is drawn discards the line instead of showing a menu.
            if (tmpLine.isLineStart()) {
                tmpLine.discardLink();
                repaint();
                return;
            }
            Viewable viewable = mouseOverSelectionViewable;
            // Otherwise the selection follows the popup press: empty space clears it, and an
            // unselected viewable becomes the only selection.
            if (viewable == null) {
                deselectedAll();
            } else if (!isSelected(viewable)) {
                selectOnly(viewable);
            }
            repaint();
            showPopup(e.getX(), e.getY());
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // A left double click runs the subclass's action unless a line is being drawn;
            // onMouseClicked runs for every click.
            if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && !tmpLine.isLineStart()) {
                updateMouseOver(toCell(e.getPoint()));
                onDoubleClickAction();
            }
            onMouseClicked(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            GridPoint cell = toCell(e.getPoint());
            if (banding) {
                // The band end is kept in content pixels, so the scroll offset in pixels is added.
                multiselectRec.setEndPoint(e.getX() + horizScrollbarModel.getValue() * getCellWidth(),
                        e.getY() + vertScrollbarModel.getValue() * getCellHeight());
                repaint();
            } else if (resizing != null) {
                GridPoint p = resizing.getGridPoint();
                // The new size spans from the element's corner to the pointer's cell inclusive:
                // element at (4,2), pointer at (9,5), size 6 by 4.
                resizing.resize(cell.getX() - p.getX() + 1, cell.getY() - p.getY() + 1);
                moved = true;
                repaint();
            } else if (dragging && lastCell != null && !cell.equals(lastCell)) {
                // Moves by the cell difference since the last step, so elements move in whole
                // cells and lastCell follows.
                moveSelection(cell.getX() - lastCell.getX(), cell.getY() - lastCell.getY());
                lastCell = cell;
                moved = true;
            } else if (tmpLine.isLineStart()) {
                tmpLine.setCurrentPoint(cell);
                repaint();
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            GridPoint cell = toCell(e.getPoint());
            updateMouseOver(cell);
            setToolTip(mouseOverSelectionViewable, e.getX(), e.getY());
            if (tmpLine.isLineStart()) {
                tmpLine.setCurrentPoint(cell);
                repaint();
            }
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            if (e.isControlDown()) {
                // Control with the wheel zooms; rolling up, a negative rotation, passes a positive
                // step.
                zoom(-e.getWheelRotation());
                return;
            }
            BoundedRangeModel model = e.isShiftDown() ? horizScrollbarModel : vertScrollbarModel;
            // Three cells per notch, Shift for horizontal, never below 0; the maximum grows so
            // scrolling past the content is allowed.
            int value = Math.max(0, model.getValue() + 3 * e.getWheelRotation());
            if (value + model.getExtent() > model.getMaximum()) {
                model.setMaximum(value + model.getExtent());
            }
            model.setValue(value);
        }
    }
}
