/*
 * Represents one row of the parameters tree table: either a parameter node that reads and writes
 * through its Parameter, or a group or block node that carries only a name. getValueAt, setValueAt
 * and isEditable map a column index to the accessors below. For nodes without a parameter the
 * getters return null, so those cells stay blank, while the setters go straight to the parameter.
 * The children list is owned here and filled by callers through getChildren, and the table model's
 * notify methods report those changes.
 */
package sybetro.project.parameters.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

import sybetro.actions.Actions;
import sybetro.project.parameters.Parameter;
import sybetro.project.symbolsTable.view.Value;
import sybetro.project.tableUtils.TypeCellEditor;

import org.jdesktop.swingx.treetable.TreeTableNode;

public class ParametersTreeTableNode implements TreeTableNode {

    /**
     * Columns of this tree table.
     */
    private static final String[] COLUMNS = {"Name", "Type", "Visible", "Display Name", "Read-Only", "Value", "Min", "Max", "Step", "Permissions"};

    /**
     * Loaded once from classpath resources when the class initialises and shared by every node;
     * getIcon picks among them.
     */
    private static final Icon ICON_GROUP = new ImageIcon(ParametersTreeTableNode.class.getResource("/icons/group.png"));
    private static final Icon ICON_GROUP_DEFAULT = new ImageIcon(ParametersTreeTableNode.class.getResource("/icons/group-default.png"));
    private static final Icon ICON_BLOCK = new ImageIcon(ParametersTreeTableNode.class.getResource("/icons/block.png"));
    private static final Icon ICON_INPUT = new ImageIcon(ParametersTreeTableNode.class.getResource("/icons/input.png"));
    private static final Icon ICON_OUTPUT = new ImageIcon(ParametersTreeTableNode.class.getResource("/icons/output.png"));
    private static final Icon ICON_LOCAL = new ImageIcon(ParametersTreeTableNode.class.getResource("/icons/local.png"));
    private static final Icon ICON_PARAM = new ImageIcon(ParametersTreeTableNode.class.getResource("/icons/parameter.png"));

    private final Parameter parameter;
    /**
     * Shown only when there is no parameter; renaming a group through setValueAt column 0 replaces
     * it.
     */
    private String name;
    private final boolean group;
    private final boolean defaultGroup;

    /**
     * Parameter nodes are never groups; getName reads the parameter again rather than this copied
     * name, so later renames of the parameter show up.
     */
    public ParametersTreeTableNode(ParametersTreeTableNode parent, Parameter parameter) {
        this.parent = parent;
        this.parameter = parameter;
        this.name = parameter.getName();
        this.group = false;
        this.defaultGroup = false;
    }

    /**
     * Used for group nodes; with defaultGroup set, getIcon gives the default-group icon and
     * isEditable refuses renaming.
     */
    protected ParametersTreeTableNode(ParametersTreeTableNode parent, String name, boolean group, boolean defaultGroup) {
        this.parent = parent;
        this.parameter = null;
        this.name = name;
        this.group = group;
        this.defaultGroup = defaultGroup;
    }

    /**
     * Used for block nodes: neither group flag is set, so getIcon gives the block icon and no
     * column is editable.
     */
    protected ParametersTreeTableNode(ParametersTreeTableNode parent, String name) {
        this.parent = parent;
        this.parameter = null;
        this.name = name;
        this.group = false;
        this.defaultGroup = false;
    }

    /**
     *
     * @return parameter
     */
    public Parameter getParameter() {
        return parameter;
    }

    /**
     *
     * @return parameter type
     */
    public String getParamType() {
        // Requires a parameter node; group and block nodes have no parameter to ask.
        return parameter.getParamType();
    }

    /**
     * Boxed so that nodes without a parameter can return null and leave the Visible cell empty.
     */
    public Boolean isVisible() {
        return parameter != null ? parameter.isVisible() : null;
    }

    public void setVisible(boolean visible) {
        parameter.setVisible(visible);
    }

    public String getName() {
        return parameter != null ? parameter.getName() : name;
    }

    /**
     * Renames the parameter, not this node's name field, so it requires a parameter node; group
     * renames go through setValueAt column 0.
     */
    public void setName(String name) {
        parameter.setName(name);
    }

    public String getDisplayName() {
        return parameter != null ? parameter.getDisplayName() : null;
    }

    public void setDisplayName(String displayName) {
        parameter.setDisplayName(displayName);
    }

    public String getType() {
        return parameter != null ? parameter.getType() : null;
    }

    public Boolean isReadOnly() {
        return parameter != null ? parameter.isReadOnly() : null;
    }

    public void setReadOnly(boolean readOnly) {
        parameter.setReadOnly(readOnly);
    }

    public Value getValue() {
        return parameter != null ? parameter.getValue() : null;
    }

    public void setValue(Value value) {
        parameter.setValue(value);
    }

    public Integer getMin() {
        return parameter != null ? parameter.getMin() : null;
    }

    public void setMin(Integer min) {
        parameter.setMin(min);
    }

    public Integer getMax() {
        return parameter != null ? parameter.getMax() : null;
    }

    public void setMax(Integer max) {
        parameter.setMax(max);
    }

    public Integer getStep() {
        return parameter != null ? parameter.getStep() : null;
    }

    public void setStep(Integer step) {
        parameter.setStep(step);
    }

    public Integer getPermissionMask() {
        return parameter != null ? parameter.getPermissionMask() : null;
    }

    public void setPermissionMask(Integer permissionMask) {
        parameter.setPermissionMask(permissionMask);
    }

    /**
     * Returns the live list, so callers add or remove children directly and must then fire the
     * matching model event.
     */
    public List<ParametersTreeTableNode> getChildren() {
        return children;
    }

    /**
     * For example, a group with defaultGroup false shows ICON_GROUP and a block node ICON_BLOCK; a
     * parameter of any kind other than the four listed gets no icon.
     */
    public Icon getIcon() {
        if (parameter == null) {
            return group ? (defaultGroup ? ICON_GROUP_DEFAULT : ICON_GROUP) : ICON_BLOCK;
        } else {
            switch (parameter.getParamType()) {
                case "INPUT":
                    return ICON_INPUT;
                case "OUTPUT":
                    return ICON_OUTPUT;
                case "LOCAL":
                    return ICON_LOCAL;
                case "PARAMETER":
                    return ICON_PARAM;

                default:
                    return null;
            }
        }
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isDefaultGroup() {
        return defaultGroup;
    }

    /**
     * Parent node.
     */
    private final ParametersTreeTableNode parent;

    /**
     * Childs.
     */
    private final List<ParametersTreeTableNode> children = new ArrayList<>();

    @Override
    public Enumeration<? extends TreeTableNode> children() {
        return Collections.enumeration(children);
    }

    /**
     * Column numbers follow COLUMNS; column 1 shows the data type, not the parameter kind, and
     * column 9 wraps the mask so the cell holds the PermissionMaskWrapper class the model declares
     * for that column.
     */
    @Override
    public Object getValueAt(int column) {
        switch (column) {
            case 0:
                return getName();
            case 1:
                return getType();
            case 2:
                return isVisible();
            case 3:
                return getDisplayName();
            case 4:
                return isReadOnly();
            case 5:
                return getValue();
            case 6:
                return getMin();
            case 7:
                return getMax();
            case 8:
                return getStep();
            case 9:
                Integer permissionMask = getPermissionMask();
                return permissionMask != null ? new PermissionMaskWrapper(permissionMask) : null;

            default:
                return null;
        }
    }

    @Override
    public TreeTableNode getChildAt(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (index >= 0 && index < children.size()) {
            return children.get(index);
        } else {
            return null;
        }
    }

    @Override
    public int getColumnCount() {
        // Ten columns, matching the ten entries the table model declares.
        return COLUMNS.length;
    }

    @Override
    public TreeTableNode getParent() {
        return parent;
    }

    @Override
    public boolean isEditable(int column) {
        // Only a non-default group's name is editable; block nodes and the default group are
        // read-only.
        if (parameter == null) { // group or block node
            return column == 0 && group && !defaultGroup;
        } else {
            switch (column) {
                case 2:
                    return true;
                case 3:
                case 4:
                    // Display name and read-only flag can be edited only while the parameter is
                    // visible; the unboxing is safe from null here because parameter is set.
                    return isVisible();
                case 5:
                case 6:
                case 7:
                case 8:
                    // Value, Min, Max and Step are editable only for a PARAMETER of a non-string
                    // type listed in the editor's default types whose name has no '['; a name such
                    // as speed qualifies, but speed[0] does not.
                    return parameter.getParamType().equals("PARAMETER") && !parameter.getType().equals("STRING") && !parameter.getName().contains("[") && TypeCellEditor.DEFAULT_TYPES.contains(parameter.getType());
                case 9:
                    return true;

                default:
                    return false;
            }
        }
    }

    @Override
    public void setValueAt(Object value, int column) {
        switch (column) {
            case 0:
                // Compares case-sensitively against every sibling, including this node, so
                // re-entering the node's current name also shows the error; on rejection the old
                // name is kept.
                if (parent.getChildren().stream().noneMatch(g -> g.getName().equals((String) value))) {
                    name = (String) value;
                } else {
                    Actions.showErrorDialog("Group with given name already exists.");
                }
                break;
            case 2:
                setVisible((Boolean) value);
                break;
            case 3:
                setDisplayName((String) value);
                break;
            case 4:
                setReadOnly((Boolean) value);
                break;
            case 5:
                setValue((Value) value);
                break;
            case 6:
                setMin((Integer) value);
                break;
            case 7:
                setMax((Integer) value);
                break;
            case 8:
                setStep((Integer) value);
                break;
            case 9:
                // The cast unboxes an Integer, so value must be a non-null Integer mask.
                setPermissionMask((int) value);
                break;

            default:
                break;
        }
    }

    /**
     * The node is its own user object, so code holding only the user object gets the node back.
     */
    @Override
    public Object getUserObject() {
        return this;
    }

    @Override
    public void setUserObject(Object object) {
        throw new UnsupportedOperationException("Method not supported yet. ParameterTreeNode.setUserObject()");
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public int getIndex(TreeNode node) {
        // Matches by equals and returns -1 when node is not a direct child.
        return children.indexOf(node);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        // Leaf status comes from the current children, so an empty group shows as a leaf even
        // though getAllowsChildren is always true.
        return children.isEmpty();
    }
}
