/*
 * An ArrayList of Group that also exposes its element class as a static field.
 */
package sybetro.project.parameters;

import java.util.ArrayList;

public class Groups extends ArrayList<Group> {

    public static Class elemsType = Group.class;
}
