package sybetro.project.users;

import java.util.ArrayList;

/**
 * Contains information about whether or not User belongs to some group.
 * The ith bool in UserGroups is the belongness to the ith UserGroup.
 */
public class UserGroups extends ArrayList<Boolean> {
    /**
     * Entries are read by position, so their order must follow the group list order.
     */
    public static Class elemsType = Boolean.class;
    
    public UserGroups() {
        
    }
    
    public UserGroups(int initialCapacity) {
        super(initialCapacity);
    }
    
}
