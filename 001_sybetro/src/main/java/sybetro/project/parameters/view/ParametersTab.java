package sybetro.project.parameters.view;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import sybetro.RootData;
import sybetro.gui.components.SpecialTab;
import sybetro.project.parameters.Parameters;
import sybetro.window.view.editorView.TabbedEditor;

/**
 * Editor tab of the project parameters, grouped in a tree table. Its editing behaviour belongs to
 * the project editors and is not written yet.
 */
public class ParametersTab extends JPanel implements Dockable, SpecialTab {

    private final Parameters parameters;
    private final DockKey dockKey;

    public ParametersTab(Parameters parameters) {
        super(new BorderLayout());
        this.parameters = parameters;
        URL iconUrl = ParametersTab.class.getResource("/icons/parameters.png");
        dockKey = new DockKey(TabbedEditor.PARAMETERS_TAB, RootData.language.getString("tab.title.parameters"),
                RootData.language.getString("tab.tooltip.parameters"), iconUrl == null ? null : new ImageIcon(iconUrl));
        dockKey.setDockGroup(TabbedEditor.dockGroup);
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
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Rebuilds the tree from the model.
     */
    public void reset() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public boolean save(boolean saveProject) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public boolean isChanged(boolean stopCellEditing) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void updateTabName() {
        throw new UnsupportedOperationException("not written yet");
    }
}
