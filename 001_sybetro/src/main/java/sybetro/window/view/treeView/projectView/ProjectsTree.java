/*
 * Shows the first project of the shared projects list as a dockable Swing tree. A fixed set of
 * category folders (function blocks, libraries, symbol tables, constants, variables, configuration
 * tabs) is filled with module, FB, library, symbol, constant and variable leaves. The tree listens
 * to the projects list. onStateChanged ignores selection, open, close and activation events and
 * passes every other event to onProjectsChanged. That method rebuilds the folder skeleton through
 * initTreeProject only when the project name changes, then refills the leaves through
 * changeTreeProject and fillNewDatas. Mouse clicks, popups and the Delete and Enter keys choose
 * what to do from the node's type string or a Library user object, and pass the work to static
 * Actions calls.
 */
package sybetro.window.view.treeView.projectView;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import core.notification.ListenerUtils;
import core.notification.StateEvent;
import core.notification.StateListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.config.SystemLibraryList;
import sybetro.project.config.UsersLibraryList;
import sybetro.project.constants.Constants;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.libraries.Library;
import sybetro.project.module.Module;
import sybetro.project.symbolsTable.SymbolsTableEntry;
import sybetro.project.variables.VariableEntry;
import sybetro.project.variables.Variables;
import sybetro.window.view.mainWindow.MainWindow;
import sybetro.window.view.treeView.DynamicTree;

/**
 * Extension of JTree for displaying projects in MainWindow
 * 
 */
public class ProjectsTree extends DynamicTree implements StateListener, Dockable {
	private static final long	serialVersionUID	= -8892647693422400260L;

	/**
	 * Label of the root node; the constructor hides the root, so project folders appear at the top
	 * level and this label is never shown.
	 */
	private static final String			ROOT_NAME	= "Projects";

	/**
	 * Docking key built from the localized title; the constructor adds an icon and turns off
	 * maximize and close for this view.
	 */
	private final DockKey key = new DockKey(RootData.language.getString("projects.title")); 	// an unique identifier for this dockable
	
	/**
	 * Fetched once when the tree is created; the constructor registers this tree as its listener,
	 * and every build or fill reads only the project at index 0.
	 */
	private final Projects projects = RootData.getRootData().getProjects();		// list of projects
	/**
	 * Project name used for the last skeleton build, with the last character dropped when the
	 * project was dirty; onProjectsChanged compares against it to decide whether the category
	 * folders must be recreated.
	 */
	private String curentProjectName = "";

	/**
	 * Project folder node; module leaves are added directly under it after the fixed category
	 * folders, and are told apart from those folders by a type starting with "MODULE".
	 */
	private DefaultMutableTreeNode extFolder;
	
		/**
		 * Holds FB leaves whose library is null or "main_func_blocks"; FBs from other libraries
		 * appear under their library node instead.
		 */
		private DefaultMutableTreeNode extFBs;
	
		/**
		 * Holds one child per Library, with the Library object itself as user object, each child
		 * listing that library's FB leaves.
		 */
		private DefaultMutableTreeNode extLibraries;
		
		/**
		 * Symbol table folder with a user child and a system child; fillNewDatas clears both but
		 * fills only the user child.
		 */
		private DefaultMutableTreeNode	extSymbolsTable;
		private DefaultMutableTreeNode	extUserSymbolsTable;
		private DefaultMutableTreeNode	extSysSymbolsTable;
		
		/**
		 * Constants folder with user and system children; fillNewDatas clears both but fills only
		 * the user child.
		 */
		private DefaultMutableTreeNode	extConstants;
		private DefaultMutableTreeNode	extUserConstants;
		private DefaultMutableTreeNode	extSysConstants;
		
		/**
		 * Variables folder, refilled with one leaf per project variable.
		 */
		private DefaultMutableTreeNode	extVariables;
		
		/**
		 * Category nodes from here to extConfig get no children from this class; they exist so a
		 * double-click, Enter or popup can open the matching tab.
		 */
		private DefaultMutableTreeNode	extParameters;
		
		private DefaultMutableTreeNode	extUsers;
		
		private DefaultMutableTreeNode	extBACnet;
		
		private DefaultMutableTreeNode	extDataTypes;
		
		private DefaultMutableTreeNode	extUniversalInputs;
		
		private DefaultMutableTreeNode	extConfig;
		
	
	/**
	 * Popup menus are null until the first right-button release, when initPopups creates them;
	 * each later right-button release creates them again.
	 */
	private JPopupMenu	libPopup;

	private JPopupMenu	projectPopup;

	private JPopupMenu	emptyProjectPopup;
	
	private JPopupMenu	specialTabsPopup;
	
	private JPopupMenu	fbPopup;

	/**
	 * Actions are created once by initLocalActions; each popup rebuild wraps them in new menu
	 * items, so an enabled state set on one action shows in every menu that holds it.
	 */
	private Action showLibInfoAction;
	private Action deleteLeafLibAction;
	
	private Action openSpecialTabAction;
	
	private Action openFBAction;
	private Action closeFBAction;
	private Action deleteFBAction;
	private Action saveLeafFBAction;
	private Action renameFBAction;
	private Action reloadFBAction;
	private Action openAllFBsAction;
	private Action cutFBAction;
	private Action copyFBAction;
	private Action pasteFBAction;
	
	/**
	 * Same bundle as RootData.language; used for the captions of the FB actions.
	 */
	protected ResourceBundle resbundle = RootData.language;
	
	/**
	 * Time in milliseconds of the last expansion snapshot; changeTreeProject takes a new snapshot
	 * only when more than 500 ms have passed, so a burst of refreshes reuses the state recorded
	 * before the first of them.
	 */
	private long timestamp;
	/**
	 * Expansion flags saved before a refill and applied after treeModel.reload().
	 */
	private boolean isExpandExtFolder;
	private boolean isExpandExtLibraries;
	private boolean isExpandExtVariables;
	private boolean isExpandExtFBs;
	
	/**
	 * Paths to the skeleton nodes, captured by initTreeProject; they stay valid while the same
	 * node objects remain in the tree, which holds because fillNewDatas only removes and adds
	 * children.
	 */
	private TreePath extFolderPath;
	private TreePath extLibrariesPath;
	private TreePath extSymbolsTablePath;
	private TreePath extConstantsPath;
	private TreePath extVariablesPath;
	private TreePath extFBsPath;

	/**
	 * Creates new instance of project tree
	 */
	public ProjectsTree() {
		// rootNode, treeModel and tree are inherited from DynamicTree; they are set up here before
		// initTreeProject adds nodes.
		key.setMaximizeEnabled(false);
		key.setIcon(new ImageIcon(ProjectsTree.class.getResource("/icons/projectsView.gif"))); 
		key.setCloseEnabled(false);
		rootNode = new DefaultMutableTreeNode(ROOT_NAME);
		treeModel = new DefaultTreeModel(rootNode);
		tree.setModel(treeModel);
		tree.setBorder(null);
		// Single selection, because every popup action and key binding reads one selected node.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new ProjectTreeRenderer());
		tree.setExpandsSelectedPaths(true);
		// From here on every state event from the projects list reaches onStateChanged.
		ListenerUtils.addListener(projects, this);
		// Listeners only reach the action and popup fields when an event fires, so registering
		// them before initLocalActions runs works.
		initListeners();
		initTreeProject();
		initLocalActions();
		tree.setRootVisible(false);
		// A toggle count of 0 stops clicks from expanding or collapsing nodes, so mouseClicked can
		// use a double-click on a folder such as the symbol table to open a tab instead.
		tree.setToggleClickCount(0);
	}

	/**
	 * Initializes tree to show information about projects
	 */
	private void initTreeProject() {
		/* clear whole tree */
		clear();
		// Only the first project is shown; when the list is empty this is null and a placeholder
		// node is shown instead.
		Project project = projects.getProject(0);		
		if (project == null) {
			// The root is made visible so that row 0 is the root itself; expandRow(0) then opens
			// it to show the placeholder child before the root is hidden again.
			tree.setRootVisible(true);
			addObject(null, new ProjectTreeNodeInfo(RootData.language.getString("node.text.noproject"), "EMPTY_FOLDER", false, RootData.language.getString("node.text.noproject"), false)); 
			tree.expandRow(0);
			tree.setRootVisible(false);
		} else {
			/* project */
			extFolder = addObject(null, new ProjectTreeNodeInfo(getProjectName(project), "FOLDER", false, getProjectName(project), false));

			project.getConfiguration().getPLCDevice();
			
				/* functional blocks */
				extFBs = addObject(extFolder, new ProjectTreeNodeInfo(RootData.language.getString("node.name.fbs"), "FBS", false, RootData.language.getString("node.desc.fbs"), false));
				 
				/* libraries */
				extLibraries = addObject(extFolder, new ProjectTreeNodeInfo(RootData.language.getString("node.name.libs"), "LIBRARIES", false, RootData.language.getString("node.desc.libs"), false));

				/* symbols table */
				extSymbolsTable = addObject(extFolder, new ProjectTreeNodeInfo(RootData.language.getString("node.name.symbols"), "SYMBOLSTABLE", false, RootData.language.getString("node.desc.symbols"), false));
				
				/* constants */
				extConstants = addObject(extFolder, new ProjectTreeNodeInfo(RootData.language.getString("node.name.consts"), "CONSTANTS", false, RootData.language.getString("node.desc.consts"), false));
				
				/*  variables */
				extVariables = addObject(extFolder, new ProjectTreeNodeInfo(RootData.language.getString("node.name.vars"), "VARIABLES", false, RootData.language.getString("node.desc.vars"), false));

				/*  parameters */
				extParameters = addObject(extFolder, new ProjectTreeNodeInfo(RootData.language.getString("node.name.params"), "PARAMETERS", false, RootData.language.getString("node.desc.params"), false));
				
				/*  users */
				extUsers = addObject(extFolder, new ProjectTreeNodeInfo(RootData.language.getString("node.name.users"), "USERS", false, RootData.language.getString("node.desc.users"), false));
				
				/*  BACnetObjects */
				extBACnet = addObject(extFolder, new ProjectTreeNodeInfo(RootData.language.getString("node.name.bacnetobj"), "BACNETOBJECTS", false, RootData.language.getString("node.desc.bacnetobj"), false));
				
				/*  New Data Types  */
				extDataTypes = addObject(extFolder, new ProjectTreeNodeInfo(RootData.language.getString("node.name.datatypes"), "DATATYPES", false, RootData.language.getString("node.desc.datatypes"), false));
					
				/* Universal Inputs Table */
				extUniversalInputs = addObject(extFolder, new ProjectTreeNodeInfo(RootData.language.getString("node.name.universalinputs"), "UNIVERSALINPUTS", false, RootData.language.getString("node.desc.universalinputs"), false));
					
				/* configuration */
				extConfig = addObject(extFolder, new ProjectTreeNodeInfo(RootData.language.getString("node.name.conf"), "CONFIGURATION", false, RootData.language.getString("node.desc.conf"), false));
				
				/* user symbols table */
				extUserSymbolsTable = addObject(extSymbolsTable, new ProjectTreeNodeInfo(RootData.language.getString("node.name.usersymbols"), "USERSYMBOLSTABLE", false, RootData.language.getString("node.desc.usersymbols"), false));
				
				extSysSymbolsTable = addObject(extSymbolsTable, new ProjectTreeNodeInfo(RootData.language.getString("node.name.syssymbols"), "SYSSYMBOLSTABLE", false, RootData.language.getString("node.desc.syssymbols"), false));
				
				/* user constants */
				extUserConstants = addObject(extConstants, new ProjectTreeNodeInfo(RootData.language.getString("node.name.userconsts"), "USERCONSTANTS", false, RootData.language.getString("node.desc.userconsts"), false));
				
				extSysConstants = addObject(extConstants, new ProjectTreeNodeInfo(RootData.language.getString("node.name.sysconsts"), "SYSCONSTANTS", false, RootData.language.getString("node.desc.sysconsts"), false));
				
				
				// Paths are taken after every skeleton node exists; changeTreeProject uses four of
				// them to save and restore expansion across a reload.
				extFolderPath = new TreePath(extFolder.getPath());
				extFBsPath = new TreePath(extFBs.getPath());
				extLibrariesPath = new TreePath(extLibraries.getPath());
				extSymbolsTablePath = new TreePath(extSymbolsTable.getPath());
				extConstantsPath = new TreePath(extConstants.getPath());
				extVariablesPath = new TreePath(extVariables.getPath());
				
				// A fresh skeleton starts fully expanded; later refreshes keep the expansion
				// through the saved flags instead.
				expandAll();

		}
	}
	
	/**
	 * fill in All Elements from project that are in the Tree
	 */
	public void fillNewDatas() {
		// Requires a skeleton built by initTreeProject for an existing project, because these
		// nodes are only assigned in that branch. Only the leaf containers are cleared; the
		// category folders stay.
		extLibraries.removeAllChildren();
		extUserSymbolsTable.removeAllChildren();
		extSysSymbolsTable.removeAllChildren();
		extUserConstants.removeAllChildren();
		extSysConstants.removeAllChildren();
		extVariables.removeAllChildren();
		extFBs.removeAllChildren();

		
		// Fills from the same index-0 project that initTreeProject showed.
		Project project = projects.getProject(0);
		boolean objectActiv = false;
		boolean objectOpen = false;
		
		/* Modules */
		for (int i = extFolder.getChildCount() - 1; i >= 0; i--)
			if (((ProjectTreeNodeInfo) ((DefaultMutableTreeNode) extFolder.getChildAt(i)).getUserObject()).getType().startsWith("MODULE"))
				extFolder.remove(i);
		// The loop above walks from the last child down so removing by index never shifts children
		// it has not yet checked. Modules are then appended after the category folders.
		for (int i = 0; i < project.getModulesCount(); ++i) {
			Module module = project.getModule(i);
			String moduleName = module.getModuleName();
			
			objectActiv = false;
			// A module counts as open by default and is marked closed only when the project
			// reports it is not loaded.
			objectOpen = true;
			
			if (project.getActiveModule() != null) {
				if (project.getActiveModule().getModuleName().equals(moduleName)) {
					objectActiv = true;
				}
			}
			
			if (!project.isModuleLoaded(moduleName)) objectOpen = false;
			
			// Module type sets the node type: ModuleTypeC gives "MODULE_C", ModuleTypeAsm gives
			// "MODULE_ASM", and any other type gives "MODULE_TXT". All three share the "MODULE"
			// prefix that the handlers check.
			addObject(extFolder, new ProjectTreeNodeInfo(moduleName, module.getModuleType() == Module.ModuleTypeC ? "MODULE_C" : module.getModuleType() == Module.ModuleTypeAsm ? "MODULE_ASM" : "MODULE_TXT", objectActiv, moduleName, objectOpen, module.isFileExist()));
		}
		
		/* Functional blocks */
		for (int i = 0; i < project.getFunctionalBlocksCount(); ++i) {
			FBModule fb = project.getFunctionalBlock(i);
			// A null library or "main_func_blocks" marks an FB as belonging to the project itself.
			// Active state is matched by name alone.
			if (fb.getLibrary() == null || fb.getLibrary().equals("main_func_blocks")) {
				String fbName = fb.getName();	
				
				objectActiv = false;
				objectOpen = true;
				
				if (project.getActiveFB() != null) {
					if (project.getActiveFB().getName().equals(fbName)) {
						objectActiv = true;
					}
				}
				
				if (!project.isFBLoaded(fbName)) objectOpen = false;
				
				addObject(extFBs, new ProjectTreeNodeInfo(fbName, "FB", objectActiv, fbName, objectOpen, fb.isFileExist()));
			}
		}
		
		/* Libraries System Library List */
		SystemLibraryList sll = project.getConfiguration().getSystemLibraryList();
		// A null system library list adds no library nodes; a library with a null FB list gets a
		// node with no children.
		if (sll != null)
		for (Library lib : sll) {
			DefaultMutableTreeNode extSubLibraries;
			// The Library object itself becomes the user object, which is how doPoppup,
			// mouseClicked and the Delete key recognise library nodes with instanceof.
			extSubLibraries = addObject(extLibraries, lib);
			
			if (lib.getFBModules() != null) 
			for (FBModule fb : lib.getFBModules()) {
				// Each library FB is linked to the current project before its node is built.
				fb.setProject(project);

				if (fb.getLibrary() != null && !fb.getLibrary().equals("main_func_blocks")) {
					String fbName = fb.getName();
					
					objectActiv = false;
					objectOpen = true;
					
					if (project.getActiveFB() != null) {
						if (project.getActiveFB().getName().equals(fbName)) {
							objectActiv = true;
						}
					}
					
					// Loaded state for system library FBs comes from isFBSystemLibLoaded; the user
					// library loop below uses isFBUserLibLoaded instead.
					if (!project.isFBSystemLibLoaded(fbName)) objectOpen = false;
					
					addObject(extSubLibraries, new ProjectTreeNodeInfo(fbName, "FB", objectActiv, fbName, objectOpen, fb.isFileExist()));
				}
			}
		}
		
		/* Libraries User Library List */
		UsersLibraryList ull = project.getConfiguration().getUsersLibraryList();
		if (ull != null)
		for (Library lib : ull) {
			DefaultMutableTreeNode extSubLibraries;
			extSubLibraries = addObject(extLibraries, lib);
			
			// Same steps as the system library loop, for user libraries; FBs named
			// "main_func_blocks" or with no library are left out of both.
			if (lib.getFBModules() != null)
			for (FBModule fb : lib.getFBModules()) {
				fb.setProject(project);
			
				if (fb.getLibrary() != null && !fb.getLibrary().equals("main_func_blocks")) {
					String fbName = fb.getName();
					
					objectActiv = false;
					objectOpen = true;
					
					if (project.getActiveFB() != null) {
						if (project.getActiveFB().getName().equals(fbName)) {
							objectActiv = true;
						}
					}
					
					if (!project.isFBUserLibLoaded(fbName)) objectOpen = false;
					
					addObject(extSubLibraries, new ProjectTreeNodeInfo(fbName, "FB", objectActiv, fbName, objectOpen, fb.isFileExist()));
				}
			}
		}
		
		/* user symbol table */
		for (int i = 0; i < project.getUserSymbolsTable().size(); ++i) {
			// The node shows the symbol name, and its description joins name and address, so a
			// symbol "X" at address "Q0.1" gets "X : Q0.1".
			SymbolsTableEntry symbol = project.getUserSymbolsTable().getEntry(i);
			addObject(extUserSymbolsTable, new ProjectTreeNodeInfo(symbol.getSymbol(), "SYMBOL", false, symbol.getSymbol() + " : " + symbol.getAddress(), false));
		}
		
		/* user constants */
		Constants constants = project.getUserConstants();
		// One leaf per user constant, labelled and described with the constant's name.
		for (int i = 0; i < constants.size(); ++i) {
			ConstantsEntry constantsEntry = constants.getEntry(i);
			addObject(extUserConstants, new ProjectTreeNodeInfo(constantsEntry.getName(), "CONSTANT", false, constantsEntry.getName(), false));
		}
		
		/* variables */
		Variables variables = project.getVariables();
		// One leaf per project variable, labelled and described with the variable's name.
		for (int i = 0; i < variables.size(); ++i) {
			VariableEntry varEntry = variables.getEntry(i);
			addObject(extVariables, new ProjectTreeNodeInfo(varEntry.getName(), "VARIABLE", false, varEntry.getName(), false));
		}
	}

	/**
	 * Change the dynamic tree of project
	 */
	private void changeTreeProject() {
		// Expansion is recorded only when the last snapshot is more than 500 ms old; for example,
		// calls at 1000 ms and 1300 ms both restore the state seen at 1000 ms.
		long time = new Date().getTime();
		if (time - timestamp > 500) {
			timestamp = time;
			isExpandExtFolder = tree.isExpanded(extFolderPath);
			isExpandExtLibraries = tree.isExpanded(extLibrariesPath);
			isExpandExtVariables = tree.isExpanded(extVariablesPath);
			isExpandExtFBs = tree.isExpanded(extFBsPath);
		}
		
		fillNewDatas();
		// reload() reports a structure change from the root, which collapses the displayed nodes;
		// the saved flags then reopen the project, libraries, variables and FB folders.
		treeModel.reload();
		
		if (isExpandExtFolder)
			tree.expandPath(extFolderPath);
		if (isExpandExtLibraries)
			tree.expandPath(extLibrariesPath);
		if (isExpandExtVariables)
			tree.expandPath(extVariablesPath);
		if (isExpandExtFBs)
			tree.expandPath(extFBsPath);
	}

	/**
	 * Initializes all local actions of the tree
	 */
	private void initLocalActions() {
		// Library action captions come from the language bundle; the FB actions below use
		// resbundle, which is the same bundle.
		showLibInfoAction = new ShowLibraryInfo(RootData.language.getString("popup.showlibinfo")); 
		deleteLeafLibAction = new DeleteLeafLibActionClass(RootData.language.getString("popup.removelib")); 

		// The special-tab action reuses the "openFileItem" caption, so it shows the same text as
		// the FB open action.
		openSpecialTabAction = new OpenSpecialTabClass(resbundle.getString("openFileItem"));

		openFBAction = new OpenLeafModuleActionClass(resbundle.getString("openFileItem"));
		closeFBAction = new CloseLeafModuleActionClass(resbundle.getString("closeFB"));
		deleteFBAction = new DeleteLeafModuleActionClass(resbundle.getString("deleteFileItem"));
		saveLeafFBAction = new SaveLeafModuleActionClass(resbundle.getString("saveFB"));
		openAllFBsAction = new OpenAllLeafFBActionClass(resbundle.getString("openAllFBs"));
		renameFBAction = new RenameFBActionClass(resbundle.getString("renameFB"));
		reloadFBAction = new ReloadFBActionClass(resbundle.getString("reloadFB"));
		copyFBAction = new CopyFBActionClass(resbundle.getString("copyFB"));
		pasteFBAction = new PasteFBActionClass(resbundle.getString("pasteFB"));
	}

	/**
	 * Defines all popup menus which are used in JTree
	 */
	private void initPopups() {
		// Runs on each right-button release and builds new menus and menu items each time, so each
		// popup uses the current MainWindow actions and icons.
		MainWindow mw = MainWindow.getMainWindow();
		fbPopup = new JPopupMenu(); 
		libPopup = new JPopupMenu();
		projectPopup = new JPopupMenu();
		emptyProjectPopup = new JPopupMenu();
		specialTabsPopup = new JPopupMenu();

		/* Project popup */
		createPopupActionItem(projectPopup, mw.newModuleAction, "newLadder.gif"); 
		projectPopup.addSeparator();
		
		createPopupActionItem(projectPopup, mw.saveProjectAction, "saveProject.gif"); 
		createPopupActionItem(projectPopup, mw.saveProjectAsAction, "saveAs.gif"); 
		createPopupActionItem(projectPopup, mw.closeProjectAction, null);

		projectPopup.addSeparator();
		createPopupActionItem(projectPopup, mw.openAllAction, "open.gif"); 
		createPopupActionItem(projectPopup, mw.closeAllAction, null);

		/* Functional Block menu */
		createPopupActionItem(fbPopup, openFBAction, null);
		// The MainWindow open-all and close-all actions appear in both the project menu and the FB
		// menu.
		createPopupActionItem(fbPopup, mw.openAllAction, "open.gif"); 
		createPopupActionItem(fbPopup, openAllFBsAction, null);
		
		fbPopup.addSeparator();
		createPopupActionItem(fbPopup, saveLeafFBAction, "saveModule.gif");

		fbPopup.addSeparator();
		createPopupActionItem(fbPopup, copyFBAction, "copy.gif"); 
		createPopupActionItem(fbPopup, pasteFBAction, "paste.gif"); 
		
		fbPopup.addSeparator();
		createPopupActionItem(fbPopup, reloadFBAction, null);
		createPopupActionItem(fbPopup, renameFBAction, null);
		createPopupActionItem(fbPopup, deleteFBAction, "delete.gif"); 
		
		fbPopup.addSeparator();

		createPopupActionItem(fbPopup, closeFBAction, null);
		createPopupActionItem(fbPopup, mw.closeAllAction, null);
		createPopupActionItem(fbPopup, mw.closeProjectAction, null);

		/* Library menu */
		createPopupActionItem(libPopup, showLibInfoAction, null);
		// This shared delete action is enabled or disabled in doPoppup from Library.isRequired
		// before the menu is shown.
		createPopupActionItem(libPopup, deleteLeafLibAction, "delete.gif");

		/* empty project menu */
		createPopupActionItem(emptyProjectPopup, mw.newProjectAction, "newProject.gif"); 
		createPopupActionItem(emptyProjectPopup, mw.openProjectAction, "openProject.gif");

		/* Special Tabs menu */
		createPopupActionItem(specialTabsPopup, openSpecialTabAction, "open.gif"); 
	}

	/**
	 * Defines all mouse click listeners for tree component
	 */
	private void initListeners() {
		tree.addMouseListener(new MouseAdapter() {
			// Picks a popup from the node's type; types not listed, such as module leaves, SYMBOL,
			// CONSTANT, VARIABLE, LIBRARIES, SYMBOLSTABLE, CONSTANTS and EMPTY_FOLDER, show no
			// menu.
			private void doPoppup(TreePath path, MouseEvent e) {
				Object comp = path.getLastPathComponent();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) comp;
				if (node.getUserObject() instanceof ProjectTreeNodeInfo) {
					ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
					switch (nodeInfo.getType()) {
						case "FOLDER":
							projectPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "LADDERS":
							projectPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "MODULES":
							projectPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "FBS":
							projectPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "FB":
							fbPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "LIB":
							libPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "FUNCTIONS":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "USERCONSTANTS":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "SYSCONSTANTS":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "VARIABLES":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "PARAMETERS":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "USERS":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "DATATYPES":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "UNIVERSALINPUTS":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "CONFIGURATION":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "USERSYMBOLSTABLE":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "SYSSYMBOLSTABLE":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
						case "BACNETOBJECTS":
							specialTabsPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
							break;
					}
				} else if (node.getUserObject() instanceof Library) {
					Library lib = (Library)node.getUserObject();
					// The delete item is disabled for a required library, because the same action
					// object is shared by every library node.
					deleteLeafLibAction.setEnabled(!lib.isRequired());
					libPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Popups are rebuilt before use, since initPopups has not been called before the
				// first right-button release.
				if (e.getButton() == MouseEvent.BUTTON3)
					initPopups();
				
				// The path is null when the cursor is over empty space below or beside the nodes.
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				Project project = RootData.getRootData().getProjects().getActiveProject();
				// A right-click with an active project shows the menu for the node under the
				// cursor, or for the current selection when the cursor is over empty space; with
				// no active project it shows the new/open menu.
				if (e.getButton() == MouseEvent.BUTTON3) {
					updateSelection(path);
					if (project != null) {
						if (path != null) {
							doPoppup(path, e);
						} else {
							path = tree.getSelectionPath();
							if (path != null)
								doPoppup(path, e);
						}
					} else {
						emptyProjectPopup.show((JComponent) e.getSource(), e.getX(), e.getY());
					}
				}
			}
	
			@Override
			public void mouseClicked(MouseEvent evt) {
				// For a right-click the node under the cursor is passed to updateSelection before
				// any further handling.
				if (evt.getButton() == MouseEvent.BUTTON3) {
					/* select target unit on the tree */
					TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());
					updateSelection(path);
				}
			
				Project project = RootData.getRootData().getProjects().getActiveProject();
				TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());
				// Clicks do nothing without an active project or when they miss every node.
				if (project != null && path != null) {
					Object comp = path.getLastPathComponent();
					// A category folder such as the user symbol table is a leaf while empty and a
					// branch once filled, which is why both branches handle those types.
					if (tree.getModel().isLeaf(comp)) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) comp;
						if (node.getUserObject() instanceof ProjectTreeNodeInfo) {
							ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
							// Double-click opens the item: modules and FBs by name in the active
							// project, and category nodes through their own tab opener.
							if (evt.getClickCount() == 2) {
								if (nodeInfo.getType().startsWith("MODULE")) {
									Project activeProject = RootData.getRootData().getProjects().getActiveProject();
									Actions.openModule(activeProject, nodeInfo.getName());
								} else if (nodeInfo.getType().equals("FB")) {
									Project activeProject = RootData.getRootData().getProjects().getActiveProject();
									Actions.openFB(activeProject, nodeInfo.getName(), false);
								} else if (nodeInfo.getType().equals("FUNCTIONS")) {
									Actions.openFunctionsTab();
								} else if (nodeInfo.getType().equals("DATATYPES")) {
									Actions.openDataTypesTab();
								} else if (nodeInfo.getType().equals("UNIVERSALINPUTS")) {
									Actions.openUniversalInputsTab();
								} else if (nodeInfo.getType().equals("CONFIGURATION")) {
									Actions.openConfigurationTab();
								} else if (nodeInfo.getType().equals("USERSYMBOLSTABLE")) {
									Actions.openUserSymbolsTab();
								} else if (nodeInfo.getType().equals("SYSSYMBOLSTABLE")) {
									Actions.openSystemSymbolsTab();
								} else if (nodeInfo.getType().equals("USERCONSTANTS")) {
									Actions.openUserConstantsTab();
								} else if (nodeInfo.getType().equals("SYSCONSTANTS")) {
									Actions.openSystemConstantsTab();
								} else if (nodeInfo.getType().equals("VARIABLES")) {
									Actions.openVariablesTab();
								} else if (nodeInfo.getType().equals("PARAMETERS")) {
									Actions.openParametersTab();
								} else if (nodeInfo.getType().equals("USERS")) {
									Actions.openUsersTab();
								} else if (nodeInfo.getType().equals("BACNETOBJECTS")) {
									Actions.openBACnetObjectsTab();
								}																
								
							} else if (evt.getClickCount() == 1) {
								if (nodeInfo.getType().startsWith("LADDER")) {
								}
								if (nodeInfo.getType().equals("FUNCTIONS")) {
								}
							}
						} else if (node.getUserObject() instanceof Library && evt.getClickCount() == 2) {
							Library library = (Library)node.getUserObject();
							Actions.openLibraryTab(library);
						}
					} else {
				
						// Branch nodes open a tab only for the symbol table, functions, constants
						// and variables types; a double-click on other folders such as FBS does
						// nothing, because the toggle count is 0.
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) comp;
						if (node.getUserObject() instanceof ProjectTreeNodeInfo) {
							ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
							if (evt.getClickCount() == 2) {
								if (nodeInfo.getType().equals("USERSYMBOLSTABLE")) {
									Actions.openUserSymbolsTab();
								}
								if (nodeInfo.getType().equals("SYSSYMBOLSTABLE")) {
									Actions.openSystemSymbolsTab();
								} else if (nodeInfo.getType().equals("FUNCTIONS")) {
									Actions.openFunctionsTab();
								} else if (nodeInfo.getType().equals("USERCONSTANTS")) {
									Actions.openUserConstantsTab();
								} else if (nodeInfo.getType().equals("SYSCONSTANTS")) {
									Actions.openSystemConstantsTab();
								} else if (nodeInfo.getType().equals("VARIABLES")) {
									Actions.openVariablesTab();
								}
							}
						}
					}
				}
			}
		});
		/* delete module with DEL */
		ActionListener delListenerProject = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Delete acts on the selected node, not on the node under the mouse, and only on
				// leaves: modules and FBs by name, and libraries only when not required.
				TreePath path = tree.getSelectionPath();
				if (path != null) {
					Object comp = path.getLastPathComponent();
					if (tree.getModel().isLeaf(comp)) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) comp;
						if (node.getUserObject() instanceof ProjectTreeNodeInfo) {
							ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
							if (nodeInfo.getType().startsWith("MODULE")) {
								Project activeProject = RootData.getRootData().getProjects().getActiveProject();
								Actions.deleteModule(activeProject, nodeInfo.getName());
							} else if (nodeInfo.getType().equals("FB")) {
								Project activeProject = RootData.getRootData().getProjects().getActiveProject();
								Actions.deleteFB(activeProject, nodeInfo.getName());
							}
						} else if (node.getUserObject() instanceof Library) {
							Project activeProject = RootData.getRootData().getProjects().getActiveProject();
							Library library = (Library) node.getUserObject();
							if (!library.isRequired()) {
								Actions.deleteLib(activeProject, library);
							}
						}
					}
				}
			}
		};
		KeyStroke strokeDelProject = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		// Registered for when focus is in the tree or any component inside it.
		tree.registerKeyboardAction(delListenerProject, strokeDelProject, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		/* Open certain item with Enter */
		ActionListener EnterListenerProject = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Enter mirrors a double-click on the selected node. In the leaf branch it handles
				// modules, FBs, libraries and the configuration-style tabs; the symbol, constant
				// and variable categories are handled by the branch case.
				TreePath path = tree.getSelectionPath();
				if (path != null) {
					Object comp = path.getLastPathComponent();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) comp;
					if (tree.getModel().isLeaf(comp)) {
						if (node.getUserObject() instanceof ProjectTreeNodeInfo) {
							ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
							if (nodeInfo.getType().startsWith("MODULE")) {
								Project activeProject = RootData.getRootData().getProjects().getActiveProject();
								Actions.openModule(activeProject, nodeInfo.getName());
							} else if (nodeInfo.getType().equals("FB")) {
								Project activeProject = RootData.getRootData().getProjects().getActiveProject();
								Actions.openFB(activeProject, nodeInfo.getName(), false);
							} else if (nodeInfo.getType().equals("DATATYPES")) {
								Actions.openDataTypesTab();
							} else if (nodeInfo.getType().equals("UNIVERSALINPUTS")) {
								Actions.openUniversalInputsTab();
							} else if (nodeInfo.getType().equals("CONFIGURATION")) {
								Actions.openConfigurationTab();
							} else if (nodeInfo.getType().equals("BACNETOBJECTS")) {
								Actions.openBACnetObjectsTab();
							} else if (nodeInfo.getType().equals("PARAMETERS")) {
								Actions.openParametersTab();
							} else if (nodeInfo.getType().equals("USERS")) {
								Actions.openUsersTab();
							}
						} else if (node.getUserObject() instanceof Library) {
							Library library = (Library)node.getUserObject();
							Actions.openLibraryTab(library);
						}
					} else {
						if (node.getUserObject() instanceof ProjectTreeNodeInfo) {
							ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
							if (nodeInfo.getType().equals("USERSYMBOLSTABLE")) {
								Actions.openUserSymbolsTab();
							}
							if (nodeInfo.getType().equals("SYSSYMBOLSTABLE")) {
								Actions.openSystemSymbolsTab();
							} else if (nodeInfo.getType().equals("FUNCTIONS")) {
								Actions.openFunctionsTab();
							} else if (nodeInfo.getType().equals("USERCONSTANTS")) {
								Actions.openUserConstantsTab();
							} else if (nodeInfo.getType().equals("SYSCONSTANTS")) {
								Actions.openSystemConstantsTab();
							} else if (nodeInfo.getType().equals("VARIABLES")) {
								Actions.openVariablesTab();
							}
						}
					}
				}
			}
		};
		KeyStroke strokeEnterProject = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// Enter is registered only for when the tree itself has focus, unlike Delete.
		tree.registerKeyboardAction(EnterListenerProject, strokeEnterProject, JComponent.WHEN_FOCUSED);
	}

	/**
	 * Creates an action for a specific popup menu
	 *
	 * @param popup - popup menu
	 * @param action - menu item
	 * @param icon - icon
	 * @return newly created popup menu item
	 */
	private JMenuItem createPopupActionItem(JPopupMenu popup, Action action, String icon) {
		// Every item wraps the given action, so its text and enabled state follow that action.
		JMenuItem menuItem = new JMenuItem(action);
		popup.add(menuItem);
		if (icon != null) {
			try {
				// Icons load from the /icons/ resource folder; any exception while loading, such
				// as a resource that is not found, is caught so the item remains without an icon.
				menuItem.setIcon(new ImageIcon(MainWindow.class.getResource("/icons/" + icon)));
			} catch (Exception e) {
			}
		}
		return menuItem;
	}

	/**
	 * Returns name of the specific project
	 *
	 * @param project - project
	 * @return project name
	 */
	private static String getProjectName(Project project) {
		// A null project gives an empty name instead of failing.
		if (project == null)
			return "";
		return project.getProjectName();
	}

	/**
	 * @see com.vlsolutions.swing.docking.Dockable#getDockKey()
	 */
	@Override
	public DockKey getDockKey() {
		return key;
	}

	/**
	 * @see com.vlsolutions.swing.docking.Dockable#getComponent()
	 */
	public Component getComponent() {
		// The tree itself is the component the docking framework shows.
		return this;
	}

	/**
	 * @see core.notification.StateListener#onStateChanged(core.notification.StateEvent)
	 */
	@Override
	public void onStateChanged(StateEvent e) {
		// The first element of the event info is a tag. The listed tags only change selection,
		// open or active state and cause no refresh; any other tag, or null info, refreshes the
		// tree through onProjectsChanged.
		if (e.getEventInfo() != null && (
			e.getEventInfo()[0].equals("selection") || 
			e.getEventInfo()[0].equals("activeFB") || 
			e.getEventInfo()[0].equals("fbOpened") || 
			e.getEventInfo()[0].equals("fbClosed") || 
			e.getEventInfo()[0].equals("moduleClosed") || 
			e.getEventInfo()[0].equals("activeModule") || 
			e.getEventInfo()[0].equals("moduleOpened") 
			))
		{
		} else {
		
			onProjectsChanged();
		}
	}

	/**
	 * Project changed unit method
	 */
	private void onProjectsChanged() {
		{	
			// The tree tracks only the project at index 0, matching initTreeProject and
			// fillNewDatas.
			Project project = projects.getProject(0);
			if (project != null) {
				String projectName = getProjectName(project);
				if (project.isDirty()) {
					// When the project is dirty the last character is dropped before the
					// comparison; for example, a seven-character name is compared by its first six
					// characters.
					projectName = projectName.substring(0, projectName.length() - 1);
				}
				/* if something changed - recreate tree */
				if (!projectName.equals(curentProjectName)) {
						curentProjectName = projectName;
						initTreeProject();
				}
				changeTreeProject();
			} else {
				// With no project the stored name is reset, so the next project always triggers a
				// skeleton build; initTreeProject shows the placeholder node.
				curentProjectName = "";
				initTreeProject();
			}
		}
	}
	
	/* Delete Functional Block*/
	private class DeleteLeafModuleActionClass extends AbstractAction {
		private static final long serialVersionUID = -5122845534157739432L;

		public DeleteLeafModuleActionClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Acts on the selected node; module types are deleted as modules and "FB" nodes as
			// functional blocks, and any other type does nothing.
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			ProjectTreeNodeInfo selectedNode = getSelectedTreeNode();
			if (selectedNode.getType().startsWith("MODULE")) {
				Actions.deleteModule(activeProject, selectedNode.getName());
			} else if (selectedNode.getType().equals("FB")) {
				Actions.deleteFB(activeProject, selectedNode.getName());
			}
		}
	}
	
	/* Open Functional Block */
	private class OpenLeafModuleActionClass extends AbstractAction {
		private static final long serialVersionUID = 2384803078736873087L;

		public OpenLeafModuleActionClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			ProjectTreeNodeInfo selectedNode = getSelectedTreeNode();
			// Opens a module or FB by name in the active project; any other selected type does
			// nothing.
			if (selectedNode != null) {
				if (selectedNode.getType().startsWith("MODULE")) {
					Actions.openModule(activeProject, selectedNode.getName());
				} else if (selectedNode.getType().equals("FB")) {
					Actions.openFB(activeProject, selectedNode.getName(), false);
				}
			}
		}
	}
	
	/* Close Functional Block */
	private class CloseLeafModuleActionClass extends AbstractAction {
		private static final long serialVersionUID = -490853618668497471L;

		public CloseLeafModuleActionClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			ProjectTreeNodeInfo selectedNode = getSelectedTreeNode();
			if (selectedNode != null) {
				
				if (selectedNode.getType().startsWith("MODULE")) {
					// Works on the loaded instance, looked up by the node's name.
					Module module = activeProject.getLoadedModule(selectedNode.getName());
	
					// The close asks first only when the editor tab reports changes and the module
					// is dirty. Yes saves, then closes only if the save succeeded. No resets the
					// tab and closes. Cancel leaves it open. Changes on a module that is not dirty
					// close nothing.
					if (module.getModuleViewTab().isChanged(true)) {
						if (module.isDirty()) {
							int res = Actions.showYesNoCancelDialog(MessageFormat.format(RootData.language.getString("msg.question01"), module.getModuleName())); 
				
							switch (res) {
								case 0: /* yes */
									if (module.save(module.getModuleViewTab().getContent())) {
										Actions.closeModule(activeProject, module);
									}
									break;
				
								case 1: /* no */
									module.getModuleViewTab().reInit();
									Actions.closeModule(activeProject, module);
									break;
				
								default: /* cancel */
									break;
							}
						}
					} else {
						Actions.closeModule(activeProject, module);
					}
					
				} else if (selectedNode.getType().equals("FB")) {
		
					// Same close steps as for modules, using the FB editor tab, fb.save() and the
					// FB-specific question message.
					FBModule fb = activeProject.getLoadedFB(selectedNode.getName());
	
					if (fb.getFunctionalBlockEditorTab().isChanged(true)) {
						if (fb.isDirty()) {
							int res = Actions.showYesNoCancelDialog(MessageFormat.format(RootData.language.getString("msg.question19"), fb.getDisplayName()));
				
							switch (res) {
								case 0: /* yes */
									if (fb.save()) {
										Actions.closeFB(activeProject, fb);
									}
									break;
				
								case 1: /* no */
									fb.getFunctionalBlockEditorTab().reInit();
									Actions.closeFB(activeProject, fb);
									break;
				
								default: /* cancel */
									break;
							}
						}
					} else {
						Actions.closeFB(activeProject, fb);
					}
				}
			}
		}
	}
	
	/* Save Functional Block*/
	private class SaveLeafModuleActionClass extends AbstractAction {
		private static final long serialVersionUID = -490853618668497471L;

		public SaveLeafModuleActionClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			ProjectTreeNodeInfo selectedNode = getSelectedTreeNode();
			if (selectedNode != null) {
				// Saving only happens for nodes marked open, since the editor view is fetched by
				// name from the central view.
				if (selectedNode.isOpen() && selectedNode.getType().startsWith("MODULE")) {
					Actions.saveModuleWithOutAsk(activeProject, MainWindow.getMainWindow().getCentralView().getModuleView(selectedNode.getName()));
				} else if (selectedNode.isOpen() && selectedNode.getType().equals("FB")) {
					Actions.saveFBWithOutAsk(activeProject, MainWindow.getMainWindow().getCentralView().getFBView(selectedNode.getName()));
				}
			}
		}
	}
	
	/* Open All Functional Block*/
	private class OpenAllLeafFBActionClass extends AbstractAction {
		private static final long serialVersionUID = -490853618668497471L;

		public OpenAllLeafFBActionClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			// Opens every FB of the active project, whatever node is selected.
			Actions.openAllFBs(activeProject);
		}
	}
	
	/* Rename Functional Block*/
	private class RenameFBActionClass extends AbstractAction {
		private static final long serialVersionUID = -490853618668497471L;

		public RenameFBActionClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			ProjectTreeNodeInfo selectedNode = getSelectedTreeNode();
			if (selectedNode != null) {
				// After the rename, block definitions for the project's custom blocks are rebuilt
				// through reDefineAllCustomBlocks.
				Actions.renameFB(activeProject, selectedNode.getName());
				BlockDefinition.getInstance().reDefineAllCustomBlocks(activeProject, null, false);
			}
		}
	}	

	/* Reload Functional Block*/
	private class ReloadFBActionClass extends AbstractAction {
		private static final long serialVersionUID = -490853618668497471L;

		public ReloadFBActionClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			
			ProjectTreeNodeInfo selectedNode = getSelectedTreeNode();
			if (selectedNode != null) {
				// Reload uses only the node's name, not the active project.
				Actions.reloadFB(selectedNode.getName());
			}
		}
	}
	

	/* Cut Functional Block*/
	private class CutFBActionClass extends AbstractAction {

		public CutFBActionClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			
			ProjectTreeNodeInfo selectedNode = getSelectedTreeNode();
			if (selectedNode != null) {
				// Cut, copy and paste pass only names to Actions; paste needs no selected node.
				Actions.cutFB(selectedNode.getName());
			}
		}
	}
		
	/* Copy Functional Block*/
	private class CopyFBActionClass extends AbstractAction {

		public CopyFBActionClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ProjectTreeNodeInfo selectedNode = getSelectedTreeNode();
			if (selectedNode != null) {
				Actions.copyFB(selectedNode.getName());
			}
		}
	}
			
	/* Paste Functional Block*/
	private class PasteFBActionClass extends AbstractAction {

		public PasteFBActionClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Actions.pasteFB();
		}
	}
					
	/* Shows library information */
	private final class ShowLibraryInfo extends AbstractAction {
		private static final long serialVersionUID = -490853618668497471L;

		public ShowLibraryInfo(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Same library tab that a double-click or Enter on a library node opens; nothing
			// happens when no library is selected.
			Library library = getSelectedLibrary();
			if (library != null) {
				Actions.openLibraryTab(library);
			}
		}
	}

	/* deletes leaf library */
	private final class DeleteLeafLibActionClass extends AbstractAction {
		private static final long serialVersionUID = -490853618668497471L;

		public DeleteLeafLibActionClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			// Does not check isRequired itself; required libraries are kept out by the menu item
			// that doPoppup disables.
			Library library = getSelectedLibrary();
			if (library != null) {
				Actions.deleteLib(activeProject, library);
			}
		}
	}
	
	/**
	 * Action for opening special tab with project related data
	 */
	private class OpenSpecialTabClass extends AbstractAction {
		public OpenSpecialTabClass(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			ProjectTreeNodeInfo selectedNode = getSelectedTreeNode();
			if (selectedNode != null) {
				// Opens the tab matching the selected category node; any other type, or no
				// selection, does nothing.
				switch (selectedNode.getType()) {
					case "USERSYMBOLSTABLE":
						Actions.openUserSymbolsTab();
						break;
					case "SYSSYMBOLSTABLE":
						Actions.openSystemSymbolsTab();
						break;
					case "FUNCTIONS":
						Actions.openFunctionsTab();
						break;
					case "USERCONSTANTS":
						Actions.openUserConstantsTab();
						break;
					case "SYSCONSTANTS":
						Actions.openSystemConstantsTab();
						break;			
					case "VARIABLES":
						Actions.openVariablesTab();
						break;
					case "PARAMETERS":
						Actions.openParametersTab();
						break;
					case "USERS":
						Actions.openUsersTab();
						break;
					case "DATATYPES":
						Actions.openDataTypesTab();
						break;
					case "UNIVERSALINPUTS":
						Actions.openUniversalInputsTab();
						break;
					case "CONFIGURATION":
						Actions.openConfigurationTab();
						break;
					case "BACNETOBJECTS":
						Actions.openBACnetObjectsTab();
						break;
				}
			}
		}
	}

	public void updateProjectTree() {
		// Rebuilds the skeleton unconditionally, then runs the normal change handling, which
		// refills the leaves and rebuilds again only if the stored project name differs.
		initTreeProject();
		onProjectsChanged();
	}

	
}
