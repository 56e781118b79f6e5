/*
 * Keeps the catalogue of function blocks that the block editor can place. It holds two kinds:
 * fixed library blocks read from bundled .jfb resources, and custom blocks built from the
 * project's own FB modules and its user and system libraries. The constructor copies each bundled
 * resource to a temporary file keyed by folder and block name, and the per-block builders read
 * those files whenever findFuncBlock is asked for a fixed name. reDefineAllCustomBlocks empties
 * BLOCK_LIBRARIES, refills it from the project's modules (optionally checking each one for a
 * recursive dependency on the block being edited) and then rebuilds the static ALL_BLOCKS_HASHMAP
 * used for group names. getFuncBlock asks BlockDefinition2 first and falls back to findFuncBlock,
 * and both paths add or strip the En and En0 pins at index 0 to match the enable flag.
 */
package sybetro.project.fb.def;

import app.components.editor.cfcEditor.listener.ChangeBlockTypeListener;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.BlockMemento;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.BlockParameter;
import app.moduls.iedpro.model.blockEditor.BlockParameterMemento;
import app.moduls.iedpro.model.blockEditor.In;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.Local;
import app.moduls.iedpro.model.blockEditor.LocalMemento;
import app.moduls.iedpro.model.blockEditor.Out;
import app.moduls.iedpro.model.blockEditor.OutMemento;
import app.moduls.iedpro.model.blockEditor.Pin;
import app.moduls.iedpro.model.blockEditor.PinMemento;
import app.moduls.iedpro.model.blockEditor.lib.LibBlock;
import app.moduls.iedpro.model.blockEditor.lib.LibBlockMemento;
import app.moduls.iedpro.model.blockEditor.lib.PrimitiveLib;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.xml.bind.JAXBException;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.FunctionBlock;
import sybetro.project.fb.FunctionIO;
import sybetro.project.fb.blockEditor.BlockEditorContext;
import sybetro.project.fb.utils.MarshallUtils;
import sybetro.project.libraries.Library;
import sybetro.utils.FileUtils;
import sybetro.window.dialogs.ChangeBlockDialog;
import sybetro.window.dialogs.NewModuleDialog;
import sybetro.window.view.consoleView.EditorConsole;

/**
 * Registered as a change listener, so created, modified and deleted FBs update the project's
 * "main_func_blocks" entries. A shared instance is reached through getInstance, but the
 * constructor is public, and every construction replaces the static fbLibsFileList with a fresh
 * set of temporary copies.
 */
public class BlockDefinition implements ChangeBlockTypeListener {

    /**
     * Resource subfolders under /fblibs. Joined with a block name through File.separator they also
     * form the fbLibsFileList keys, so "timers_c" and "TON" give the key "timers_c" + separator +
     * "TON".
     */
    public static final String FOLDER_TIMERS_M = "timers_m";
    public static final String FOLDER_TIMERS_C = "timers_c";
    public static final String FOLDER_TIMERS_LET = "timers_let";
    public static final String FOLDER_BISTABLE = "bistable";
    public static final String FOLDER_EDGE = "edge_detection";
    public static final String FOLDER_DREC = "drec";

    /**
     * Fixed block names. Each must match the base name of a bundled .jfb resource, because the
     * constructor appends ".jfb" to it, and findFuncBlock compares the requested function name
     * against these exact strings.
     */
    public static final String BLOCK_NAME_TON = "TON";
    public static final String BLOCK_NAME_TOF = "TOF";
    public static final String BLOCK_NAME_TP = "TP";
    public static final String BLOCK_NAME_BESD = "BESD";
    public static final String BLOCK_NAME_BERD = "BERD";
    public static final String BLOCK_NAME_EDRE = "EDRE";
    public static final String BLOCK_NAME_EDFE = "EDFE";
    public static final String BLOCK_NAME_DREC = "DREC";

    /**
     * These shared mementos only receive a name in defineAllFunctionalBlocks and never get pins.
     * getTimerLibBlocks, getEdgeLibBlocks and getBistableLibBlocks hand them out as they are,
     * while the fully pinned versions are built anew on each findFuncBlock call.
     */
    private final LibBlockMemento timerOnLibBlock = new LibBlockMemento();
    private final LibBlockMemento timerOffLibBlock = new LibBlockMemento();
    private final LibBlockMemento timerPulseLibBlock = new LibBlockMemento();

    private final LibBlockMemento bistableSDLibBlock = new LibBlockMemento();
    private final LibBlockMemento bistableRDLibBlock = new LibBlockMemento();

    private final LibBlockMemento risingTrigLibBlock = new LibBlockMemento();
    private final LibBlockMemento fallingTrigLibBlock = new LibBlockMemento();

    /**
     * Group labels used as keys of ALL_BLOCKS_HASHMAP. Through getAllBlocks they become the names
     * offered in the change-type dialog.
     */
    public static final String TIMER_B = "Timers";
    public static final String EDGE_DETECTION_B = "Edge detection";
    public static final String BISTABILE_B = "Bistable";

    /**
     * Name-only mementos, filled once by the static block below. applyHashMapTypes places these
     * same list objects under the group labels each time it runs.
     */
    public static final List<BlockMemento> TIMER_BLOCKS = new ArrayList<>();
    public static final List<BlockMemento> EDGE_DETECTION_BLOCKS = new ArrayList<>();
    public static final List<BlockMemento> BISTABILE_BLOCKS = new ArrayList<>();

    static {
        TIMER_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_TON));
        TIMER_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_TOF));
        TIMER_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_TP));

        EDGE_DETECTION_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_EDRE));
        EDGE_DETECTION_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_EDFE));

        BISTABILE_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_BESD));
        BISTABILE_BLOCKS.add(new LibBlockMemento(BLOCK_NAME_BERD));
    }
    /**
     * Static and replaced by a new map on each applyHashMapTypes call, so a caller holding the old
     * map keeps the old snapshot. It stays empty until the first reDefineAllCustomBlocks run
     * reaches its end.
     */
    public static HashMap<String, List<BlockMemento>> ALL_BLOCKS_HASHMAP = new HashMap<>();

    /**
     * Per-instance map from library name to its custom block mementos, with "main_func_blocks"
     * holding the project's own FBs. addCustomBlock removes an older entry of the same name when
     * the pin counts differ, so a name normally appears once across all libraries.
     */
    private final HashMap<String, List<BlockMemento>> BLOCK_LIBRARIES = new HashMap<>();
    /**
     * Names on the path currently being followed by dependenceCheck. filterByDependency recreates
     * it for each module and seeds it with activeFB.
     */
    private List<String> dependenceFilterList;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BlockDefinition instance = null;

    /**
     * Static map of up to 14 entries, from "folder" + separator + "name" to a temporary file
     * holding the bundled block definition. The get*LibBlock builders look their files up here.
     */
    private static HashMap<String, File> fbLibsFileList;

    /**
     * Returns the lazily created instance, building it (and its temporary files) on the first
     * call.
     */
    public static BlockDefinition getInstance() {
        if (instance == null) {
            instance = new BlockDefinition();
        }
        return instance;
    }

    public BlockDefinition() {
        try {
            // The shared name-only mementos are named first, so they are ready even if copying a
            // resource fails below.
            defineAllFunctionalBlocks();

            fbLibsFileList = new HashMap<>();

            // Each call copies the classpath resource "/fblibs/<folder>/<name>.jfb" to a temporary
            // file through FileUtils. The resource path is written with "/" because it is a
            // classpath name, while the key uses File.separator to match the lookups in the
            // builders.
            fbLibsFileList.put(FOLDER_TIMERS_M + File.separator + BLOCK_NAME_TON, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_TIMERS_M + "/" + BLOCK_NAME_TON + ".jfb")));
            fbLibsFileList.put(FOLDER_TIMERS_M + File.separator + BLOCK_NAME_TOF, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_TIMERS_M + "/" + BLOCK_NAME_TOF + ".jfb")));
            fbLibsFileList.put(FOLDER_TIMERS_M + File.separator + BLOCK_NAME_TP, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_TIMERS_M + "/" + BLOCK_NAME_TP + ".jfb")));

            fbLibsFileList.put(FOLDER_TIMERS_C + File.separator + BLOCK_NAME_TON, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_TIMERS_C + "/" + BLOCK_NAME_TON + ".jfb")));
            fbLibsFileList.put(FOLDER_TIMERS_C + File.separator + BLOCK_NAME_TOF, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_TIMERS_C + "/" + BLOCK_NAME_TOF + ".jfb")));
            fbLibsFileList.put(FOLDER_TIMERS_C + File.separator + BLOCK_NAME_TP, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_TIMERS_C + "/" + BLOCK_NAME_TP + ".jfb")));

            fbLibsFileList.put(FOLDER_TIMERS_LET + File.separator + BLOCK_NAME_TON, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_TIMERS_LET + "/" + BLOCK_NAME_TON + ".jfb")));
            fbLibsFileList.put(FOLDER_TIMERS_LET + File.separator + BLOCK_NAME_TOF, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_TIMERS_LET + "/" + BLOCK_NAME_TOF + ".jfb")));
            fbLibsFileList.put(FOLDER_TIMERS_LET + File.separator + BLOCK_NAME_TP, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_TIMERS_LET + "/" + BLOCK_NAME_TP + ".jfb")));

            fbLibsFileList.put(FOLDER_BISTABLE + File.separator + BLOCK_NAME_BESD, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_BISTABLE + "/" + BLOCK_NAME_BESD + ".jfb")));
            fbLibsFileList.put(FOLDER_BISTABLE + File.separator + BLOCK_NAME_BERD, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_BISTABLE + "/" + BLOCK_NAME_BERD + ".jfb")));

            fbLibsFileList.put(FOLDER_EDGE + File.separator + BLOCK_NAME_EDRE, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_EDGE + "/" + BLOCK_NAME_EDRE + ".jfb")));
            fbLibsFileList.put(FOLDER_EDGE + File.separator + BLOCK_NAME_EDFE, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_EDGE + "/" + BLOCK_NAME_EDFE + ".jfb")));

            fbLibsFileList.put(FOLDER_DREC + File.separator + BLOCK_NAME_DREC, FileUtils.getTempResourceFile(getClass().getResourceAsStream("/fblibs/" + FOLDER_DREC + "/" + BLOCK_NAME_DREC + ".jfb")));

        } catch (IOException ex) {
            // An IOException from any copy lands here, and the entries after it are never added,
            // so later lookups of those keys get null from the map.
            Logger.getLogger(BlockDefinition.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * fbCreated and fbModified both go through addCustomBlock. fbModified first removes the stored
     * entry from the project's own blocks, so the new pins replace it.
     */
    @Override
    public void fbCreated(FunctionBlock functionBlock) {
        // Created FBs always go into the project's own library. addCustomBlock refuses a block
        // named MAIN_FB, so the main program never appears as a placeable block.
        addCustomBlock("main_func_blocks", functionBlock);
    }

    @Override
    public void fbModified(FunctionBlock functionBlock) {
        // Removal comes first because addCustomBlock leaves the catalogue unchanged when a block
        // of the same name has equal in and out counts. Without it, renamed or retyped pins with
        // the same counts would never reach the catalogue.
        removeCustomFB("main_func_blocks", functionBlock.getName());
        addCustomBlock("main_func_blocks", functionBlock);
    }

    @Override
    public void fbDeleted(File file) {
        // The block name is the text before the first dot of the file name, so "Mixer.jfb" removes
        // "Mixer".
        String fName = file.getName().substring(0, file.getName().indexOf("."));
        removeCustomFB("main_func_blocks", fName);
    }

    /**
     * Only sets names on the shared mementos; the pins, prototype and code come from the per-call
     * builders below.
     */
    private void defineAllFunctionalBlocks() {
        this.timerOnLibBlock.setName(BLOCK_NAME_TON);
        this.timerOffLibBlock.setName(BLOCK_NAME_TOF);
        this.timerPulseLibBlock.setName(BLOCK_NAME_TP);

        this.bistableSDLibBlock.setName(BLOCK_NAME_BESD);
        this.bistableRDLibBlock.setName(BLOCK_NAME_BERD);

        this.risingTrigLibBlock.setName(BLOCK_NAME_EDRE);
        this.fallingTrigLibBlock.setName(BLOCK_NAME_EDFE);
    }

    /**
     * Rebuilds the custom catalogue for project. Each stored list is emptied in place, so library
     * keys stay even if the library left the project. When the project has a directory, every
     * listed file is unmarshalled into a BlockMemento with its ins, outs, parameters, locals and
     * recursion flag, then passed to addCustomBlock. applyHashMapTypes runs last, so with a null
     * directory the group map still gets rebuilt, from empty libraries.
     */
    public void reDefineAllCustomBlocks(Project project, String activeFB, boolean recursionCheck) {
        for (String lib : BLOCK_LIBRARIES.keySet()) {
            // removeAll of the list itself clears it but keeps the same list object, so a caller
            // that kept a list from getBlockLibraries sees it emptied.
            BLOCK_LIBRARIES.get(lib).removeAll(BLOCK_LIBRARIES.get(lib));
        }
        String directory = project.getDirectoryPath();
        if (directory != null) {
            try {
                TreeMap<String, TreeMap<File, Boolean>> listFiles = filterCustomBlocks(project, activeFB, recursionCheck);
                for (String lib : listFiles.keySet()) {
                    TreeMap<File, Boolean> files = listFiles.get(lib);
                    for (File file : files.keySet()) {
                        // Directories and hidden dot-files that a module may point at are skipped.
                        if (!file.isDirectory() && !file.getName().startsWith(".")) {
                            FunctionBlock customFB = MarshallUtils.xmlUnmarshallFromFile(file);
                            if (customFB != null) {
                                BlockMemento newCustomBlock = new BlockMemento();
                                newCustomBlock.setName(customFB.getName());
                                newCustomBlock.setDescription(customFB.getName());
                                // The flag comes from filterByDependency. It is true only when
                                // recursionCheck was set and dependenceCheck found the file
                                // unusable inside activeFB.
                                newCustomBlock.setRecursion(files.get(file));
                                // Block type 2 is chosen for files flagged isFb_c and 0 for all
                                // others, the same rule addCustomBlock(FunctionBlock) applies.
                                if (customFB.isFb_c()) {
                                    newCustomBlock.setBlockType(2);
                                } else {
                                    newCustomBlock.setBlockType(0);
                                }
                                FunctionIO funcInputs = customFB.getFunctionIO();
                                if (funcInputs != null) {

                                    // Unlike addCustomBlock(FunctionBlock), this path also copies
                                    // parameters and locals, so a rebuilt entry carries the
                                    // module's full interface.
                                    for (InMemento inMemento : funcInputs.getFunctionIns()) {
                                        newCustomBlock.add(inMemento);
                                    }
                                    for (OutMemento outMemento : funcInputs.getFunctionOuts()) {
                                        newCustomBlock.add(outMemento);
                                    }
                                    for (BlockParameterMemento paramMemento : funcInputs.getFunctionParams()) {
                                        newCustomBlock.add(paramMemento);
                                    }
                                    for (LocalMemento localMemento : funcInputs.getFunctionLocals()) {
                                        newCustomBlock.add(localMemento);
                                    }
                                }
                                // Duplicate names resolve inside addCustomBlock. If a user library
                                // and the project both hold "Mixer" with 2 ins and 1 out, the one
                                // met first in library-name order stays. If the second has 3 ins,
                                // it replaces the first.
                                addCustomBlock(lib, newCustomBlock);
                            }
                        }
                    }
                }
            } catch (JAXBException ex) {
                // An unreadable file ends the rebuild here. The return skips applyHashMapTypes, so
                // ALL_BLOCKS_HASHMAP keeps its previous content while BLOCK_LIBRARIES holds only
                // the blocks added before the failure.
                EditorConsole.writeStdErrLn(ex.getMessage());
                return;
            }
        }
        applyHashMapTypes();
    }

    /**
     * Collects existing module files from three sources: project FBs under "main_func_blocks",
     * then user libraries and system libraries under their own names. Both TreeMap levels sort
     * their keys (library names by string, files by path), so iteration in reDefineAllCustomBlocks
     * follows that order and not the scanning order here.
     */
    private TreeMap<String, TreeMap<File, Boolean>> filterCustomBlocks(Project project, String activeFB, boolean recursionCheck) throws JAXBException {
        TreeMap<String, TreeMap<File, Boolean>> filterList = new TreeMap<>();
        for (int i = 0; i < project.getFunctionalBlocksCount(); i++) {
            FBModule fbModule = project.getFunctionalBlock(i);
            filterByDependency(project, activeFB, fbModule, filterList, "main_func_blocks", recursionCheck);
        }
        for (int i = 0; i < project.getUserFBCount(); i++) {
            Library userLib = project.getUserLib(i);
            for (FBModule fbModule : userLib.getFBModules()) {
                filterByDependency(project, activeFB, fbModule, filterList, userLib.getName(), recursionCheck);
            }
        }
        for (int i = 0; i < project.getSystemFBCount(); i++) {
            Library systemLib = project.getSystemLib(i);
            for (FBModule fbModule : systemLib.getFBModules()) {
                filterByDependency(project, activeFB, fbModule, filterList, systemLib.getName(), recursionCheck);
            }
        }

        return filterList;
    }

    /**
     * Library and project are assigned only when the module has none, so a module already tagged
     * keeps its library and is filed under that name rather than lib. A module without an existing
     * file is left out, and a file listed twice under one library keeps the later flag.
     */
    private void filterByDependency(Project project, String activeFB, FBModule fbModule, TreeMap<String, TreeMap<File, Boolean>> filterList, String lib, boolean recursionCheck) throws JAXBException {
        if (fbModule.getLibrary() == null) {
            fbModule.setLibrary(lib);
        }
        // A fresh list per module stops names visited for an earlier module from being mistaken
        // for a cycle. Seeding it with activeFB makes any nested reference to the edited block
        // fail at once.
        dependenceFilterList = new ArrayList<>();
        dependenceFilterList.add(activeFB);
        if (fbModule.getProject() == null) {
            fbModule.setProject(project);
        }
        if (fbModule.isFileExist()) {
            boolean haveRecursion = false;
            // Example: with activeFB "A", a file "B.jfb" whose diagram places block "A" makes
            // dependenceCheck return false, so B is filed with haveRecursion true. With
            // recursionCheck false, the flag stays false and no files are read here.
            if (recursionCheck && !dependenceCheck(project, fbModule.getFile(), activeFB)) {
                haveRecursion = true;
            }
            if (!filterList.containsKey(fbModule.getLibrary())) {
                filterList.put(fbModule.getLibrary(), new TreeMap<>());
            }
            filterList.get(fbModule.getLibrary()).put(fbModule.getFile(), haveRecursion);
        }
    }

    /**
     * Checks whether the function block in fbFile can be used inside activeFB
     * without creating a recursive dependency.
     *
     * @param project the module project
     * @param fbFile the function block file which dependency is inspected
     * @param activeFB the name of the function block open in the editor
     * @return false if fbFile is activeFB, MAIN_FB, is already on the checked path or
     * refers back to activeFB through its blocks, otherwise true.
     */
    private boolean dependenceCheck(Project project, File fbFile, String activeFB) throws JAXBException {
        // The text before the first dot is the block name, so "B.jfb" gives "B".
        String fbName = fbFile.getName().substring(0, fbFile.getName().indexOf("."));
        // The name is added before the MAIN_FB and activeFB tests and is not removed on any false
        // return. That is harmless, because every false result propagates straight to the top of
        // this check.
        if (dependenceFilterList.contains(fbName)) {
            return false;
        }
        dependenceFilterList.add(fbName);
        if (fbName.equals("MAIN_FB")) {
            return false;
        }
        if (fbName.equals(activeFB)) {
            return false;
        }

        // A null result becomes a JAXBException, which ends filterCustomBlocks and therefore the
        // whole reDefineAllCustomBlocks run.
        FunctionBlock customFB = MarshallUtils.xmlUnmarshallFromFile(fbFile);
        if (customFB == null) {
            throw new JAXBException("Error in reading file " + fbFile.getAbsolutePath());
        }
        List<ViewableBlockObject> customBlockObjects = customFB.getBlockObjects();
        nestedBlocks:
        for (ViewableBlockObject customBlockObject : customBlockObjects) {
            // A direct placement of the edited block inside this FB is recursion at depth one.
            if (customBlockObject.getBlockObject().getBlockName().equals(activeFB)) {
                return false;
            }
            // Only custom FBs with an editor have their own files to descend into; any other
            // placed block ends the path here.
            if (!customBlockObject.getBlockObject().getBlock().isCustomFBWithEditor()) {
                continue;
            }
            // Nested blocks are looked up in this order: project FBs by "<name>.jfb", then user
            // libraries, then system libraries. The first lookup that finds an existing file
            // decides the result for that nested block.
            FBModule fbModule2 = project.getFunctionalBlock(customBlockObject.getBlockObject().getBlockName() + "." + "jfb");
            // A project module whose file is missing falls through to the library searches instead
            // of deciding the result.
            if (fbModule2 != null) {
                if (fbModule2.getProject() == null) {
                    fbModule2.setProject(project);
                }
                if (fbModule2.isFileExist()) {
                    File fbFile2 = fbModule2.getFile();
                    if (!dependenceCheck(project, fbFile2, activeFB)) {
                        return false;
                    }
                    // The project module has settled this nested block, so the library searches
                    // are skipped.
                    continue;
                }
            }

            // User libraries are searched by comparing file base names with the placed block's
            // name. The first existing file that matches decides, and continue nestedBlocks moves
            // on to the next placed block.
            for (int i = 0; i < project.getUserFBCount(); i++) {
                Library userLib = project.getUserLib(i);
                for (FBModule fbModule : userLib.getFBModules()) {
                    if (fbModule.getProject() == null) {
                        fbModule.setProject(project);
                    }
                    if (fbModule.isFileExist()) {
                        File fbFile2 = fbModule.getFile();
                        String fbFilePath2 = fbFile2.getName();
                        String fbName2 = fbFilePath2.substring(0, fbFilePath2.indexOf("."));
                        if (customBlockObject.getBlockObject().getBlockName().equals(fbName2)) {
                            if (!dependenceCheck(project, fbFile2, activeFB)) {
                                return false;
                            }
                            continue nestedBlocks;
                        }
                    }
                }
            }
            // If neither the project nor any library holds a matching file, the nested block is
            // treated as having no dependency and the loop simply moves on.
            for (int i = 0; i < project.getSystemFBCount(); i++) {
                Library systemLib = project.getSystemLib(i);
                for (FBModule fbModule : systemLib.getFBModules()) {
                    if (fbModule.isFileExist()) {
                        File fbFile2 = fbModule.getFile();
                        String fbFilePath2 = fbFile2.getName();
                        String fbName2 = fbFilePath2.substring(0, fbFilePath2.indexOf("."));
                        if (customBlockObject.getBlockObject().getBlockName().equals(fbName2)) {
                            if (!dependenceCheck(project, fbFile2, activeFB)) {
                                return false;
                            }
                            continue nestedBlocks;
                        }
                    }
                }
            }
        }
        // Taking the name off the path on success lets sibling branches revisit the same FB. For
        // example, if A places B and C and both place D, D is checked under B, removed, and then
        // checked again under C without being seen as a cycle.
        dependenceFilterList.remove(fbName);
        return true;
    }

    /**
     * Builds a fresh memento on every call, so enable pins and file pins never pile up on a shared
     * object. The timer folder depends on the active project's device through getTimersPath. If
     * the file does not exist, only name, description and type are set, and haveEnable stays
     * unset.
     */
    private LibBlockMemento getTimerOnLibBlock(boolean haveEnable) {
        LibBlockMemento block = new LibBlockMemento();
        block.setName(BLOCK_NAME_TON);
        block.setDescription(BLOCK_NAME_TON);

        // Type 3 is set on each fixed library block built in this class, from TON through DREC.
        block.setBlockType(3);

        String timersDir = getTimersPath();
        File fbLibT = fbLibsFileList.get(timersDir + File.separator + BLOCK_NAME_TON);

        if (fbLibT.exists()) {
            // Pins are appended in the file's order (ins, outs, parameters, locals), after any
            // enable pins.
            FunctionBlock fBlock = MarshallUtils.xmlUnmarshall(fbLibT);

            String functionPrototype = fBlock.getFunctionPrototype();
            block.setFunctionPrototype(functionPrototype);
            String functionCode = fBlock.getFunctionExpression();
            block.setUpdateFunctionCode(functionCode);
            block.setHaveEnable(haveEnable);

            // En and En0 are added before the pins read from the library file, so they sit at
            // index 0. findFuncBlock and getFuncBlock check index 0 for these names.
            if (haveEnable) {
                InMemento inMemento = new InMemento("En", "BIT");
                block.add(inMemento);
                OutMemento outMemento = new OutMemento("En0", "BIT");
                block.add(outMemento);
            }

            for (InMemento inMemento : fBlock.getFunctionIO().getFunctionIns()) {
                block.add(inMemento);
            }
            for (OutMemento outMemento : fBlock.getFunctionIO().getFunctionOuts()) {
                block.add(outMemento);
            }
            for (BlockParameterMemento paramMemento : fBlock.getFunctionIO().getFunctionParams()) {
                block.add(paramMemento);
            }
            for (LocalMemento localMemento : fBlock.getFunctionIO().getFunctionLocals()) {
                block.add(localMemento);
            }
        }

        return block;
    }

    /**
     * Same construction as the TON builder, reading the TOF definition from the device-dependent
     * timer folder.
     */
    private LibBlockMemento getTimerOffLibBlock(boolean haveEnable) {
        LibBlockMemento block = new LibBlockMemento();
        block.setName(BLOCK_NAME_TOF);
        block.setDescription(BLOCK_NAME_TOF);

        block.setBlockType(3);

        String timersDir = getTimersPath();
        File fbLibT = fbLibsFileList.get(timersDir + File.separator + BLOCK_NAME_TOF);

        if (fbLibT.exists()) {
            FunctionBlock fBlock = MarshallUtils.xmlUnmarshall(fbLibT);

            String functionPrototype = fBlock.getFunctionPrototype();
            block.setFunctionPrototype(functionPrototype);
            String functionCode = fBlock.getFunctionExpression();
            block.setUpdateFunctionCode(functionCode);
            block.setHaveEnable(haveEnable);

            if (haveEnable) {
                InMemento inMemento = new InMemento("En", "BIT");
                block.add(inMemento);
                OutMemento outMemento = new OutMemento("En0", "BIT");
                block.add(outMemento);
            }

            for (InMemento inMemento : fBlock.getFunctionIO().getFunctionIns()) {
                block.add(inMemento);
            }
            for (OutMemento outMemento : fBlock.getFunctionIO().getFunctionOuts()) {
                block.add(outMemento);
            }
            for (BlockParameterMemento paramMemento : fBlock.getFunctionIO().getFunctionParams()) {
                block.add(paramMemento);
            }
            for (LocalMemento localMemento : fBlock.getFunctionIO().getFunctionLocals()) {
                block.add(localMemento);
            }
        }

        return block;
    }

    /**
     * Same construction as the TON builder, reading the TP definition from the device-dependent
     * timer folder.
     */
    private LibBlockMemento getTimerPulseLibBlock(boolean haveEnable) {
        LibBlockMemento block = new LibBlockMemento();
        block.setName(BLOCK_NAME_TP);
        block.setDescription(BLOCK_NAME_TP);

        block.setBlockType(3);

        String timersDir = getTimersPath();
        File fbLibT = fbLibsFileList.get(timersDir + File.separator + BLOCK_NAME_TP);

        if (fbLibT.exists()) {
            FunctionBlock fBlock = MarshallUtils.xmlUnmarshall(fbLibT);

            String functionPrototype = fBlock.getFunctionPrototype();
            block.setFunctionPrototype(functionPrototype);
            String functionCode = fBlock.getFunctionExpression();
            block.setUpdateFunctionCode(functionCode);
            block.setHaveEnable(haveEnable);

            if (haveEnable) {
                InMemento inMemento = new InMemento("En", "BIT");
                block.add(inMemento);
                OutMemento outMemento = new OutMemento("En0", "BIT");
                block.add(outMemento);
            }

            for (InMemento inMemento : fBlock.getFunctionIO().getFunctionIns()) {
                block.add(inMemento);
            }
            for (OutMemento outMemento : fBlock.getFunctionIO().getFunctionOuts()) {
                block.add(outMemento);
            }
            for (BlockParameterMemento paramMemento : fBlock.getFunctionIO().getFunctionParams()) {
                block.add(paramMemento);
            }
            for (LocalMemento localMemento : fBlock.getFunctionIO().getFunctionLocals()) {
                block.add(localMemento);
            }
        }
        return block;
    }

    /**
     * Unlike the timers, the bistable definitions come from one fixed folder whatever device the
     * project uses.
     */
    private LibBlockMemento getBistableSDLibBlock(boolean haveEnable) {
        LibBlockMemento block = new LibBlockMemento();
        block.setName(BLOCK_NAME_BESD);
        block.setDescription(BLOCK_NAME_BESD);
        block.setBlockType(3);

        File fbLibBESD = fbLibsFileList.get(FOLDER_BISTABLE + File.separator + BLOCK_NAME_BESD);

        if (fbLibBESD.exists()) {
            FunctionBlock fBlock = MarshallUtils.xmlUnmarshall(fbLibBESD);

            String functionPrototype = fBlock.getFunctionPrototype();
            block.setFunctionPrototype(functionPrototype);
            String functionCode = fBlock.getFunctionExpression();
            block.setUpdateFunctionCode(functionCode);
            block.setHaveEnable(haveEnable);

            if (haveEnable) {
                InMemento inMemento = new InMemento("En", "BIT");
                block.add(inMemento);
                OutMemento outMemento = new OutMemento("En0", "BIT");
                block.add(outMemento);
            }

            // The stream forEach calls append the pins in the same order as the loops in the timer
            // builders.
            fBlock.getFunctionIO().getFunctionIns().stream().forEach((inMemento) -> {
                block.add(inMemento);
            });
            fBlock.getFunctionIO().getFunctionOuts().stream().forEach((outMemento) -> {
                block.add(outMemento);
            });
            fBlock.getFunctionIO().getFunctionParams().stream().forEach((paramMemento) -> {
                block.add(paramMemento);
            });
            fBlock.getFunctionIO().getFunctionLocals().stream().forEach((localMemento) -> {
                block.add(localMemento);
            });
        }
        return block;
    }

    /**
     * Same construction as the BESD builder, reading the BERD definition from the bistable folder.
     */
    private LibBlockMemento getBistableRDLibBlock(boolean haveEnable) {
        LibBlockMemento block = new LibBlockMemento();
        block.setName(BLOCK_NAME_BERD);
        block.setDescription(BLOCK_NAME_BERD);
        block.setBlockType(3);

        File fbLibBERD = fbLibsFileList.get(FOLDER_BISTABLE + File.separator + BLOCK_NAME_BERD);

        if (fbLibBERD.exists()) {
            FunctionBlock fBlock = MarshallUtils.xmlUnmarshall(fbLibBERD);

            String functionPrototype = fBlock.getFunctionPrototype();
            block.setFunctionPrototype(functionPrototype);
            String functionCode = fBlock.getFunctionExpression();
            block.setUpdateFunctionCode(functionCode);
            block.setHaveEnable(haveEnable);

            if (haveEnable) {
                InMemento inMemento = new InMemento("En", "BIT");
                block.add(inMemento);
                OutMemento outMemento = new OutMemento("En0", "BIT");
                block.add(outMemento);
            }

            fBlock.getFunctionIO().getFunctionIns().stream().forEach((inMemento) -> {
                block.add(inMemento);
            });
            fBlock.getFunctionIO().getFunctionOuts().stream().forEach((outMemento) -> {
                block.add(outMemento);
            });
            fBlock.getFunctionIO().getFunctionParams().stream().forEach((paramMemento) -> {
                block.add(paramMemento);
            });
            fBlock.getFunctionIO().getFunctionLocals().stream().forEach((localMemento) -> {
                block.add(localMemento);
            });
        }
        return block;
    }

    /**
     * Same pattern as the timers, reading the rising-edge definition from the edge_detection
     * folder.
     */
    private LibBlockMemento getRisingTrigLibBlock(boolean haveEnable) {
        LibBlockMemento block = new LibBlockMemento();
        block.setName(BLOCK_NAME_EDRE);
        block.setDescription(BLOCK_NAME_EDRE);
        block.setBlockType(3);

        File fbLibEdge = fbLibsFileList.get(FOLDER_EDGE + File.separator + BLOCK_NAME_EDRE);

        if (fbLibEdge.exists()) {
            FunctionBlock fBlock = MarshallUtils.xmlUnmarshall(fbLibEdge);

            String functionPrototype = fBlock.getFunctionPrototype();
            block.setFunctionPrototype(functionPrototype);
            String functionCode = fBlock.getFunctionExpression();
            block.setUpdateFunctionCode(functionCode);
            block.setHaveEnable(haveEnable);

            if (haveEnable) {
                InMemento inMemento = new InMemento("En", "BIT");
                block.add(inMemento);
                OutMemento outMemento = new OutMemento("En0", "BIT");
                block.add(outMemento);
            }

            for (InMemento inMemento : fBlock.getFunctionIO().getFunctionIns()) {
                block.add(inMemento);
            }
            for (OutMemento outMemento : fBlock.getFunctionIO().getFunctionOuts()) {
                block.add(outMemento);
            }
            for (BlockParameterMemento paramMemento : fBlock.getFunctionIO().getFunctionParams()) {
                block.add(paramMemento);
            }
            for (LocalMemento localMemento : fBlock.getFunctionIO().getFunctionLocals()) {
                block.add(localMemento);
            }
        }

        return block;
    }

    /**
     * Same pattern as the EDRE builder, reading the EDFE definition from the edge_detection
     * folder.
     */
    private LibBlockMemento getFallingTrigLibBlock(boolean haveEnable) {
        LibBlockMemento block = new LibBlockMemento();
        block.setName(BLOCK_NAME_EDFE);
        block.setDescription(BLOCK_NAME_EDFE);
        block.setBlockType(3);

        File fbLibEdge = fbLibsFileList.get(FOLDER_EDGE + File.separator + BLOCK_NAME_EDFE);

        if (fbLibEdge.exists()) {
            FunctionBlock fBlock = MarshallUtils.xmlUnmarshall(fbLibEdge);

            String functionPrototype = fBlock.getFunctionPrototype();
            block.setFunctionPrototype(functionPrototype);
            String functionCode = fBlock.getFunctionExpression();
            block.setUpdateFunctionCode(functionCode);
            block.setHaveEnable(haveEnable);

            if (haveEnable) {
                InMemento inMemento = new InMemento("En", "BIT");
                block.add(inMemento);
                OutMemento outMemento = new OutMemento("En0", "BIT");
                block.add(outMemento);
            }

            for (InMemento inMemento : fBlock.getFunctionIO().getFunctionIns()) {
                block.add(inMemento);
            }
            for (OutMemento outMemento : fBlock.getFunctionIO().getFunctionOuts()) {
                block.add(outMemento);
            }
            for (BlockParameterMemento paramMemento : fBlock.getFunctionIO().getFunctionParams()) {
                block.add(paramMemento);
            }
            for (LocalMemento localMemento : fBlock.getFunctionIO().getFunctionLocals()) {
                block.add(localMemento);
            }
        }

        return block;
    }

    /**
     * The DREC definition is unmarshalled without the existence test the other builders make, so
     * the rest of the method assumes the file was read.
     */
    private LibBlockMemento getDRECLibBlock(boolean haveEnable) {
        LibBlockMemento block = new LibBlockMemento();
        block.setName(BLOCK_NAME_DREC);
        block.setDescription(BLOCK_NAME_DREC);
        block.setBlockType(3);
        // DREC is the only block built here that is given a maximum use count, set to 1.
        block.setMaxUseCount(1);

        File fbLibDrec = fbLibsFileList.get(FOLDER_DREC + File.separator + BLOCK_NAME_DREC);

        FunctionBlock drecFB = MarshallUtils.xmlUnmarshall(fbLibDrec);

        String functionPrototype = drecFB.getFunctionPrototype();
        block.setFunctionPrototype(functionPrototype);
        String functionCode = drecFB.getFunctionExpression();
        block.setUpdateFunctionCode(functionCode);
        block.setHaveEnable(haveEnable);

        if (haveEnable) {
            InMemento inMemento = new InMemento("En", "BIT");
            block.add(inMemento);
            OutMemento outMemento = new OutMemento("En0", "BIT");
            block.add(outMemento);
        }

        drecFB.getFunctionIO().getFunctionIns().stream().forEach((InMemento inMemento) -> {
            block.add(inMemento);
        });
        drecFB.getFunctionIO().getFunctionOuts().stream().forEach((OutMemento outMemento) -> {
            block.add(outMemento);
        });
        drecFB.getFunctionIO().getFunctionParams().stream().forEach((BlockParameterMemento paramMemento) -> {
            block.add(paramMemento);
        });
        drecFB.getFunctionIO().getFunctionLocals().stream().forEach((LocalMemento localMemento) -> {
            block.add(localMemento);
        });

        return block;
    }

    /**
     * numOfIns counts En when haveEnable is set, so one is subtracted first. A block placed with
     * En and two data inputs gives numOfIns 3, and BlockDefinition2 is asked for 2 inputs. Any
     * memento it returns then has En and En0 forced in or out at index 0 to match haveEnable.
     */
    public BlockMemento getFuncBlock(String funcName, int numOfIns, List<Pin> inList, List<Pin> outList, boolean haveEnable) {
        BlockMemento blockMemento = BlockDefinition2.getLibBlock(funcName, (haveEnable ? (numOfIns - 1) : numOfIns), inList, outList);
        if (blockMemento != null) {
            blockMemento.setHaveEnable(haveEnable);
            if (haveEnable) {
                // Checking index 0 first avoids a second En or En0 when the memento already
                // carries them.
                if (blockMemento.getIns().isEmpty() || !blockMemento.getIns().get(0).getName().equals("En")) {
                    InMemento inMemento = new InMemento("En", "BIT");
                    blockMemento.add(0, inMemento);
                }
                if (blockMemento.getOuts().isEmpty() || !blockMemento.getOuts().get(0).getName().equals("En0")) {
                    OutMemento outMemento = new OutMemento("En0", "BIT");
                    blockMemento.add(0, outMemento);
                }
            } else {
                // Only a first pin named En or En0 is removed; a pin of that name in any other
                // position is left alone.
                if (!blockMemento.getIns().isEmpty() && blockMemento.getIns().get(0).getName().equals("En")) {
                    blockMemento.removeIn(0);
                }
                if (!blockMemento.getOuts().isEmpty() && blockMemento.getOuts().get(0).getName().equals("En0")) {
                    blockMemento.removeOut(0);
                }
            }
        }
        // A null result from BlockDefinition2 falls back to the fixed and custom blocks. The
        // enable pins are handled inside findFuncBlock for that path.
        return (blockMemento != null ? blockMemento : findFuncBlock(funcName, inList, outList, haveEnable));
    }

    /**
     * Resolves a name in this order: MAIN_FB gives null, the eight fixed names give freshly built
     * library blocks, and anything else is looked up in BLOCK_LIBRARIES. inList and outList only
     * matter for the custom lookup.
     */
    public BlockMemento findFuncBlock(String funcName, List<Pin> inList, List<Pin> outList, boolean haveEnable) {
        if (funcName.equals("MAIN_FB")) {
            return null;
        }
        if (funcName.equals(BLOCK_NAME_TON)) {
            return getTimerOnLibBlock(haveEnable);
        }
        if (funcName.equals(BLOCK_NAME_TOF)) {
            return getTimerOffLibBlock(haveEnable);
        }
        if (funcName.equals(BLOCK_NAME_TP)) {
            return getTimerPulseLibBlock(haveEnable);
        }
        if (funcName.equals(BLOCK_NAME_BESD)) {
            return getBistableSDLibBlock(haveEnable);
        }
        if (funcName.equals(BLOCK_NAME_BERD)) {
            return getBistableRDLibBlock(haveEnable);
        }
        if (funcName.equals(BLOCK_NAME_EDRE)) {
            return getRisingTrigLibBlock(haveEnable);
        }
        if (funcName.equals(BLOCK_NAME_EDFE)) {
            return getFallingTrigLibBlock(haveEnable);
        }
        if (funcName.equals(BLOCK_NAME_DREC)) {
            return getDRECLibBlock(haveEnable);
        }

        // The custom search changes the stored memento in place: En and En0 are inserted or
        // removed before the pin counts are compared, so even a non-matching entry is left
        // adjusted to haveEnable. The object returned is the catalogue entry itself, not a copy.
        // If several libraries hold the name, the first entry whose counts match in the map's
        // iteration order wins.
        for (String libName : getBlockLibraries().keySet()) {
            List<BlockMemento> blocks = getBlockLibraries().get(libName);
            for (BlockMemento blockMemento : blocks) {
                if (blockMemento.getName().equals(funcName)) {
                    if (haveEnable) {
                        if (blockMemento.getIns().isEmpty() || !blockMemento.getIns().get(0).getName().equals("En")) {
                            InMemento inMemento = new InMemento("En", "BIT");
                            blockMemento.add(0, inMemento);
                        }
                        if (blockMemento.getOuts().isEmpty() || !blockMemento.getOuts().get(0).getName().equals("En0")) {
                            OutMemento outMemento = new OutMemento("En0", "BIT");
                            blockMemento.add(0, outMemento);
                        }
                    } else {
                        if (!blockMemento.getIns().isEmpty() && blockMemento.getIns().get(0).getName().equals("En")) {
                            blockMemento.removeIn(0);
                        }
                        if (!blockMemento.getOuts().isEmpty() && blockMemento.getOuts().get(0).getName().equals("En0")) {
                            blockMemento.removeOut(0);
                        }
                    }

                    // A null list skips its count test. Example: haveEnable true and a stored
                    // block with 2 ins and 1 out gains En and En0, becoming 3 ins and 2 outs, so
                    // an inList of 3 pins and an outList of 2 match.
                    if (((inList == null) || (blockMemento.getInsNumber() == inList.size()))
                            && ((outList == null) || (blockMemento.getOutsNumber() == outList.size()))) {
                        blockMemento.setHaveEnable(haveEnable);
                        return blockMemento;
                    }
                }
            }
        }

        // Null means no fixed name and no stored entry with matching counts; callers such as
        // findSimilarBlocks then replace nothing.
        return null;
    }

    /**
     * Returns a new list each call, holding the shared name-only timer mementos rather than pinned
     * definitions.
     */
    public List<LibBlockMemento> getTimerLibBlocks() {
        List<LibBlockMemento> libBlockMementos = new LinkedList<LibBlockMemento>();
        libBlockMementos.add(timerOnLibBlock);
        libBlockMementos.add(timerOffLibBlock);
        libBlockMementos.add(timerPulseLibBlock);
        return libBlockMementos;
    }

    public List<LibBlockMemento> getEdgeLibBlocks() {
        List<LibBlockMemento> libBlockMementos = new LinkedList<LibBlockMemento>();
        libBlockMementos.add(risingTrigLibBlock);
        libBlockMementos.add(fallingTrigLibBlock);
        return libBlockMementos;
    }

    public List<LibBlockMemento> getBistableLibBlocks() {
        List<LibBlockMemento> libBlockMementos = new LinkedList<LibBlockMemento>();
        libBlockMementos.add(bistableSDLibBlock);
        libBlockMementos.add(bistableRDLibBlock);
        return libBlockMementos;
    }

    /**
     * Hands out BlockDefinition2's static list itself, so changes by the caller reach every user
     * of that list.
     */
    public List<LibBlockMemento> getArthmeticLibBlocks() {
        return BlockDefinition2.ARITHMETIC_BLOCKS;
    }

    /**
     * The live map is returned, so any change a caller makes goes straight into this instance's
     * catalogue.
     */
    public HashMap<String, List<BlockMemento>> getBlockLibraries() {
        return BLOCK_LIBRARIES;
    }

    /**
     * The library key is created before the MAIN_FB test, so even a refused call leaves an empty
     * list under lib. Only ins and outs are copied here, not parameters or locals, before passing
     * to the memento overload.
     */
    public boolean addCustomBlock(String lib, FunctionBlock customFB) {
        if (!BLOCK_LIBRARIES.containsKey(lib)) {
            BLOCK_LIBRARIES.put(lib, new ArrayList<>());
        }
        if (customFB.getName().equals("MAIN_FB")) {
            return false;
        }
        BlockMemento newCustomBlock = new BlockMemento();
        newCustomBlock.setName(customFB.getName());
        newCustomBlock.setDescription(customFB.getName());
        if (customFB.isFb_c()) {
            newCustomBlock.setBlockType(2);
        } else {
            newCustomBlock.setBlockType(0);
        }
        FunctionIO funcInputs = customFB.getFunctionIO();
        if (funcInputs != null) {
            for (InMemento inMemento : funcInputs.getFunctionIns()) {
                newCustomBlock.add(inMemento);
            }
            for (OutMemento outMemento : funcInputs.getFunctionOuts()) {
                newCustomBlock.add(outMemento);
            }
        }
        return addCustomBlock(lib, newCustomBlock);
    }

    /**
     * Adds block under lib, with one entry per name across libraries. A same-named entry with
     * equal in and out counts in any library returns false and changes nothing. One with different
     * counts is removed from its library before the add. For example, "Mixer" with 2 ins in
     * "main_func_blocks", added again with 3 ins into "Lib1", moves to "Lib1". The break leaves
     * only the inner loop, so the other libraries are still scanned.
     */
    public boolean addCustomBlock(String lib, BlockMemento block) {
        if (!BLOCK_LIBRARIES.containsKey(lib)) {
            BLOCK_LIBRARIES.put(lib, new ArrayList<>());
        }
        BlockMemento oldBlockMemento = null;
        String oldBlockLib = null;
        for (String libName : getBlockLibraries().keySet()) {
            List<BlockMemento> blocks = getBlockLibraries().get(libName);
            for (BlockMemento blockMemento : blocks) {
                if (blockMemento.getName().equals(block.getName())) {
                    if (blockMemento.getInsNumber() == block.getInsNumber() && blockMemento.getOutsNumber() == block.getOutsNumber()) {
                        return false;
                    }

                    oldBlockMemento = blockMemento;
                    oldBlockLib = libName;
                    break;
                }
            }
        }

        if (oldBlockMemento != null) {
            BLOCK_LIBRARIES.get(oldBlockLib).remove(oldBlockMemento);
        }

        BLOCK_LIBRARIES.get(lib).add(block);
        return true;
    }

    /**
     * This returns false only when lib has no entry. A missing block name still returns true. The
     * name is searched and removed in lib only.
     */
    public boolean removeCustomFB(String lib, String fileName) {
        // Although every library is walked, the match requires libName to equal lib, so at most
        // one entry (the first of that name in lib) is removed per call.
        if (BLOCK_LIBRARIES.get(lib) == null) {
            return false;
        }
        BlockMemento oldBlockMemento = null;
        for (String libName : getBlockLibraries().keySet()) {
            List<BlockMemento> blocks = getBlockLibraries().get(libName);
            for (BlockMemento blockMemento : blocks) {
                if (libName.equals(lib) && blockMemento.getName().equals(fileName)) {
                    oldBlockMemento = blockMemento;
                    break;
                }
            }
        }

        if (oldBlockMemento != null) {
            BLOCK_LIBRARIES.get(lib).remove(oldBlockMemento);
        }

        return true;
    }

    /**
     * Builds a placeholder marked incorrect that keeps the name and a copy of each existing pin,
     * so the block can be shown after its definition failed to resolve. If either list is null,
     * only the name and the incorrect flag are set.
     */
    public BlockMemento createErrorBlock(String funcName, List<Pin> inList, List<Pin> outList) {
        BlockMemento newErrorBlock = new BlockMemento();
        newErrorBlock.setName(funcName);
        newErrorBlock.setCorrect(false);
        if (inList == null || outList == null) {
            return newErrorBlock;
        }

        for (Pin pin : inList) {
            In pinIn = pin.getPinIn();
            InMemento inMemento = new InMemento();
            inMemento.setName(pinIn.getName());
            inMemento.setPin(pin.copy());
            newErrorBlock.add(inMemento);
        }

        for (Pin pin : outList) {
            Out pinOut = pin.getPinOut();
            OutMemento outMemento = new OutMemento();
            outMemento.setName(pinOut.getName());
            outMemento.setPin(pin.copy());
            newErrorBlock.add(outMemento);
        }
        return newErrorBlock;
    }

    /**
     * The paste variant has no live pins, so it takes each pin's name from getInOut and its type
     * from getInOutType. It also sets the description to "Error - " followed by the name.
     */
    public BlockMemento createErrorBlockFromPaste(String funcName, List<PinMemento> inList, List<PinMemento> outList) {
        BlockMemento newErrorBlock = new BlockMemento();
        newErrorBlock.setName(funcName);
        newErrorBlock.setDescription("Error - " + funcName);
        newErrorBlock.setCorrect(false);
        if (inList == null || outList == null) {
            return newErrorBlock;
        }

        for (PinMemento pin : inList) {
            InMemento inMemento = new InMemento();
            inMemento.setName(pin.getInOut());
            inMemento.setTypeC(pin.getInOutType());
            newErrorBlock.add(inMemento);
        }

        for (PinMemento pin : outList) {
            OutMemento outMemento = new OutMemento();
            outMemento.setName(pin.getInOut());
            outMemento.setTypeC(pin.getInOutType());
            newErrorBlock.add(outMemento);
        }
        return newErrorBlock;
    }

    public boolean isBlockValid(BlockMemento blockMemento) {
        return true;
    }

    /**
     * Opens the change-type dialog with the group names from getAllBlocks and resolves the chosen
     * name through getFuncBlock, keeping the old block's enable setting. On success the editor
     * swaps the placed block for a new one under the same parent, and the new memento is returned;
     * otherwise null is returned and nothing changes.
     */
    public BlockMemento findSimilarBlocks(ViewableBlockObject vbo) {
        BlockObject oldBlockObject = vbo.getBlockObject();
        boolean haveEnable = oldBlockObject.getBlock().isHaveEnable();

        BlockMemento replacementFB = null;
        List<String> listTypes = getAllBlocks();
        ChangeBlockDialog changeBlockDialog = new ChangeBlockDialog(listTypes);
        String selectedFBName = changeBlockDialog.getSelectedType();

        if (selectedFBName != null && !selectedFBName.equals("")) {
            // Choosing the block's own name changes nothing unless the current block is marked
            // incorrect, in which case it is rebuilt from the catalogue.
            if (!selectedFBName.equals(oldBlockObject.getBlockName()) || !oldBlockObject.getBlock().isCorrect()) {
                // No pin lists are passed, so findFuncBlock matches by name only.
                replacementFB = getFuncBlock(selectedFBName, 0, null, null, haveEnable);
            }
        }

        if (replacementFB != null) {
            // The replacement is built under the old block's parent, so it sits in the same CFC
            // model.
            BlockObject newBlockObject = createBlockObjectFromMemento(replacementFB, oldBlockObject.getParent());
            BlockEditorContext blockEditorContext = (BlockEditorContext) vbo.getViewEditor();
            blockEditorContext.replaceBlockObject(vbo, newBlockObject);
        }
        return replacementFB;
    }

    /**
     * Group names from BlockDefinition2 come first, then this class's groups; a name present in
     * both maps is listed twice.
     */
    private List<String> getAllBlocks() {
        List<String> listTypes = new ArrayList<>();
        for (String blockGroup : BlockDefinition2.ALL_BLOCKS_HASHMAP.keySet()) {
            listTypes.add(blockGroup);
        }
        for (String blockGroup : BlockDefinition.ALL_BLOCKS_HASHMAP.keySet()) {
            listTypes.add(blockGroup);
        }
        return listTypes;
    }

    /**
     * Builds a new map rather than clearing the old one. The fixed groups share the static lists,
     * and each custom library becomes "Custom" for "main_func_blocks" or "Custom: " plus the
     * library name, such as "Custom: Lib1". A library whose list is empty gets no key, since the
     * key is only created inside the loop over its blocks.
     */
    private void applyHashMapTypes() {
        ALL_BLOCKS_HASHMAP = new HashMap<>();
        ALL_BLOCKS_HASHMAP.put(TIMER_B, TIMER_BLOCKS);
        ALL_BLOCKS_HASHMAP.put(EDGE_DETECTION_B, EDGE_DETECTION_BLOCKS);
        ALL_BLOCKS_HASHMAP.put(BISTABILE_B, BISTABILE_BLOCKS);
        String customLibName = "Custom";
        for (String libName : getBlockLibraries().keySet()) {
            List<BlockMemento> blocks = getBlockLibraries().get(libName);
            if (libName.equals("main_func_blocks")) {
                customLibName = "Custom";
            } else {
                customLibName = "Custom: " + libName;
            }
            for (BlockMemento blockMemento : blocks) {
                if (!ALL_BLOCKS_HASHMAP.containsKey(customLibName)) {
                    ALL_BLOCKS_HASHMAP.put(customLibName, new ArrayList<>());
                }

                ALL_BLOCKS_HASHMAP.get(customLibName).add(blockMemento);
            }
        }
    }

    /**
     * A LibBlockMemento (such as the fixed blocks built above) becomes a LibBlock on the parent
     * model's primitive library at index 0, updated from the memento. Any other memento becomes a
     * plain Block built from the model and memento. Both are wrapped in a BlockObject under
     * parent.
     */
    public BlockObject createBlockObjectFromMemento(BlockMemento blockMemento, Block parent) {
        BlockObject newBlockObject;
        //check the lib block memento
        if (blockMemento instanceof LibBlockMemento) {
            PrimitiveLib primitiveLib = parent.getCFCModel().getLib(0);
            LibBlock libBlock = new LibBlock(primitiveLib, (LibBlockMemento) blockMemento);
            libBlock.updateBlock(parent.getCFCModel(), blockMemento);
            newBlockObject = new BlockObject(parent, libBlock);
        } else {
            Block block = new Block(parent.getCFCModel(), blockMemento);
            newBlockObject = new BlockObject(parent, block);
        }
        return newBlockObject;
    }

    /**
     * With update false the placed block is replaced by null, which removes it from the editor.
     * With update true the definition is looked up again by name and pin count. If that lookup
     * returns null, the block is likewise replaced by null.
     */
    public void removeUpdateFuncBlock(ViewableBlockObject vbo, boolean update) {
        BlockObject blockObject = vbo.getBlockObject();
        // The recursion flag is the inverse of the old block's validity and is carried over to the
        // fresh memento.
        boolean recursion = !blockObject.getBlock().isIsValid();
        boolean haveEnable = blockObject.getBlock().isHaveEnable();
        BlockObject newBlockObject = null;
        if (update) {
            // The in-pin count includes En when enabled, and getFuncBlock subtracts it again.
            BlockMemento blockMemento = getFuncBlock(blockObject.getBlockName(), blockObject.getInPinsNo(), null, null, haveEnable);
            if (blockMemento != null) {
                blockMemento.setRecursion(recursion);
                newBlockObject = createBlockObjectFromMemento(blockMemento, blockObject.getParent());
            }
        }
        BlockEditorContext blockEditorContext = (BlockEditorContext) vbo.getViewEditor();
        blockEditorContext.replaceBlockObject(vbo, newBlockObject);
    }

    public void createCustomBlock(ViewableBlockObject vbo) {
        String blockName = vbo.getBlockObject().getBlock().getName();
        // The new module is created in the project's own FB library, the block's name offered as
        // its name. Its ins, outs, locals and parameters are then written into the new file from
        // the placed block.
        NewModuleDialog dialog = new NewModuleDialog("main_func_blocks", blockName, false);

        // The pins are only written when the dialog reports that the module was created.
        if (dialog.isModulCreated()) {
            Project project = RootData.getRootData().getProjects().getActiveProject();
            // The new module is found by its name plus ".jfb" among the active project's FBs.
            FBModule fbModule = project.getFunctionalBlock(dialog.getModuleName() + "." + "jfb");
            if (fbModule != null) {
                // If the module file is missing, nothing is written, but the catalogue is still
                // rebuilt and the editor is still notified.
                if (fbModule.isFileExist()) {
                    FunctionBlock funcBlock = MarshallUtils.xmlUnmarshall(fbModule.getFile());
                    for (In in : vbo.getBlockObject().getBlock().getIns()) {
                        funcBlock.getFunctionIO().addFunctionIn(in.getName(), in.getTypeC());
                    }
                    for (Out out : vbo.getBlockObject().getBlock().getOuts()) {
                        funcBlock.getFunctionIO().addFunctionOut(out.getName(), out.getTypeC());
                    }
                    for (Local local : vbo.getBlockObject().getBlock().getLocals()) {
                        funcBlock.getFunctionIO().addFunctionLocal(local.getName(), local.getTypeC(), local.getInitValue());
                    }
                    for (BlockParameter parameter : vbo.getBlockObject().getBlock().getParameters()) {
                        funcBlock.getFunctionIO().addFunctionParam(parameter.getName(), parameter.getTypeC(), parameter.getValue(), parameter.getInc(), parameter.getMin(), parameter.getMax());
                    }
                    MarshallUtils.xmlMarshall(funcBlock, fbModule.getFile());
                }
                // the custom blocks are defined again from the file, so the new block is offered with its pins
                reDefineAllCustomBlocks(project, null, false);
                BlockEditorContext blockEditorContext = (BlockEditorContext) vbo.getViewEditor();
                blockEditorContext.modificationListener.onBlockCreation();
            }
        } else {
            // The error text comes from the language bundle, with the block name filled into its
            // first placeholder.
            Actions.showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err99"), blockName));
        }
    }

    /**
     * matches() tests the whole name against BlockDefinition2's pattern, so a name that only
     * contains a matching part gives false.
     */
    public boolean isMultiInputBlock(String blockName) {
        Matcher matcher = BlockDefinition2.MULTI_INPUT_BLOCK_PATTERN.matcher(blockName);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the active project's device setting on each call. One named device maps to timers_m
     * and the other to timers_c; any other value falls back to timers_m. With the C2 setting, the
     * TON key becomes "timers_c" + separator + "TON".
     */
    private String getTimersPath() {
        String timersDir;
        switch (Projects.getProjects().getActiveProject().getConfiguration().getPLCDevice()) {
            case "M4 Series":
                timersDir = FOLDER_TIMERS_M;
                break;

            case "C2 Series":
                timersDir = FOLDER_TIMERS_C;
                break;

            default:
                timersDir = FOLDER_TIMERS_M;
                break;
        }
        return timersDir;
    }

}
