/*
 * Collects the Swing actions that the editor's menus and toolbars bind to: one small nested class
 * per command, plus two shared action constants at the end. Most constructors take a label and a
 * KeyStroke and store the shortcut under ACCELERATOR_KEY. Each actionPerformed reads global state
 * through the RootData, Projects and MainWindow singletons and hands the work to static Actions
 * methods or to the active editor. Editing commands route by the active project's active tab name:
 * a name ending in ".jfb" goes to the active function block, and other tabs go to the active
 * module or to a named table. Undo and redo raise UndoRedoManager flags around the call, and the
 * SSH connect action works on a thread of its own.
 */
package sybetro.actions;

import com.vlsolutions.swing.docking.DockableState;
import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.docking.DockingDesktop;
import com.vlsolutions.swing.docking.DockingSelectorDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

import sybetro.RootData;
import sybetro.bossac.view.UpdateFirmwareDialog;
import sybetro.communication.ssh.SSHConnectDialog;
import sybetro.communication.ssh.SSHConnectionException;
import sybetro.communication.ssh.ssh_connection;
import sybetro.online.communication.view.WriteToPLCDialog;
import sybetro.online.synctime.view.SyncTimeDialog;
import sybetro.project.Lib.io.ExportUserLibrary;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.editors.view.ModuleView;
import sybetro.project.fb.FBModule;
import sybetro.project.libraries.Library;
import sybetro.project.undoable.UndoRedoManager;
import sybetro.window.dialogs.OptionsDialog;
import sybetro.window.dialogs.PluginsDialog;
import sybetro.window.dialogs.ToolBarsDialog;
import sybetro.window.view.consoleView.EditorConsole;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Acts only as a namespace with no fields or methods of its own. Every action is a public static
 * nested class or a public static final field, so callers create or use them without an enclosing
 * instance.
 */
public class SwingActions {
	
		 
	 /**
	  * Abstract base whose constructors mirror AbstractAction's name and icon variants. Each
	  * variant that takes a KeyStroke also stores it as ACCELERATOR_KEY, which Swing menus use to
	  * show and trigger the shortcut. Subclasses supply actionPerformed.
	  */
	 public static abstract class SwingAction extends AbstractAction { 
	   public SwingAction() { 
	      super(); 
	   } 
	 
	   public SwingAction(KeyStroke shortcut) { 
	      super(); 
	      putValue(Action.ACCELERATOR_KEY,shortcut); 
	   } 
	 
	   public SwingAction(String name) { 
	      super(name); 
	   } 
	 
	   public SwingAction(String name, KeyStroke shortcut) { 
	      super(name); 
	      putValue(Action.ACCELERATOR_KEY,shortcut); 
	   } 
	 
	   public SwingAction(String name, Icon icon) { 
	      super(name,icon); 
	    } 
	 
	    public SwingAction(String name, Icon icon, KeyStroke shortcut) { 
	      super(name,icon); 
	      putValue(Action.ACCELERATOR_KEY,shortcut); 
	   } 
		
	   
	}

	public static class newProjectActionClass extends AbstractAction {

		private static final long serialVersionUID = -1985410287963635850L;
		
		/**
		 * The label goes to AbstractAction's name and the KeyStroke to ACCELERATOR_KEY. Every
		 * constructor below that takes text and a shortcut follows this same two-step setup.
		 */
		public newProjectActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			// Delegates fully to Actions.newProject; nothing is read from the event.
			Actions.newProject();
			
		}
		
	}
	
	public static class newModuleActionClass extends AbstractAction {

		private static final long serialVersionUID = 7962951529705645393L;
		
		public newModuleActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			// Reads the library currently selected in the project tree. The result may be null,
			// which the check below handles before any name is read.
			Library selectedLibrary = MainWindow.getMainWindow().getProjectsTree().getSelectedLibrary();
			String library = "main_func_blocks";
			// Only a user library's node redirects the new module. Its name is then used as the
			// library name, and no selection means the default.
			if (selectedLibrary != null && !selectedLibrary.isSystemLib()){
				library = selectedLibrary.getName();
			}
			// The dialog always gets a library name that starts as the fallback and is replaced
			// only by a user library's name.
			Actions.showNewModuleDialog(library);
		}		
	}
	
	public static class openProjectActionClass extends AbstractAction {

		private static final long serialVersionUID = 7002678702237736376L;
		
		public openProjectActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Actions.showOpenProjectDialog();
		}		
	}
	
	
	
	public static class saveProjectActionClass extends AbstractAction{

		private static final long serialVersionUID = 3271678575896442329L;

		public saveProjectActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			// The active project comes from RootData; the null check skips the save when no
			// project is active.
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			
		
			
			if (activeProject != null){
				Actions.save(activeProject);
			}
			// saveDone runs after the branch, so UndoRedoManager is told a save happened even when
			// there was no active project and nothing was written.
			UndoRedoManager.saveDone();	
		}
		
	}
	
	public static class saveModuleActionClass extends AbstractAction{

		private static final long serialVersionUID = 3271678575896442329L;

		public saveModuleActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			// Saving needs both an active project and an active module view in the central editor
			// area; if either is missing, the action does nothing.
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();			
		
			
			if (activeProject != null){
				ModuleView module = MainWindow.getMainWindow().getCentralView().getActiveModuleView();
				if(module != null){				
					Actions.saveModuleWithOutAsk(activeProject, module);		
				}
			}		
		}		
	}
	
	
	public static class showSaveProjectAsActionClass	extends	AbstractAction{

		private static final long	serialVersionUID	= 3880088886536593526L;
		
		public showSaveProjectAsActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			// Takes the active project from Projects rather than RootData and passes it on. The
			// meaning of the true flag is defined by Actions.showSaveAsDialog.
			Actions.showSaveAsDialog(Projects.getProjects().getActiveProject(), true);
		}
		
	}
	
	
	public static class printActionClass extends	AbstractAction{

		private static final long	serialVersionUID	= -3284915575542795295L;

		public printActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Actions.Print();
		}
		
	}
	
	
	public static class closeProjectActionClass	extends	AbstractAction{

		private static final long	serialVersionUID	= -312937521659985296L;

		public closeProjectActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			// closeProject reports whether the close went through. Only on true is the main window
			// told through projectClosed, so a false result leaves the main window's state as it
			// was.
			if (Actions.closeProject(activeProject)) {
				MainWindow.getMainWindow().projectClosed();
			}
			
		}
		
	}
	
	public static class closeModuleActionClass extends AbstractAction{

		private static final long serialVersionUID = -5703571924398324064L;

		public closeModuleActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			// Closes only the active file within the active project; other open modules and
			// function blocks stay open, unlike closeAllActionClass further down.
			Actions.closeActiveFile(activeProject);
			
		}
		
	}
	
	public static class exitProgramActionClass extends AbstractAction{

		private static final long serialVersionUID = -4888885078887417167L;
		
		public exitProgramActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Actions.exitProgram();
		}
		
	}
	
	public static class zoomInActionClass extends AbstractAction{

		private static final long serialVersionUID = 4126748187415128613L;



		public zoomInActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			// The active tab name decides which editor is meant; with a null name the action does
			// nothing.
			String activeTab = activeProject.getActiveTab();
			 
			if (activeTab != null) {
				// Zoom needs a graphical function-block tab: the name must end in ".jfb" and the
				// active FB must report isFb_C() false. For example, "pump.jfb" with isFb_C()
				// false zooms in, while the same tab with isFb_C() true, or any module tab, shows
				// the error dialog.
				if (activeTab.endsWith(".jfb") && !activeProject.getActiveFB().isFb_C()) {
					activeProject.getActiveFB().zoomIn();
				} else {
					Actions.showErrorDialog("Zoom is only available in grafical editor for Function Blocks");
				}
			} 			
		}
		
	}
	
	public static class zoomOutActionClass extends AbstractAction{

		private static final long serialVersionUID = -7328219614496124022L;



		public zoomOutActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			// Same routing as zoomInActionClass: it calls zoomOut for a graphical function-block
			// tab and shows the same error otherwise.
			String activeTab = activeProject.getActiveTab();
			 
			if (activeTab != null) {
				if (activeTab.endsWith(".jfb") && !activeProject.getActiveFB().isFb_C()) {
					activeProject.getActiveFB().zoomOut();
				} else {
					Actions.showErrorDialog("Zoom is only available in grafical editor for Function Blocks");
				}
			} 			
		}
		
	}
	
	public static class toggleGridActionClass extends AbstractAction{

		private static final long serialVersionUID = 510054294593521221L;
		
		public toggleGridActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
		}
		
	}
	
	public static class toggleStatusBarActionClass extends AbstractAction{

		private static final long serialVersionUID = -6047446062777066721L;
		
		public toggleStatusBarActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			// The visibility state lives in the main window; this action only flips it.
			MainWindow.getMainWindow().toggleStatusBarVisible();
		}
		
	}
	
	//*** Toolbars Dialog ***
	public static class toolbarsActionClass extends AbstractAction{

		private static final long serialVersionUID = 3524015720087296317L;
		
		public toolbarsActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}

		public void actionPerformed(ActionEvent e){
			int result;
			// The dialog is given the main window's toolbars before it is shown. It is packed
			// before setLocationRelativeTo, so the centring uses its computed size.
			ToolBarsDialog dlg=new ToolBarsDialog();
			dlg.setToolBars(MainWindow.getMainWindow().getToolBars());
			
			dlg.pack();
			dlg.setLocationRelativeTo(MainWindow.getMainWindow());			
			dlg.setVisible(true);
			result = dlg.getClosingState();			
			if (result==ToolBarsDialog.CONFIRM){				
			}			
		}		
	}
	
	
	
	
	//*** Dockable Windows ***
	public static class dockingWindowsActionClass extends AbstractAction{

		private static final long serialVersionUID = -5369012287387340715L;
		
		public dockingWindowsActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}

		public void actionPerformed(ActionEvent e){
			int result;
		    // Selector dialog owned by the main window and bound to the shared DockingDesktop, so
		    // the user can choose which dockable views are shown.
		    DockingSelectorDialog dlg = new DockingSelectorDialog(MainWindow.getMainWindow());      
		    DockingDesktop desktop= MainWindow.getMainWindow().desktop;		    
		    dlg.setDockingDesktop(desktop);		    
		    dlg.pack();		  
		    dlg.setLocationRelativeTo(MainWindow.getMainWindow());		    
		    dlg.setVisible(true);		    
		    result = dlg.getClosingState();
		    // The layout is adjusted only when the dialog closes with CONFIRM.
		    if (result==DockingSelectorDialog.CONFIRM){
		    	// getDockableState is deprecated in the docking library, hence the local
		    	// suppression. A null state, or a closed one, means the properties view is not on
		    	// the desktop, so nothing is moved.
		    	@SuppressWarnings("deprecation")
				DockableState dockableState = desktop.getDockableState(MainWindow.getMainWindow().propertiesView);
		    	
		    	if (dockableState!=null && !dockableState.isClosed()){
		    		// Docks the properties view to the right of the central view, then sets its
		    		// preferred and minimum size to 250 by 250 pixels.
		    		desktop.move(MainWindow.getMainWindow().getCentralView(),MainWindow.getMainWindow().propertiesView, DockingConstants.SPLIT_RIGHT);
		    		MainWindow.getMainWindow().propertiesView.setPreferredSize(new Dimension(250,250));
		    		MainWindow.getMainWindow().propertiesView.setMinimumSize(new Dimension(250,250));
		    	}
		    }					
		}		
	}
	
	
	
	//*** Reset Workspace
	public static class resetWorkspaceActionClass extends AbstractAction{
		
		private static final long serialVersionUID = -8527380950985760536L;
		
		public resetWorkspaceActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}

		public void actionPerformed(ActionEvent e){
			// Replaces the current docking layout with the main window's default dockable
			// settings.
			MainWindow.getMainWindow().loadDefaultDockableSettings();
		}
	}
	
	
	public static class toggleAddressesActionClass extends AbstractAction{
		
		public toggleAddressesActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}

		public void actionPerformed(ActionEvent e){
			Actions.toggleAddressSymbol();
		}
		
		
	}
	
	
	public static class deleteActionClass extends AbstractAction{
		

		public deleteActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			String activeTab = activeProject.getActiveTab();
			
			if (activeTab != null) {			
				
				// Same tab routing as clear, cut, copy, paste and find. A name ending in ".jfb"
				// acts on the active function block, any other non-null name acts on the active
				// module when one exists, and a null name does nothing.
				if (activeTab.endsWith(".jfb")) {
					activeProject.getActiveFB().delete();

				} else{
					
					if(activeProject.getActiveModule() != null){
						activeProject.getActiveModule().delete();
					}
				}

				
			}
						
		}	
	}
	
	
		public static class clearTabActionClass extends AbstractAction{
		
		private static final long serialVersionUID = -1954938152964490370L;

		public clearTabActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();				
			String activeTab = activeProject.getActiveTab();
			 
			if (activeTab != null) {
				
				// Clears the active function block or module, using the same tab routing as
				// deleteActionClass.
				if (activeTab.endsWith(".jfb")) {
					activeProject.getActiveFB().clear();

				} else{
					
					if(activeProject.getActiveModule() != null){
						activeProject.getActiveModule().clear();
					}
				}
				
			}
		
				
		}
		
	}
	
	
	public static class undoActionClass extends AbstractAction {

		private static final long serialVersionUID = -4894625140758039564L;

		public undoActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}
		
		public void actionPerformed(ActionEvent e) {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			String activeTab = activeProject.getActiveTab();

			if (activeTab != null) {
				// The flag is raised before any undo work starts, so code that reads
				// UndoRedoManager.doingUndo during the call sees it set. The module and table
				// branches lower it afterwards.
				UndoRedoManager.doingUndo = true;
				if (activeTab.endsWith(".jfb")) {
					FBModule fbModule = activeProject.getActiveFB();
					// canUndo guards the call, so nothing is undone in the function block when it
					// returns false.
					if(fbModule.canUndo())
					{
						fbModule.undo();
					}
				} else {
					if (activeProject.getActiveModule() != null) {
						// Module undo goes through Actions rather than through the module object.
						Actions.undo(activeProject.getActiveModule());
						
						UndoRedoManager.doingUndo = false;
					} else{
						 // Non-module tabs are matched by substring in a fixed order, and the
						 // first hit wins. For example, a tab name containing both "userSymbols"
						 // and "variables" goes to the symbols table, because that test comes
						 // first.
						 if(activeTab.contains("userSymbols")){
							 	activeProject.getUserSymbolsTable().getSymbolsTab().undo();
						 		UndoRedoManager.doingUndo = false;
						 }else if(activeTab.contains("userConstants")){
							 activeProject.getUserConstants().getConstantsTab().undo();
							 UndoRedoManager.doingUndo = false;
						 }else if(activeTab.contains("variables")){
							 activeProject.getVariables().getVariablesTab().undo();
							 UndoRedoManager.doingUndo = false;
						 }else if(activeTab.contains("datatypes")){
							 activeProject.getDataTypes().getDataTypesTab().undo();
							 UndoRedoManager.doingUndo = false;
						 }else if(activeTab.contains("parameters")){
							 Actions.showMessageDialog("Undo is not yet implemented for Parameters!");
							 UndoRedoManager.doingUndo = false;
						 }else if(activeTab.contains("configuration")){
							 activeProject.getConfiguration().getConfigurationTab().undo();
							 UndoRedoManager.doingUndo = false;
						 }
					}
				}

			}
		}
	}

	
	public static class redoActionClass extends AbstractAction {
		
		private static final long serialVersionUID = -9154066966888430036L;

		public redoActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}
		
		public void actionPerformed(ActionEvent e) {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			String activeTab = activeProject.getActiveTab();

			if (activeTab != null) {
				// Mirrors undoActionClass step for step. It uses doingRedo and canRedo and calls
				// redo on the same targets, in the same substring order.
				UndoRedoManager.doingRedo = true;
				if (activeTab.endsWith(".jfb")) {
					FBModule fbModule = activeProject.getActiveFB();
					if(fbModule.canRedo())
					{
						fbModule.redo();				
					}
				} else {
					if (activeProject.getActiveModule() != null) {
						Actions.redo(activeProject.getActiveModule());
						
						UndoRedoManager.doingRedo = false;
					} else {						
						 if(activeTab.contains("userSymbols")){
							 	activeProject.getUserSymbolsTable().getSymbolsTab().redo();
						 		UndoRedoManager.doingRedo = false;
						 }else if(activeTab.contains("userConstants")){
							 activeProject.getUserConstants().getConstantsTab().redo();
							 UndoRedoManager.doingRedo = false; 
						 }else if(activeTab.contains("variables")){
							 activeProject.getVariables().getVariablesTab().redo();
							 UndoRedoManager.doingRedo = false;
						 }else if(activeTab.contains("datatypes")){
							 activeProject.getDataTypes().getDataTypesTab().redo();
							 UndoRedoManager.doingRedo = false;
						 }else if(activeTab.contains("parameters")){
							 // TODO: Redo for Parameters
							 Actions.showMessageDialog("Undo is not yet implemented for Parameters!");
							 UndoRedoManager.doingRedo = false;
						 }else if(activeTab.contains("configuration")){
							 activeProject.getConfiguration().getConfigurationTab().redo();
							 UndoRedoManager.doingRedo = false;
						 }
					}
				}

			}
		}
	}

	
	public static class cutActionClass extends AbstractAction{

		private static final long serialVersionUID = 6160743466446428925L;

		public cutActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		


		public void actionPerformed(ActionEvent e){
		Project activeProject = RootData.getRootData().getProjects().getActiveProject();			

			String activeTab = activeProject.getActiveTab();
			if (activeTab != null) {				
				// A function-block cut runs only when canCut is true; module tabs use
				// Actions.cutModuleString on the active module instead.
				if (activeTab.endsWith(".jfb")) {
					if(activeProject.getActiveFB().canCut())
					{
						activeProject.getActiveFB().cut();						
					}			
					
				} else {
					
					if(activeProject.getActiveModule() != null){
						Actions.cutModuleString(activeProject.getActiveModule());
					}
				
				}
				
									
			} 
		}
	}
	
	public static class copyActionClass extends AbstractAction{

		private static final long serialVersionUID = 7057648419469281521L;

		public copyActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){	
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();		
			String activeTab = activeProject.getActiveTab();

			if (activeTab != null) {			
				// A function-block copy runs only when canCopy is true; module tabs copy through
				// Actions.copyModuleString.
				if (activeTab.endsWith(".jfb")) {
					if(activeProject.getActiveFB().canCopy())
					{
						activeProject.getActiveFB().copy();						
					}		
					
				}else{
					if(activeProject.getActiveModule() != null){
						Actions.copyModuleString(activeProject.getActiveModule());
					}
				
				}
				
				
				
			} 
		}
	}
	
	
	public static class pasteActionClass extends AbstractAction{

		private static final long serialVersionUID = -5704621857692354521L;

		public pasteActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();				
		
			String activeTab = activeProject.getActiveTab();
			if (activeTab != null) {
				
				// A function-block paste runs only when canPaste is true; module tabs paste
				// through Actions.pasteModuleString.
				if (activeTab.endsWith(".jfb")) {
					if(activeProject.getActiveFB().canPaste())
					{
						activeProject.getActiveFB().paste();					
					}		
					
				} else{
					
					if(activeProject.getActiveModule() != null){
						Actions.pasteModuleString(activeProject.getActiveModule());
					}
				
				}				
			} 
		}
		
	}
	
	
	public static class findActionClass extends AbstractAction{

		private static final long serialVersionUID = 3577270254630040836L;

		public findActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();				
			
			String activeTab = activeProject.getActiveTab();
			 
			if (activeTab != null) {
				
				// Calls find on whichever editor owns the active tab, using the same routing as
				// deleteActionClass.
				if (activeTab.endsWith(".jfb")) {
					activeProject.getActiveFB().find();

				} else{
					if(activeProject.getActiveModule() != null){
						activeProject.getActiveModule().find();
					}
				
				}
			} 
		}
	}
	
	
	public static class exportFBActionClass extends AbstractAction{

		private static final long serialVersionUID = 6518970627874620909L;

		public exportFBActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			// Only obtains the ExportUserLibrary instance; whatever the export does happens inside
			// that call.
			ExportUserLibrary.getInstance();	
		}		
	}
	
	
	public static class showSymbolsTableActionClass extends AbstractAction{

		private static final long serialVersionUID = -5042363699507935580L;

		public showSymbolsTableActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			// This action and the help, about and changelog actions below each call a single
			// Actions method and read no state here.
			Actions.showSymbolsTableEditor();
		}		
	}
	
	
	public static class showFunctionsEditorActionClass extends AbstractAction{

		private static final long serialVersionUID = 8634151347041968487L;

		public showFunctionsEditorActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Actions.showFunctionsTableEditor();
		}		
	}
	
	
	public static class showHelpActionClass extends AbstractAction{

		private static final long serialVersionUID = -4901309917706416344L;

		public showHelpActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Actions.showHelpDialog();
		}		
		
	}
	
	
	public static class showAboutActionClass extends AbstractAction{

		private static final long serialVersionUID = 837961430385251399L;

		public showAboutActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Actions.showAboutDialog();
		}		
		
	}
	
	
	public static class showChangelogClass extends AbstractAction{

		private static final long serialVersionUID = 837961430385251398L;

		public showChangelogClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			Actions.showChangelogDialog();
		}		
		
	}
	
	
	public static class connectSSHToPLCActionClass extends AbstractAction {

		private static final long serialVersionUID = 3862173252993661291L;

		public connectSSHToPLCActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {

			// Connecting runs on a new thread, so actionPerformed returns to the Swing event
			// thread at once while the dialog and the connection proceed.
			Thread t = new Thread() {
				SSHConnectDialog temp;

				public void run() {
					try {
						// The status dialog is shown before connecting so that its icon can report
						// the outcome: success once connect returns, failure when an exception is
						// caught.
						temp = new SSHConnectDialog();
						temp.Show();
						ssh_connection.connect();
						temp.SetIconSuccess();
					} catch (SSHConnectionException exc) {
						temp.SetIconFailure();
						exc.printStackTrace();
					} catch (Exception exc) {
						temp.SetIconFailure();
						exc.printStackTrace();
					}
				}
			};
			t.start();
		} 
		
	}
	
	public static class disconnectSSHFromPLCActionClass extends AbstractAction {

		private static final long serialVersionUID = 3862173252993661290L;

		public disconnectSSHFromPLCActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// Disconnect runs directly on the calling thread. An SSHConnectionException is
				// only printed, with no dialog shown to the user.
				ssh_connection.disconnect();
			} catch (SSHConnectionException exc) {
				exc.printStackTrace();
			}
		}

		
	}
	
	public static class showWriteToPLCActionClass extends AbstractAction {

		private static final long serialVersionUID = 3862173252993661219L;

		public showWriteToPLCActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {

			// The false argument selects a writeToPLC mode whose meaning is defined in Actions.
			Actions.writeToPLC(false);
		} 
		
	}
	
	public static class toggleMonitorActionClass extends AbstractAction {
		

		private static final long serialVersionUID = 6435584869840452156L;

		public toggleMonitorActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}
		
		public void actionPerformed(ActionEvent e) {
			// Writes a trace line to standard output before toggling monitoring through Actions.
			System.out.println("toggleMonitorActionClass");
			Actions.monitor();
		}
	}
	
	public static class showForceDialogActionClass extends AbstractAction {

		private static final long serialVersionUID = -693584751529712006L;

		public showForceDialogActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {

			Actions.forceDialog();
		} 
		
	}
	
	public static class showDeforceActionClass extends AbstractAction {

		private static final long serialVersionUID = 5778953689027949197L;

		public showDeforceActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {
			
			Actions.deforceDialog();
		}
		
	}
	
	public static class showIOConfigActionClass extends AbstractAction{

		private static final long serialVersionUID = -852412634835311919L;

		public showIOConfigActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}
		public void actionPerformed(ActionEvent e) {
			
			// The I/O config show, write and update actions each map onto one matching Actions
			// method, with no state read here.
			Actions.ioConfig();
		}		
	}
	
	public static class writeIOConfigActionClass extends AbstractAction{

		private static final long serialVersionUID = -7011499904435090134L;

		public writeIOConfigActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}
		
		public void actionPerformed(ActionEvent e) {
			
			Actions.writeIoConfig();
		}		
	}
	
	public static class updateIOConfigActionClass extends AbstractAction {

		private static final long serialVersionUID = 6814288696844046346L;

		public updateIOConfigActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}
		
		public void actionPerformed(ActionEvent e) {
			
			Actions.updateIoConfig();
		}
	}
	
	public static class showBIOSParametersActionClass extends AbstractAction{
		
		private static final long serialVersionUID = -6487736463125555663L;

		public showBIOSParametersActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {
			// The BIOS, device info, I/O parameter and slot parameter actions each call one
			// Actions method and read no state themselves.
			Actions.biosParameter();
		}
		
	}
	
	public static class showDeviceInfoDialogActionClass extends AbstractAction {

		private static final long serialVersionUID = -4092210809833311422L;

		public showDeviceInfoDialogActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {
			Actions.deviceInfo();
		}
	}
	
	/** Asks for the firmware .bin and opens the upgrade dialog for the board type of the project's configuration. */
	public static class showUpgradePLCActionClass extends AbstractAction {

		private static final long serialVersionUID = 2519384732651129804L;

		public showUpgradePLCActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new FileNameExtensionFilter("Firmware (*.bin)", "bin"));
			// The filter limits which files are listed, but the user can still type another name.
			// The dialog opens only on APPROVE_OPTION, so Cancel or closing the chooser does
			// nothing. The device type is read from the active project at the moment of approval.
			if (chooser.showOpenDialog(MainWindow.getMainWindow()) == JFileChooser.APPROVE_OPTION)
				WriteToPLCDialog.showUpgradeDialog(chooser.getSelectedFile(),
						Projects.getProjects().getActiveProject().getConfiguration().getDeviceType());
		}
	}
	
	public static class showIoParametersActionClass extends AbstractAction {

		private static final long serialVersionUID = -66661277863170740L;

		public showIoParametersActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {
			Actions.ioParameter();
		}
	}
	
	public static class showSlotParametersActionClass extends AbstractAction {
		private static final long serialVersionUID = 3818300456985970522L;

		public showSlotParametersActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {
			Actions.slotParameter();
		}
	}
	
	public static class showOptionsDialogActionClass extends AbstractAction {
		
		/**
		 * Created on first use and kept in this action instance, so every later invocation shows
		 * the same OptionsDialog object.
		 */
		private OptionsDialog dlg;
		
		public showOptionsDialogActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {
			if (dlg == null) dlg = new OptionsDialog();
			dlg.showDialog();
		}
		
	}
	
	
	
	public static class showPluginsDialogActionClass extends AbstractAction {
		
		/**
		 * Created lazily like the options dialog, so repeated invocations reuse one PluginsDialog
		 * per action instance.
		 */
		private PluginsDialog dlg;
		
		public showPluginsDialogActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}

		public void actionPerformed(ActionEvent e) {
			if (dlg == null) dlg = new PluginsDialog();
			dlg.showDialog();
		}
		
	}
	
	
	
	public static class compileProjectActionClass extends AbstractAction {

		private static final long serialVersionUID = 2784883513143310362L;

		public compileProjectActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}
		
		public void actionPerformed(ActionEvent e) {
			// compileProjectActionClass passes false and CompileAndRunProjectActionClass passes
			// true; that flag is the only difference between the two actions.
			Actions.compileCurrentProject(false);
		}
		
	
	}
	
	public static class CompileAndRunProjectActionClass extends AbstractAction{

		
		public CompileAndRunProjectActionClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent ae){
			Actions.compileCurrentProject(true);
		}
	}
	
	public static class recentMenuActionClass extends AbstractAction{
		/**
		 * Holds the path string given at construction. The same string is the menu label, so the
		 * entry shows the path exactly as passed in.
		 */
		private String recentProjectFile;
		
		private static final long serialVersionUID = -4352370556405973455L;

		public recentMenuActionClass(String fileName){
			super(fileName);
			recentProjectFile = fileName;
		}

		public void actionPerformed(ActionEvent ae){
			// The File is built anew on each click, so the existence check reflects the disk at
			// that moment.
			File projectFile = new File(recentProjectFile);
			
			// A missing file only reports an error: the msg.err26 text from the sybetro resource
			// bundle is formatted with the path as its first argument, and the open project stays
			// as it is.
			if (!projectFile.exists()){
				Actions.showErrorDialog(MessageFormat.format(	ResourceBundle.getBundle("sybetro").getString("msg.err26"), projectFile.toString()));				
			}else{								
				Project project = RootData.getRootData().getProjects().getActiveProject();
				// The current project must close first. If closeProject returns false, the recent
				// project is not opened and the current one is kept.
				if (Actions.closeProject(project)) {
					Actions.openProject(projectFile);
				}
			}			
		}
		
		
	}
	
	public static class openAllActionClass extends AbstractAction {

		private static final long serialVersionUID = 5942196230424342254L;

		/**
		 * Built with a label only and no accelerator, as are closeAllActionClass and
		 * recentMenuActionClass.
		 */
		public openAllActionClass(String text) {
			super(text);
		}
		
		public void actionPerformed(ActionEvent e) {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			// Opens every module and then every function block of the active project, in that
			// order.
			Actions.openAllModules(activeProject);
			Actions.openAllFBs(activeProject);
		}
	
	}
	
	public static class forceOnBitValueActionClass extends AbstractAction {

		private static final long serialVersionUID = 8670485701303047683L;

		public forceOnBitValueActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}
		
		public void actionPerformed(ActionEvent e)  {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();				
			activeProject.getActiveFB();
			// The on action passes true and the off action passes false to Actions.forceBitValue;
			// that flag is the only difference between the two.
			Actions.forceBitValue(true);		
		}

	}
	
	
	public static class forceOffBitValueActionClass extends AbstractAction {

		private static final long serialVersionUID = -8515765986675986525L;

		public forceOffBitValueActionClass(String text, KeyStroke shortcut) {
			super(text);
			putValue(ACCELERATOR_KEY, shortcut);
		}
		
		public void actionPerformed(ActionEvent e)  {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();				
			activeProject.getActiveFB();
			Actions.forceBitValue(false);		
		}
	
	}
	
	
	public static class closeAllActionClass extends AbstractAction {

		private static final long serialVersionUID = 4555428401889028404L;

		public closeAllActionClass(String text) {
			super(text);
		}
		
		public void actionPerformed(ActionEvent e) {
			Project activeProject = RootData.getRootData().getProjects().getActiveProject();
			// Closes modules before function blocks, in the same order that openAllActionClass
			// opens them.
			Actions.closeAllModules(activeProject);
			Actions.closeAllFBs(activeProject);
		}
	}


	public static class clearConsoleClass extends AbstractAction{
		
		private static final long serialVersionUID = 3407087194945608845L;
		
		public clearConsoleClass(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			// Empties the console view held by the main window.
			MainWindow.getMainWindow().getConsole().clear();
		}
		
	}
	
	
	public static class TestAction1Class extends AbstractAction{
		
		private static final long serialVersionUID = 3407087194945608845L;
		
		public TestAction1Class(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			// Writes a marker to the console, then asks the active project to create a library at
			// test.lib. A relative File like this resolves against the process working directory.
			EditorConsole.writeStdOutLn("TEST 1: ");
			RootData.getRootData().getProjects().getActiveProject().createLib(new File("test.lib"));
			
		}
		
	}
	
	
public static class TestAction2Class extends AbstractAction{
		
		private static final long serialVersionUID = 3407087194945608845L;
		
		public TestAction2Class(String text, KeyStroke shortcut){
			super(text);
			putValue(ACCELERATOR_KEY,shortcut);
		}
		
		public void actionPerformed(ActionEvent e){
			EditorConsole.writeStdOutLn("TEST 2: ");
			// Same as TestAction1Class, but with the relative file USRLIB1.LIB.
			RootData.getRootData().getProjects().getActiveProject().createLib(new File("USRLIB1.LIB"));
			
		}
		
	}






/**
 * Shared action whose setEnabled ignores its argument and always stores false, so any caller that
 * enables or disables it leaves it disabled. Until the first such call, it keeps AbstractAction's
 * default of enabled.
 */
public static final Action showUpdateFirwareDialogAction = new AbstractAction(
		"Update firmware") {
	public void setEnabled(boolean newValue) {
		super.setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		// The dialog comes from UpdateFirmwareDialog.getInstance and is only made visible here;
		// its size and position are left to the dialog.
		UpdateFirmwareDialog dialog = UpdateFirmwareDialog.getInstance();
		dialog.setVisible(true);
	}
};



/**
 * Shared action that checks the active project's device before offering clock synchronisation.
 */
public static final Action syncDateTime = new AbstractAction(
		"Synchronize device date and time") {
	public void actionPerformed(ActionEvent e) {
		Project project = Projects.getProjects().getActiveProject();
		// Devices flagged by the project's device check get a message naming the configured device
		// type instead of the dialog. All others get a SyncTimeDialog owned by the main window.
		if(project.isSAM3SDevice())
	    	Actions.showMessageDialog("C2 Series device"+project.getConfiguration().getDeviceType()+" currently doesn't have RTC.");
	    else
	    	 new SyncTimeDialog(MainWindow.getMainWindow(), true).setVisible(true);
	}
};

}
