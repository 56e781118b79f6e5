/*
 * Holds project-related preferences with built-in defaults: reopen the last project, keep 10 undo
 * steps, list 5 recent projects, plus a default workspace folder and a project file extension. It
 * also owns the RecentProjects list, whose addItem reads the recent-project count from here to
 * decide when the list may grow.
 */
package sybetro.settings.project.projectSettings;

import core.persist.Persistable;

public class ProjectsSettings implements Persistable {

    private boolean rememberLastProject = true;
    private int numberOfUndoSteps = 10;
    /**
     * Upper bound on RecentProjects size; lowering it does not trim an already longer list, it
     * only stops further growth.
     */
    private int numberOfRecentProjects = 5;
    /**
     * No setter exists for this or the extension, so both stay at these defaults unless set by
     * other means.
     */
    private String defaultProjectsFolder = "c:\\JPlcPro\\Workspace";
    private String ProjectFileExtension = "sybetroProject";

    /**
     * Created once and returned by reference, so callers change this same list in place.
     */
    private RecentProjects recentProjects = new RecentProjects();

    public boolean isRememberLastProject() {
        return rememberLastProject;
    }

    public void setRememberLastProject(boolean b) {
        rememberLastProject = b;
    }

    public int getNumberOfUndoSteps() {
        return numberOfUndoSteps;
    }

    public void setNumberOfUndoSteps(int i) {
        numberOfUndoSteps = i;
    }

    public void setOpenedLadders() {
    }

    public int getNumberOfRecentProjects() {
        return numberOfRecentProjects;
    }

    public void setNumberOfRecentProjects(int i) {
        numberOfRecentProjects = i;
    }

    public RecentProjects getRecentProjects() {
        return recentProjects;
    }

    public String getDefaultProjectsFolder() {
        return defaultProjectsFolder;
    }

    public String getProjectFileExtension() {
        return ProjectFileExtension;
    }

}
