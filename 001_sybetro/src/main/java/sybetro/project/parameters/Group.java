/*
 * A named group of parameters. Equality and the hash code use both the name and the whole
 * parameter list, so two groups with the same name but different parameters are not equal. Because
 * the list can change, adding or removing parameters changes the hash, so a group should not be
 * changed while it sits in a hash-based collection. The nested GroupParameters is an ArrayList of
 * Parameter with lookups by the pair (path, name).
 */
package sybetro.project.parameters;

import core.persist.Persistable;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

public class Group implements Persistable {

    private String name;
    /**
     * Starts as an empty list, so the no-arg and name-only constructors never leave it null.
     */
    private GroupParameters groupParameters = new GroupParameters();

    public Group() {

    }

    /**
     * The given list is stored as is, so later changes through the caller's reference show up in
     * this group.
     */
    public Group(String name, GroupParameters groupParameters) {
        this.name = name;
        this.groupParameters = groupParameters;
    }

    public Group(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GroupParameters getGroupParameters() {
        return groupParameters;
    }

    public void setGroupParameters(GroupParameters groupParameters) {
        this.groupParameters = groupParameters;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.name);
        hash = 53 * hash + Objects.hashCode(this.groupParameters);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Group other = (Group) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.groupParameters, other.groupParameters)) {
            return false;
        }
        return true;
    }

    public static class GroupParameters extends ArrayList<Parameter> {

        /**
         * Exposes the element class at run time, where the list's generic type is erased.
         */
        public static Class elemsType = Parameter.class;

        /**
         * Matches on exact path and name and returns the first match found by findAny, or null if
         * none. Duplicates are not prevented. Every element must have a non-null path and name,
         * since equals is called on them.
         */
        public Parameter getParameter(String path, String name) {
            Optional<Parameter> optional = this.stream().filter(p -> p.getPath().equals(path) && p.getName().equals(name)).findAny();
            return optional.orElse(null);
        }
        
        /**
         * Uses the same match rule as getParameter, but returns only whether a match exists.
         */
        public boolean containsParameter(String path, String name) {
            return this.stream().anyMatch(p -> p.getPath().equals(path) && p.getName().equals(name));
        }
        
    }
}
