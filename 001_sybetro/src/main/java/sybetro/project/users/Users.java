package sybetro.project.users;

import core.persist.Persistable;

import sybetro.project.Project;
import sybetro.project.users.view.UsersTab;

public class Users implements Persistable {

    /**
     * Transient fields are left out when this object is persisted.
     */
    public transient Project project;
    private transient UsersTab usersTab;
    private transient boolean isTabVisible = false;

    private UsersList usersList = new UsersList();

    private UserGroupList groups = new UserGroupList();

    public Users() {
    }

    /**
     * Seeds Admin before User, so they take positions 0 and 1. The no-arg constructor leaves the
     * groups empty and project null.
     */
    public Users(Project project) {
        this.project = project;

        groups.add(new UserGroup("Admin"));
        groups.add(new UserGroup("User"));
    }

    public UsersList getUsers() {
        return usersList;
    }

    public void setUsers(UsersList usersList) {
        this.usersList = usersList;
    }

    public UserGroupList getGroups() {
        return groups;
    }

    public void setGroups(UserGroupList groups) {
        this.groups = groups;
    }

    public boolean isTabVisible() {
        return isTabVisible;
    }

    /**
     * Set user tab visibility status. If true, current user tab content is reinitialized,
     * otherwise it is left in storage.
     *
     * @param isTabVisible new visibility status
     */
    public void setIsTabVisible(boolean isTabVisible) {
        this.isTabVisible = isTabVisible;

        // The tab is built on first need. It is reinitialized only when made visible; hiding keeps
        // it unchanged.
        if (isTabVisible) {
            if (usersTab == null) {
                usersTab = new UsersTab(this);
            }
            usersTab.reInit();
        }
    }

    /**
     * Get user tab from storage, or create one and return it.
     * @return UsersTab
     */
    public UsersTab getUsersTab() {
        if (usersTab == null) {
            usersTab = new UsersTab(this);
        }

        return usersTab;
    }

}
