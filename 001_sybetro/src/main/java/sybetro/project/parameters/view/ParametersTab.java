/*
 * Shows the project parameters in a tree table and edits them there, writing them back to the
 * Parameters model only on save. reset builds one node per model group. The first group gets a
 * function block node filled by FBUtils with every parameter, and later groups get clones of their
 * stored parameters. Adding, removing and regrouping change only the tree nodes. save turns the
 * tree back into Group objects through groupsFromTree and swaps them into the model. The shared
 * snapshot shown is what isChanged compares against, so the title's "*" follows the tree. The tree
 * stays empty until reset or reInit is called, since the constructor does not build it.
 */
package sybetro.project.parameters.view;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.gui.components.SpecialTab;
import sybetro.project.Project;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.parameters.Group;
import sybetro.project.parameters.Parameter;
import sybetro.project.parameters.Parameters;
import sybetro.project.parameters.xml.ParametersXML;
import sybetro.project.tableUtils.InitValueCellEditor;
import sybetro.project.symbolsTable.view.Value;
import sybetro.window.view.editorView.TabbedEditor;

/**
 * Editor tab of the project parameters, grouped in a tree table. The first (default) group shows
 * every parameter of the project's FBs, with what is stored for them; the other groups hold the
 * parameters put into them. Edits work on copies and reach the model on save.
 */
public class ParametersTab extends JPanel implements Dockable, SpecialTab {

    /**
     * The model behind the tab; only save writes into its group list.
     */
    private final Parameters parameters;
    private final DockKey dockKey;
    /**
     * Hidden root (setRootVisible(false) below); its children are the group nodes, and child 0 is
     * the default group.
     */
    private final ParametersTreeTableNode root = new GroupTreeTableNode(null, "Parameters", false, false);
    private final ParametersTreeTableModel model = new ParametersTreeTableModel(root);
    private final JXTreeTable treeTable = new JXTreeTable(model);
    /**
     * Lists only the non-default group names, refilled by refreshTargetGroups after each change to
     * the groups.
     */
    private final JComboBox targetGroup = new JComboBox();
    /** The groups as the tree held them when it was last built or saved. */
    private List<Group> shown = new ArrayList<>();

    public ParametersTab(Parameters parameters) {
        super(new BorderLayout());
        this.parameters = parameters;
        // A missing icon resource gives a null URL and so a dock key without an icon, rather than
        // an exception.
        URL iconUrl = ParametersTab.class.getResource("/icons/parameters.png");
        dockKey = new DockKey(TabbedEditor.PARAMETERS_TAB, RootData.language.getString("tab.title.parameters"),
                RootData.language.getString("tab.tooltip.parameters"), iconUrl == null ? null : new ImageIcon(iconUrl));
        dockKey.setDockGroup(TabbedEditor.dockGroup);
        treeTable.setRootVisible(false);
        treeTable.setDefaultEditor(PermissionMaskWrapper.class, new PermissionMaskCellEditor());
        treeTable.setDefaultEditor(Value.class, new InitValueCellEditor(0, 1, Value.class));
        // Any edit reported by the model re-evaluates isChanged, so the "*" in the title appears
        // or goes as soon as a cell changes.
        treeTable.getModel().addTableModelListener(e -> updateTabName());
        add(new JScrollPane(treeTable), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("button.text.addgroup", e -> addGroup()));
        buttons.add(button("button.text.removegroup", e -> removeSelected()));
        buttons.add(targetGroup);
        // The selected item is null while the combo box is empty; addSelectedToGroup then returns
        // without change.
        buttons.add(button("button.text.add", e -> addSelectedToGroup((String) targetGroup.getSelectedItem())));
        buttons.add(button("button.text.exportxml", e -> {
            // The export writes the current tree, unsaved edits included, not the stored model.
            JFileChooser chooser = new JFileChooser(parameters.project.getDirectoryPath());
            chooser.setFileFilter(new FileNameExtensionFilter("*.xml", "xml"));
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                exportXML(chooser.getSelectedFile());
            }
        }));
        add(buttons, BorderLayout.NORTH);
    }

    private static JButton button(String key, java.awt.event.ActionListener listener) {
        JButton button = new JButton(RootData.language.getString(key));
        button.addActionListener(listener);
        return button;
    }

    @Override
    public DockKey getDockKey() {
        return dockKey;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    public Parameters getParameters() {
        return parameters;
    }

    @Override
    public void reInit() {
        reset();
    }

    /**
     * Rebuilds the tree from the model.
     */
    public void reset() {
        Project project = parameters.project;
        root.getChildren().clear();
        for (int i = 0; i < parameters.getGroups().size(); i++) {
            Group group = parameters.getGroups().get(i);
            // Index 0 becomes the default group, the one removeSelected and addSelectedToGroup
            // refuse to change.
            GroupTreeTableNode node = new GroupTreeTableNode(root, group.getName(), true, i == 0);
            root.getChildren().add(node);
            // Without a project file the group nodes are still added, but with no parameters below
            // them.
            if (project != null && project.hasAssociatedFile()) {
                if (i == 0) {
                    FunctionBlockTreeTableNode main = new FunctionBlockTreeTableNode(node);
                    node.getChildren().add(main);
                    FBUtils.getAllParameters(project, main);
                } else {
                    // Clones are handed to the tree so that cell edits cannot reach the model's
                    // parameters before save.
                    FBUtils.getGroupParameters(project, node, copy(group.getGroupParameters()));
                }
            }
        }
        model.treeChanged();
        treeTable.expandAll();
        // The snapshot is taken from the freshly built tree, so right after reset isChanged is
        // false.
        shown = groupsFromTree();
        refreshTargetGroups();
        updateTabName();
    }

    /**
     * Each parameter is cloned; where cloning is refused, the same instance ends up in both lists.
     * An empty input gives an empty copy.
     */
    private static Group.GroupParameters copy(Group.GroupParameters parameters) {
        Group.GroupParameters copy = new Group.GroupParameters();
        for (Parameter parameter : parameters) {
            try {
                copy.add(parameter.clone());
            } catch (CloneNotSupportedException e) {
                copy.add(parameter);
            }
        }
        return copy;
    }

    /** The groups the tree shows, each with the parameters found below its node. */
    private List<Group> groupsFromTree() {
        List<Group> groups = new ArrayList<>();
        for (ParametersTreeTableNode node : root.getChildren()) {
            Group.GroupParameters groupParameters = new Group.GroupParameters();
            collect(node, groupParameters);
            // Copying keeps the snapshot's parameters apart from the node objects, so later cell
            // edits still show up as differences.
            groups.add(new Group(node.getName(), copy(groupParameters)));
        }
        return groups;
    }

    /**
     * Depth-first: a node's parameter is added before those of its descendants. Group and function
     * block nodes carry no parameter and are only walked into.
     */
    private static void collect(ParametersTreeTableNode node, Group.GroupParameters into) {
        for (ParametersTreeTableNode child : node.getChildren()) {
            if (child.getParameter() != null) {
                into.add(child.getParameter());
            }
            collect(child, into);
        }
    }

    private void refreshTargetGroups() {
        targetGroup.removeAllItems();
        // Starts at 1 so the default group can never be picked as a target.
        for (int i = 1; i < root.getChildren().size(); i++) {
            targetGroup.addItem(root.getChildren().get(i).getName());
        }
    }

    /** A group named "Group n" (n free) is added; its name can be edited in the table. */
    public void addGroup() {
        // The search starts at the group count and moves up past names in use. With three groups,
        // "Group 3" is tried first, then "Group 4" if that exists.
        int n = root.getChildren().size();
        while (groupNode("Group " + n) != null) {
            n++;
        }
        GroupTreeTableNode node = new GroupTreeTableNode(root, "Group " + n, true, false);
        root.getChildren().add(node);
        // The model is told the new index so the row appears without rebuilding the tree.
        model.groupAdded(root.getChildren().size() - 1, node);
        refreshTargetGroups();
        updateTabName();
    }

    /**
     * Returns the first group with that name, or null. Names edited in the table can collide, and
     * save rejects that.
     */
    private ParametersTreeTableNode groupNode(String name) {
        for (ParametersTreeTableNode node : root.getChildren()) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    /** Removes the selected group, or the selected parameter from its group; never the default group. */
    private void removeSelected() {
        TreePath path = treeTable.getTreeSelectionModel().getSelectionPath();
        // A path count below 2 means nothing under the root is selected. Path component 1 is the
        // top-level group, so anything inside the default group is ignored.
        if (path == null || path.getPathCount() < 2 || ((ParametersTreeTableNode) path.getPathComponent(1)).isDefaultGroup()) {
            return;
        }
        ParametersTreeTableNode node = (ParametersTreeTableNode) path.getLastPathComponent();
        // A group is dropped with all its nodes. A parameter is taken from its direct parent,
        // which may be a function block node. Other nodes are left alone.
        if (node.isGroup()) {
            int index = root.getChildren().indexOf(node);
            root.getChildren().remove(index);
            model.groupRemoved(index, (GroupTreeTableNode) node);
        } else if (node.getParameter() != null) {
            ParametersTreeTableNode parent = (ParametersTreeTableNode) node.getParent();
            int index = parent.getChildren().indexOf(node);
            parent.getChildren().remove(index);
            // The index is taken before removal because the model event needs the old position.
            model.nodeRemoved(path.getParentPath(), node, index);
        }
        refreshTargetGroups();
        updateTabName();
    }

    /** The selected parameters of the tree join the named group (once each). */
    public void addSelectedToGroup(String groupName) {
        ParametersTreeTableNode group = groupName == null ? null : groupNode(groupName);
        if (group == null || group.isDefaultGroup()) {
            return;
        }
        // Parameters already in the group, matched by path and name, so each selected parameter
        // joins at most once.
        Group.GroupParameters present = new Group.GroupParameters();
        collect(group, present);
        TreePath[] paths = treeTable.getTreeSelectionModel().getSelectionPaths();
        for (TreePath path : paths == null ? new TreePath[0] : paths) {
            Parameter parameter = ((ParametersTreeTableNode) path.getLastPathComponent()).getParameter();
            if (parameter != null && present.getParameter(parameter.getPath(), parameter.getName()) == null) {
                try {
                    // A clone is added so that editing it in this group leaves the selected node's
                    // parameter unchanged.
                    group.getChildren().add(new ParametersTreeTableNode(group, parameter.clone()));
                } catch (CloneNotSupportedException e) {
                    group.getChildren().add(new ParametersTreeTableNode(group, parameter));
                }
                // Recording the original also skips a second selected node with the same path and
                // name.
                present.add(parameter);
            }
        }
        model.groupParamsChanged(group);
        updateTabName();
    }

    /** Writes the groups of the tree as XML. */
    public boolean exportXML(File file) {
        return ParametersXML.write(root.getChildren(), file);
    }

    @Override
    public boolean save(boolean saveProject) {
        // When asked to save the project but it has no file yet, the project file is saved first.
        // If that fails, nothing is written.
        if (saveProject && !parameters.project.hasAssociatedFile() && !Actions.saveProjectFileWithoutCheck(parameters.project)) {
            return false;
        }
        // Ending a running cell edit first lets a typed value count in the groups collected next.
        stopEditing();
        List<Group> groups = groupsFromTree();
        // Each group is checked against all the ones before it. Two groups named "Group 1" show an
        // error naming "Group 1", and the model keeps its old groups.
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < i; j++) {
                if (groups.get(i).getName().equals(groups.get(j).getName())) {
                    Actions.showErrorDialog(MessageFormat.format(RootData.language.getString("param.err.groupname"), groups.get(i).getName()));
                    return false;
                }
            }
        }
        // The model is replaced, and the project marked dirty, only when the tree differs from the
        // last snapshot.
        if (!groups.equals(shown)) {
            parameters.getGroups().clear();
            parameters.getGroups().addAll(groups);
            parameters.project.setDirty(true);
        }
        // If the project save fails, the model already holds the new groups but shown is not
        // renewed, so the tab stays marked as changed.
        if (saveProject && !parameters.project.saveWithoutCheck()) {
            return false;
        }
        shown = groupsFromTree();
        updateTabName();
        return true;
    }

    private void stopEditing() {
        if (treeTable.getCellEditor() != null) {
            try {
                treeTable.getCellEditor().stopCellEditing();
            } catch (RuntimeException e) {
                // an editor with an invalid value keeps it; the value stays as it was
            }
        }
    }

    @Override
    public boolean isChanged(boolean stopCellEditing) {
        if (stopCellEditing) {
            stopEditing();
        }
        return !groupsFromTree().equals(shown);
    }

    @Override
    public void updateTabName() {
        // Passes false so that refreshing the title never ends a cell edit in progress.
        dockKey.setName(RootData.language.getString("tab.title.parameters") + (isChanged(false) ? "*" : ""));
    }
}
