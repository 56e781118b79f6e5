/*
 * Holds a project's parameter groups. Every constructor seeds one group named "Default Group", and
 * every lookup here reads only the group at index 0. Parameters are found by exact path and name,
 * or also by type. The value getters unwrap the Value to its string and return null when there is
 * no match or no value. The editing tab is created on first use and re-initialised whenever it is
 * made visible. The project field is public and transient and is set only by the project-taking
 * constructor.
 */
package sybetro.project.parameters;

import core.persist.Persistable;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import sybetro.project.Project;
import sybetro.project.parameters.view.ParametersTab;
import sybetro.project.symbolsTable.view.Value;

public class Parameters implements Persistable {

    /**
     * final means the list object is never replaced, though its contents can change. Its first
     * element is the group that every lookup reads.
     */
    private final Groups groups = new Groups();
    public transient Project project;
    private transient ParametersTab parametersTab;
    private transient boolean isTabVisible = false;

    /**
     * Seeding one group makes index 0 exist for the lookups below.
     */
    public Parameters() {
        groups.add(new Group("Default Group"));
    }

    /**
     * Calling this() first gives the project-aware instance the same default group.
     */
    public Parameters(Project project) {
        this();
        this.project = project;
    }

    //properties
    public Groups getGroups() {
        return groups;
    }

    //methods
    public List<Parameter> getParametersForBlock(String path) {
        return groups.get(0).getGroupParameters().stream()
                .filter((p) -> (p.getPath().equals(path)))
                .collect(Collectors.toList());
    }

    public Parameter getParameter(String path, String name) {
        // Returns null instead of reading index 0 when the list of groups is empty.
        if (groups.size() > 0) {
            Optional<Parameter> optional = groups.get(0).getGroupParameters().stream()
                    .filter((p) -> (p.getPath().equals(path) && p.getName().equals(name)))
                    .findAny();
            return optional.orElse(null);
        }
        return null;
    }

    /**
     * The type must also match exactly. The result is null if nothing matches.
     */
    public Parameter getParameter(String path, String name, String type) {
        Optional<Parameter> optional = groups.get(0).getGroupParameters().stream()
                .filter((p) -> (p.getPath().equals(path) && p.getName().equals(name) && p.getType().equals(type)))
                .findAny();
        return optional.orElse(null);
    }

    /**
     * Returns null both when no parameter matches and when the match has no Value, so callers
     * cannot tell these cases apart.
     */
    public String getParameterValue(String path, String name) {
        Optional<Parameter> optional = groups.get(0).getGroupParameters().stream()
                .filter((p) -> (p.getPath().equals(path) && p.getName().equals(name)))
                .findAny();
        if (optional.isPresent()) {
            Value value = optional.get().getValue();
            return value == null ? null : value.getValue();
        }
        return null;
    }

    public String getParameterValue(String path, String name, String type) {
        Optional<Parameter> optional = groups.get(0).getGroupParameters().stream()
                .filter((p) -> (p.getPath().equals(path) && p.getName().equals(name)))
                .findAny();
        if (optional.isPresent()) {
            Value value = optional.get().getValue();
            return value == null ? null : value.getValue();
        }
        return null;
    }

    public boolean isTabVisible() {
        return isTabVisible;
    }

    /**
     * The tab is created only when the flag is turned on and is re-initialised every time. Turning
     * the flag off keeps the existing tab.
     */
    public void setIsTabVisible(boolean isTabVisible) {
        this.isTabVisible = isTabVisible;
        if (isTabVisible) {
            if (parametersTab == null) {
                parametersTab = new ParametersTab(this);
            }
            parametersTab.reInit();
        }
    }

    public ParametersTab getParametersTab() {
        // Creates the tab on first use and shares it with setIsTabVisible.
        if (parametersTab == null) {
            parametersTab = new ParametersTab(this);
        }
        return parametersTab;
    }
    
    
}
