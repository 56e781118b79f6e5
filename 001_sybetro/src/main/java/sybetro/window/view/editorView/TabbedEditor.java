/*
 * Manages the program's editor tabs inside one inner DockingDesktop, and the class itself is a
 * Dockable whose component is that desktop. Three desktop listeners keep the project model in step
 * with the tabs. The will-change listener asks the user to save changed tabs and can veto a close.
 * The state-change listener tells the owning model that a tab has closed. The selection listener
 * records the chosen tab as the project's active module, function block or special tab. Project
 * notifications arrive through onStateChanged and open, close or select tabs; the public show
 * methods queue a select-or-add step on the Swing event thread.
 */
package sybetro.window.view.editorView;

import com.vlsolutions.swing.docking.DockGroup;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableState;
import com.vlsolutions.swing.docking.DockingDesktop;
import com.vlsolutions.swing.docking.DockingUtilities;
import com.vlsolutions.swing.docking.TabbedDockableContainer;
import com.vlsolutions.swing.docking.event.DockableSelectionEvent;
import com.vlsolutions.swing.docking.event.DockableSelectionListener;
import com.vlsolutions.swing.docking.event.DockableStateChangeEvent;
import com.vlsolutions.swing.docking.event.DockableStateChangeListener;
import com.vlsolutions.swing.docking.event.DockableStateWillChangeEvent;
import com.vlsolutions.swing.docking.event.DockableStateWillChangeListener;

import core.notification.ListenerUtils;
import core.notification.StateEvent;
import core.notification.StateListener;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.online.OnlineStatus;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.bacnet.view.BACnetObjectsTab;
import sybetro.project.config.view.ConfigurationTab;
import sybetro.project.constants.view.ConstantsTab;
import sybetro.project.datatypes.view.DataTypesTab;
import sybetro.project.editors.view.ModuleView;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.view.FBModuleView;
import sybetro.project.functions.view.FunctionsTab;
import sybetro.project.libraries.Library;
import sybetro.project.libraries.view.LibraryTab;
import sybetro.project.module.Module;
import sybetro.project.parameters.view.ParametersTab;
import sybetro.project.symbolsTable.view.SymbolsTab;
import sybetro.project.universalInputs.view.UniversalInputsTab;
import sybetro.project.users.view.UsersTab;
import sybetro.project.variables.view.VariablesTab;
import sybetro.system.biosparams.view.BiosParamsTab;
import sybetro.window.view.mainWindow.MainWindow;
import sybetro.window.view.propertiesView.PropertiesView;

/**
 * Implements StateListener so project notifications can drive the tabs, and Dockable so this whole
 * tab area can be docked as a single panel whose component is the inner desktop.
 */
public class TabbedEditor implements StateListener, Dockable {
    /**
     * Tab identifiers passed as the name to addTab and stored with setActiveTab. addTab checks
     * project modules and function blocks by name before comparing against these constants, so a
     * module or block with one of these names would open instead of the special tab.
     */
    public static final String UNIVERSAL_INPUTS_TAB = "$universalInputs";
    public static final String DATA_TYPES_TAB = "$datatypes";
    public static final String CONFIGURATION_TAB =  "$configuration";
    public static final String USER_SYMBOLS_TAB =  "$userSymbols";
    public static final String SYSTEM_SYMBOLS_TAB =  "$systemSymbols";
    public static final String FUNCTIONS_TAB =  "$functions";
    public static final String USER_CONSTANTS_TAB =  "$userConstants";
    public static final String SYSTEM_CONSTANTS_TAB =  "$systemConstants";
    public static final String VARIABLES_TAB =  "$variables";
    public static final String PARAMETERS_TAB =  "$parameters";
    public static final String USERS_TAB =  "$users";
    public static final String BIOS_PARAMS_TAB =  "$biosParams";
    public static final String BACNET_OBJECTS_TAB =  "$bacnetObjects";

    /**
     * Static, so every TabbedEditor instance shares this one group.
     */
    public static DockGroup dockGroup = new DockGroup("editors");
    private Projects projects;
    /**
     * Inner desktop that holds every editor tab; the three listeners are attached to it and
     * getComponent returns it.
     */
    public DockingDesktop desktop = new DockingDesktop("Editors");
    /**
     * The title comes from the language resource under "editor.title"; the constructor then makes
     * this dockable non-closable and non-auto-hiding.
     */
    private final DockKey key = new DockKey("Editor", RootData.language.getString("editor.title"));
    /**
     * Rebuilt by initPopupMenu on every right-button release, so it always shows the main window's
     * current action objects.
     */
    private JPopupMenu popupMenu;

    /**
     * Wires the inner desktop's listeners and then subscribes to the projects model. The selection
     * listener reads the projects field, which is only set at the end of this constructor; the
     * other two listeners look up the projects model again on every event.
     */
    public TabbedEditor() {
        key.setCloseEnabled(false);
        key.setAutoHideEnabled(false);
        // A resize weight of 1 gives this dockable the full share of any extra space when the
        // surrounding layout is resized.
        key.setResizeWeight((float)1);
        // Runs after a tab has really closed, meaning the will-change listener did not cancel. It
        // tells the model behind the tab that it is no longer shown, so a later show request adds
        // the tab again instead of trying to select it.
        DockableStateChangeListener dockableStateChangeListener = new DockableStateChangeListener() {
            @Override
            public void dockableStateChanged(DockableStateChangeEvent ev) {
                // Read on each event, because the active project can change between closes.
                Project project = RootData.getRootData().getProjects().getActiveProject();
                DockableState newState = ev.getNewState();
                if (newState.isClosed()) {
                // The BIOS parameters tab is checked before the project test, so it is marked
                // hidden and closed even when no project is active.
                if (newState.getDockable() instanceof BiosParamsTab) {
                        BiosParamsTab.setIsTabVisible(false);
                    BiosParamsTab.getBiosParamsTab().closeTab();
                }
                else if (project != null) {
                        if (newState.getDockable() instanceof ModuleView) {
                            ModuleView mv = (ModuleView) newState.getDockable();
                            Module m = mv.getModel();
                            // The module is taken from the closing view's model rather than looked
                            // up by name.
                            Actions.closeModule(project, m);
                        }
                        else if (newState.getDockable() instanceof FBModuleView) {
                            FBModuleView mv = (FBModuleView) newState.getDockable();
                            Actions.closeFB(project,mv);
                        }
                        else if (newState.getDockable() instanceof DataTypesTab) {
                            // The close calls use the static Projects accessor instead of the
                            // local project variable; both are read from the active project.
                            Projects.getProjects().getActiveProject().closeDataTypesTab();
                        }
                        else if (newState.getDockable() instanceof UniversalInputsTab) {
                            Projects.getProjects().getActiveProject().closeUniversalInputsTab();
                        }
                        else if (newState.getDockable() instanceof ConfigurationTab) {
                            Projects.getProjects().getActiveProject().closeConfigurationTab();
                        }
                        else if (newState.getDockable() instanceof SymbolsTab) {
                            // A single SymbolsTab class serves both symbol tables, so this flag
                            // decides which table's close method runs. The constants branch below
                            // works the same way.
                            if (((SymbolsTab)newState.getDockable()).isSystemSymbolsTab())
                                Projects.getProjects().getActiveProject().closeSystemSymbolsTab();
                            else
                                Projects.getProjects().getActiveProject().closeUserSymbolsTab();
                        }
                        else if (newState.getDockable() instanceof FunctionsTab) {
                            Projects.getProjects().getActiveProject().closeFunctionsTab();
                        }
                        else if (newState.getDockable() instanceof ConstantsTab) {
                            if (((ConstantsTab)newState.getDockable()).isSystemConstantTab())
                                Projects.getProjects().getActiveProject().closeSystemConstantsTab();
                            else
                                Projects.getProjects().getActiveProject().closeUserConstantsTab();
                        }
                        else if (newState.getDockable() instanceof VariablesTab) {
                            Projects.getProjects().getActiveProject().closeVariablesTab();
                        }
                        else if (newState.getDockable() instanceof ParametersTab) {
                            Projects.getProjects().getActiveProject().closeParametersTab();
                        }
                        else if (newState.getDockable() instanceof UsersTab) {
                            Projects.getProjects().getActiveProject().closeUsersTab();
                        }
                        else if (newState.getDockable() instanceof LibraryTab) {
                            ((LibraryTab)newState.getDockable()).getLibrary().setIsTabVisible(false);
                        }
                        else if (newState.getDockable() instanceof BACnetObjectsTab) {
                            Projects.getProjects().getActiveProject().closeBACnetObjectsTab();
                        }
                    }
                }
            }
        };
        desktop.addDockableStateChangeListener(dockableStateChangeListener);
        // Runs before a tab closes; calling ev.cancel() keeps the tab open. The user is asked
        // about unsaved changes here, because once the close goes through the state-change
        // listener has already told the model.
        DockableStateWillChangeListener wcl = new DockableStateWillChangeListener() {
            @Override
            public void dockableStateWillChange(DockableStateWillChangeEvent ev) {
                Project activeProject = RootData.getRootData().getProjects().getActiveProject();
                DockableState newState = ev.getFutureState();
                // Only transitions into the closed state are examined; moves between docked,
                // floating or hidden states pass through unchanged.
                if (newState.isClosed()) {
                if (newState.getDockable() instanceof BiosParamsTab) {
                }
                if (activeProject != null) {
                        // With a project active, closing any tab while the BIOS tab is visible
                        // stops BIOS communication first.
                        if(BiosParamsTab.isTabVisible()){
                            BiosParamsTab.stopCommunication();
                        }
                        if (newState.getDockable() instanceof ModuleView) {
                            
                            ModuleView mv = (ModuleView) newState.getDockable();
                            // The module is saved only if its project still contains it, so a
                            // module already removed from the project closes without a save
                            // attempt.
                            if (mv.getModel().getProject().containsModule(mv.getModel())) {
                                // When saveModule returns false (for example the user cancels or
                                // the save fails), the close is cancelled and the view stays open.
                                if (!Actions.saveModule(activeProject, mv))
                                    ev.cancel();
                            }
                        }
                        else if (newState.getDockable() instanceof FBModuleView) {
                            FBModuleView mv = (FBModuleView) newState.getDockable();
                            // Same rule for function blocks: the save is attempted only while the
                            // project still contains the block, and a false result cancels the
                            // close.
                            if (mv.getModel().getProject().containsFB(mv.getModel())) {
                                if (!Actions.saveFB(activeProject, mv))
                                    ev.cancel();
                            }
                        }
                        else if (newState.getDockable() instanceof DataTypesTab && ((DataTypesTab)newState.getDockable()).isChanged(true)) {
                            // The question text comes from the language resource under this key;
                            // each tab type uses its own key.
                            int res = Actions.showYesNoCancelDialog(RootData.language.getString("msg.question.closeDataTypes"));
                            switch (res) {
                                case JOptionPane.YES_OPTION:
                                    if (!((DataTypesTab)newState.getDockable()).save(true)) ev.cancel();
                                    break;
                                case JOptionPane.CANCEL_OPTION:
                                    ev.cancel();
                                    break;
                            }
                        }
                        else if (newState.getDockable() instanceof ConfigurationTab && ((ConfigurationTab)newState.getDockable()).isChanged()) {
                            int res = Actions.showYesNoCancelDialog(RootData.language.getString("msg.question08"));
                            switch (res) {
                                case JOptionPane.YES_OPTION:
                                    if (!((ConfigurationTab)newState.getDockable()).save(true)) ev.cancel();
                                    break;
                                case JOptionPane.CANCEL_OPTION:
                                    ev.cancel();
                                    break;
                            }
                        }
                        else if (newState.getDockable() instanceof SymbolsTab && ((SymbolsTab)newState.getDockable()).isChanged(true)) {
                            int res = Actions.showYesNoCancelDialog(RootData.language.getString("msg.question09"));
                            switch (res) {
                                case JOptionPane.YES_OPTION:
                                    if (!((SymbolsTab)newState.getDockable()).save(true)) ev.cancel();
                                    break;
                                case JOptionPane.CANCEL_OPTION:
                                    ev.cancel();
                                    break;
                            }
                        }
                        else if (newState.getDockable() instanceof FunctionsTab && ((FunctionsTab)newState.getDockable()).isChanged(true)) {
                            int res = Actions.showYesNoCancelDialog(RootData.language.getString("msg.question10"));
                            switch (res) {
                                case JOptionPane.YES_OPTION:
                                    if (!((FunctionsTab)newState.getDockable()).save(true)) ev.cancel();
                                    break;
                                case JOptionPane.CANCEL_OPTION:
                                    ev.cancel();
                                    break;
                            }
                        }
                        else if (newState.getDockable() instanceof ConstantsTab && ((ConstantsTab)newState.getDockable()).isChanged(true)) {
                            int res = Actions.showYesNoCancelDialog(RootData.language.getString("msg.question11"));
                            switch (res) {
                                case JOptionPane.YES_OPTION:
                                    if (!((ConstantsTab)newState.getDockable()).save(true)) ev.cancel();
                                    break;
                                case JOptionPane.CANCEL_OPTION:
                                    ev.cancel();
                                    break;
                            }
                        }
                        else if (newState.getDockable() instanceof VariablesTab && ((VariablesTab)newState.getDockable()).isChanged(true)) {
                            int res = Actions.showYesNoCancelDialog(RootData.language.getString("msg.question.closeVariables"));
                            switch (res) {
                                case JOptionPane.YES_OPTION:
                                    if (!((VariablesTab)newState.getDockable()).save(true)) ev.cancel();
                                    break;
                                case JOptionPane.CANCEL_OPTION:
                                    ev.cancel();
                                    break;
                            }
                        }
                        else if (newState.getDockable() instanceof ParametersTab && ((ParametersTab)newState.getDockable()).isChanged(true)) {
                            int res = Actions.showYesNoCancelDialog(RootData.language.getString("msg.question.closeParameters"));
                            switch (res) {
                                case JOptionPane.YES_OPTION:
                                    if (!((ParametersTab)newState.getDockable()).save(true)) ev.cancel();
                                    break;
                                case JOptionPane.CANCEL_OPTION:
                                    ev.cancel();
                                    break;
                            }
                        }
                        else if (newState.getDockable() instanceof UsersTab && ((UsersTab)newState.getDockable()).isChanged(true)) {
                            int res = Actions.showYesNoCancelDialog(RootData.language.getString("msg.question.closeUsers"));
                            switch (res) {
                                case JOptionPane.YES_OPTION:
                                    if (!((UsersTab)newState.getDockable()).save(true)) ev.cancel();
                                    break;
                                case JOptionPane.CANCEL_OPTION:
                                    ev.cancel();
                                    break;
                            }
                        }
                        else if (newState.getDockable() instanceof BACnetObjectsTab && ((BACnetObjectsTab)newState.getDockable()).isChanged(true)) {
                            int res = Actions.showYesNoCancelDialog(RootData.language.getString("msg.question13"));
                            switch (res) {
                                case JOptionPane.YES_OPTION:
                                    if (!((BACnetObjectsTab)newState.getDockable()).save(true)) ev.cancel();
                                    break;
                                case JOptionPane.CANCEL_OPTION:
                                    ev.cancel();
                                    break;
                            }
                        }
                    }
                }
            }
        };
        desktop.addDockableStateWillChangeListener(wcl);
        // Called when the selected tab in the inner desktop changes. It copies that choice into
        // the project model, either as the active module or function block or as the active
        // special tab id that onActiveLadderChanged later uses to select the tab again.
        DockableSelectionListener dockableSelectionListener = new DockableSelectionListener() {
            @Override
            public void selectionChanged(DockableSelectionEvent ev) {
                    
                // Switching from the BIOS parameters tab to any other tab stops its communication;
                // selecting the BIOS tab itself leaves it running.
                if (!(ev.getSelectedDockable() instanceof BiosParamsTab) && BiosParamsTab.isTabVisible()){
                    BiosParamsTab.stopCommunication();
                    System.out.println("BIOS Comm stopped");
                } 
                // Without an active project no model state is updated; only the BIOS check above
                // runs.
                if (projects.getActiveProject() != null) {
                    if (ev.getSelectedDockable() instanceof ModuleView) {
                        ModuleView mv = (ModuleView)ev.getSelectedDockable();
                        // The active module is set on the project at index 0 of the projects list,
                        // while the later branches use getActiveProject.
                        projects.getProject(0).setActiveModule(mv.getModel());
                    }
                    else if (ev.getSelectedDockable() instanceof FBModuleView) {
                        FBModuleView mv = (FBModuleView)ev.getSelectedDockable();
                        // The flag passed to refreshView is true only when the selected
                        // dockable in this desktop is a PropertiesView.
                        Dockable propertiesView = desktop.getSelectedDockable();
                        mv.refreshView(propertiesView instanceof PropertiesView);
                        // The previous active block is read before setActive, so it can be
                        // compared with the newly selected view's model.
                        FBModule oldActive = projects.getProject(0).getActiveFB();
                        mv.setActive();
                        // Reselecting the block that is already active goes straight to
                        // setForceActiveFB. A different block first tries setActiveFB and falls
                        // back to setForceActiveFB when that returns false.
                        if (oldActive != null && oldActive == mv.getModel()) projects.getProject(0).setForceActiveFB(mv.getModel());
                        else if (!projects.getProject(0).setActiveFB(mv.getModel())) projects.getProject(0).setForceActiveFB(mv.getModel());
                    }
                    else if (ev.getSelectedDockable() instanceof DataTypesTab) {
                        // Special tabs first clear any module or ladder selection, then store
                        // their tab id as the active tab.
                        projects.getActiveProject().deselectLaddersAndModules();
                        projects.getActiveProject().setActiveTab(DATA_TYPES_TAB);
                    }
                    else if (ev.getSelectedDockable() instanceof UniversalInputsTab) {
                        projects.getActiveProject().deselectLaddersAndModules();
                        projects.getActiveProject().setActiveTab(UNIVERSAL_INPUTS_TAB);
                    }
                    else if (ev.getSelectedDockable() instanceof ConfigurationTab) {
                        projects.getActiveProject().deselectLaddersAndModules();
                        projects.getActiveProject().setActiveTab(CONFIGURATION_TAB);
                        ConfigurationTab ct = (ConfigurationTab)ev.getSelectedDockable();
                        // The configuration tab is reinitialised on every selection, not only when
                        // it is first opened.
                        ct.reInit();
                    }
                    else if (ev.getSelectedDockable() instanceof SymbolsTab) {
                        projects.getActiveProject().deselectLaddersAndModules();
                        if (((SymbolsTab)ev.getSelectedDockable()).isSystemSymbolsTab())
                            projects.getActiveProject().setActiveTab(SYSTEM_SYMBOLS_TAB);
                        else
                            projects.getActiveProject().setActiveTab(USER_SYMBOLS_TAB);
                    }
                    else if (ev.getSelectedDockable() instanceof ConstantsTab) {
                        projects.getActiveProject().deselectLaddersAndModules();
                        if (((ConstantsTab)ev.getSelectedDockable()).isSystemConstantTab())
                            projects.getActiveProject().setActiveTab(SYSTEM_CONSTANTS_TAB);
                        else
                            projects.getActiveProject().setActiveTab(USER_CONSTANTS_TAB);
                    }
                    else if (ev.getSelectedDockable() instanceof VariablesTab) {
                        projects.getActiveProject().deselectLaddersAndModules();
                        projects.getActiveProject().setActiveTab(VARIABLES_TAB);
                    }
                    else if (ev.getSelectedDockable() instanceof ParametersTab) {
                        projects.getActiveProject().deselectLaddersAndModules();
                        projects.getActiveProject().setActiveTab(PARAMETERS_TAB);
                    }
                    else if (ev.getSelectedDockable() instanceof UsersTab) {
                        projects.getActiveProject().deselectLaddersAndModules();
                        projects.getActiveProject().setActiveTab(USERS_TAB);
                    }
                    else if (ev.getSelectedDockable() instanceof BACnetObjectsTab) {
                        projects.getActiveProject().deselectLaddersAndModules();
                        projects.getActiveProject().setActiveTab(BACNET_OBJECTS_TAB);
                        ((BACnetObjectsTab)ev.getSelectedDockable()).setVisibleTabs();
                     }
                    else if (ev.getSelectedDockable() instanceof FunctionsTab) {
                        projects.getActiveProject().deselectLaddersAndModules();
                        projects.getActiveProject().setActiveTab(FUNCTIONS_TAB);
                     }
                }
            }
        };
        desktop.addDockableSelectionListener(dockableSelectionListener);
        desktop.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e){
            }
        });
        // Shows the editor popup menu on a right-button release anywhere on the inner desktop.
        desktop.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // BUTTON3 is the right mouse button in AWT; other buttons are ignored.
                if (e.getButton() != MouseEvent.BUTTON3) return;
                initPopupMenu();
                // The menu opens at the click point, relative to the component that received the
                // event.
                popupMenu.show((JComponent) e.getSource(), e.getX(), e.getY());
            }
        });
        // Subscribing comes last, so project notifications reach this object only after all
        // desktop listeners are in place.
        projects = RootData.getRootData().getProjects();
        ListenerUtils.addListener(projects, this);
    }
    
    /**
     * Scans all dockables registered in the inner desktop and returns the first module view whose
     * module name equals the argument, or null if none does. For example, with views for "Main"
     * and "Pump", asking for "Pump" returns the second view.
     */
    public ModuleView getModuleView(String moduleName) {
        DockableState[] ds = desktop.getDockables();
        for (int i = 0; i < ds.length; i++) {
            if (ds[i].getDockable() instanceof ModuleView) {
                ModuleView mv = (ModuleView) ds[i].getDockable();
                Module m = mv.getModel();
                if (m.getModuleName().equals(moduleName)) return mv;
            }
        }
        return null;
    }

    /**
     * Matches function block views by block name. If several views share one block, as per-path
     * editors created during monitoring can, the first one registered is returned.
     */
    public FBModuleView getFBView(String fbName) {
        DockableState[] ds = desktop.getDockables();
        for (int i = 0; i < ds.length; i++) {
            if (ds[i].getDockable() instanceof FBModuleView) {
                FBModuleView fbView = (FBModuleView) ds[i].getDockable();
                FBModule m = fbView.getModel();
                if (m.getName().equals(fbName)) return fbView;
            }
        }
        return null;
    }

    /**
     * Matches by block path instead of name, and marks the matching view active before returning
     * it; a path with no view returns null without side effects.
     */
    public FBModuleView getFBViewWithPath(String path) {
        DockableState[] ds = desktop.getDockables();
        for (int i = 0; i < ds.length; i++) {
            if (ds[i].getDockable() instanceof FBModuleView) {
                FBModuleView fbView = (FBModuleView) ds[i].getDockable();
                if (fbView.getBlockPath().equals(path)){
                    fbView.setActive();
                    return fbView;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns null when there is no active project, no active module, or no registered view for
     * that module's name.
     */
    public ModuleView getActiveModuleView() {
        Project p = projects.getActiveProject();
        ModuleView ret = null;
        if (p != null) {
            Module m = p.getActiveModule();
            if (m != null) ret = getModuleView(m.getModuleName());
        }
        return ret;
    }

    /**
     * Reports the desktop's own selection, which can be any tab type, not only a module view.
     */
    public Dockable getSelectedComponent() {
        return desktop.getSelectedDockable();
    }
    
    /**
     * Places a new tab next to the existing docked tabs; a null dockable, which addTab produces
     * for unknown names, is ignored.
     */
    private void addDockable(Dockable dockable) {
        if (dockable == null) return;
        DockableState[] ds = desktop.getDockables();
        // the new tab goes right after the last docked dockable
        int count = 0, last = 0;
        for (int i = 0; i < ds.length; i++) {
            if (ds[i].isDocked()) {
                count++;
                last = i;
            }
        }
        // With nothing docked there is no tab to attach to, so the dockable is added to the
        // desktop on its own.
        if (count == 0) {
            desktop.addDockable(dockable);
        }
        else desktop.createTab(ds[last].getDockable(), dockable, last + 1, true);
    }
    
    /**
     * Handles a notification that carries no event info, treated as a change to the project set.
     * With no active project every dockable is unregistered. Otherwise a tab is opened for each
     * opened module that has no view yet, and the active item is selected.
     */
    private void onProjectsChanged() {
        if (projects.getActiveProject() == null) {
            DockableState[] ds = desktop.getDockables();
            for (int i = 0; i < ds.length; i++) desktop.unregisterDockable(ds[i].getDockable());
        }
        else {
            for (int i = 0; i < projects.getActiveProject().getOpenedModulesCount(); i++) {
                String moduleName = projects.getActiveProject().getOpenedModule(i);
                // Existing views are skipped, so running this again does not create duplicate
                // module tabs.
                if (getModuleView(moduleName) == null) addTab(moduleName,null);
            }
            onActiveLadderChanged();
        }
    }
    
    /**
     * Selects the tab of the project's active item, in priority order: active module, then active
     * function block, then active special tab. Only the first non-null one is considered. The
     * active project must be non-null, because p is dereferenced without a check.
     */
    private void onActiveLadderChanged() {
        Project p = projects.getActiveProject();
        if (p.getActiveModule() != null) {
            if (getModuleView(p.getActiveModule().getModuleName()) != null) {
                ModuleView mv = getModuleView(p.getActiveModule().getModuleName());
                // The lookup returns null when the view is not inside a tabbed container, for
                // example when it is the only dockable; then nothing is selected.
                TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(mv);
                if (tc != null) tc.setSelectedDockable(mv);
            }
        }
        else if(p.getActiveFB() != null){
            // While monitoring is active, function block tabs are not selected from here, since
            // lookup by name could pick the wrong per-path view.
            if (!OnlineStatus.getOnlineStatus().isMonitorActive() && getFBView(p.getActiveFB().getName()) != null) {
                FBModuleView fbView = getFBView(p.getActiveFB().getName());
                TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(fbView);
                if (tc != null) tc.setSelectedDockable(fbView);
            }
        }
        else if (p.getActiveSpecialTab() != null) {
            Dockable dt = p.getActiveSpecialTab();
            TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(dt);
            if (tc != null) tc.setSelectedDockable(dt);
        }
    }

    
    /**
     * Turns a name into a dockable: a project module first, then a function block, then the tab id
     * constants; an unknown name leaves dockable null, and nothing is added. Each branch also
     * marks its model's tab as visible, which makes the show methods select the existing tab next
     * time instead of adding another.
     */
    public void addTab(String moduleName, String blockPath) {
        Dockable dockable = null;
        Project project = projects.getActiveProject();
        if (project != null && project.getModule(moduleName) != null) {
            Module module = project.getModule(moduleName);
            dockable = module.getModuleViewTab();
            module.setIsTabVisible(true);
    }
    else if (project != null && project.getFunctionalBlock(moduleName) != null){
            FBModule m = project.getFunctionalBlock(moduleName);
            // While monitoring, a block opened with a path gets its own editor and visibility flag
            // for that path; otherwise the block's shared editor is used.
            if (OnlineStatus.getOnlineStatus().isMonitorActive() && blockPath != null){
               dockable = m.getFunctionalBlockEditorTab(blockPath);
               m.setIsTabVisible(blockPath, true);
            }
            else {
                dockable = m.getFunctionalBlockEditorTab();
                m.setIsTabVisible(true);
            }
            // The function block editor tab is cast to a view so it can be marked active as soon
            // as it is created.
            FBModuleView fbView = (FBModuleView) dockable;
            fbView.setActive();
         }
        else if (moduleName.equals(DATA_TYPES_TAB)) {
            dockable = project.getDataTypes().getDataTypesTab();
            project.getDataTypes().setIsTabVisible(true);
        }
        else if (moduleName.equals(UNIVERSAL_INPUTS_TAB)) {
            dockable = project.getUniversalInputs().getUniversalInputsTab();
            project.getUniversalInputs().setIsTabVisible(true);
        }
        else if (moduleName.equals(CONFIGURATION_TAB)) {
            dockable = project.getConfiguration().getConfigurationTab();
            project.getConfiguration().setIsTabVisible(true);
        }
        else if (moduleName.equals(USER_SYMBOLS_TAB)) {
            dockable = project.getUserSymbolsTable().getSymbolsTab();
            project.getUserSymbolsTable().setIsTabVisible(true);
        }
        else if (moduleName.equals(SYSTEM_SYMBOLS_TAB)) {
            dockable = project.getSystemSymbolsTable().getSymbolsTab();
            project.getSystemSymbolsTable().setIsTabVisible(true);
        }
        else if (moduleName.equals(FUNCTIONS_TAB)) {
            dockable = project.getFunctions().getFunctionsTab();
            project.getFunctions().setIsTabVisible(true);
        }
        else if (moduleName.equals(USER_CONSTANTS_TAB)) {
            dockable = project.getUserConstants().getConstantsTab();
            project.getUserConstants().setIsTabVisible(true);
        }
        else if (moduleName.equals(SYSTEM_CONSTANTS_TAB)) {
            dockable = project.getSystemConstants().getConstantsTab();
            project.getSystemConstants().setIsTabVisible(true);
        }
        else if (moduleName.equals(VARIABLES_TAB)) {
            dockable = project.getVariables().getVariablesTab();
            project.getVariables().setIsTabVisible(true);
        }

        else if (moduleName.equals(PARAMETERS_TAB)) {
            dockable = project.getParameters().getParametersTab();
            project.getParameters().setIsTabVisible(true);
        }
        else if (moduleName.equals(USERS_TAB)) {
            dockable = project.getUsers().getUsersTab();
            project.getUsers().setIsTabVisible(true);
        }
        else if (moduleName.equals(BIOS_PARAMS_TAB)) {
             dockable = BiosParamsTab.getBiosParamsTab();
              BiosParamsTab.setIsTabVisible(true);
        }
        else if (moduleName.equals(BACNET_OBJECTS_TAB)) {
            dockable = project.getBacnetObjects().getBacnetObjectsTab();
            project.getBacnetObjects().setIsTabVisible(true);
        }
        // Every addTab branch ends here, so positioning and null handling stay in addDockable.
        addDockable(dockable);
    }

    /**
     * Unregisters dockables that match a removed name. Module views match on module name, and
     * symbols tabs on their DockKey key. Function block views match on block path while monitoring
     * and on block name otherwise. Any BIOS parameters tab is closed and unregistered whatever the
     * name.
     */
    private void onModuleRemoved(String moduleName) {
        DockableState[] ds = desktop.getDockables();
        for (int i = 0; i < ds.length; i++) {
            if (ds[i].getDockable() instanceof ModuleView) {
                    ModuleView mv = (ModuleView) ds[i].getDockable();
                    if (mv.getModel().getModuleName().equals(moduleName)) {
                        desktop.getContext().unregisterDockable(mv);
                    }
            }
            else if (ds[i].getDockable() instanceof FBModuleView) {
                   FBModuleView fbView = (FBModuleView) ds[i].getDockable();
                    String s = "";
                    // The mode is read once per view, so the same name argument is compared
                    // against a path during monitoring and against a block name otherwise.
                    if (OnlineStatus.getOnlineStatus().isMonitorActive()) s = fbView.getBlockPath();
                    else s = fbView.getModel().getName();
                    if (s.equals(moduleName)) desktop.getContext().unregisterDockable(fbView);
            }
            else if (ds[i].getDockable() instanceof SymbolsTab) {
                SymbolsTab st = (SymbolsTab) ds[i].getDockable();
                System.out.println("");
                String s = st.getDockKey().getKey();
                if (s.equals(moduleName)) desktop.getContext().unregisterDockable(st);
            }
             
            else if (ds[i].getDockable() instanceof BiosParamsTab) {
                BiosParamsTab bpt = (BiosParamsTab) ds[i].getDockable();
                bpt.closeTab();
                desktop.getContext().unregisterDockable(bpt);
            }
        }
    }

    /**
     * Unregisters every function block view, including per-path monitoring views, whatever its
     * name or path.
     */
    private void removeAllFBs(){
        DockableState[] ds = desktop.getDockables();
        for (int i = 0; i < ds.length; i++) {
            if (ds[i].getDockable() instanceof FBModuleView) {
                FBModuleView fbView = (FBModuleView) ds[i].getDockable();
                desktop.getContext().unregisterDockable(fbView);
            }
        }
    }
    
    /**
     * Closes the BIOS parameters tab through its own closeTab before unregistering it, the same
     * two steps onModuleRemoved uses.
     */
    public void closeBiosParameters(){
        DockableState[] ds = desktop.getDockables();
        for (int i = 0; i < ds.length; i++) {
            if (ds[i].getDockable() instanceof BiosParamsTab) {
                BiosParamsTab bpt = (BiosParamsTab) ds[i].getDockable();
                bpt.closeTab();
                desktop.getContext().unregisterDockable(bpt);
            }
        }
    }
    
    @Override
    public void onStateChanged(StateEvent e) {
        Object[] eventInfo = e.getEventInfo();
        if (eventInfo != null) {
            // The info array must have at least one element with a non-null tag, because equals is
            // called on element 0.
            if (eventInfo[0].equals("activeModule")) {
                onActiveLadderChanged();
            }
            else if (eventInfo[0].equals("activeFB")){
                onActiveLadderChanged();
            }
            else if (eventInfo[0].equals("moduleOpened")) {
                addTab((String)eventInfo[1], null);
            }

            else if (eventInfo[0].equals("fbGetView")) {
                // The lookup by path also marks the view active; it is then refreshed with the
                // flag false and brought to the front of its tab container.
                String path = (String) eventInfo[1];
                FBModuleView fbView = getFBViewWithPath(path);
                fbView.refreshView(false);
                TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(fbView);
                if (tc != null) tc.setSelectedDockable(fbView);
            }
            else if (eventInfo[0].equals("fbOpened")){
                // A function block open carries both its name and its block path, so addTab can
                // pick a per-path editor while monitoring.
                addTab((String)eventInfo[1], (String)eventInfo[2]);
            }
            else if (eventInfo[0].equals("moduleClosed")) {
                // Module and function block closes share one removal path; onModuleRemoved tells
                // them apart by view type.
                onModuleRemoved((String)eventInfo[1]);
            } else if (eventInfo[0].equals("fbClosed")) {
                onModuleRemoved((String)eventInfo[1]);
            } else if (eventInfo[0].equals("allFbClosed")) {
                removeAllFBs();
            }

            else if (eventInfo[0].equals("moduleList")) {
            }
            else if (eventInfo[0].equals("fbList")) {
            }
            else if (eventInfo[0].equals("dirty")) {
            }
        }
        else onProjectsChanged();
    }
    
    /**
     * Adds a menu item bound to the action and then tries to load its icon from the classpath
     * folder /icons/, resolved through MainWindow's class. Any exception while loading is
     * swallowed, so the item stays in the menu without an icon.
     */
    private JMenuItem createPopupActionItem(JPopupMenu popup, Action action, String iconName) {
        JMenuItem result = new JMenuItem(action);
        popup.add(result);
        if (iconName != null) 
            try {
                result.setIcon(new ImageIcon(MainWindow.class.getResource("/icons/" + iconName)));
            }
            catch (Exception ignoredE) {            
            }                
        return result;
    }
    
    /**
     * Builds a fresh menu of four main-window actions, with a separator between the two save
     * actions and the module actions.
     */
    private void initPopupMenu() {
        popupMenu = new JPopupMenu();
        MainWindow mw = MainWindow.getMainWindow();
        createPopupActionItem(popupMenu, mw.saveProjectAction, "save.gif");
        createPopupActionItem(popupMenu, mw.saveProjectAsAction, "save.gif");
        popupMenu.addSeparator();
        createPopupActionItem(popupMenu, mw.closeModuleAction, null);
        createPopupActionItem(popupMenu, mw.openAllAction, "open.gif");
    }

    @Override
    public DockKey getDockKey() {
        return key;
    }

    @Override
    public Component getComponent() {
        return desktop;
    }

    /**
     * Select-or-add step for the configuration tab. If the tab is already visible it is brought to
     * the front of its container; otherwise addTab creates and docks it. The same pattern repeats
     * in the runnables below. Each is a single reused instance that is run through invokeLater.
     */
    private final Runnable showConfigurationRunnable = new Runnable() {
            @Override
            public void run() {
                if (Projects.getProjects().getActiveProject().getConfiguration().isTabVisible()) {
                    ConfigurationTab ct = Projects.getProjects().getActiveProject().getConfiguration().getConfigurationTab();
                    TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(ct);
                    if (tc != null) tc.setSelectedDockable(ct);
                }
                else 
                  addTab(CONFIGURATION_TAB, null);
      }
    };

    /**
     * Defers the work to the Swing event thread, after events already queued; an active project
     * must exist when the runnable runs.
     */
    public void showConfigurationTab() {
        SwingUtilities.invokeLater(showConfigurationRunnable);
    }

    private final Runnable showUserSymbolsRunnable = new Runnable() {
            @Override
            public void run() {
                 if (Projects.getProjects().getActiveProject().getUserSymbolsTable().isTabVisible()) {
                     SymbolsTab it = Projects.getProjects().getActiveProject().getUserSymbolsTable().getSymbolsTab();
                     TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(it);
                     if (tc != null) tc.setSelectedDockable(it);
                 }
                 else{ 
                    addTab(USER_SYMBOLS_TAB, null);
                 }
      }
    };

    public void showUserSymbolsTab() {
        SwingUtilities.invokeLater(showUserSymbolsRunnable);
    }
    
    /**
     * Opening the symbols tab through the project comes first, so the tab is shown before the new
     * symbol is added to it; both steps run together on the event thread.
     */
    public void showSymbolsTabAndAdd(final String newSymbol) {
        SwingUtilities.invokeLater(() -> {
        Projects.getProjects().getActiveProject().openUserSymbolsTab();
        Projects.getProjects().getActiveProject().getUserSymbolsTable().getSymbolsTab().addSymbol(newSymbol);
    });
}
    
    /**
     * Same order as adding: open the user symbols tab first, then select the symbol inside it.
     */
    public void showSymbolsTabAndSelect(final String symbol) {
         SwingUtilities.invokeLater(() -> {
        Projects.getProjects().getActiveProject().openUserSymbolsTab();
        Projects.getProjects().getActiveProject().getUserSymbolsTable().getSymbolsTab().selectSymbol(symbol);
    });
}
    
    /**
     * Works like the symbols variant, but for the user constants tab.
     */
    public void showConstantsTabAndAdd(final String newConstant) {
         SwingUtilities.invokeLater(() -> {
        Projects.getProjects().getActiveProject().openUserConstantsTab();
        Projects.getProjects().getActiveProject().getUserConstants().getConstantsTab().addConstant(newConstant);
    });
}
    
    public void showConstantsTabAndSelect(final String constant) {
        SwingUtilities.invokeLater(() -> {
        Projects.getProjects().getActiveProject().openUserConstantsTab();
        Projects.getProjects().getActiveProject().getUserConstants().getConstantsTab().selectConstant(constant);
    });
}
    
    /**
     * Lambda form of the same select-or-add step, for the variables tab.
     */
    private final Runnable showVariablesRunnable = () -> {
        if (Projects.getProjects().getActiveProject().getVariables().isTabVisible()) {
            VariablesTab vt = Projects.getProjects().getActiveProject().getVariables().getVariablesTab();
            TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(vt);
            if (tc != null) tc.setSelectedDockable(vt);
        }
        else addTab(VARIABLES_TAB, null);
    };

    public void showVariablesTab() {
        SwingUtilities.invokeLater(showVariablesRunnable);
    }
    

    /**
     * Opens the variables tab and then selects the named variable, both deferred to the event
     * thread.
     */
    public void showVariablesTabAndSelect(final String variable) {
    	
        SwingUtilities.invokeLater(() -> {
        
    Projects.getProjects().getActiveProject().openVariablesTab();
        Projects.getProjects().getActiveProject().getVariables().getVariablesTab().selectVariable(variable);
    });
}
    
    /**
     * Opens the variables tab and then adds the new variable to it.
     */
    public void showVariablesTabAndAdd(final String newVariable) {
        SwingUtilities.invokeLater(() -> {
        Projects.getProjects().getActiveProject().openVariablesTab();
        Projects.getProjects().getActiveProject().getVariables().getVariablesTab().addVariable(newVariable);
    });
}
    
    private final Runnable showParametersRunnable = new Runnable() {
            @Override
            public void run() {
                if (Projects.getProjects().getActiveProject().getParameters().isTabVisible()) {
                    ParametersTab it = Projects.getProjects().getActiveProject().getParameters().getParametersTab();
                    TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(it);
                    if (tc != null) tc.setSelectedDockable(it);
                }
                else addTab(PARAMETERS_TAB, null);
      }
    };

    public void showParametersTab() {
        SwingUtilities.invokeLater(showParametersRunnable);
    }
    
    private final Runnable showUsersRunnable = new Runnable() {
            @Override
            public void run() {
                if (Projects.getProjects().getActiveProject().getUsers().isTabVisible()) {
                    UsersTab ut = Projects.getProjects().getActiveProject().getUsers().getUsersTab();
                    TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(ut);
                    if (tc != null) tc.setSelectedDockable(ut);
                }
                else addTab(USERS_TAB, null);
      }
    };
    
    public void showUsersTab() {
        SwingUtilities.invokeLater(showUsersRunnable);
    }
    
    private final Runnable showFunctionsRunnable = new Runnable() {
            @Override
            public void run() {
                if (Projects.getProjects().getActiveProject().getFunctions().isTabVisible()) {
                    FunctionsTab ft = Projects.getProjects().getActiveProject().getFunctions().getFunctionsTab();
                    TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(ft);
                    if (tc != null) tc.setSelectedDockable(ft);
                }
                else addTab(FUNCTIONS_TAB, null);
      }
    };

    public void showFunctionsTab() {
        SwingUtilities.invokeLater(showFunctionsRunnable);
    }
    
    /**
     * The name refers to constants in general, but this runnable only shows the user constants
     * tab.
     */
    private final Runnable showConstantsRunnable = new Runnable() {
            @Override
            public void run() {
                if (Projects.getProjects().getActiveProject().getUserConstants().isTabVisible()) {
                    ConstantsTab ct = Projects.getProjects().getActiveProject().getUserConstants().getConstantsTab();
                    TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(ct);
                    if (tc != null) tc.setSelectedDockable(ct);
                }
                else addTab(USER_CONSTANTS_TAB, null);
      }
    };

    public void showUserConstantsTab() {
        SwingUtilities.invokeLater(showConstantsRunnable);
    }
    
    /**
     * The library is captured by the queued task. addTab has no library branch, so a hidden
     * library tab is marked visible here and docked directly through addDockable.
     */
    public void showLibraryTab(final Library library) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                    if (library.isTabVisible()) {
                        LibraryTab lt = library.getLibraryTab();
                        TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(lt);
                        if (tc != null) tc.setSelectedDockable(lt);
                    }
                    else 
                    { library.setIsTabVisible(true);
                        addDockable(library.getLibraryTab());
                    }
            }
        });
    }

            
    /**
     * Uses a runnable field declared below; field initializers run during construction, so it is
     * set before this method can be called.
     */
    public void showBiosParamsTab() {
        SwingUtilities.invokeLater(showBiosParamRunnable);
    }
    
    /**
     * The BIOS parameters tab has a single static instance and static visibility flag, so no
     * active project is needed to select it, though addTab still receives the tab id.
     */
    private final Runnable showBiosParamRunnable = new Runnable() {
            @Override
            public void run() {
                 if (BiosParamsTab.isTabVisible()) {
                    BiosParamsTab p = BiosParamsTab.getBiosParamsTab();
                    TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(p);
                    if (tc != null) tc.setSelectedDockable(p);
                 }
                 else addTab(BIOS_PARAMS_TAB, null);
      }
    };
    
    /**
     * Defers the BACnet objects select-or-add step to the event thread.
     */
    public void showBACnetObjectsTab() {
        SwingUtilities.invokeLater(showBacnetRunnable);
    }
    
    /**
     * Reads the projects field instead of the static accessor; both return the active project.
     */
    private final Runnable showBacnetRunnable = new Runnable() {
            @Override
            public void run() {
                if (projects.getActiveProject().getBacnetObjects().isTabVisible()) {
                    BACnetObjectsTab bot = projects.getActiveProject().getBacnetObjects().getBacnetObjectsTab();
                    TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(bot);
                    if (tc != null) tc.setSelectedDockable(bot);
                }
                else addTab(BACNET_OBJECTS_TAB, null);
      }
    };
    
    /**
     * Select-or-add step for the data types tab, scheduled by showDataTypesTab.
     */
    private final Runnable showDataTypesRunnable = new Runnable() {
            @Override
            public void run() {
                if (Projects.getProjects().getActiveProject().getDataTypes().isTabVisible()) {
                    DataTypesTab dtt = Projects.getProjects().getActiveProject().getDataTypes().getDataTypesTab();
                    TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(dtt);
                    if (tc != null) tc.setSelectedDockable(dtt);
                }
                else addTab(DATA_TYPES_TAB, null);
      }
    };
    
    public void showDataTypesTab() {
        SwingUtilities.invokeLater(showDataTypesRunnable);
    }
    
    /**
     * Select-or-add step for the universal inputs tab, in the same form as the others.
     */
    private final Runnable showUIRunnable = new Runnable() {     
            @Override
            public void run() {
                if (Projects.getProjects().getActiveProject().getUniversalInputs().isTabVisible()) {
                    UniversalInputsTab ui = Projects.getProjects().getActiveProject().getUniversalInputs().getUniversalInputsTab();
                    TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(ui);
                    if (tc != null) tc.setSelectedDockable(ui);
                }
                else addTab(UNIVERSAL_INPUTS_TAB, null);
      }
    };
    
    /**
     * Runs on the caller's thread, not deferred. It selects the active block's view found by name,
     * then asks for keyboard focus on that view's component; when no block is active it does
     * nothing.
     */
    public void selectActiveFB() {
        FBModule m = projects.getActiveProject().getActiveFB();
        if (m != null) {
            FBModuleView fbView = getFBView(m.getName());
            TabbedDockableContainer tc = DockingUtilities.findTabbedDockableContainer(fbView);
            if (tc != null) tc.setSelectedDockable(fbView);
            fbView.getComponent().requestFocusInWindow();
        }
    }
}
