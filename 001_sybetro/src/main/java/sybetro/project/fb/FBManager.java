/*
 * Holds the function block editor's shared state in one lazily created instance: the model,
 * registered UI components, symbol and constant tables copied from a project, block instance
 * indexes, block types, copy content and a static alarm input list. setNewModel must run before
 * getComponentContext, appendContext or getMainBlock, and resetSymbols or resetConstants before
 * addSymbol or addConstants, because those fields start null. appendContext hands each component
 * the model controller that matches its type.
 */
package sybetro.project.fb;

import app.moduls.iedpro.model.blockEditor.Block;

import com.velvefen.platform.components.AbstractComponent;
import com.velvefen.platform.components.AbstractComponentContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sybetro.project.Project;
import sybetro.project.constants.Constants;
import sybetro.project.fb.blockEditor.BlockEditorCopyContent;
import sybetro.project.symbolsTable.SymbolsTable;

import org.apache.commons.lang3.tuple.Pair;

/**
 * core logic
 */
public class FBManager {

    /**
     * folder in which we save.
     */
    public static File FB_FOLDER = null;

    /**
     * Extension of IDEPro model files.
     */
    public static final String FILE_EXTENSION = "jfb";
    public static final String C_FB = "_c";

    /**
     * Only instance of this class
     */
    private static FBManager instance;

    /**
     * application components
     */
    private final List<AbstractComponent> components = new ArrayList<>();

    /**
     * Datas
     */
    private Model model;
    private String currentFbName;
    private List<Pair<String, String>> symbols;
    private HashMap<String, String> constants;

    /**
     * For Alarm handling on FBRunnerModules.
     */
    private static List<Object> inputObj = new ArrayList<>();

    /**
     * for copy parts started in one module and ended up in other module
     */
    private BlockEditorCopyContent copyContent = null;
    
    /**
     * Maps an instance name to a block index; getIndexForBlock returns null for names not present.
     */
    private Map<String, Integer> allBlockInstances = new HashMap<>();

    /**
     * The LinkedHashMap keeps block types in insertion order for callers that iterate them.
     */
    private LinkedHashMap<String, Integer> allBlockTypes = new LinkedHashMap<>();

    protected FBManager() {
    }

    /**
     * Created on the first call and reused afterwards; the protected constructor leaves subclasses
     * as the only other way to build one.
     */
    public static FBManager getInstance() {
        if (instance == null) {
            instance = new FBManager();
        }
        return instance;
    }

    public void setNewModel() {
        model = new Model();
    }

    public Model getModel() {
        return model;
    }

    public static List<Object> getInputObj() {
        return inputObj;
    }

    public void addInputAlarms(Object o) {
        inputObj.add(o);
    }

    /**
     * Adds application part
     *
     * @param component
     */
    public void addComponent(AbstractComponent component) {
        //only one component of type 4 is kept
        if(component.getComponentType() == 4){
            boolean contains = false;
            for (AbstractComponent component1 : components) {
                if(component1.getComponentType() == 4){
                    contains = true;
                }
            }
            // A later type 4 component is dropped without notice, while components of other types
            // are added even when repeated.
            if(contains == false){
                components.add(component);
            }
        }
        else{
            components.add(component);
        }
    }

    /**
     * Appends application Context to every component
     */
    public void appendContext() {
        for (AbstractComponent component : components) {
            AbstractComponentContext abstractComponentContext
                    = getComponentContext(component.getComponentType());
            // Types other than 2 and 4 get null from getComponentContext and are left without a
            // context.
            if (abstractComponentContext != null) {
                component.appendContext(abstractComponentContext);
            }
        }
    }

    /**
     * Returns AbstractComponentContext for type of component.
     *
     * @param icomponentType
     * @return
     */
    public AbstractComponentContext getComponentContext(int icomponentType) {
        switch (icomponentType) {
            case 2: // block editor
                return model.getBlockEditorController();
            case 4: // block object properties
                return model.getBlockObjectPropertiesController();
            default:
                return null;
        }
    }

    public void resetInputs() {
        // A new list replaces the old one, so a list fetched earlier through getInputObj keeps its
        // old entries.
        inputObj = new ArrayList<>();
    }

    public BlockEditorCopyContent getCopyContent() {
        return copyContent;
    }

    public void setCopyContent(BlockEditorCopyContent copyContent) {
        this.copyContent = copyContent;
    }

    public Block getMainBlock() {
		return model.getCfcModel().getMainBlock();
    }

    public List<Pair<String, String>> getSymbols() {
        return symbols;
    }

    public void addSymbol(String s1, String s2) {
        symbols.add(Pair.of(s1, s2));
    }
  
    /**
     * Rebuilds the list from the project's user symbol table, one symbol/address pair per entry in
     * table order; pairs added before are discarded.
     */
    public void resetSymbols(Project project) {
        symbols = new ArrayList<>();
        SymbolsTable symbolsTable = project.getUserSymbolsTable();
        for (int i = 0; i < symbolsTable.getEntryCount(); i++) {
            addSymbol(symbolsTable.getEntry(i).getSymbol(), symbolsTable.getEntry(i).getAddress());
        }
    }

    public HashMap<String, String> getConstants() {
        return constants;
    }

    public void addConstants(String s1, String s2) {
        constants.put(s1, s2);
    }
   
    /**
     * Rebuilds the map from the project's user constants as name to type; when a name repeats, the
     * last entry's type wins.
     */
    public void resetConstants(Project project) {
        constants = new HashMap<>();
        Constants c= project.getUserConstants();
        for(int i=0; i<c.getEntryCount(); i++){
            addConstants(c.getEntry(i).getName(), c.getEntry(i).getType());
        }
    }

    public String getCurrentFbName() {
        return currentFbName;
    }

    public void setCurrentFbName(String currentFbName) {
        this.currentFbName = currentFbName;
    }
    
    

    public Integer getIndexForBlock(String blockInstanceName) {
        return allBlockInstances.get(blockInstanceName);
    }

    /**
     * Stores the given map itself, so addBlockIndexToList later writes into the caller's map.
     */
    public void setAllBlockInstances(Map<String, Integer> allBlockInstances) {
        this.allBlockInstances = allBlockInstances;
    }
    
    public void addBlockIndexToList(String instanceName, Integer index) {
        this.allBlockInstances.put(instanceName, index);
    }

    public Map<String, Integer> getAllBlockInstances() {
        return allBlockInstances;
    }

    public LinkedHashMap<String, Integer> getAllBlockTypes() {
        return allBlockTypes;
    }

    public void setAllBlockTypes(LinkedHashMap<String, Integer> allBlockTypes) {
        this.allBlockTypes = allBlockTypes;
    }

}
