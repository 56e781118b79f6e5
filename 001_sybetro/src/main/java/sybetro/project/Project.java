package sybetro.project;

import app.components.editor.cfcEditor.Viewable;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;

import com.velvefen.cmanufactureutility.devicedecriptor.DeviceDescriptorSegment;
import com.velvefen.cmanufactureutility.devicedecriptor.ProcessorType;
import com.vlsolutions.swing.docking.Dockable;

import core.persist.Persistable;
import core.persist.Reader;
import core.persist.Writer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.xml.sax.SAXException;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Lib.Lib;
import sybetro.project.bacnet.BACnetObjects;
import sybetro.project.config.Configuration;
import sybetro.project.config.SystemLibraryList;
import sybetro.project.config.UsersLibraryList;
import sybetro.project.constants.Constants;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.datatypes.DataTypes;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.enums.Enum;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.FBModules;
import sybetro.project.fb.view.FBModuleView;
import sybetro.project.functions.Functions;
import sybetro.project.libraries.Library;
import sybetro.project.module.Module;
import sybetro.project.parameters.Parameters;
import sybetro.project.symbolsTable.SymbolsTable;
import sybetro.project.symbolsTable.SymbolsTableEntry;
import sybetro.project.universalInputs.UniversalInputs;
import sybetro.project.users.Users;
import sybetro.project.variables.VariableEntry;
import sybetro.project.variables.Variables;
import sybetro.project.watchWindow.WatchTable;
import sybetro.settings.Settings;
import sybetro.system.biosparams.view.BiosParamsTab;
import sybetro.utils.FileUtils;
import sybetro.window.view.editorView.TabbedEditor;

/**
 * One open project: its configuration, tables, modules, libraries and function blocks, and which
 * of them are open in the editor. activeTab holds a module name, an FB name ("X.jfb") or a
 * special tab key ("$userSymbols" ...). Changes are told to the Projects listeners.
 */
public class Project implements Persistable {

    /** Library name of the project's own function blocks. */
    public static final String MAIN_FB_LIBRARY = "main_func_blocks";

    /** Set while a DREC block is in use; the block editor reads it. */
    public static boolean isDrecUsed;

    private String activeTab;
    public boolean displaySymbols = true;
    private Configuration configuration = new Configuration();
    private SymbolsTable userSymbolsTable = new SymbolsTable();
    private Constants userConstants = new Constants();
    private Variables variables = new Variables();
    private DataTypes dataTypes = new DataTypes();
    private Functions functions = new Functions();
    private Parameters parameters = new Parameters();
    private Users users = new Users();
    private UniversalInputs universalInputs = new UniversalInputs();
    private BACnetObjects bacnetObjects = new BACnetObjects();
    private WatchTable watchTable = new WatchTable();
    private Modules modules = new Modules();
    private Libs libs = new Libs();
    private FBModules fbModules = new FBModules();
    private OpenedModules openedModules = new OpenedModules();

    private transient Projects projects;
    private transient File projectFile;
    private transient boolean dirty;
    private transient SymbolsTable systemSymbolsTable;
    private transient Constants systemConstants;
    private transient Module activeModule;
    private transient FBModule activeFB;
    private transient Dockable activeSpecialTab;

    /**
     * Names of the modules, FBs and special tabs open in the editor.
     */
    public static class OpenedModules extends ArrayList<String> {

        public static Class elemsType = String.class;
    }

    /**
     * For Reader and Writer: no side effects.
     */
    public Project() {
    }

    /**
     * A new project without a file yet.
     */
    public Project(Projects projects) {
        this.projects = projects;
        configuration = new Configuration(this);
        configuration.setSystemLibraryList(new SystemLibraryList());
        configuration.setUsersLibraryList(new UsersLibraryList());
        userSymbolsTable = new SymbolsTable(this, false);
        userConstants = new Constants(this, false);
        variables = new Variables(this);
        dataTypes = new DataTypes(this);
        functions = new Functions(this);
        parameters = new Parameters(this);
        users = new Users(this);
        universalInputs = new UniversalInputs(this);
        bacnetObjects = new BACnetObjects(this);
        watchTable = new WatchTable(this);
        systemSymbolsTable = new SymbolsTable(this, true);
        systemConstants = new Constants(this, true);
    }

    /**
     * Reads the project file (core.persist XML, root element Project); a file that cannot be
     * parsed or does not describe a project gives InvalidProjectFileException.
     */
    static Project openProject(Projects projects, File projectFile) throws IOException, InvalidProjectFileException {
        if (!projectFile.isFile()) {
            throw new FileNotFoundException(projectFile.getPath());
        }
        Project project;
        try {
            project = (Project) Reader.readObjectFromFile(Project.class, projectFile);
        } catch (SAXException | RuntimeException e) {
            throw new InvalidProjectFileException(projectFile.getPath() + ": " + e.getMessage());
        }
        project.afterRead(projects, projectFile);
        Settings.getSettings().getProjectsSettings().getRecentProjects().addItem(projectFile.getPath());
        return project;
    }

    /**
     * Opens a file of the earlier version: its entries are brought to the present form and the
     * project is marked changed.
     */
    static Project openPreviousVersionProject(Projects projects, File projectFile) throws IOException, InvalidProjectFileException {
        Project project = openProject(projects, projectFile);
        project.userConstants.convertToNewFileVersion();
        project.variables.convertToNewFileVersion();
        project.functions.convertToNewFileVersion();
        project.setDirty(true);
        return project;
    }

    /**
     * Links every part read from the file back to this project and rebuilds what is not stored.
     */
    private void afterRead(Projects projects, File projectFile) {
        this.projects = projects;
        this.projectFile = projectFile.getAbsoluteFile();
        configuration.project = this;
        if (configuration.getSystemLibraryList() == null) {
            configuration.setSystemLibraryList(new SystemLibraryList());
        }
        if (configuration.getUsersLibraryList() == null) {
            configuration.setUsersLibraryList(new UsersLibraryList());
        }
        for (Library lib : configuration.getSystemLibraryList()) {
            lib.getFBModules().forEach(fb -> fb.setProject(this));
        }
        for (Library lib : configuration.getUsersLibraryList()) {
            lib.getFBModules().forEach(fb -> fb.setProject(this));
        }
        userSymbolsTable.project = this;
        userConstants.project = this;
        variables.project = this;
        dataTypes.project = this;
        functions.project = this;
        parameters.project = this;
        users.project = this;
        universalInputs.project = this;
        bacnetObjects.project = this;
        watchTable.project = this;
        modules.forEach(m -> m.setProject(this));
        libs.forEach(l -> l.setProject(this));
        fbModules.forEach(fb -> fb.setProject(this));
        systemSymbolsTable = new SymbolsTable(this, true);
        systemConstants = new Constants(this, true);
        if (activeTab != null && !activeTab.startsWith("$")) {
            activeModule = getModule(activeTab);
            activeFB = activeModule == null ? getFunctionalBlock(activeTab) : null;
        }
    }

    /**
     * Writes the project file now, without dialogs; false when it could not be written.
     */
    public boolean saveWithoutCheck() {
        try {
            Writer.writeObjectToFile(this, projectFile);
        } catch (IOException | RuntimeException e) {
            Actions.showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err.projectFile"), projectFile, e.getMessage()));
            return false;
        }
        Settings.getSettings().getProjectsSettings().getRecentProjects().addItem(projectFile.getPath());
        setDirty(false);
        return true;
    }

    /**
     * Gives the project the file projectFile and writes it there. When the folder changes, the
     * local module sources, the .jfb files and libs/ are copied along.
     */
    public boolean saveAs(File projectFile) {
        File newFile = projectFile.getAbsoluteFile();
        File oldDir = getDirectory();
        File newDir = newFile.getParentFile();
        try {
            FileUtils.createDirIfNotExists(newDir);
            if (oldDir != null && !canonical(oldDir).equals(canonical(newDir))) {
                for (Module module : modules) {
                    File source = module.getFile();
                    if (module.isLocal() && source.exists()) {
                        FileUtils.copyFile(source, new File(newDir, source.getName()));
                    }
                }
                for (FBModule fb : fbModules) {
                    File source = new File(oldDir, fb.getName());
                    if (source.exists()) {
                        FileUtils.copyFile(source, new File(newDir, fb.getName()));
                    }
                }
                copyTree(new File(oldDir, "libs"), new File(newDir, "libs"));
            }
        } catch (IOException e) {
            Actions.showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err.projectFile"), newDir, e.getMessage()));
            return false;
        }
        this.projectFile = newFile;
        fbModules.forEach(fb -> fb.setFile(null));
        for (int i = 0; i < getUserFBCount(); i++) {
            getUserLib(i).getFBModules().forEach(fb -> fb.setFile(null));
        }
        fire(p -> p.fireProjectNameChanged());
        return saveWithoutCheck();
    }

    private static void copyTree(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        FileUtils.createDirIfNotExists(to);
        for (File file : files) {
            if (file.isDirectory()) {
                copyTree(file, new File(to, file.getName()));
            } else {
                FileUtils.copyFile(file, new File(to, file.getName()));
            }
        }
    }

    /**
     * Writes the C sources of the project into dir for the compiler; an error text, or null.
     */
    public String exportProject(File dir) throws Exception {
        boolean cSeries = isC2Series();
        String error = sybetro.project.binary.Export.exportProjectDevice(this, dir, cSeries, cSeries && !isSAM3SDevice() && !isSAM4SDevice());
        if (error != null) {
            return error;
        }
        if (cSeries) {
            // The C2 Makefile lists the module files themselves, in this folder.
            for (Module module : modules) {
                java.nio.file.Files.copy(module.getFile().toPath(), new File(dir, module.getFile().getName()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } else if ("PLC Sim".equals(configuration.getPLCDevice())) {
            // The IL list <short name>.conf for Convert.Il2CparsePLCSim: main.il (empty when the
            // program is all in the FBs) and the other IL modules, with their .preset files.
            StringBuilder list = new StringBuilder("main.il\n");
            boolean mainIl = false;
            for (Module module : modules) {
                File il = module.getFile();
                if (il.getName().toLowerCase().endsWith(".il")) {
                    mainIl |= il.getName().equalsIgnoreCase("main.il");
                    if (!il.getName().equalsIgnoreCase("main.il")) {
                        list.append(il.getName()).append('\n');
                    }
                    java.nio.file.Files.copy(il.toPath(), new File(dir, il.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    File preset = new File(il.getParentFile(), module.getModuleName() + ".preset");
                    if (preset.isFile()) {
                        java.nio.file.Files.copy(preset.toPath(), new File(dir, preset.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            if (!mainIl) {
                FileUtils.setFileContent(new File(dir, "main.il"), "");
            }
            FileUtils.setFileContent(new File(dir, getShortName() + ".conf"), list.toString());
        }
        return null;
    }

    /**
     * The project name without spaces, cut to its first 7 characters when longer than 8, as the
     * drivers name the .conf file.
     */
    private String getShortName() {
        String name = getProjectName().replace(" ", "");
        return name.length() > 8 ? name.substring(0, 7) : name;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public SymbolsTable getUserSymbolsTable() {
        return userSymbolsTable;
    }

    public SymbolsTable getSystemSymbolsTable() {
        return systemSymbolsTable;
    }

    public Constants getUserConstants() {
        return userConstants;
    }

    public Constants getSystemConstants() {
        return systemConstants;
    }

    public Variables getVariables() {
        return variables;
    }

    public DataTypes getDataTypes() {
        return dataTypes;
    }

    public Functions getFunctions() {
        return functions;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public Users getUsers() {
        return users;
    }

    public UniversalInputs getUniversalInputs() {
        return universalInputs;
    }

    public BACnetObjects getBacnetObjects() {
        return bacnetObjects;
    }

    public WatchTable getWatchTable() {
        return watchTable;
    }

    /**
     * The project file's name without its extension; null while there is no file.
     */
    public String getProjectName() {
        if (projectFile == null) {
            return null;
        }
        String name = projectFile.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public String getDirectoryPath() {
        return projectFile == null ? null : projectFile.getAbsoluteFile().getParent();
    }

    public File getDirectory() {
        return projectFile == null ? null : projectFile.getAbsoluteFile().getParentFile();
    }

    public File getProjectFile() {
        return projectFile;
    }

    public boolean hasAssociatedFile() {
        return projectFile != null;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Listeners hear of it only when the flag changes.
     */
    public void setDirty(boolean dirty) {
        if (this.dirty != dirty) {
            this.dirty = dirty;
            if (projects != null) {
                projects.fireDirtyChanged();
            }
        }
    }

    public boolean isDisplaySymbols() {
        return displaySymbols;
    }

    public void setDisplaySymbols(boolean displaySymbols) {
        this.displaySymbols = displaySymbols;
        fire(p -> p.fireDisplaySymbolsChanged());
    }

    public void fireEditCell() {
        fire(p -> p.fireEditCell());
    }

    public String getActiveTab() {
        return activeTab;
    }

    /**
     * A special tab key also makes that tab the active special tab and clears the active module
     * and FB.
     */
    public void setActiveTab(String activeTab) {
        this.activeTab = activeTab;
        activeSpecialTab = null;
        if (activeTab != null && activeTab.startsWith("$")) {
            activeModule = null;
            activeFB = null;
        }
    }

    public Module getActiveModule() {
        return activeModule;
    }

    public void setActiveModule(Module module) {
        activeModule = module;
        activeFB = null;
        activeTab = module == null ? null : module.getModuleName();
        fire(p -> p.fireActiveModuleChanged());
    }

    public FBModule getActiveFB() {
        return activeFB;
    }

    /**
     * False, changing nothing, when the FB is already the active one.
     */
    public boolean setActiveFB(FBModule fb) {
        if (fb == activeFB) {
            return false;
        }
        setForceActiveFB(fb);
        return true;
    }

    public void setForceActiveFB(FBModule fb) {
        activeFB = fb;
        activeModule = null;
        activeTab = fb == null ? null : fb.getName();
        fire(p -> p.fireActiveFBChanged());
    }

    /**
     * The tab of the special key in activeTab, or null when activeTab holds no such key.
     */
    public Dockable getActiveSpecialTab() {
        if (activeSpecialTab == null && activeTab != null && activeTab.startsWith("$")) {
            activeSpecialTab = getSpecialTab(activeTab);
        }
        return activeSpecialTab;
    }

    /**
     * Opens the tab and makes it the active one.
     */
    public void setActiveSpecialTab(Dockable tab) {
        String key = tab.getDockKey().getKey();
        openTab(key);
        setActiveTab(key);
    }

    private Dockable getSpecialTab(String key) {
        switch (key) {
            case TabbedEditor.DATA_TYPES_TAB: return dataTypes.getDataTypesTab();
            case TabbedEditor.UNIVERSAL_INPUTS_TAB: return universalInputs.getUniversalInputsTab();
            case TabbedEditor.CONFIGURATION_TAB: return configuration.getConfigurationTab();
            case TabbedEditor.USER_SYMBOLS_TAB: return userSymbolsTable.getSymbolsTab();
            case TabbedEditor.SYSTEM_SYMBOLS_TAB: return systemSymbolsTable.getSymbolsTab();
            case TabbedEditor.FUNCTIONS_TAB: return functions.getFunctionsTab();
            case TabbedEditor.USER_CONSTANTS_TAB: return userConstants.getConstantsTab();
            case TabbedEditor.SYSTEM_CONSTANTS_TAB: return systemConstants.getConstantsTab();
            case TabbedEditor.VARIABLES_TAB: return variables.getVariablesTab();
            case TabbedEditor.PARAMETERS_TAB: return parameters.getParametersTab();
            case TabbedEditor.USERS_TAB: return users.getUsersTab();
            case TabbedEditor.BIOS_PARAMS_TAB: return BiosParamsTab.getBiosParamsTab();
            case TabbedEditor.BACNET_OBJECTS_TAB: return bacnetObjects.getBacnetObjectsTab();
            default: return null;
        }
    }

    public void deselectLaddersAndModules() {
        activeModule = null;
        activeFB = null;
    }

    public int getModulesCount() {
        return modules.size();
    }

    public Module getModule(int index) {
        return modules.get(index);
    }

    public Module getModule(String name) {
        for (Module module : modules) {
            if (module.getModuleName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    public boolean moduleExists(String name) {
        return getModule(name) != null;
    }

    public boolean containsModule(Module module) {
        return modules.contains(module);
    }

    public int getFunctionalBlocksCount() {
        return fbModules.size();
    }

    public FBModule getFunctionalBlock(int index) {
        return fbModules.get(index);
    }

    /**
     * The FB with this name ("X.jfb") among the project's own FBs, then in the user and the
     * system libraries; null when there is none.
     */
    public FBModule getFunctionalBlock(String name) {
        for (FBModule fb : allFBs()) {
            if (fb.getName().equals(name)) {
                return fb;
            }
        }
        return null;
    }

    private List<FBModule> allFBs() {
        List<FBModule> all = new ArrayList<>(fbModules);
        for (int i = 0; i < getUserFBCount(); i++) {
            if (getUserLib(i).getFBModules() != null) {
                all.addAll(getUserLib(i).getFBModules());
            }
        }
        for (int i = 0; i < getSystemFBCount(); i++) {
            if (getSystemLib(i).getFBModules() != null) {
                all.addAll(getSystemLib(i).getFBModules());
            }
        }
        return all;
    }

    public boolean containsFB(FBModule fb) {
        return allFBs().contains(fb);
    }

    /** Number of user libraries. */
    public int getUserFBCount() {
        return configuration.getUsersLibraryList() == null ? 0 : configuration.getUsersLibraryList().size();
    }

    public Library getUserLib(int index) {
        return configuration.getUsersLibraryList().get(index);
    }

    /** Number of system libraries. */
    public int getSystemFBCount() {
        return configuration.getSystemLibraryList() == null ? 0 : configuration.getSystemLibraryList().size();
    }

    public Library getSystemLib(int index) {
        return configuration.getSystemLibraryList().get(index);
    }

    public boolean containsUserLib(String libName) {
        for (int i = 0; i < getUserFBCount(); i++) {
            if (getUserLib(i).getName().equals(libName)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsSystemLib(String libName) {
        for (int i = 0; i < getSystemFBCount(); i++) {
            if (getSystemLib(i).getName().equals(libName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes a new FB and its .jfb file, in the project itself (library main_func_blocks) or in
     * the named user library; null when an FB of that name exists.
     */
    public FBModule createFB(String name, boolean fbC, String library) {
        if (getFunctionalBlock(name + ".jfb") != null) {
            return null;
        }
        FBModule fb = new FBModule(this, name, fbC, library, false);
        if (library == null || MAIN_FB_LIBRARY.equals(library)) {
            fbModules.add(fb);
        } else {
            configuration.addModulIntoUserLib(library, fb);
        }
        fire(p -> p.fireFBListChanged());
        setDirty(true);
        return fb;
    }

    public FBModule createAndOpenFB(String name, boolean fbC, String library) {
        FBModule fb = createFB(name, fbC, library);
        if (fb != null) {
            openFB(fb, null);
        }
        return fb;
    }

    public void addMainFB() {
        createFB("MAIN_FB", false, MAIN_FB_LIBRARY);
    }

    /**
     * Records the FB as open and tells the editor to show it.
     */
    public void openFB(FBModule fb, String blockPath) {
        if (!openedModules.contains(fb.getName())) {
            openedModules.add(fb.getName());
        }
        fire(p -> p.fireFBOpened(fb.getName(), blockPath));
    }

    /**
     * Records the module as open and tells the editor to show it.
     */
    public void openModule(Module module) {
        if (!openedModules.contains(module.getModuleName())) {
            openedModules.add(module.getModuleName());
        }
        if (!module.isIsTabVisible()) {
            fire(p -> p.fireModuleOpened(module.getModuleName()));
        }
    }

    public void closeModule(Module module) {
        openedModules.remove(module.getModuleName());
        if (activeModule == module) {
            activeModule = null;
            activeTab = null;
        }
        fire(p -> p.fireModuleClosed(module.getModuleName()));
    }

    /**
     * Keeps a renamed FB recorded as open, under its new name.
     */
    public void renameOpenedFB(String oldName, String newName) {
        openedModules.replaceAll(name -> name.equals(oldName) ? newName : name);
    }

    public void closeFB(FBModule fb) {
        openedModules.remove(fb.getName());
        if (activeFB == fb) {
            activeFB = null;
            activeTab = null;
        }
        fire(p -> p.fireFBClosed(fb.getName()));
    }

    /**
     * Closes every FB view, the per-path monitoring views too.
     */
    public void closeAllFBs() {
        fire(p -> p.fireAllFBClosed());
    }

    /**
     * Brings the monitoring view of this block path to the front.
     */
    public void showFBView(String blockPath) {
        fire(p -> p.fireFbGetView(blockPath));
    }

    public void addModule(Module module) {
        modules.add(module);
        fireModuleListChanged();
        setDirty(true);
    }

    public void removeModule(Module module) {
        modules.remove(module);
        openedModules.remove(module.getModuleName());
        fireModuleListChanged();
        setDirty(true);
    }

    /**
     * Takes the FB out of the project or of its user library.
     */
    public void removeFB(FBModule fb) {
        if (!fbModules.remove(fb)) {
            for (int i = 0; i < getUserFBCount(); i++) {
                getUserLib(i).getFBModules().remove(fb);
            }
        }
        openedModules.remove(fb.getName());
        fire(p -> p.fireFBListChanged());
        setDirty(true);
    }

    public boolean isModuleLoaded(String name) {
        return openedModules.contains(name);
    }

    public boolean isFBLoaded(String name) {
        return openedModules.contains(name);
    }

    public boolean isFBSystemLibLoaded(String name) {
        return openedModules.contains(name);
    }

    public boolean isFBUserLibLoaded(String name) {
        return openedModules.contains(name);
    }

    public boolean isModuleOpened(String name) {
        return openedModules.contains(name);
    }

    public int getOpenedModulesCount() {
        return openedModules.size();
    }

    public String getOpenedModule(int index) {
        return openedModules.get(index);
    }

    public Module getLoadedModule(String name) {
        return isModuleLoaded(name) ? getModule(name) : null;
    }

    public FBModule getLoadedFB(String name) {
        return isFBLoaded(name) ? getFunctionalBlock(name) : null;
    }

    public void openUserSymbolsTab() {
        openTab(TabbedEditor.USER_SYMBOLS_TAB);
    }

    public void openUserConstantsTab() {
        openTab(TabbedEditor.USER_CONSTANTS_TAB);
    }

    public void openVariablesTab() {
        openTab(TabbedEditor.VARIABLES_TAB);
    }

    /**
     * A tab that is not shown yet is added by the editor on the moduleOpened event; a shown one
     * is selected.
     */
    private void openTab(String key) {
        if (!openedModules.contains(key)) {
            openedModules.add(key);
        }
        Dockable tab = getSpecialTab(key);
        if (tab != null && isTabVisible(key)) {
            com.vlsolutions.swing.docking.TabbedDockableContainer tc =
                    com.vlsolutions.swing.docking.DockingUtilities.findTabbedDockableContainer(tab);
            if (tc != null) {
                tc.setSelectedDockable(tab);
            }
        } else {
            fire(p -> p.fireModuleOpened(key));
        }
    }

    private boolean isTabVisible(String key) {
        switch (key) {
            case TabbedEditor.USER_SYMBOLS_TAB: return userSymbolsTable.isTabVisible();
            case TabbedEditor.USER_CONSTANTS_TAB: return userConstants.isTabVisible();
            case TabbedEditor.VARIABLES_TAB: return variables.isTabVisible();
            default: return false;
        }
    }

    /**
     * Called after the tab has closed: the model hides it and it is no longer recorded as open.
     */
    private void closeTab(String key) {
        openedModules.remove(key);
        if (key.equals(activeTab)) {
            activeTab = null;
            activeSpecialTab = null;
        }
    }

    public void closeBACnetObjectsTab() {
        bacnetObjects.setIsTabVisible(false);
        closeTab(TabbedEditor.BACNET_OBJECTS_TAB);
    }

    public void closeConfigurationTab() {
        configuration.setIsTabVisible(false);
        closeTab(TabbedEditor.CONFIGURATION_TAB);
    }

    public void closeDataTypesTab() {
        dataTypes.setIsTabVisible(false);
        closeTab(TabbedEditor.DATA_TYPES_TAB);
    }

    public void closeFunctionsTab() {
        functions.setIsTabVisible(false);
        closeTab(TabbedEditor.FUNCTIONS_TAB);
    }

    public void closeParametersTab() {
        parameters.setIsTabVisible(false);
        closeTab(TabbedEditor.PARAMETERS_TAB);
    }

    public void closeSystemConstantsTab() {
        systemConstants.setIsTabVisible(false);
        closeTab(TabbedEditor.SYSTEM_CONSTANTS_TAB);
    }

    public void closeSystemSymbolsTab() {
        systemSymbolsTable.setIsTabVisible(false);
        closeTab(TabbedEditor.SYSTEM_SYMBOLS_TAB);
    }

    public void closeUniversalInputsTab() {
        universalInputs.setIsTabVisible(false);
        closeTab(TabbedEditor.UNIVERSAL_INPUTS_TAB);
    }

    public void closeUserConstantsTab() {
        userConstants.setIsTabVisible(false);
        closeTab(TabbedEditor.USER_CONSTANTS_TAB);
    }

    public void closeUserSymbolsTab() {
        userSymbolsTable.setIsTabVisible(false);
        closeTab(TabbedEditor.USER_SYMBOLS_TAB);
    }

    public void closeUsersTab() {
        users.setIsTabVisible(false);
        closeTab(TabbedEditor.USERS_TAB);
    }

    public void closeVariablesTab() {
        variables.setIsTabVisible(false);
        closeTab(TabbedEditor.VARIABLES_TAB);
    }

    public void fireModuleListChanged() {
        fire(p -> p.fireModuleListChanged());
    }

    public void fireSelectionChanged() {
        fire(p -> p.fireSelectionChanged());
    }

    private void fire(java.util.function.Consumer<Projects> event) {
        if (projects != null) {
            event.accept(projects);
        }
    }

    /**
     * Whether a module or library of the project already refers to this file.
     */
    public boolean isReferenceExist(File file) {
        File canonical = canonical(file);
        for (Module module : modules) {
            if (module.getFile() != null && canonical(module.getFile()).equals(canonical)) {
                return true;
            }
        }
        for (Lib lib : libs) {
            if (lib.getFile() != null && canonical(lib.getFile()).equals(canonical)) {
                return true;
            }
        }
        return false;
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }

    public Lib createLib(File file) {
        Lib lib = new Lib(this, file);
        libs.add(lib);
        fireModuleListChanged();
        setDirty(true);
        return lib;
    }

    public Lib getLib(String libName) {
        for (Lib lib : libs) {
            if (lib.getLibName().equals(libName)) {
                return lib;
            }
        }
        return null;
    }

    /**
     * The PLC memory lists of the configured device, kept with its compile templates in the
     * application directory (PLCmemSymbols.csv, PLCmemConstants.csv); null for a device without
     * templates, which gives empty system tables.
     */
    public String getPLCmemSymbolsPath() {
        return plcMemPath("PLCmemSymbols.csv");
    }

    public String getPLCmemConstantsPath() {
        return plcMemPath("PLCmemConstants.csv");
    }

    private String plcMemPath(String name) {
        String templates;
        switch (String.valueOf(configuration.getPLCDevice())) {
            case "C2 Series":
                templates = isSAM3SDevice() ? "sam3s_templates" : isSAM4SDevice() ? "sam4s_templates" : "7x_templates";
                break;
            case "M4 Series":
                templates = "m_fb_templates";
                break;
            case "PLC Sim":
                templates = "resources" + File.separator + "plc_sim_templates";
                break;
            case "Tesla LET":
                templates = "resources" + File.separator + "tesla_let_templates";
                break;
            default:
                return null;
        }
        return RootData.getAppDir() + File.separator + templates + File.separator + name;
    }

    public boolean isC2Series() {
        return "C2 Series".equals(configuration.getPLCDevice());
    }

    /**
     * M4 Series devices and the PLC simulator share the CPU21 tools.
     */
    public boolean isCPU21() {
        return "M4 Series".equals(configuration.getPLCDevice()) || "PLC Sim".equals(configuration.getPLCDevice());
    }

    public boolean isSAM3SDevice() {
        ProcessorType type = processorType();
        return isC2Series() && type != null && DeviceDescriptorSegment.isSAM3SDevice(type);
    }

    public boolean isSAM4SDevice() {
        ProcessorType type = processorType();
        return isC2Series() && type != null && DeviceDescriptorSegment.isSAM4SDevice(type);
    }

    private ProcessorType processorType() {
        try {
            return ProcessorType.valueOf(configuration.getProcessorType());
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Library import: the entries join the open tables with their library name; saving the tab
     * stores them.
     */
    public void fillSymbolsTable(SymbolsTableEntry entry, String lib) {
        entry.setLib(lib);
        userSymbolsTable.getSymbolsTab().addLibEntry(entry);
    }

    public void fillConstantsTable(ConstantsEntry entry, String lib) {
        entry.setLib(lib);
        userConstants.getConstantsTab().addLibEntry(entry);
    }

    public void fillVariableTable(VariableEntry entry, String lib) {
        entry.setLib(lib);
        variables.getVariablesTab().addLibEntry(entry);
    }

    public void fillStructuresTable(Structure structure, String lib) {
        structure.setLib(lib);
        dataTypes.getDataTypesTab().addStructuresLibEntry(structure);
    }

    public void fillArraysTable(Array array, String lib) {
        array.setLib(lib);
        dataTypes.getDataTypesTab().addArrayLibEntry(array);
    }

    public void fillEnumsTable(Enum en, String lib) {
        en.setLib(lib);
        dataTypes.getDataTypesTab().addEnumLibEntry(en);
    }

    /**
     * The blocks, inputs and outputs whose name matches text, in the active FB or in all the
     * project's FBs, each with its FB name (no extension) and its index in the FB's list, the
     * form in which the find dialog looks them up again. matchCase compares case; entire asks for
     * the whole name, else a part of it.
     */
    public Map<Viewable, Pair<String, String>> findFBlocks(String text, boolean allFBs, boolean matchCase, boolean entire) {
        Map<Viewable, Pair<String, String>> found = new LinkedHashMap<>();
        List<FBModule> fbs = new ArrayList<>();
        if (allFBs) {
            fbs.addAll(fbModules);
        } else if (activeFB != null) {
            fbs.add(activeFB);
        }
        for (FBModule fb : fbs) {
            FBModuleView view = fb.getFunctionalBlockEditorTab();
            if (view.getFunctionBlock() == null) {
                continue;
            }
            List<ViewableBlockObject> listed = view.getFunctionBlock().getBlockObjects();
            for (ViewableBlockObject block : view.getBlocks()) {
                if (matches(block.getBlockObject().getName(), text, matchCase, entire)) {
                    found.put(block, Pair.of(fb.getDisplayName(), String.valueOf(listed.indexOf(block))));
                }
            }
            List<ViewableIn> inputs = view.getFunctionBlock().getIns();
            for (int i = 0; i < inputs.size(); i++) {
                if (matches(inputs.get(i).getCommonBlockObject().getName(), text, matchCase, entire)) {
                    found.put(inputs.get(i), Pair.of(fb.getDisplayName(), String.valueOf(i)));
                }
            }
            List<ViewableOut> outputs = view.getFunctionBlock().getOuts();
            for (int i = 0; i < outputs.size(); i++) {
                if (matches(outputs.get(i).getCommonBlockObject().getName(), text, matchCase, entire)) {
                    found.put(outputs.get(i), Pair.of(fb.getDisplayName(), String.valueOf(i)));
                }
            }
        }
        return found;
    }

    private static boolean matches(String name, String text, boolean matchCase, boolean entire) {
        if (name == null) {
            return false;
        }
        if (!matchCase) {
            name = name.toLowerCase();
            text = text.toLowerCase();
        }
        return entire ? name.equals(text) : name.contains(text);
    }
}
