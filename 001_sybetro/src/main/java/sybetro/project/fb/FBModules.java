/*
 * Named list of FBModule objects for the project explorer; the static elemsType gives the element
 * class, and the name stays null with the no-argument constructor.
 */
package sybetro.project.fb;

import java.util.ArrayList;

/**
 * List of functional blocks in project explorer.
 */
public class FBModules extends ArrayList<FBModule> {
    private static final long serialVersionUID = 6190651759723210578L;
    public static Class elemsType = FBModule.class;
    
    private String name;
    
    public FBModules() {
        super();
    }
    
    public FBModules(String name) {
        super();
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }
    
}
