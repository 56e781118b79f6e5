/*
 * One straight segment between two grid cells. Its ViewableLinkGroup builds the chain and sets the
 * previous and next flags. A cell counts as on the segment when it lies on the line between the
 * end cells. Painting joins the cell centres. Only groupName, the two flags and the end points are
 * written to XML, so a segment read from a file has no group.
 */
package app.components.editor.cfcEditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One straight segment of a link group. Saved with the group name and its place in the chain, so
 * links can be replayed when a file is read.
 */
public class ViewableLink extends Viewable {

    /**
     * This field is not annotated, so it stays null after XML reading, and getMenuItems then
     * offers no entries.
     */
    private ViewableLinkGroup group;
    @XmlAttribute
    private String groupName;
    @XmlAttribute
    private boolean previousLinkExists;
    @XmlAttribute
    private boolean nextLinkExists;
    @XmlElement
    private GridPoint start;
    @XmlElement
    private GridPoint end;

    /**
     * Lets JAXB create a segment when reading a file.
     */
    private ViewableLink() {
    }

    public ViewableLink(ViewableLinkGroup group, GridPoint start, GridPoint end) {
        this.group = group;
        this.groupName = group.getGroupName();
        this.start = start;
        this.end = end;
    }

    @Override
    public int getViewableType() {
        return 1;
    }

    /**
     * @return true when the cell lies on the segment.
     */
    @Override
    public boolean contains(GridPoint p) {
        // Cross product of the segment direction and the vector to p: zero means collinear, and
        // the long casts keep products from overflowing int. Example: start (0,0), end (4,2), p
        // (2,1) gives 4*1-2*2 = 0.
        long cross = (long) (end.getX() - start.getX()) * (p.getY() - start.getY()) - (long) (end.getY() - start.getY()) * (p.getX() - start.getX());
        // The inclusive bounding box keeps only cells between the ends, so (6,3), collinear with
        // (0,0)-(4,2), is rejected.
        return cross == 0
                && p.getX() >= Math.min(start.getX(), end.getX()) && p.getX() <= Math.max(start.getX(), end.getX())
                && p.getY() >= Math.min(start.getY(), end.getY()) && p.getY() <= Math.max(start.getY(), end.getY());
    }

    /**
     * A line between the centres of its end cells, blue and thicker while its group is selected.
     */
    @Override
    public void paint(Graphics2D g) {
        g.setColor(isSelected() ? Color.BLUE : Color.BLACK);
        g.setStroke(new BasicStroke(isSelected() ? 2f : 1f));
        // Adding 0.5 aims at the cell centre: with 20-pixel cells, cell 3 maps to pixel 70.
        g.drawLine(px(start.getX() + 0.5), py(start.getY() + 0.5), px(end.getX() + 0.5), py(end.getY() + 0.5));
    }

    /**
     * Branching from this link, when the editor edits.
     */
    @Override
    public List<JMenuItem> getMenuItems() {
        List<JMenuItem> items = new ArrayList<>();
        if (group != null && getViewEditor() != null && !getViewEditor().isMonitoring()) {
            // The cell is read when the menu is built, not when the item is chosen; if it is off
            // this segment, the branch starts at the segment's start.
            GridPoint cell = getViewEditor().multiselectRec.getStartGridPoint(getViewEditor().sizeSettings);
            JMenuItem branch = new JMenuItem("Branch link");
            branch.addActionListener(e -> getViewEditor().startBranch(this, contains(cell) ? cell : start));
            items.add(branch);
        }
        return items;
    }

    public ViewableLinkGroup getGroup() {
        return group;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isPreviousLinkExists() {
        return previousLinkExists;
    }

    public void setPreviousLinkExists(boolean previousLinkExists) {
        this.previousLinkExists = previousLinkExists;
    }

    public boolean isNextLinkExists() {
        return nextLinkExists;
    }

    public void setNextLinkExists(boolean nextLinkExists) {
        this.nextLinkExists = nextLinkExists;
    }

    public GridPoint getStart() {
        return start;
    }

    public GridPoint getEnd() {
        return end;
    }

    public void setStart(GridPoint start) {
        this.start = start;
    }

    public void setEnd(GridPoint end) {
        this.end = end;
    }
}
