/*
 * Singleton registry of open projects that also serves as their event hub: project classes call
 * the package-private fire methods, which broadcast named change events to listeners. Projects
 * enter the list by opening, opening a previous version or creating, and leave by closing or
 * deleting. The methods ending in 0 change only the list, while their counterparts also notify
 * listeners. The active project is simply the first entry. Opening a current-format project is
 * asynchronous: progress UI is queued on the event dispatch thread, and OpenProjectWorker loads
 * the file, restores the saved view, then hides the progress UI.
 */
package sybetro.project;

import com.vlsolutions.swing.docking.Dockable;

import core.notification.ListenersList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.SwingWorker;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.module.Module;
import sybetro.settings.Settings;
import sybetro.utils.FileUtils;
import sybetro.window.dialogs.WaitingDialog;
import sybetro.window.view.mainWindow.MainWindow;

public class Projects
{
	private static Projects instance;
    private final ArrayList<Project> projectsList = new ArrayList<Project>();
    private final transient ListenersList listeners = new ListenersList(this);
    /**
     * Starts from the settings' default folder and is replaced by the parent directory of each
     * file opened.
     */
    transient String lastUsedProjectDirectory = Settings.getSettings().getProjectsSettings().getDefaultProjectsFolder();
    
    private Projects() {}
    
    /**
     * Created on the first call; later calls return the same instance.
     */
    public static Projects getProjects()
    {
        if(instance==null)
            instance=new Projects();
        return instance;
    }
    /**
     * The only event sent without a name; it signals that the project list itself changed.
     */
    private void fireProjectsListChanged() { listeners.fireChanged(); }

    /**
     * Each fire method below sends one named event, passing module, FB names or block paths as
     * extra arguments where given.
     */
    void fireActiveModuleChanged() { listeners.fireChanged("activeModule"); }

    void fireActiveFBChanged() { listeners.fireChanged("activeFB"); }

    
    void fireModuleListChanged() { listeners.fireChanged("moduleList"); }

    void fireFBListChanged() { listeners.fireChanged("fbList"); }

    
    void fireModuleOpened(String moduleName) { listeners.fireChanged("moduleOpened",moduleName); }

    void fireFBOpened(String fbName,String blockPath) { listeners.fireChanged("fbOpened",fbName,blockPath); }

    void fireFbGetView(String blockPath) { listeners.fireChanged("fbGetView",blockPath); }

    
    void fireModuleClosed(String moduleName) { listeners.fireChanged("moduleClosed",moduleName); }

    void fireFBClosed(String fbName) { listeners.fireChanged("fbClosed",fbName); }

    void fireAllFBClosed() { listeners.fireChanged("allFbClosed"); }

    
    void fireDirtyChanged() { listeners.fireChanged("dirty"); }

    final void fireSelectionChanged() { listeners.fireChanged("selection"); }

    final void fireEditCell() { listeners.fireChanged("editCell"); }

    void fireProjectNameChanged() { listeners.fireChanged("projectName"); }

    void fireDisplaySymbolsChanged() { listeners.fireChanged("displaySymbols"); }
    
    public int getProjectCount() 
    { 
        return projectsList.size(); 
    }
    
    /**
     * Returns null instead of throwing when the index is outside the list, e.g. index 0 on an
     * empty list; getActiveProject relies on this.
     */
    public Project getProject( int index ) 
    { 
        Project project=null;
        try
        {
        
            project=projectsList.get( index );

        }
        catch (IndexOutOfBoundsException ex) 
        { }
        
        return project;
        
    }
    
    /**
     * The directory is recorded before loading, so it updates even if loading throws; a null
     * result is not added to the list.
     */
    public Project openProject0( File projectFile ) throws IOException,
        InvalidProjectFileException
    {
        setLastUsedProjectDirectory(projectFile.getParent());
        Project project=Project.openProject(this,projectFile);
        
        if(project!=null)
            projectsList.add(project);

        return project;
    }
    
    public Project openPreviousVersionProject0( File projectFile ) throws IOException,
        InvalidProjectFileException
    {
        setLastUsedProjectDirectory(projectFile.getParent());
        Project project=Project.openPreviousVersionProject(this,projectFile);
        
        if(project!=null)
            projectsList.add(project);

        return project;
    }
    
    /**
     * Returns at once. The progress UI is queued on the event dispatch thread while the worker loads in
     * the background. Load errors are reported by the worker, not thrown from here.
     */
    public void openProject( final File projectFile ) throws IOException, InvalidProjectFileException
    {
	// The Thread is never started; it serves only as a Runnable, so run executes on the event
	// dispatch thread via invokeLater.
	Thread thread = new Thread()
	{
	    @Override
	    public void run()
	    {
		
		MainWindow.getMainWindow().getStatusBar().startProgressBar("Opening project...");
		WaitingDialog.showDialog("Opening project. Please wait...");
		

	    }
	};
	javax.swing.SwingUtilities.invokeLater(thread);
	// The worker loads off the event dispatch thread, and its done method stops the progress UI
	// queued above.
	OpenProjectWorker openProjectWorker = new OpenProjectWorker(projectFile);
	openProjectWorker.execute();
	
        
    }
    
    /**
     * Runs synchronously on the caller's thread and, unlike the worker path, neither redefines
     * custom blocks nor restores the saved view.
     */
    public Project openPreviousVersionProject( File projectFile ) throws IOException, InvalidProjectFileException
    {
        Project project=openPreviousVersionProject0(projectFile);

        if(project!=null)
            fireProjectsListChanged();

        return project;
        
    }
    
    public Project newProject0()
    {
    	Project project = new Project(this);
    	projectsList.add(project);
    	return project;
    }
    
    /**
     * The project is added before saving so that save can act on it. If that first save fails, the
     * project is removed and null returned. Otherwise the main FB is added and the project saved
     * again so the file includes it, then the compiler path and listeners are updated.
     */
    public Project newProject()
    {
	Project project = newProject0();
	    if(!Actions.save(project))
	    {
		projectsList.remove(project);
		return null;
	    }
	project.addMainFB();
	Actions.save(project);
	RootData.getRootData().updateAtmelCompilerPath(project.getConfiguration().getProcessorType());
	fireProjectsListChanged();
	
    	return project;
    }
    
    private void closeProject0( Project project )
    { projectsList.remove(project); }
    
    /**
     * Listeners are notified even when the project was not in the list.
     */
    public void closeProject( Project project )
    {
        closeProject0(project);

        fireProjectsListChanged();
        
    }
    
    /**
     * Removes the project, then deletes its whole directory on disk; listeners are not notified
     * here.
     */
    public void deleteProject0( Project project )
    {
        closeProject0(project);
        
        // Delete the project directory
        FileUtils.deleteDirectory( new File( project.getDirectoryPath() ) );
    }
    
    public void deleteProject( Project project )
    {
        deleteProject0(project);
        
        fireProjectsListChanged();
    }
    
    /**
     * The first list entry is the active project; null when none is open.
     */
    public Project getActiveProject()
    { return getProject(0); }
    
    public static void main( String[] args ) throws IOException, InvalidProjectFileException
    {
    }
    
    /**
     * Returns the internal list itself, so changes made through it raise no events.
     */
    public ArrayList getProjectsList() {
		return projectsList;
	}

	public String getLastUsedProjectDirectory() {
		return lastUsedProjectDirectory;
	}

	public void setLastUsedProjectDirectory(String lastUsedProjectDirectory) {
		this.lastUsedProjectDirectory = lastUsedProjectDirectory;
	}
	
	
	private class OpenProjectWorker extends SwingWorker<Project, Void> 
	{

	    private final File projectFile;

	    public OpenProjectWorker(File projectFile)
	    {
		this.projectFile = projectFile;
	    }

	    @Override
	    protected Project doInBackground() throws Exception
	    {
		// Any exception is printed, shown to the user and turned into null, so done() still stops the
		// progress UI.
		try
		{
		// openProject0 both loads the project and adds it to the list, so it is registered before
		// the view is restored.
		Project project = openProject0( projectFile );
		if (project != null)
		{
			// Custom block definitions are rebuilt for this project before any view is shown.
			BlockDefinition.getInstance().reDefineAllCustomBlocks(project, null, false);
			RootData.getRootData().updateAtmelCompilerPath(project.getConfiguration().getProcessorType());
			// The saved active module, FB and special tab are read before listeners run, so the
			// view can be restored from them afterwards.
			Module module = project.getActiveModule();
			FBModule fb = project.getActiveFB();
			Dockable specialTab = project.getActiveSpecialTab();
			// Listeners see the new list before the saved view is restored. Module wins over FB,
			// and FB over special tab. The views hear it on the event dispatch thread.
			javax.swing.SwingUtilities.invokeAndWait(() -> {
			fireProjectsListChanged();

			if (module != null)

			    project.setActiveModule(module);
			else if (fb != null)
			    project.setActiveFB(fb);
			else if (specialTab != null)
			    project.setActiveSpecialTab(specialTab);
			});

		}
		// done does not read this result; it only hides the progress UI.
		return project;
		}
		catch(Exception ex)
		{
		    ex.printStackTrace();
		    // The localized message gets the file as argument 0 and the exception text as argument
		    // 1.
		    Actions.showErrorDialog(java.text.MessageFormat.format(RootData.language.getString("msg.err.projectFile"), projectFile, ex.getMessage()));
		}
		return null;
		

	    }

	    /**
	     * SwingWorker calls this on the event dispatch thread after doInBackground returns,
	     * whether with a project or with null.
	     */
	    @Override
	    protected void done()
	    {
		MainWindow.getMainWindow().getStatusBar().stopProgressBar();
		WaitingDialog.hideDialog();
	    }

	    
	}
}
