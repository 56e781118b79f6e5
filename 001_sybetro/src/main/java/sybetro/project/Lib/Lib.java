/*
 * Records one library file attached to a project. If the file sits directly in the project
 * directory, only its name is stored; otherwise its full path is stored, so local libraries
 * resolve against the project's current directory. getFile and isFileExist both dereference the
 * project, so it must be set through the constructor or setProject before they are called.
 */
package sybetro.project.Lib;

import core.persist.Persistable;

import java.io.File;

import sybetro.project.Project;

public class Lib implements Persistable
{

    private String libName;
    private String fileReference;
    private transient Project project;
    /**
     * True when fileReference is a bare name relative to the project directory, false when it is a
     * path used as is.
     */
    private boolean isLocal;
    
    public Lib() {}
    
    public Lib( Project project, File file )
    {
        this.project=project;
        libName=file.getName();
        // The match is exact string equality of the parent path; a file with no parent counts as
        // non-local. For example, directory /p and file /p/a.lib store "a.lib" as local.
        if(project.getDirectoryPath().equals(file.getParent()))
        {
            fileReference=file.getName();
            isLocal=true;
        }
        else
        {
            fileReference=file.getPath();
            isLocal=false;
        }
    }
    
    public String getFileReference() { return fileReference; }
    
    public File getFile()
    {
        // For a local lib with directory /p and reference a.lib this yields /p/a.lib; otherwise
        // the stored path is used unchanged.
        return new File(isLocal?((project.getDirectoryPath())+File.separatorChar+(fileReference)):fileReference);
    }

    /**
     * Returns false and changes nothing when the given project already reports a reference to this
     * file. Otherwise it re-points the entry and raises a module-list change. The argument project
     * is not stored in this.project.
     */
    public boolean setFileReference( Project project, File file )
    {
        if(project.isReferenceExist(file))
            return false;
        
        libName=file.getName();
        if(project.getDirectoryPath().equals(file.getParent()))
        {
            fileReference=file.getName();
            isLocal=true;
        }
        else
        {
            fileReference=file.getPath();
            isLocal=false;
        }
        
        project.fireModuleListChanged();
        
        return true;
    }

    public Project getProject() { return project; }
    
    public void setProject( Project project ) { this.project=project; }
    
    public String getLibName() { return libName; }
    
    public boolean isLocal() { return isLocal; }
    
    /**
     * Resolves the path exactly as getFile does before checking the disk.
     */
    public boolean isFileExist()
    {
        File file=new File(isLocal?((project.getDirectoryPath())+File.separatorChar+(fileReference)):fileReference);
        
        return file.exists();
    }
    
}
