/*
 * Holds a username, a password and a UserGroups list of Boolean flags, one flag per user group.
 * The no-argument constructor fills that list with MAX_GROUPS false flags, and the other
 * constructor runs it before setting the name and password. equals and hashCode compare all three
 * fields.
 */
package sybetro.project.users;

import core.persist.Persistable;

import java.util.Objects;

/**
 * A PLC user. groups holds one flag a user group, by position; it starts with 32 false flags, the
 * width of a parameter's permission mask.
 */
public class User implements Persistable {

    public static final int MAX_GROUPS = 32;

    private String username = "";
    private String password = "";
    /**
     * Created with MAX_GROUPS as its size argument but holds no flags until the constructor adds
     * them.
     */
    private UserGroups groups = new UserGroups(MAX_GROUPS);

    public User() {
        for (int i = 0; i < MAX_GROUPS; i++) {
            groups.add(Boolean.FALSE);
        }
    }

    public User(String username, String password) {
        this();
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserGroups getGroups() {
        return groups;
    }

    /**
     * The list is stored as given; its size is not checked against MAX_GROUPS.
     */
    public void setGroups(UserGroups groups) {
        this.groups = groups;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with null allowed in each.
        return Objects.hash(username, password, groups);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof User)) {
            return false;
        }
        User o = (User) obj;
        return Objects.equals(username, o.username) && Objects.equals(password, o.password)
                && Objects.equals(groups, o.groups);
    }

    @Override
    public String toString() {
        return username;
    }
}
