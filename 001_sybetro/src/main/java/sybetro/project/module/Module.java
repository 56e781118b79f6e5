/*
 * Represents one source file of a project, typed as C, A51 assembly or plain text, together with
 * editor state that is not persisted. A local module stores only a file name, resolved against the
 * project directory. A non-local module stores the full path. getFile, getContent, save,
 * renameModule and isFileExist all resolve the path in that same way. Changing the reference or
 * the name calls the project's fireModuleListChanged, and setDirty passes the flag on to the
 * project. The no-arg constructor leaves project null, so setProject must be called before any
 * method that resolves the path.
 */
package sybetro.project.module;

import core.persist.Persistable;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.editors.view.ModuleView;
import sybetro.utils.FileUtils;

public class Module implements Persistable {
    
    /**
     * getExt and getStringModuleType check only 0 and 1; any other value, not just 2, is treated
     * as text.
     */
    public static final int ModuleTypeC = 0;
    public static final int ModuleTypeAsm = 1;
    public static final int ModuleTypeText = 2;
    
    public static final String cFileExt = "c";
    public static final String a51FileExt = "a51"; 
    public static final String textFileExt = "txt"; 
    
    /**
     * Only setDirty sets this. A successful save clears it.
     */
    private transient boolean dirty;
    
    //tab related fields
    private transient int selectedX = 0, selectedY = 0;
    
    private String moduleName;
    private int moduleType;
    private String fileReference;
    private boolean isLocal; //file I contain, or just reference file location
    
    private transient Project project;
    private transient ModuleView moduleViewTab;
    
    public Module() {
    }
    
    /**
     * Example: ("main", ModuleTypeC) gives fileReference "main.c" with isLocal true, so the file
     * resolves to the project directory plus "main.c". The project must be non-null, because
     * isFileExist and getFile read its directory.
     */
    public Module(Project project, String moduleName, int moduleType) {
        this.project = project;
        this.moduleName = moduleName;
        this.moduleType = moduleType;
        this.fileReference = moduleName + getExt();
        this.isLocal = true;
        // The file is made in the project folder; an IOException is ignored and the module is
        // created anyway.
        if(!isFileExist()) {
            try {
                File file = getFile();
                file.createNewFile();
            } catch (IOException e) { }            
        }
    }
    
    /**
     * Example: type 1 gives ".a51"; type 2, or any code other than 0 or 1, gives ".txt".
     */
    public String getExt() {
        if(moduleType == ModuleTypeC) {
            return "."+Module.cFileExt;
        } else if(moduleType == ModuleTypeAsm) { 
            return "."+Module.a51FileExt;
        } else { 
            return "."+Module.textFileExt;
        }
    }
    
    /**
     * Cuts at the last dot: "boot.loader.a51" becomes "boot.loader", "Makefile" stays the same,
     * and ".hidden" becomes an empty name.
     */
    private String getNameFromFileName(File file) {
        if(file.getName().lastIndexOf('.') != -1) {
            return file.getName().substring(0, file.getName().lastIndexOf('.'));
        } else {
            return file.getName();
        }
    }
    
    /**
     * The module is local only when the file's parent string equals the project directory string
     * exactly. A relative path, or one with a different form, counts as non-local. The extension
     * check is case-sensitive, so "C" or "A51" gives a text module.
     */
    public Module(Project project, File file) {
        this.project = project;
        this.moduleName = getNameFromFileName(file);
        if(project.getDirectoryPath().equals(file.getParent())) {
            this.fileReference = file.getName();
            isLocal = true;
        } else {
            this.fileReference = file.getPath();
            isLocal = false;
        }
        
        String ext = FileUtils.getExtension(file);
        if(ext.equals(Module.cFileExt)) {
            moduleType = ModuleTypeC;
        } else if(ext.equals(Module.a51FileExt)) {
            moduleType = ModuleTypeAsm;
        } else {
            moduleType = ModuleTypeText;
        }
    }

    public String getFileReference() {
        return fileReference;
    }
    
    /**
     * this method always returns a file, check if it exists before use
     */
    public File getFile() {
        return new File(isLocal ? project.getDirectoryPath() + File.separatorChar + fileReference : fileReference);
    }
    
    public boolean isLocal() {
        return isLocal;
    }
    
    /**
     * Returns false and changes nothing if the project already has a module for this file. The
     * name and location change, but moduleType does not, so getExt keeps reporting the old
     * extension.
     */
    public boolean setFileReference(File file) {
        if(project.isReferenceExist(file)) return false;
        
        this.moduleName = getNameFromFileName(file);
        if(project.getDirectoryPath().equals(file.getParent())) {
            this.fileReference = file.getName();
            isLocal = true;
        } else {
            this.fileReference = file.getPath();
            isLocal = false;
        }
                
        project.fireModuleListChanged();
        return true;
    }

    /**
     * The new name gets the extension of the current type. Example: local "main.c" renamed to
     * "util" becomes "util.c"; non-local "/src/main.c" becomes "/src/util.c".
     */
    public void renameModule (String newModuleName) {
        // The old path is captured before fileReference is reassigned, because the target path
        // below is built from the new value.
        File file = new File(isLocal ? project.getDirectoryPath() + File.separatorChar + fileReference : fileReference);
        String oldReference = fileReference;
        if(isLocal) {
            this.fileReference = newModuleName + this.getExt();
        } else {
            this.fileReference = file.getParent() + File.separatorChar + newModuleName + this.getExt();
        }
        
        // The file on disk is renamed only if it exists. The module name and reference change
        // unless the rename of an existing file fails.
        if(file.exists()) {        
            if(!file.renameTo(new File(isLocal ? project.getDirectoryPath() + File.separatorChar + fileReference : fileReference))) {
                // Restoring the old reference keeps the module pointing at the file that still
                // exists under its old name.
                this.fileReference = oldReference;
                Actions.showErrorDialog("Could not rename " + file.getName());
                return;
            }
        }
        this.moduleName = newModuleName;
        
        project.fireModuleListChanged();
    }
    
    /**
     * Reads with the platform default charset through FileReader and appends "\n" after every
     * line. CRLF line endings become LF, and a trailing newline is always added. Any failure
     * returns "", which looks the same as an empty file.
     */
    public String getContent() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(isLocal ? project.getDirectoryPath() + File.separatorChar + fileReference : fileReference)));
            try {
                StringBuilder buffer = new StringBuilder();
                String line;
                while((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                reader.close();
                return buffer.toString();
            } catch (Exception e) {
                reader.close();
                return "";
            }
        } catch (Exception e1) {
            return "";
        }
    }
    
    /**
     * Writes in US-ASCII, so PrintStream replaces characters that ASCII cannot encode. PrintStream
     * records write errors instead of throwing them, so true means the stream opened and the text
     * was handed to it.
     */
    public boolean save(String content) {
        PrintStream outputStream = null;
        try {
            outputStream =new PrintStream(new BufferedOutputStream(new FileOutputStream(isLocal ? project.getDirectoryPath() + File.separatorChar + fileReference : fileReference)),true,"US-ASCII");
            // Removing every carriage return leaves only "\n" line endings in the saved file.
            String replaceAll = content.replaceAll("\r","");
            outputStream.print(replaceAll);
            outputStream.flush();
            outputStream.close();
            // dirty is cleared only on this path. Both error branches leave it as it was.
            dirty = false;
            return true;
        } catch (FileNotFoundException e) {
            Actions.showErrorDialog(e.getMessage());
            return false;
        } catch (UnsupportedEncodingException e) {
            Actions.showErrorDialog(e.getMessage());
            return false;
        } finally {
            if (outputStream != null) 
                outputStream.close();
        }
    }
    
    public String getModuleName() {
        return moduleName;
    }
    
    public int getModuleType() {
        return moduleType;
    }
    
    /**
     * Uses the same type mapping as getExt: 0 is C, 1 is A51, and any other code is text.
     */
    public String getStringModuleType() {
        if(moduleType == ModuleTypeC) {
            return "C Module";
        } else if(moduleType == ModuleTypeAsm) { 
            return "A51 Module";
        } else { 
            return "TEXT Module";
        }
    }
    
    
    public boolean isFileExist() {
        File file = new File(isLocal ? project.getDirectoryPath() + File.separatorChar + fileReference : fileReference);
        return file.exists();
    }
    
    public boolean isDirty() {
        return dirty;
    }
    
    /**
     * project must be set here, because the flag is always forwarded to it.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if(project != null && dirty) {
            
        }
        project.setDirty(dirty);
    }
    
    public int getSelectedX() {
        return selectedX;
    }

    public void setSelected(int selectedX, int selectedY) {
        this.selectedX = selectedX;
        this.selectedY = selectedY;
    }

    public int getSelectedY() {
        return selectedY;
    }
    
    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
    
    private transient boolean isTabVisible = false;
    /**
     * Creates the view on first use and then returns the same instance for the life of the module.
     */
    public ModuleView getModuleViewTab() {
        if(moduleViewTab == null) {
            moduleViewTab = new ModuleView(this);
        }
        return moduleViewTab;
    }
    
    public boolean isIsTabVisible() {
        return isTabVisible;
    }

    /**
     * The view is re-initialised through reInit every time the tab becomes visible. Hiding it only
     * clears the flag.
     */
    public void setIsTabVisible(boolean isTabVisible) {
        this.isTabVisible = isTabVisible;
        if(isTabVisible) getModuleViewTab().reInit();
    }
    
    public void delete () {
        // moduleViewTab must already exist through getModuleViewTab. A null selection text means
        // there is nothing to delete.
        boolean selected = moduleViewTab.getSelectionText()!=null;
        
        if(!selected) {
            Actions.showErrorDialog("No selected text to delete!");
        } else {
            moduleViewTab.delete();
        }
    }
    
    public void clear () {
        // Like delete and find, this needs the view created by getModuleViewTab first.
        moduleViewTab.clear();
    }
    
    public void find() {
        moduleViewTab.find();
    }
    
}
