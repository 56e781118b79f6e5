/*
 * A persistable user group identified only by its name; equality, hash code and text form all come
 * from the name alone.
 */
package sybetro.project.users;

import core.persist.Persistable;

import java.util.Objects;

public class UserGroup implements Persistable {

    private String name = "";

    public UserGroup() {
    }

    public UserGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public boolean equals(Object obj) {
        // Objects.equals treats two null names as equal, which matches hashCode returning 0 for a
        // null name.
        return obj instanceof UserGroup && Objects.equals(name, ((UserGroup) obj).name);
    }

    @Override
    public String toString() {
        return name;
    }
}
