/*
 * Represents one function block file (.jfb) of a project or library, together with its editor
 * views. The first constructor resolves the path and, when no file exists, writes a fresh
 * FunctionBlock as XML; the second reads an existing file; both register the block with
 * BlockDefinition. Views are cached per block instance, with one fallback view that takes the
 * editing commands; transient fields are skipped by Java serialization.
 */
package sybetro.project.fb;

import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;

import core.persist.Persistable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.RootData;
import sybetro.online.OnlineStatus;
import sybetro.project.Project;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.fb.utils.MarshallUtils;
import sybetro.project.fb.view.FBModuleView;

public class FBModule implements Persistable {
    private String fbName;
    private boolean fb_c;
    private String library;
    private boolean isSystemLib;
    //project is needed to resolve the file location
    private transient Project project;
    private transient File file;
    private transient FBModuleView fbView;
    private transient boolean isTabVisible = false;
    //dirty mark
    private transient boolean dirty;

    private transient HashMap<String, FBModuleView> fbViewList = new HashMap<>();
    private transient HashMap<String, ViewableBlockObject> fbViewableBlockObjectList = new HashMap<>();
    /**
     * Unlike the other view fields this is not transient; it holds the view last returned for a
     * named instance, or one set directly.
     */
    private FBModuleView activeView;

    //default constructor
    public FBModule() {
    }

    /**
     * Used for new creation of application resource (NEW FUNCTIONAL BLOCK)
     *
     * @param project
     */
    public FBModule(Project project, String fbName, boolean fb_c, String library, boolean isSystemLib) {
        try {
            this.project = project;
            this.fbName = fbName;
            this.fb_c = fb_c;
            this.library = library;
            this.isSystemLib = isSystemLib;
            // Resolves file before it is checked, since it is still null at this point.
            isFileExist();
            if (!file.exists()) {
                // An existing file is left untouched, and the block is not registered here in that
                // case.
                file.createNewFile();
                FunctionBlock fb = new FunctionBlock(fbName, fb_c);
                MarshallUtils.xmlMarshall(fb, file);
                BlockDefinition bd = BlockDefinition.getInstance();
                bd.fbCreated(fb);
            }
        } catch (IOException ex) {
            // The failure is only logged, leaving the fields set but possibly no file on disk.
            Logger.getLogger(FBModule.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * @param project
     * @param library
     */
    public FBModule(Project project, File file, String library, boolean isSystemLib) {
        this.project = project;
        this.library = library;
        this.isSystemLib = isSystemLib;
        // With a null or missing file, fbName and file stay null and nothing is registered.
        if ((file != null) && file.exists()) {
            this.file = file;
            FunctionBlock fb = MarshallUtils.xmlUnmarshall(file);
            BlockDefinition bd = BlockDefinition.getInstance();
            bd.fbCreated(fb);
            fbName = fb.getName();
            fb_c = fb.isFb_c();
        }
    }

    public String getName() {
        // For example, "Motor" gives "Motor.jfb".
        return fbName + "." + FBManager.FILE_EXTENSION;
    }

    /**
     * Changes only the name; file keeps its path until renameFile moves it.
     */
    public void setName(String applicationResourceName) {
        fbName = applicationResourceName;
    }

    public String getDisplayName() {
        return fbName;
    }

    public final boolean isFileExist() {
        // The path is computed once, so later name or library changes do not move it. Library
        // "lib1" gives <project dir>/libs/lib1/<name>.jfb, or <app dir>/syslibs/lib1/<name>.jfb
        // for a system library; null or "main_func_blocks" puts the file directly in the project
        // dir.
        if (file == null) {
            if (library == null || library.equals("main_func_blocks")) {
                file = new File(project.getDirectoryPath() + File.separatorChar + fbName + "." + FBManager.FILE_EXTENSION);
            } else {
                if (isSystemLib) {
                    file = new File(
                            RootData.getAppDir()
                            + File.separator
                            + "syslibs"
                            + File.separatorChar
                            + library
                            + File.separatorChar
                            + fbName + "." + FBManager.FILE_EXTENSION);
                } else {
                    file = new File(
                            project.getDirectoryPath()
                            + File.separatorChar + "libs"
                            + File.separatorChar + library
                            + File.separatorChar + fbName + "." + FBManager.FILE_EXTENSION);
                }
            }
        }
        return file.exists();
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean save() {
        return true;
    }

    public void rename(String newName) {
        fbName = newName;
    }
    
    

    public FBModuleView getFunctionalBlockEditorTab() {
            // While monitoring, any block but MAIN_FB gets the last per-instance view, which is
            // null if none has been opened.
            if (!fbName.equals("MAIN_FB") && OnlineStatus.getOnlineStatus().isMonitorActive()) {
                return activeView;
            }
        if (fbView == null) {
            // Otherwise one view is built lazily under the instance name "MAIN_FB" with no
            // viewable object, then reused.
            fbView = new FBModuleView(this, "MAIN_FB", null);
        }
        return fbView;
    }

    public void setViewableBlockObject(String instanceName, ViewableBlockObject vBO) {
        // Both branches store vBO under instanceName; a view already cached for that name keeps
        // the object it was built with.
        if (!fbViewableBlockObjectList.containsKey(instanceName)) {
            fbViewableBlockObjectList.put(instanceName, vBO);
        } else {
            fbViewableBlockObjectList.replace(instanceName, vBO);
        }
    }

    public ViewableBlockObject getViewableBlockObject(String instanceName) {
        if (fbViewableBlockObjectList.containsKey(instanceName)) {
            return fbViewableBlockObjectList.get(instanceName);
        } else {
            return null;
        }
    }

    public FBModuleView getFunctionalBlockEditorTab(String instanceName) {
        // The first request for a name builds its view from the viewable object registered at that
        // moment, or null; later requests reuse it, and every call makes it the active view.
        if (!fbViewList.containsKey(instanceName)) {
            ViewableBlockObject vBo = getViewableBlockObject(instanceName);
            fbViewList.put(instanceName, new FBModuleView(this, instanceName, vBo));
        }
        activeView = fbViewList.get(instanceName);
        return activeView;
    }

    public void resetfbViewList() {
        // Drops the cached views so the next request per name builds a fresh one; activeView still
        // points to the old view.
        fbViewList = new HashMap<>();
    }

    public boolean isIsTabVisible() {
        return isTabVisible;
    }

    public void setIsTabVisible(boolean isTabVisible) {
        this.isTabVisible = isTabVisible;
        if (this.isTabVisible){
            // In monitor mode this reinitialises activeView, otherwise the MAIN_FB view.
            getFunctionalBlockEditorTab().reInit();
        }
    }

    public void setIsTabVisible(String instanceName, boolean isTabVisible) {
        this.isTabVisible = isTabVisible;
        if (this.isTabVisible){
            getFunctionalBlockEditorTab(instanceName).reInit();
        }
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isFb_C() {
        return fb_c;
    }

	public void setActiveView(FBModuleView activeView) {
		this.activeView = activeView;
	}

	public FBModuleView getActiveView() {
		return activeView;
	}

    public void renameFile(String newFBName) {
        // Keeps the parent folder and extension; renaming to "Pump" targets <same
        // folder>/Pump.jfb.
        File newFileName = new File(file.getParent() + File.separator + newFBName + "." + FBManager.FILE_EXTENSION);
        // file points to the new path only when renameTo succeeds.
        if (file.renameTo(newFileName)) {
            file = newFileName;
        }
    }
    
    public String getLibrary(){
        return this.library;
    }
    
    public void setLibrary(String library){
        this.library = library;
    }

    public boolean isSystemLib() {
        return isSystemLib;
    }
    
    // delegated to the view
    
    public boolean canUndo() {
        // Editing commands go to fbView, the view from the no-argument getter and never a
        // per-instance view. canCut, canCopy, canPaste and updateShowAddressSymbol accept a
        // missing view; the rest need getFunctionalBlockEditorTab() to have run first.
        return fbView.canUndo();
    }

    public boolean canRedo() {
        return fbView.canRedo();
    }

    public void undo() {
        fbView.undo();
    }

    public void redo() {
        fbView.redo();
    }

    public boolean canCut() {
        return (fbView == null) ? false : fbView.canCut();
    }

    public boolean canCopy() {
        return (fbView == null) ? false : fbView.canCopy();
    }

    public boolean canPaste() {
        return (fbView == null) ? false : fbView.canPaste();
    }

    public void cut() {
        fbView.cut();
    }

    public void copy() {
        fbView.copy();
    }


    public void paste() {
        fbView.paste();
    }

    public void clear() {
        fbView.clear();
    }

    public void delete() {
        fbView.delete();
    }

    public void find() {
        fbView.find();
    }

    public void zoomIn() {
        fbView.zoomIn();
    }

    public void zoomOut() {
        fbView.zoomOut();
    }
    
    public void updateShowAddressSymbol(){
        if(fbView != null){
            fbView.updateShowAddressSymbol();
        }
    }
}
