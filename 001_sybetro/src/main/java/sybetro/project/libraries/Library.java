/*
 * Describes a function-block library by name, folder and kind, owns its FBModules collection, and
 * lazily builds a LibraryTab for display. equals and hashCode use only the name and the system
 * flag, so a user and a system library with the same name stay distinct, while location, required
 * and modules play no part.
 */
package sybetro.project.libraries;

import core.persist.Persistable;

import java.io.File;
import java.util.Objects;

import sybetro.project.fb.FBModule;
import sybetro.project.fb.FBModules;
import sybetro.project.libraries.view.LibraryTab;

/**
 * A system or user library of function blocks used by the project. It lives in the folder
 * <location>/<name>; required marks a library the project cannot drop.
 */
public class Library implements Persistable {

    private String name;
    private String location;
    private boolean systemLib;
    private boolean required;
    private FBModules fbModules = new FBModules();

    /**
     * Transient view state, left out of Java serialization; the tab is created on first request.
     */
    private transient LibraryTab libraryTab;
    private transient boolean isTabVisible;

    public Library() {
    }

    public Library(String name, String location, boolean systemLib) {
        this.name = name;
        this.location = location;
        this.systemLib = systemLib;
        // The module collection is built with the library name, unlike the empty FBModules() of
        // the no-argument constructor.
        this.fbModules = new FBModules(name);
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public boolean isSystemLib() {
        return systemLib;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Whether the library folder exists, looked up anew on each call.
     */
    public boolean exist() {
        // A missing name or location gives false instead of building a File from null.
        return name != null && location != null && new File(location, name).exists();
    }

    public FBModules getFBModules() {
        return fbModules;
    }

    public void setFBModules(FBModules fbModules) {
        this.fbModules = fbModules;
    }

    public void addFbModule(FBModule fbModule) {
        fbModules.add(fbModule);
    }

    public LibraryTab getLibraryTab() {
        // Each Library object builds its tab once and then reuses it.
        if (libraryTab == null) {
            libraryTab = new LibraryTab(this);
        }
        return libraryTab;
    }

    public boolean isTabVisible() {
        return isTabVisible;
    }

    public void setIsTabVisible(boolean isTabVisible) {
        this.isTabVisible = isTabVisible;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, systemLib);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Library)) {
            return false;
        }
        Library o = (Library) obj;
        return Objects.equals(name, o.name) && systemLib == o.systemLib;
    }

    @Override
    public String toString() {
        return name;
    }
}
