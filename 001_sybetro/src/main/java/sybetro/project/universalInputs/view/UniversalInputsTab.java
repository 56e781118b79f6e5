/*
 * Dockable editor tab that lists every universal input channel of a device as one
 * UniversalInputPanel per input, stacked vertically in a scroll pane. It keeps the inputs grouped
 * by the map key, which becomes the panel's bracketed tag, together with a SavedInputTypes store
 * indexed by running channel number. reInit builds the panels: it fills each combo box with the
 * input's allowed types and then either selects the saved type or records the first allowed type
 * as the default. A user selection in a panel comes back through setIsChanged, updateTabName and
 * setTypeForInput, and save clears the changed marker again.
 */
package sybetro.project.universalInputs.view;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableActionCustomizer;
import com.vlsolutions.swing.docking.TabbedContainerActions;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import sybetro.RootData;
import sybetro.gui.components.SpecialTab;
import sybetro.project.universalInputs.SavedInputTypes;
import sybetro.project.universalInputs.UniversalInput;
import sybetro.project.universalInputs.UniversalInputList;
import sybetro.project.universalInputs.UniversalInputs;
import sybetro.settings.Settings;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.mainWindow.MainWindow;
import sybetro.window.view.treeView.projectView.ProjectsTree;

public class UniversalInputsTab
        extends JPanel
        implements Dockable, SpecialTab {
    private final DockKey dockKey;

    /**
     * Maps each key, shown as the panel tag, to its list of inputs; it may be null or empty, in
     * which case reInit shows a notice instead.
     */
    private HashMap<String, UniversalInputList> universalInputs;

    private boolean isChanged = false;

    /**
     * Holds one type number per channel, looked up by the running index that reInit hands to each
     * panel.
     */
    private SavedInputTypes inputTypes;

    /**
     * Creates new form UniversalInputsTab
     */
    public UniversalInputsTab(UniversalInputs ui) {

        universalInputs = ui.getUniversalInputs();
        // Falls back to an empty store, which makes reInit fill in default types.
        if (ui.getInputTypes() != null) {
            inputTypes = ui.getInputTypes();
        } else {
            inputTypes = new SavedInputTypes();
        }

        ImageIcon icon = new ImageIcon(ProjectsTree.class.getResource("/icons/universal-inputs.gif"));
        // Title and tooltip come from the language bundle; docking is limited to the editor group,
        // with maximize, float and auto-hide turned off.
        dockKey = new DockKey("$universalInputs", RootData.language.getString("tab.title.universalinputs"), RootData.language.getString("tab.tooltip.universalinputs"), icon);
        dockKey.setMaximizeEnabled(false);
        dockKey.setFloatEnabled(false);
        dockKey.setAutoHideEnabled(false);
        dockKey.setDockGroup(TabbedEditor.dockGroup);

        // Adds a "close all others" entry to the tab's popup menu, applied to the central desktop.
        DockableActionCustomizer customizer = new DockableActionCustomizer() {
            public void visitTabSelectorPopUp(JPopupMenu popUpMenu, Dockable dockable) {

                // have the table panel "this" apply the action only to its
                // content

                Action closeAllOtherInTab = TabbedContainerActions.createCloseAllOtherAction(UniversalInputsTab.this, MainWindow.getMainWindow().getCentralView().desktop);
                popUpMenu.add(new JMenuItem(closeAllOtherInTab));
            }
        };
        customizer.setTabSelectorPopUpCustomizer(true);
        dockKey.setActionCustomizer(customizer);

        // The constructor leaves the list empty; reInit has to be called to build the channel
        // panels.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        repChannelsScroll = new JScrollPane();
        repChannelsPanel = new JPanel();

        repChannelsPanel.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));

        GroupLayout repChannelsPanelLayout = new GroupLayout(repChannelsPanel);
        repChannelsPanel.setLayout(repChannelsPanelLayout);
        // Empty GroupLayout that only sets a size; reInit swaps it for a vertical BoxLayout.
        repChannelsPanelLayout.setHorizontalGroup(repChannelsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 388, Short.MAX_VALUE)
        );
        repChannelsPanelLayout.setVerticalGroup(repChannelsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 296, Short.MAX_VALUE)
        );

        repChannelsScroll.setViewportView(repChannelsPanel);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(repChannelsScroll)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(repChannelsScroll)
        );
    }

    private JPanel repChannelsPanel;
    private JScrollPane repChannelsScroll;

    public void reInit() {
        // Clearing first means repeated calls rebuild the list instead of adding duplicate rows.
        repChannelsPanel.removeAll();
        repChannelsPanel.setLayout(new BoxLayout(repChannelsPanel, BoxLayout.PAGE_AXIS));

        if (universalInputs == null || universalInputs.size() <= 0) {
            JLabel repLabel = new JLabel("Device does not have universal input channels.");
            repLabel.setFont(repLabel.getFont().deriveFont(Font.BOLD, 13f));
            repChannelsPanel.add(repLabel);
        } else {
            if (inputTypes == null) {
                inputTypes = new SavedInputTypes();
            }
            // Read once, before the loop, because the else branch below appends to inputTypes; a
            // store that starts empty therefore gets defaults for every channel instead of
            // switching to lookups partway through.
            boolean inputTypesEmpty = inputTypes.isEmpty();

            // Counts channels across all lists in the map's iteration order, giving each panel its
            // index into inputTypes.
            int i = 0;
            for (Iterator<Map.Entry<String, UniversalInputList>> uniInputListIt = universalInputs.entrySet().iterator(); uniInputListIt.hasNext(); ) {
                Map.Entry<String, UniversalInputList> entry = uniInputListIt.next();
                String ioExpName = entry.getKey();
                UniversalInputList uniInputs = entry.getValue();

                String typeUI;
                for (Iterator<UniversalInput> uniInputIt = uniInputs.iterator(); uniInputIt.hasNext(); ) {
                    UniversalInput universalInput = uniInputIt.next();
                    UniversalInputPanel uiPanel = new UniversalInputPanel(this, i, ioExpName);
                    typeUI = uiPanel.getChannelType();

                    // Each allowed type number is turned into its display name; the first name
                    // added becomes the combo's selection.
                    for (Iterator<Integer> uiTypeIt = universalInput.iterator(); uiTypeIt.hasNext(); ) {
                        int uiType = uiTypeIt.next();
                        typeUI = Settings.getSettings().getPlcSettings().getUIType(uiType);
                        uiPanel.addChannelType(typeUI);
                    }

                    if (inputTypes != null) {
                        // With saved types, channel i selects its stored type. Otherwise the
                        // input's first allowed type is appended: allowed types [3, 5] store 3,
                        // which matches the name the combo already shows.
                        if (!inputTypesEmpty) {
                            int typeId = inputTypes.get(i);
                            typeUI = Settings.getSettings().getPlcSettings().getUIType(typeId);
                            uiPanel.setChannelType(typeUI);
                        } else {
                            inputTypes.add(universalInput.get(0));
                        }
                    }

                    repChannelsPanel.add(uiPanel);
                    i++;
                }
            }
        }
    }

    public DockKey getDockKey() {
        return dockKey;
    }

    public Component getComponent() {
        return this;
    }

    /**
     * Only resets the changed marker and the title; saveProject is not used, and it always reports
     * success.
     */
    public boolean save(boolean saveProject) {
        isChanged = false;
        updateTabName();
        return true;
    }

    public boolean isChanged(boolean stopCellEditing) {
        return isChanged;
    }

    public void setIsChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public void updateTabName() {
        // A changed tab shows an asterisk after its localized title.
        dockKey.setName(RootData.language.getString("tab.title.universalinputs") + (isChanged(true) ? "*" : ""));
    }

    public HashMap<String, UniversalInputList> getUniversalInputs() {
        return universalInputs;
    }

    public void setUniversalInputs(HashMap<String, UniversalInputList> universalInputs) {
        this.universalInputs = universalInputs;
    }

    /**
     * channelNum is the running index given to the panel in reInit, so the type lands at the same
     * position reInit reads it from.
     */
    public void setTypeForInput(int channelNum, int type) {
        inputTypes.set(channelNum, type);
    }

    public SavedInputTypes getInputTypes() {
        return inputTypes;
    }

    public void setInputTypes(SavedInputTypes inputTypes) {
        this.inputTypes = inputTypes;
    }

}
