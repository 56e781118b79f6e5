/*
 * Holds user groups in order and checks by exact, case-sensitive name whether one is present.
 */
package sybetro.project.users;

import java.util.ArrayList;

public class UserGroupList extends ArrayList<UserGroup> {
    public static Class elemsType = UserGroup.class;
    
    public boolean containsGroup(String groupName) {
        return this.stream().filter(g -> g.getName().equals(groupName)).findAny().isPresent();
    }
    
}
