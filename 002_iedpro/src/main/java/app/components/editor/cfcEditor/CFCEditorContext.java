package app.components.editor.cfcEditor;

import app.components.editor.cfcEditor.listener.AddRemoveViewableListener;
import app.components.editor.cfcEditor.listener.ModificationListener;
import app.components.editor.cfcEditor.listener.ZoomListener;
import app.moduls.iedpro.model.blockEditor.event.BlockObjectEvent;
import app.moduls.iedpro.model.blockEditor.event.CommentEvent;
import app.moduls.iedpro.model.blockEditor.event.ConstantEvent;
import app.moduls.iedpro.model.blockEditor.event.InEvent;
import app.moduls.iedpro.model.blockEditor.event.OutEvent;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JPanel;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The canvas of a CFC editor: the viewables, the selection, zoom and scroll in grid cells, the
 * link being drawn and the values shown while monitoring. Model events and editing hooks are
 * left to the subclass.
 */
public abstract class CFCEditorContext extends JPanel implements Printable {

    private static final long serialVersionUID = 1L;
    /** Shared by all editors, so copy and paste work between them without a system clipboard. */
    private static final Clipboard CLIPBOARD = new Clipboard("cfcEditor");

    public ModificationListener modificationListener;
    protected ZoomListener zoomListener;
    protected AddRemoveViewableListener addRemoveViewableListener;
    protected TmpLine tmpLine = new TmpLine();
    protected Viewable mouseOverSelectionViewable;
    protected List<Viewable> viewables = new ArrayList<>();
    protected List<Viewable> selectedViewables = new ArrayList<>();
    protected Collection<ViewableLinkGroup> selectedLinkGroup = new LinkedHashSet<>();
    protected MultiselectRec multiselectRec = new MultiselectRec();
    protected ViewSettings viewSettings = new ViewSettings(1.0);
    protected SizeSettings sizeSettings = new SizeSettings(12, 12, viewSettings.getDefaultZoomLevel());
    protected boolean renameComment;
    protected BoundedRangeModel horizScrollbarModel = new DefaultBoundedRangeModel();
    protected BoundedRangeModel vertScrollbarModel = new DefaultBoundedRangeModel();
    /** Occupancy index: the element covering each cell. */
    protected Map<GridPoint, Viewable> gridCells = new HashMap<>();
    protected Map<ObjectPin, ObjectPin> relations = new HashMap<>();
    protected Clipboard clipboard = CLIPBOARD;
    protected int zoomIntLevel;
    protected boolean monitoring;
    protected boolean displaySymbols;
    private final Map<String, String> fbCurrentValues = new ConcurrentHashMap<>();
    private final Map<String, Pair<Boolean, String>> inOutCurrentValues = new ConcurrentHashMap<>();

    protected CFCEditorContext() {
        setFocusable(true);
        setLayout(null);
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
        if (mouseOverSelectionViewable == viewable) {
            mouseOverSelectionViewable = null;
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
        Viewable element = gridCells.get(p);
        if (element != null) {
            return element;
        }
        for (Viewable viewable : viewables) {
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
            for (int x = 0; x < element.getGridWidth(); x++) {
                for (int y = 0; y < element.getGridHeight(); y++) {
                    gridCells.put(gp.translate(x, y), viewable);
                }
            }
        }
    }

    private void reindex() {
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
        for (Viewable viewable : new ArrayList<>(list)) {
            if (!selectedViewables.contains(viewable)) {
                selectedViewables.add(viewable);
                changed = true;
            }
        }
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
     * Removes the selected link groups and elements with their model objects, tells the listener
     * what went and clears the selection.
     */
    public void removeSelected() {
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
        for (ViewableLinkGroup group : groups) {
            group.remove();
        }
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
        if (tmpLine.isLineStart() && !viewables.contains(tmpLine.getStartPin().getParent())) {
            tmpLine.discardLink();
        }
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
                if (source.isInput() && !sink.isInput()) {
                    source = group.getEndPin();
                    sink = group.getStartPin();
                }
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
        setRange(horizScrollbarModel, maxX, (int) (getWidth() / sizeSettings.getRealGridWidth()));
        setRange(vertScrollbarModel, maxY, (int) (getHeight() / sizeSettings.getRealGridHeight()));
    }

    private static void setRange(BoundedRangeModel model, int content, int visible) {
        int max = Math.max(content + visible / 2, model.getValue() + visible);
        model.setRangeProperties(Math.min(model.getValue(), Math.max(0, max - visible)), visible, 0, max, false);
    }

    /**
     * Scrolls so that the viewable lies in view.
     */
    public void focusViewable(Viewable viewable) {
        GridPoint p = viewable instanceof ViewableElement ? ((ViewableElement) viewable).getGridPoint()
                : viewable instanceof ViewableLink ? ((ViewableLink) viewable).getStart() : null;
        if (p == null) {
            return;
        }
        updateScrollModels();
        scrollTo(horizScrollbarModel, p.getX());
        scrollTo(vertScrollbarModel, p.getY());
        repaint();
    }

    private static void scrollTo(BoundedRangeModel model, int cell) {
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

    // Painting and mouse editing

    @Override
    protected void paintComponent(Graphics g) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Selecting, moving, drawing links, the rubber band, the popup and wheel scrolling.
     */
    private class MouseHandler extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            throw new UnsupportedOperationException("not written yet");
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            throw new UnsupportedOperationException("not written yet");
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            throw new UnsupportedOperationException("not written yet");
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            throw new UnsupportedOperationException("not written yet");
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            throw new UnsupportedOperationException("not written yet");
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            throw new UnsupportedOperationException("not written yet");
        }
    }
}
