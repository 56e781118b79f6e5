/*
 * Generates three C sources for a project's function-block program and writes them to a target
 * directory: a header with struct typedefs, prototypes and extern instance pointers; a file that
 * places every block and variable-type instance in FB memory; and a main file with init_fb,
 * call_fb and the per-block update functions. genCCode is the entry point. It first builds an
 * editor context into the static fbEditor, which getRelationForMainBlock and
 * getFunctionForAllUsedBlocks later load each FB into, so that context must exist before those
 * methods run. Each generator walks the block tree down from MAIN_FB, reading nested FBs from
 * their .jfb files. It records emitted names in a LinkedList so each block type or indexed
 * instance is written once. Device-specific lines depend on the active project's PLC device
 * string.
 */
package sybetro.project.fb.utils;

import app.components.editor.EditorManager;
import app.components.editor.cfcEditor.CFCEditorComponent;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.model.blockEditor.BlockMemento;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.BlockParameterMemento;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.LocalMemento;
import app.moduls.iedpro.model.blockEditor.OutMemento;
import app.moduls.iedpro.model.blockEditor.lib.LibBlockMemento;

import com.vlsolutions.swing.docking.DockingDesktop;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import sybetro.RootData;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.fb.FBManager;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.FunctionBlock;
import sybetro.project.fb.FunctionBlockEditor;
import sybetro.project.fb.blockEditor.BlockEditor;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.universalInputs.UniversalInputs;
import sybetro.project.variables.VariableEntry;
import sybetro.utils.FileUtils;
import sybetro.utils.StructUtils;
import sybetro.window.view.consoleView.EditorConsole;

/**
 * All members are static. The only state kept between calls is fbEditor, which genCCode sets and
 * the expression-building methods read.
 */
public class CodeGenerator {
    
    /**
     * Name of the header file written to the target directory. main_fb.c includes it by the
     * literal name "block.h", so renaming this constant alone would break that include.
     */
    private final static String block_h     = "block.h";
    /**
     * Name of the file holding the _INDEX defines and fb_memory, produced by genInitFuncBlockFile.
     */
    private final static String init_func_blocks = "init_func_blocks.c";
    /**
     * Name of the main C file. genCCode writes it last, and only when genMainCFile returns
     * non-null.
     */
    private final static String main_fb_c   = "main_fb.c";
    /**
     * Opening text of every struct definition emitted by getFBlockDef and getLibBlockDef. The
     * struct name is appended after the closing brace as "__NAME".
     */
    private final static String TYPEDEF_STRUCT = "typedef struct";
    /**
     * Editor wrapper set by initBlockEditorContext. It stays null until genCCode has run, so the
     * public methods that call fbEditor.getContext() require genCCode to have been called first.
     */
    private static FunctionBlockEditor fbEditor;
    
    /**
     * Methodes which generate C source codes from current FB which is open in FB Editor. 
     * 
     * @param funcBlock - is current FB from FB Editor
     * @param directoryPath - path to folder where C source codes will be generate
     * @param project - current project
     * @return true - if all source codes generated properly, otherwise return false
     * @throws IOException 
     */
    public static boolean genCCode(FunctionBlock funcBlock, String directoryPath, Project project) throws IOException {

        // The editor context must be built before any generator runs, because the main-file
        // helpers load each FB into fbEditor to rebuild its links before deriving an expression.
        initBlockEditorContext(project);
 
        File directory = new File(directoryPath);
        // File.mkdir creates only the last path element, so the parent of directoryPath must
        // already exist for the writes below to succeed.
        if(!directory.exists())
            directory.mkdir();
        //Get all Functional Block from Project
        Map<String, Integer> blockMap = FBManager.getInstance().getAllBlockTypes();
        // blockMap maps each block type name to its instance count. The same unmodified map is
        // iterated for all three files, so the pointer declarations, the _INDEX defines and the
        // memory layout all list the types in one order.
        File hBlockFile = new File(directory+File.separator+block_h);
        FileUtils.setFileContent(hBlockFile, genBlockHFile(funcBlock, project, blockMap));
        
        // The init file depends only on blockMap and the project's variable types, so it does not
        // need the main file's expression pass.
        File initFile = new File(directory+File.separator+init_func_blocks);
        FileUtils.setFileContent(initFile, genInitFuncBlockFile(blockMap, project));
        
        File cFile = new File(directory+File.separator+main_fb_c);
        String mainFileContent = genMainCFile(funcBlock, project, blockMap);
        // A null main content means a syntax or expression error was already printed to the
        // console. By this point block.h and init_func_blocks.c have already been written, so only
        // main_fb.c is left unwritten.
        if(mainFileContent == null)
            return false;
        FileUtils.setFileContent(cFile, mainFileContent);
        
       // Reached only after all three files have been written.
       return true;
    }
    
    /**
     * Builds a fresh block-editor model: it adds a CFC editor component, appends the context, and
     * docks the EditorManager in a new DockingDesktop. It then wraps the block editor of the
     * manager's main block in fbEditor. Last, it redefines all custom blocks of the project, so
     * that later BlockDefinition.getFuncBlock lookups in this class see the project's own blocks.
     */
    private static void initBlockEditorContext(Project project) {
        //Create new Graphics context
        FBManager.getInstance().setNewModel();
        FBManager.getInstance().addComponent(new CFCEditorComponent());
        FBManager.getInstance().appendContext();
        //Create Docking desktop
        DockingDesktop desktop = new DockingDesktop("sybeTro");
        desktop.addDockable(EditorManager.getInstance());       
        // findBlockEditor looks up the editor through the main block of the model just created, so
        // setNewModel and appendContext must come before this line.
        BlockEditor blockEditor = FBManager.getInstance().getModel().getBlockEditorController()
                .findBlockEditor(FBManager.getInstance().getMainBlock());
        //Set BlockEditor as FBEditor - create FBEditor object
        fbEditor =  new FunctionBlockEditor(blockEditor, FBManager.getInstance().getModel());
        //Block definitions allignment in project directory
        BlockDefinition.getInstance().reDefineAllCustomBlocks(project, "", true);
        
    }
    
    /**
     * Assembles main_fb.c in this order: timestamp comment, includes, the c_series timing globals,
     * prototypes of every used block, instance pointers, init_fb, calculate_time_dif (c_series
     * only), the call_fb locals and body, and finally the bodies of all used blocks. Returns null
     * when getRelationForMainBlock returns null or an empty string, so no partial main file is
     * produced.
     */
    private static  String genMainCFile(FunctionBlock funcBlock, Project project, Map<String, Integer> blockMap)
    {   
        boolean c_series = Projects.getProjects().getActiveProject().getConfiguration().getPLCDevice().equals("C2 Series");
        boolean tesla_let = Projects.getProjects().getActiveProject().getConfiguration().getPLCDevice().equals("Tesla LET");
        StringBuilder code  = new StringBuilder();
        //Time Format for file content
        Format formatter = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
        code.append(MessageFormat.format("/* Generate at: {0} */\n",
                formatter.format(new Date())));
        // including standard C libs
        code.append("#include <stdio.h> \n");
        code.append("#include <string.h> \n");
 
        // re-inclusion of the header to declare user blocks and main code blocks
        code.append("#include \"block.h\"\n");
        code.append("#include \"func_blk.h\"\n");
        code.append("#include \"symbols.h\"\n");
        code.append("#include \"constants.h\"\n");
        code.append("#include \"variables.h\"\n");
        code.append("#include \"data_types.h\"\n");
        
        if(c_series)
            code.append("#include \"PLCmem.h\"\n");
       
        // Declaration of global objects for TIMREE functional blocks support
        code.append(c_series?"uint32_t time_previous;\n":"");
        code.append(c_series?"uint32_t time_elapsed;\n\n":"");
        
        //Get Prototype functions for all Functional Block und Graphic editor
        LinkedList<String> usingBlock = new LinkedList<>();
        // An empty blockNameIndex and the path MAIN_FB start the walk at the top FB.
        // getBlockFunctionPrototypes adds no signature for MAIN_FB itself, so only the nested
        // prototypes come back.
        code.append(getBlockFunctionPrototypes(funcBlock, "", project, usingBlock, "MAIN_FB"));
           
        //Create all BLOCK pointer
        if (!blockMap.isEmpty()) code.append("\n");
        for(String block : blockMap.keySet()){
            // Defines one pointer per block type, which fb_memory later aims into FB memory. For
            // key BLK with count 3 this produces "__BLK *_BLK;" followed by a comment carrying the
            // 3.
            code.append(MessageFormat.format("__{0} *_{1};\t\t\t/* Ima ih {2}! */\n", block, block, blockMap.get(block)));
        }
        
        //Init Function for all Blocks
        String localVar = "out";
        code.append("\nvoid init_fb() {\n");
        if (c_series) {
            code.append("\ttime_previous = (uint32_t)SD[4];\n");
            code.append("\ttime_elapsed = 0;\n");
        }
        
        UniversalInputs universalInputs = project.getUniversalInputs();
        // SysTimer is taken from ui_types only when the input-type list and the universal-input
        // list are both non-null and non-empty. Otherwise c_series sets it to 0, and other devices
        // emit no SysTimer line.
        if(universalInputs.getInputTypes() != null &&
                !universalInputs.getInputTypes().isEmpty() &&
                universalInputs.getUniversalInputs() != null &&
                !project.getUniversalInputs().getUniversalInputs().isEmpty()) {
            code.append("\tSysTimer = (int32_t) ui_types;\n");
        }else if (c_series)
            code.append("\tSysTimer = 0;\n");
        
        // initialize produces the memset zeroing and the parameter assignments, and they become
        // the body of init_fb.
        code.append(MessageFormat.format("{0}",initialize(funcBlock, blockMap, project)));
        code.append("\n}\n");
        
        //Calculate time differes function which should be included in Generate Function
        if (c_series) {
            // Under c_series this keeps time_elapsed equal to the change in SD[4] since the
            // previous call, then stores the current reading for the next call.
            code.append("\nvoid calculate_time_dif(){\n");
            code.append("\ttime_elapsed = ((uint32_t)SD[4]) - time_previous;\n");
            code.append("\ttime_previous = (uint32_t)SD[4];");
            code.append("\n}\n");
        }
        
        //Generate function to call the MAIN FB
        String relationForMainBlock = getRelationForMainBlock("MAIN_FB", project, localVar);
        // A null result means a syntax or expression error was reported. An empty result means the
        // MAIN_FB module file was missing or unreadable. Both stop generation.
        if(relationForMainBlock == null || relationForMainBlock.isEmpty())
            return null;
        
        //Function to call MAIN FB
        code.append(MessageFormat.format("{0}",relationForMainBlock));
        // getRelationForMainBlock leaves "void call_fb() {" open after its expression, and this
        // brace closes it, so the two must stay paired.
        code.append("\n}\n");
        
        //Put all other function in MAIN file
        usingBlock = new LinkedList<>();
        code.append(MessageFormat.format("{0}",getFunctionForAllUsedBlocks("MAIN_FB", "MAIN_FB", localVar, project, usingBlock)));
        
        return code.toString();
    }

    /**
     * Loads the named FB from its .jfb file and loads it into fbEditor, which rebuilds its links.
     * It then runs the syntax check and builds the call expression. The result is the local
     * declarations followed by an unclosed call_fb with the expression as its body. Returns an
     * empty string when the file is missing or cannot be read, and null after printing a syntax or
     * expression error.
     */
    public static String getRelationForMainBlock(String blockName, Project project, String localVar) {
        StringBuilder code  = new StringBuilder();
        
        //checked if exist block in Bloc List 
        File fileForFB = getFileForFB(project, blockName);
        // getFileForFB has already printed the error. An empty string, not null, is returned
        // here.
        if(fileForFB == null)
            return code.toString();
        
        FunctionBlock functionBlock = MarshallUtils.xmlUnmarshallFromFile(fileForFB);
        if(functionBlock == null)
            return code.toString();
        // The editor is cleared before loading, so blocks left from a previously loaded FB do not
        // mix into this one's links.
        fbEditor.getContext().clearEditor();
        fbEditor.updateBlockEditor(functionBlock, "MAIN_FB");
        // With the links rebuilt by the editor, a block input left open stops the compile.
        String syntaxError = functionBlock.syntaxCheck();
        if (!syntaxError.isEmpty()) {
            EditorConsole.writeStdErrLn("FB Module: " + blockName + ". " + syntaxError);
            return null;
        }
       
        //get variables list
        Map<String, String> localVarList = new HashMap<>();
        String functionExpression = FBUtils.functionExpressionString(functionBlock, blockName, localVar, localVarList);
        // The expression builder reports failure through this text prefix instead of an exception,
        // so the prefix check is the only error test here.
        if(functionExpression.startsWith("Invalid Expression - ")){
            // "FB Module: MAIN_FB. ..." is the console line a click opens the FB from.
            EditorConsole.writeStdErrLn("FB Module: " + blockName + ". " + functionExpression);
            return null;
        }
        
        code.append("\n");
        for(Map.Entry<String, String> entrySet : localVarList.entrySet()){
            String key = entrySet.getKey();
            String value = entrySet.getValue();
            // The key is the variable name and the value its type. For example, the entry out_1
            // mapped to INT emits "INT out_1;". HashMap order makes the declaration order vary,
            // which does not matter in C.
            code.append(MessageFormat.format("{0} {1};\n", value, key));
        }
        
        //only prototip of functions than only expresion of Functions
        code.append("\nvoid call_fb() {");
        code.append(MessageFormat.format("{0}", functionExpression));
        
        return code.toString();
    }

    /**
     * Recursively emits the update functions of every block reachable from blockName, depth first.
     * Each child is handled before the enclosing FB's own body is appended, so nested bodies come
     * before their callers in the output. A child with a custom function is recursed into, and a
     * fixed-function library block contributes its update code. usingBlock is shared across the
     * recursion, so any name already emitted is skipped.
     */
    public static String getFunctionForAllUsedBlocks(String blockName, String blockPath, String localVar, Project project, LinkedList<String> usingBlock) {
        StringBuilder code = new StringBuilder();
      
        //checked if exist block in Bloc List 
        File fileForFB = getFileForFB(project, blockName);
        if(fileForFB == null)
           return code.toString();
        
        FunctionBlock functionBlock = MarshallUtils.xmlUnmarshallFromFile(fileForFB);
        if(functionBlock == null)
            return code.toString();
       
        //all block used in function - call user function for them if is not already called
        for(ViewableBlockObject vBo : functionBlock.getBlockObjects()){
            String subBlockName = vBo.getBlockObject().getBlockName();
            // The instance path grows one segment per nesting level, for example MAIN_FB/a/b.
            // FBManager uses it to look up instance indices, and the project uses it to key
            // parameter values.
            String subBlockPath = blockPath+"/"+vBo.getBlockObject().getName();
            String subBlockName1 = subBlockName;
   
            // Blocks whose function name carries an index get one function per instance. For
            // example, instance index 2 of NAME gives the key NAME_2, while non-indexed blocks
            // share a single key and a single function.
            if(vBo.getBlockObject().getBlock().haveIndexInFunctionName()){
                Integer indexForBlock = FBManager.getInstance().getIndexForBlock(subBlockPath);
                subBlockName1 = subBlockName+"_"+indexForBlock;
            }
            
            if(usingBlock.contains(subBlockName1))
                continue;
            
            //is customBlock generate function from all subBlocks and block self
            if(vBo.getBlockObject().getBlock().containsCustomFunction())
                code.append(MessageFormat.format("{0}\n", getFunctionForAllUsedBlocks(subBlockName, subBlockPath, localVar + "_"+ vBo.getBlockObject().getBlockPriority(), project, usingBlock)));
            //if fixed block than fixed Function in block.h file and this fix function in block definition
            else if(vBo.getBlockObject().getBlock().containsFixedFunction()){
                // The cast requires fixed-function blocks to be defined by LibBlockMemento
                // objects, since only they carry update function code.
                LibBlockMemento blockFixedFunc = (LibBlockMemento)BlockDefinition.getInstance().getFuncBlock(subBlockName, vBo.getBlockObject().getInPinsNo(), 
                        null, null, vBo.getBlockObject().getBlock().isHaveEnable());
                code.append(MessageFormat.format("{0}\n", blockFixedFunc.getUpdateFunctionCode()));
            }
            // The name is recorded after any recursion, and also when neither branch produced
            // code, so the block is not processed again anywhere in this walk.
            usingBlock.add(subBlockName1);
        }
        
        //Generate only function defination for blocks that they are user blocks and only  for blocks which belong to Main FB if its isFB_C
        if (!blockName.equals("MAIN_FB") && (!functionBlock.isFb_c() || !usingBlock.contains(blockName))) {
           //get variables list
            Map<String, String> localVarList = new HashMap<>();
            
            if(!functionBlock.isFb_c()){
                fbEditor.getContext().clearEditor();
                fbEditor.updateBlockEditor(functionBlock,blockPath);
                // get function expresion
                FBUtils.functionExpressionString(functionBlock, blockPath, localVar, localVarList);
            }
            else{
                usingBlock.add(blockName);
            }
            code.append(MessageFormat.format("{0}\n", getBlockFunctionCode(functionBlock, blockName, blockPath, localVarList)));
        }

        return code.toString();
    }
    
    
    /**
     * Looks up the project module named blockName plus ".jfb". When the module is absent or its
     * file does not exist, it prints a localized error ending with the block name and returns
     * null.
     */
    private static File getFileForFB(Project project, String blockName){
        FBModule fbModule = project.getFunctionalBlock(blockName+"."+"jfb");
        if(fbModule == null || !fbModule.isFileExist()){
            EditorConsole.writeStdErrLn(RootData.language.getString("msg.err74")+blockName+"'.");
            return null;
        }
                
        return fbModule.getFile();
    }
    
    /**
     * Assembles block.h inside a BLOCK_H include guard: the SysM macros, standard and project
     * includes, the device-specific extern declarations, prototypes of the four entry functions,
     * the struct typedefs of every used block, and extern pointers matching the definitions in
     * main_fb.c.
     */
    private static  String genBlockHFile(FunctionBlock funcBlock, Project project, Map<String, Integer> blockMap){   

        LinkedList<String> usingBlock = new LinkedList<>();
        StringBuilder code  = new StringBuilder();
        
        boolean tesla_let = Projects.getProjects().getActiveProject().getConfiguration().getPLCDevice().equals("Tesla LET");
        boolean c_series = Projects.getProjects().getActiveProject().getConfiguration().getPLCDevice().equals("C2 Series");
        code.append("#ifndef BLOCK_H\n");
        code.append("#define BLOCK_H\n\n");
        
        code.append("#define SysM0\tSX[14] // monostabil 10ms\n");
        code.append("#define SysM1\tSX[15] // monostabil 100ms\n");
        code.append("#define SysM2\tSX[16] // monostabil 1s\n\n");
        
        code.append("#include <stdint.h>\n");
        code.append("#include <stdio.h>\n");
        code.append("#include <math.h>\n");
        code.append("#include \"data_types.h\"\n");
        code.append("#include \"variables.h\"\n");
        // Tesla LET adds drec.h followed by a blank line, and other devices get just the blank
        // line, so the layout stays the same either way.
        code.append(tesla_let?"#include \"drec.h\"\n\n":"\n");
        
        //TIMREE object for FB supoort
        code.append(c_series?"extern uint32_t time_previous;\n":"");
        code.append(c_series?"extern uint32_t time_elapsed;\n\n":"");   

        // Shared memory declaration for Tesla LET
        code.append(tesla_let?"extern void *EplcSHM;\n\n":"");
        
        code.append("void calculate_time_dif();\n");
        code.append("void call_fb();\n");
        code.append("void init_fb();\n");
        code.append("void fb_memory();\n\n");
        
        // Each block type is defined once via the shared list. Nested FB typedefs are appended
        // before the enclosing FB's own struct.
        code.append(getFBlockDef(funcBlock, usingBlock, project));
        
        //Create all BLOCK pointer
        for(String block : blockMap.keySet()){
            // Declares extern the same pointers that genMainCFile defines. Both loops iterate the
            // same map, so their names match.
            code.append(MessageFormat.format("extern __{0} *_{1};\t\t\t/* Ima ih {2}! */\n", block, block, blockMap.get(block)));
        }
        
        code.append("\n#endif\n");
        
        return code.toString();
    }
    
    /**
     * Zeroes every instance with one memset per index, then appends the parameter assignments for
     * the whole tree. For example, BLK with count 2 gives memset(&_BLK[0], ...) and
     * memset(&_BLK[1], ...). If DREC is present with a positive count, it also copies the fields
     * of the first DREC instance into drecParam.
     */
    private static String initialize(FunctionBlock funcBlock, Map<String, Integer> blockMap, Project project){
        StringBuilder code = new StringBuilder();
        boolean drecFound = false;
        for(String block : blockMap.keySet()){
            Integer numOfBlock = blockMap.get(block);
            // A count of zero or less emits no memset and does not mark DREC as present.
            if(numOfBlock>0){
                for(int i = 0; i < numOfBlock; i++){
                    // The index goes through String.valueOf because MessageFormat groups digits of
                    // numeric arguments under the default locale, which would turn 1000 into
                    // invalid C.
                    code.append(MessageFormat.format("\n\tmemset(&_{0}[{1}], 0, sizeof(__{2}));", block, String.valueOf(i), block));
                }
                if(!drecFound && block.equals("DREC"))
                    drecFound = true;
            } 
        }
        code.append("\n\n\t//Blocks Initialization\n");
        
        //Set parameters for all blocks with Inputs parameters fom Parameters Builder
        code.append(initializeBlock(funcBlock, "MAIN_FB", project));
        
        code.append("\t//End of Blocks Initialization");
        if(drecFound){
            code.append("\n\n\t//DREC Initialization");
            // Only instance 0 of DREC feeds drecParam, whatever the DREC count is.
            code.append("\n\tstrcpy(drecParam.filename, _DREC[0]._filename);");
            code.append("\n");
            
            code.append("\n\tdrecParam.din[0] = _DREC[0]._digital_input_1;");
            code.append("\n\tdrecParam.din[1] = _DREC[0]._digital_input_2;");
            code.append("\n\tdrecParam.din[2] = _DREC[0]._digital_input_3;");
            code.append("\n\tdrecParam.din[3] = _DREC[0]._digital_input_4;");
            code.append("\n");
            
            code.append("\n\tdrecParam.dout[0] = _DREC[0]._digital_output_1;");
            code.append("\n\tdrecParam.dout[1] = _DREC[0]._digital_output_2;");
            code.append("\n\tdrecParam.dout[2] = _DREC[0]._digital_output_3;");
            code.append("\n\tdrecParam.dout[3] = _DREC[0]._digital_output_4;");
            code.append("\n");
            
            code.append("\n\tdrecParam.ain[0] = _DREC[0]._analog_input_1;");
            code.append("\n\tdrecParam.ain[1] = _DREC[0]._analog_input_2;");
            code.append("\n\tdrecParam.ain[2] = _DREC[0]._analog_input_3;");
            code.append("\n\tdrecParam.ain[3] = _DREC[0]._analog_input_4;");
            code.append("\n\tdrecParam.ain[4] = _DREC[0]._analog_input_5;");
            code.append("\n\tdrecParam.ain[5] = _DREC[0]._analog_input_6;");
            code.append("\n\tdrecParam.ain[6] = _DREC[0]._analog_input_7;");
            code.append("\n\tdrecParam.ain[7] = _DREC[0]._analog_input_8;");
            code.append("\n");
            
            code.append("\n\tdrecParam.bufferSize   = _DREC[0]._buffer_size;");
            code.append("\n\tdrecParam.prefaultSize = _DREC[0]._prefault_size;");
            // The fault size is derived rather than stored. For example, a buffer size of 1000
            // with a prefault size of 200 gives 800.
            code.append("\n\tdrecParam.faultSize    = _DREC[0]._buffer_size - _DREC[0]._prefault_size;");
            code.append("\n\tdrecParam.sleepTime    = _DREC[0]._sleep_time;");
        }
        return code.toString();
    }

    /**
     * Walks the block objects of funcBlock, extending the path per instance. It recurses into
     * file-defined FBs first, then emits one C statement for each input, output, local and
     * parameter that has a value set in the project. The statement form depends on whether the
     * member is a bracketed array field, a STRING, a project structure, a project array, or
     * anything else.
     */
    private static String initializeBlock(FunctionBlock funcBlock, String blockPath, Project project) {
        StringBuilder code = new StringBuilder();
        
        for(ViewableBlockObject vBo : funcBlock.getBlockObjects()){
            BlockObject bo = vBo.getBlockObject();
            String blockName = bo.getBlockName();
            
            String newBlockPath =  blockPath + "/"+bo.getName();
            Integer indexForBlockNo = FBManager.getInstance().getIndexForBlock(newBlockPath);
            
            // Instances with no index in FBManager are skipped entirely, including any FBs nested
            // inside them.
            if(indexForBlockNo == null) continue;
            String indexForBlock = String.valueOf(indexForBlockNo);
            
            //Initialization for USER BLOCK
            if(bo.getBlock().containsFileDefinition()){
                // Checked if exist block in Bloc List 
                File fbFile = getFileForFB(project, blockName);
                if(fbFile != null){
                    FunctionBlock funcBlock2 = MarshallUtils.xmlUnmarshallFromFile(fbFile);
                    if(funcBlock2 != null)
                        code.append(initializeBlock(funcBlock2, newBlockPath, project));
                }
            }
            
            //Initialization for BLOCK from block.h file
            BlockMemento blockFixedFunc = BlockDefinition.getInstance().getFuncBlock(blockName, bo.getInPinsNo(), 
                    null, null, bo.getBlock().isHaveEnable());
            
            //Inputs
            for(InMemento in : blockFixedFunc.getIns()){
                String parameterName = in.getName();
                // Values are keyed by instance path, member name and kind. A null or empty value
                // leaves the member at the zero set by memset.
                String value = project.getParameters().getParameterValue(newBlockPath, parameterName, "INPUT");
                if(value == null || value.isEmpty())
                    continue;
                
                // A symbol such as buf[8] is an inline array. Its name becomes buf and its type
                // the C type plus [8]. With type INT and value 1,2 this gives memcpy(_BLK[0].buf,
                // (INT[8]){1,2}, sizeof(INT[8])).
                boolean queueType = in.getSymbolRealName().contains("[");
                
                if(queueType){
                    String name = in.getSymbolRealName().substring(0, in.getSymbolRealName().indexOf("["));
                    String type = in.getTypeC() + in.getSymbolRealName().substring(in.getSymbolRealName().indexOf("["));
                    code.append(MessageFormat.format("\tmemcpy(_{0}[{1}].{2}, ({3}){4}, sizeof({5}));\n", blockName,
                            indexForBlock, name, type, "{"+value+"}", type));
                        
                }else if(in.getTypeC().equals("STRING")){
                    code.append(MessageFormat.format("\tstrcpy(_{0}[{1}].{2}, {3});\n", blockName,
                                indexForBlock, in.getSymbolRealName(), "\""+value+"\""));
                }
                else if(project.getDataTypes().getStructures().stream().anyMatch(s->s.getName().equals(in.getTypeC())))
                    code.append(MessageFormat.format("\t_{0}[{1}].{2} = ({3}){4};\n", blockName,
                                indexForBlock, in.getSymbolRealName(), in.getTypeC(), "{\n\t\t"+value.replaceAll("\n","\n\t\t")+"\n\t}"));
                else if(project.getDataTypes().getArrays().stream().anyMatch(a->a.getName().equals(in.getTypeC())))
                    code.append(MessageFormat.format("\tmemcpy(_{0}[{1}].{2}, ({3}){4}, sizeof({5}));\n", blockName,
                                indexForBlock, in.getSymbolRealName(), in.getTypeC(), "{"+value+"}", in.getTypeC()));
                else
                    code.append(MessageFormat.format("\t_{0}[{1}].{2} = {3};\n", blockName,
                            indexForBlock, in.getSymbolRealName(), value));
            }
            //Outputs
            for(OutMemento out : blockFixedFunc.getOuts()){
                String parameterName = out.getName();
                String value = project.getParameters().getParameterValue(newBlockPath, parameterName, "INPUT");
                if(value == null || value.isEmpty())
                    continue;
                
                boolean queueType = out.getSymbolRealName().contains("[");
                
                if(queueType){
                    String name = out.getSymbolRealName().substring(0, out.getSymbolRealName().indexOf("["));
                    String type = out.getTypeC() + out.getSymbolRealName().substring(out.getSymbolRealName().indexOf("["));
                    code.append(MessageFormat.format("\tmemcpy(_{0}[{1}].{2}, ({3}){4}, sizeof({5}));\n", blockName,
                            indexForBlock, name, type, "{"+value+"}", type));
                        
                }
                else if(out.getTypeC().equals("STRING")){
                    code.append(MessageFormat.format("\tstrcpy(_{0}[{1}].{2}, {3});\n", blockName,
                                indexForBlock, out.getSymbolRealName(), "\""+value+"\""));
                }
                else if(project.getDataTypes().getStructures().stream().anyMatch(s->s.getName().equals(out.getTypeC())))
                   code.append(MessageFormat.format("\t_{0}[{1}].{2} = ({3}){4};\n", blockName,
                                indexForBlock, out.getSymbolRealName(), out.getTypeC(), "{\n\t\t"+value.replaceAll("\n","\n\t\t")+"\n\t}"));
                else if(project.getDataTypes().getArrays().stream().anyMatch(a->a.getName().equals(out.getTypeC())))
                   code.append(MessageFormat.format("\tmemcpy(_{0}[{1}].{2}, ({3}){4}, sizeof({5}));\n", blockName,
                                indexForBlock, out.getSymbolRealName(), out.getTypeC(), "{"+value+"}", out.getTypeC()));
                else
                    code.append(MessageFormat.format("\t_{0}[{1}].{2} = {3};\n", blockName,
                            indexForBlock, out.getSymbolRealName(), value));
            }
            //Locals
            for(LocalMemento local : blockFixedFunc.getLocals()){
                String parameterName = local.getName();
                String value = project.getParameters().getParameterValue(newBlockPath, parameterName, "LOCAL");
                if(value == null || value.isEmpty())
                    continue;
                
                boolean queueType = local.getSymbolRealName().contains("[");
                
                if(queueType){
                    String name = local.getSymbolRealName().substring(0, local.getSymbolRealName().indexOf("["));
                    String type = local.getTypeC() + local.getSymbolRealName().substring(local.getSymbolRealName().indexOf("["));
                    code.append(MessageFormat.format("\tmemcpy(_{0}[{1}].{2}, ({3}){4}, sizeof({5}));\n", blockName,
                            indexForBlock, name, type, "{"+value+"}", type));
                        
                }
                else if(local.getTypeC().equals("STRING")){
                    code.append(MessageFormat.format("\tstrcpy(_{0}[{1}].{2}, {3});\n", blockName,
                                indexForBlock, local.getSymbolRealName(), "\""+value+"\""));
                }
                else if(project.getDataTypes().getStructures().stream().anyMatch(s->s.getName().equals(local.getTypeC())))
                   code.append(MessageFormat.format("\t_{0}[{1}].{2} = ({3}){4};\n", blockName,
                                indexForBlock, local.getSymbolRealName(), local.getTypeC(), "{\n\t\t"+value.replaceAll("\n","\n\t\t")+"\n\t}"));
                else if(project.getDataTypes().getArrays().stream().anyMatch(a->a.getName().equals(local.getTypeC())))
                   code.append(MessageFormat.format("\tmemcpy(_{0}[{1}].{2}, ({3}){4}, sizeof({5}));\n", blockName,
                                indexForBlock, local.getSymbolRealName(), local.getTypeC(), "{"+value+"}", local.getTypeC()));
                else
                    code.append(MessageFormat.format("\t_{0}[{1}].{2} = {3};\n", blockName,
                            indexForBlock, local.getSymbolRealName(), value));
            }
            //Parameters
            for(BlockParameterMemento param : blockFixedFunc.getParameters()){
                String parameterName = param.getName();
                String value = project.getParameters().getParameterValue(newBlockPath, parameterName, "PARAMETER");
                if(value == null || value.isEmpty())
                    continue;
                
                boolean queueType = param.getSymbolRealName().contains("[");
                
                if(queueType){
                    String name = param.getSymbolRealName().substring(0, param.getSymbolRealName().indexOf("["));
                    String type = param.getTypeC() + param.getSymbolRealName().substring(param.getSymbolRealName().indexOf("["));
                    code.append(MessageFormat.format("\tmemcpy(_{0}[{1}].{2}, ({3}){4}, sizeof({5}));\n", blockName,
                            indexForBlock, name, type, "{"+value+"}", type));
                        
                }
                else if(param.getTypeC().equals("STRING")){
                    code.append(MessageFormat.format("\tstrcpy(_{0}[{1}].{2}, {3});\n", blockName,
                                indexForBlock, param.getSymbolRealName(), "\""+value+"\""));
                }
                else if(project.getDataTypes().getStructures().stream().anyMatch(s->s.getName().equals(param.getTypeC())))
                   code.append(MessageFormat.format("\t_{0}[{1}].{2} = ({3}){4};\n", blockName,
                                indexForBlock, param.getSymbolRealName(), param.getTypeC(), "{\n\t\t"+value.replaceAll("\n","\n\t\t")+"\n\t}"));
                else if(project.getDataTypes().getArrays().stream().anyMatch(a->a.getName().equals(param.getTypeC())))
                    code.append(MessageFormat.format("\tmemcpy(_{0}[{1}].{2}, ({3}){4}, sizeof({5}));\n", blockName,
                                indexForBlock, param.getSymbolRealName(), param.getTypeC(), "{"+value+"}", param.getTypeC()));
                else
                    code.append(MessageFormat.format("\t_{0}[{1}].{2} = {3};\n", blockName,
                            indexForBlock, param.getSymbolRealName(), value));
            }
            
        }
        
        return code.toString();
    }

    /**
     * Builds a ui_types struct with a length field followed by one int per universal input. For
     * example, three inputs give ui_0, ui_1 and ui_2.
     */
    private static String getUniversalInputsStruct(Project project) {
        
        StringBuilder code = new StringBuilder();
        int uiSize = project.getUniversalInputs().size();
               
        code.append("struct ui_types {\n");
        code.append("\tint length;\n");
        for(int i = 0; i < uiSize; i++)
            code.append(MessageFormat.format("\tint ui_{0};\n", i));
        code.append("};\n\n");
        
        
        return code.toString();
    }

    
    /**
     * Emits the struct typedefs needed by funcBlock and everything beneath it. File-defined
     * children are recursed into, and library blocks that need a struct get one from
     * getLibBlockDef. Then, unless this is MAIN_FB, it emits the FB's own struct: inputs, outputs,
     * parameters and locals in that order, ending with BIT _En.
     */
    private static String getFBlockDef(FunctionBlock funcBlock, LinkedList<String> alreadyDefined, Project project) {
        StringBuilder code = new StringBuilder();
        for(ViewableBlockObject vBo : funcBlock.getBlockObjects()){
            BlockObject bo = vBo.getBlockObject();
            String blockName = bo.getBlockName();
            // Deduplication is by type name, not instance, so all instances of a type share one
            // typedef.
            if(alreadyDefined.contains(blockName))
                continue;
            alreadyDefined.add(blockName);
            
            if(bo.getBlock().containsFileDefinition()){
               // Checked if exist block in Bloc List 
                File fbFile = getFileForFB(project, blockName);
                FunctionBlock funcBlock2 = MarshallUtils.xmlUnmarshallFromFile(fbFile);
                if(funcBlock2 != null)
                    code.append(getFBlockDef(funcBlock2, alreadyDefined, project));
            }
            else if(vBo.getBlockObject().getBlock().haveTypedefStruct())
                code.append(getLibBlockDef(bo));
        }
        
        if(!funcBlock.getName().equals("MAIN_FB")) {
   
            // The FB's own definition is looked up with its function-input count as the pin number
            // and enable set to false.
            BlockMemento blockFixedFunc = BlockDefinition.getInstance().getFuncBlock(funcBlock.getName(), funcBlock.getFunctionIO().getFunctionIns().size(), 
                    null, null, false);
      
            code.append(TYPEDEF_STRUCT).append(" {\n");
            for(InMemento in : blockFixedFunc.getIns())
                code.append(MessageFormat.format("\t{0} {1};\n", in.getTypeC(), in.getSymbolRealName()));
            for(OutMemento out : blockFixedFunc.getOuts()) 
                    code.append(MessageFormat.format("\t{0} {1};\n", out.getTypeC(), out.getSymbolRealName()));
            for(BlockParameterMemento param : blockFixedFunc.getParameters())
                    code.append(MessageFormat.format("\t{0} {1};\n", param.getTypeC(), param.getSymbolRealName()));
            for(LocalMemento local : blockFixedFunc.getLocals())
                    code.append(MessageFormat.format("\t{0} {1};\n", local.getTypeC(), local.getSymbolRealName()));
            // Every FB struct ends with an _En member, which the library variant also adds after
            // filtering its own enable pins.
            code.append("\tBIT _En;\n");
            code.append("} ");
            code.append(MessageFormat.format("__{0};\n\n", funcBlock.getName()));
        }
        
        return code.toString();
    }
    
    /**
     * Builds the struct for a library block from its definition. The _En input and _En0 output are
     * left out of the member list, and a single BIT _En is appended at the end, so the struct
     * never declares _En twice.
     */
    private static String getLibBlockDef(BlockObject block){
        StringBuilder code = new StringBuilder();
        String name = block.getBlockName();
        
        BlockMemento blockFixedFunc = BlockDefinition.getInstance().getFuncBlock(name, block.getInPinsNo(), null, 
                null, block.getBlock().isHaveEnable());
            
        code.append(TYPEDEF_STRUCT).append(" {\n");

        for(InMemento in : blockFixedFunc.getIns())
            if (!in.getSymbolRealName().equals("_En"))
                code.append(MessageFormat.format("\t{0} {1};\n", in.getTypeC(), in.getSymbolRealName()));
        for(OutMemento out : blockFixedFunc.getOuts()) 
            if (!out.getSymbolRealName().equals("_En0"))
                code.append(MessageFormat.format("\t{0} {1};\n", out.getTypeC(), out.getSymbolRealName()));
             
        for(BlockParameterMemento param : blockFixedFunc.getParameters()){
            code.append(MessageFormat.format("\t{0} {1}", param.getTypeC(), param.getSymbolRealName()));
            code.append(";\n");
        }
        for(LocalMemento local : blockFixedFunc.getLocals()){
            code.append(MessageFormat.format("\t{0} {1}", local.getTypeC(), local.getSymbolRealName()));
            code.append(";\n");
        }
        
        code.append("\tBIT _En;\n");
            
        code.append("} ");
        
        code.append(MessageFormat.format("__{0};\n\n", name, name));
        return code.toString();
    }
    
    private static String getBlockFunctionPrototypes(FunctionBlock funcBlock, String blockNameIndex, Project project, LinkedList<String> usingBlock, String blockPath) {
        StringBuilder code  = new StringBuilder();
        
        if(project != null) {
            for(ViewableBlockObject vBo : funcBlock.getBlockObjects()){
                String blockName = vBo.getBlockObject().getBlockName();
                String newBlockPath = blockPath+"/"+vBo.getBlockObject().getName();
                String blockName2 = blockName;
                if(vBo.getBlockObject().getBlock().haveIndexInFunctionName()){
                    Integer indexForBlock = FBManager.getInstance().getIndexForBlock(newBlockPath);
                    blockName2 = blockName + "_" + indexForBlock;
                }
                // The list is shared with the recursion, so each name gets one prototype across
                // the whole tree.
                if(usingBlock.contains(blockName2))
                    continue;
                usingBlock.add(blockName2);

                //Start prototip for FB
                if(vBo.getBlockObject().getBlock().containsFileDefinition()){
                    // Checked if exist block in Bloc List 
                    File fbFile = getFileForFB(project, blockName);
                    FunctionBlock funcBlock2 = MarshallUtils.xmlUnmarshallFromFile(fbFile);
                    if(funcBlock2 != null){
                            code.append(MessageFormat.format("{0};\n", getBlockFunctionPrototypes(funcBlock2, blockName, project, usingBlock, newBlockPath)));
                    }
                }
                else if(vBo.getBlockObject().getBlock().haveFunctionPrototype()){
                    //Start prototip for Lib block
                    LibBlockMemento blockFixedFunc = (LibBlockMemento)BlockDefinition.getInstance().getFuncBlock(blockName, vBo.getBlockObject().getInPinsNo(),
                            null, null, vBo.getBlockObject().getBlock().isHaveEnable());
                    code.append(MessageFormat.format("{0};\n", blockFixedFunc.getFunctionPrototype()));
                }
            }
        }


        if(!funcBlock.getName().equals("MAIN_FB")){
             
            // The instance index comes from this FB's own path, and it only appears in the name of
            // a graphical FB.
            Integer indexForBlock = FBManager.getInstance().getIndexForBlock(blockPath);
            if(funcBlock.isFb_c())
                code.append(MessageFormat.format("static void f_{0}(", blockNameIndex));
            else
                code.append(MessageFormat.format("static void f_{0}_{1}(", blockNameIndex, String.valueOf(indexForBlock)));
            code.append(MessageFormat.format("__{0} *{1})", funcBlock.getName(), funcBlock.getName()));
        }

        return code.toString();
    }
    
    /**
     * Emits the temporary variable declarations at file scope, then the FB's signature, built in
     * signature-only mode, followed by its body taken from the stored function expression. For
     * C-coded FBs the body is first rewritten by editFBCExpression.
     */
    private static String getBlockFunctionCode(FunctionBlock funcBlock, String blockNameIndex, String blockPath, Map<String, String> localVarList){
        StringBuilder code  = new StringBuilder();
        
        for(Map.Entry<String, String> entrySet : localVarList.entrySet()){
            String key = entrySet.getKey();
            String value = entrySet.getValue();
            code.append(MessageFormat.format("{0} {1};\n", value, key));
        }
        
        code.append("\n");
        // Passing null for the project and the list selects the signature-only mode, so no child
        // prototypes are repeated here.
        String prototip = getBlockFunctionPrototypes(funcBlock, blockNameIndex, null, null, blockPath);
        
        code.append(prototip);
        code.append(" {\n");
        String funcExpr = funcBlock.getFunctionExpression();
        if(funcBlock.isFb_c())
           funcExpr = editFBCExpression(funcBlock.getName(),funcExpr);
        
        code.append(funcExpr);
        code.append("\n}");
        
        return code.toString();
    }
    
    /**
     * Rewrites each NAME->field access in hand-written C, with optional whitespace around the
     * arrow, into NAME->_field. For example, "PID -> gain" becomes "PID->_gain". The word
     * boundaries leave "MYPID->x" unchanged. Lines are matched one at a time, so an arrow split
     * across lines is not rewritten, and every line, including the last, ends with "\n".
     */
    private static String editFBCExpression(String blockName, String funcExpr){
        StringBuilder newFuncExpr  = new StringBuilder();
        Scanner scanner = new Scanner(funcExpr);
        while(scanner.hasNextLine()) {
            String line = scanner.nextLine();
            line = line.replaceAll("\\b"+blockName+"\\b[\\s\\t\\r\\n\\f]*->[\\s\\t\\r\\n\\f]*", blockName+"->_");
            newFuncExpr.append(line+"\n");
        }
        return newFuncExpr.toString();
    }
   
    /**
     * Writes block and variable-type indices and fb_memory, which places every instance in FB
     * memory: in the shared memory of the M4 runtime (which PLC Sim and Tesla LET run too) or in
     * fbData on C2.
     */
    private static String genInitFuncBlockFile(Map<String, Integer> blockMap, Project project){   
        StringBuilder code  = new StringBuilder();
        // The device string selects the fb_memory header below. The variable-type list supplies
        // one memory section per type.
        String plcDevice = Projects.getProjects().getActiveProject().getConfiguration().getPLCDevice();
        List<List<VariableEntry>> varTypesList = Projects.getProjects().getActiveProject().getVariables().getTypesList();
        
        code.append("#include <stdint.h>\n");
        code.append("#include <stdlib.h>\n");
        code.append("#include \"func_blk.h\"\n");
        code.append("#include \"block.h\"\n");
        if(plcDevice.equals("C2 Series"))
            code.append("#include \"PLCmem.h\"\n");
        code.append("\n");
        
        //Blocks index
        int i = 0;
        // Block types get consecutive indices starting at 0, and variable types continue the same
        // counter. For example, two block types and one variable type give indices 0, 1 and 2.
        for(String block : blockMap.keySet()){
            code.append(MessageFormat.format("#define {0}_INDEX {1}\n", block, i++));
        }
        
        if(!varTypesList.isEmpty()) code.append("\n");
        //Variable index
        for(List<VariableEntry> list : varTypesList) {
            // The type name is read from the first entry of each inner list, so each list in
            // varTypesList must be non-empty.
            code.append(MessageFormat.format("#define {0}_INDEX {1}\n", list.get(0).getType(), i++));
        }
        
        // The first three device cases place FB memory in EplcSHM, and the C2 case in fbData. Any
        // other device string gets no fb_memory opening here.
        switch (plcDevice) {
        case "PLC Sim":
        case "M4 Series":
        case "Tesla LET":
            code.append("\n");
            code.append("FBhead_t *FBhead;\n");
            code.append("void *fbstart;\n");
            code.append("uint32_t *fbcount;\n");
            code.append("\nvoid fb_memory() {\n");
            // The counter sits 40 * 1024 = 40960 bytes past EplcSHM. The header array starts 4
            // bytes after it, and instance data starts right after count headers.
            code.append("\tfbcount = EplcSHM + 40 * 1024;\n");
            // The count is block types plus variable types. For example, 2 + 1 writes 3.
            code.append("\t*fbcount = ").append(blockMap.keySet().size() + varTypesList.size()).append(";\n");
            code.append("\tFBhead = EplcSHM + 40 * 1024 + 4;\n");
            code.append("\tfbstart = EplcSHM + 40 * 1024 + 4 + (*fbcount) * sizeof (FBhead_t);\n");
            break;
        case "C2 Series":
            code.append("\nvoid fb_memory() {\n");
            // In fbData, the 4-byte counter comes first, the header array follows, and instance
            // data begins after the headers.
            code.append("\tFBhead =  (FBhead_t *)(((void *)fbData) + 4);\n");
            code.append("\tfbcount = (uint32_t *)fbData;\n\n");
            code.append("\t*fbcount = ").append(blockMap.keySet().size() + varTypesList.size()).append(";\n");
            code.append("\tfbstart = (uint32_t *)((void *)fbData + 4 + (*fbcount) * sizeof (FBhead_t));\n");
            break;
        default:
            break;
        }
    
        // offset and max are declared only when there is something to place, since they are used
        // only inside the per-type sections.
        if(!blockMap.isEmpty() || !varTypesList.isEmpty()){
            code.append("\tuint32_t offset = 0;\n");
            code.append("\tuint8_t  max = 0;\n\n");
        }
        
        i = 0;
        code.append("\tuint16_t i = 0;\n");
        for(String block : blockMap.keySet()){
             // fbtype ORs 0x8000 with the running position i of the type, which matches its _INDEX
             // value.
             code.append(MessageFormat.format("\tFBhead[{0}_INDEX].fbtype = 0x8000 | {1};\n", block, i));
             code.append(MessageFormat.format("\tFBhead[{0}_INDEX].fbsize = sizeof(__{1});\n", block, block));
             code.append(MessageFormat.format("\tFBhead[{0}_INDEX].count = {1};\n", block, String.valueOf(blockMap.get(block))));
             
             // Before each type's instances, the generated loop pads offset up to a multiple of
             // max. For example, offset 10 with max 4 becomes 12.
             int max = StructUtils.getBlockMaxMember(block);
             code.append(MessageFormat.format("\tmax = {0};\n", max));
             code.append("\twhile(offset % max != 0)\n");
             code.append("\t\toffset++;\n");
             code.append(MessageFormat.format("\t_{0} = (__{1} *)(fbstart + offset);\n", block, block));
             code.append(MessageFormat.format("\tFBhead[{0}_INDEX].ptr_off = offset;\n", block));
             // The braces are quoted because MessageFormat treats bare braces as placeholders. The
             // loop advances past count-1 instances, realigning after each one, and then the line
             // after it adds the last instance unpadded. For example, size 6, max 4 and count 3
             // give 6→8, 14→16, then 22.
             code.append(MessageFormat.format("\tfor(i = 0; i < {0} - 1; i++)'{'\n", String.valueOf(blockMap.get(block))));
             code.append(MessageFormat.format("\t\toffset += sizeof(__{0});\n", block));
             code.append("\t\twhile(offset % max != 0)\n");
             code.append("\t\t\toffset++;\n");
             code.append("\t}\n");
             code.append(MessageFormat.format("\t\toffset += sizeof(__{0});\n", block));
             code.append("\n");
             i++;
        }
        
        
        if(!varTypesList.isEmpty()) {
            code.append("\n");
            code.append("\t//Variables\n");
            for(List<VariableEntry> list : varTypesList) {
                String type = list.get(0).getType();
                code.append(MessageFormat.format("\tFBhead[{0}_INDEX].fbtype = 0x8000 | {1};\n", type, i));
                code.append(MessageFormat.format("\tFBhead[{0}_INDEX].fbsize = sizeof({1});\n", type, type));
                code.append(MessageFormat.format("\tFBhead[{0}_INDEX].count = {1};\n", type, list.size()));
                 
                int max = StructUtils.getMaxMember(type);
                code.append(MessageFormat.format("\tmax = {0};\n", max));
                code.append("\twhile(offset % max != 0)\n");
                code.append("\t\toffset++;\n");
                code.append(MessageFormat.format("\t_{0} = ({1} *)(fbstart + offset);\n", type, type));
                code.append(MessageFormat.format("\tFBhead[{0}_INDEX].ptr_off = offset;\n", type));
                // All entries of a variable type form one contiguous array, so offset grows by
                // count times the type's size, with no per-element padding.
                code.append(MessageFormat.format("\toffset += {0} * sizeof({1});\n", list.size(), type));
                code.append("\n");
                i++;
            }
        }
        
        // Closes fb_memory, which the device switch opened.
        code.append("}\n\n");
        
        return code.toString();
    }
}
