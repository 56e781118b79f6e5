/*
 * An ArrayList of User whose static elemsType field exposes the element class.
 */
package sybetro.project.users;

import java.util.ArrayList;

public class UsersList extends ArrayList<User> {
    public static Class elemsType = User.class;
}
