/*
 * Validates function-block diagrams stored as ".jfb" modules, builds parameter tree tables from
 * them, turns them into C source text, and collects lowercase project names for name checks. The
 * diagram walks all start at MAIN_FB and descend into custom blocks with a block path such as
 * "MAIN_FB/Pump1/Valve2". Along the way a LinkedHashMap counts instances per block type, and its
 * insertion order gives each type its number. compileFBToC first fills FBManager's path-to-index
 * map through getBlocksAndIndices, and only then calls CodeGenerator. compileBlock and findInput
 * read that map back through getIndexForBlock with the same path strings. The static cons list is
 * reused by every getConstantsAndSymbols call.
 */
package sybetro.project.fb.utils;

import app.components.editor.cfcEditor.Viewable;
import app.components.editor.cfcEditor.ViewablePin;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockPin;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;
import app.moduls.iedpro.model.blockEditor.BlockMemento;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;
import app.moduls.iedpro.model.blockEditor.In;
import app.moduls.iedpro.model.blockEditor.InOut;
import app.moduls.iedpro.model.blockEditor.Out;
import app.moduls.iedpro.model.blockEditor.Pin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.online.view.FBTreeNode;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.constants.Constants;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.datatypes.DataTypes;
import sybetro.project.datatypes.enums.Enums;
import sybetro.project.datatypes.structures.Structures;
import sybetro.project.fb.FBManager;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.FunctionBlock;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.fb.def.BlockDefinition2;
import sybetro.project.parameters.Group;
import sybetro.project.parameters.Parameter;
import sybetro.project.parameters.view.FunctionBlockTreeTableNode;
import sybetro.project.parameters.view.GroupTreeTableNode;
import sybetro.project.parameters.view.ParametersTreeTableNode;
import sybetro.project.symbolsTable.SymbolsTableEntry;
import sybetro.project.symbolsTable.view.SymbolsTab;
import sybetro.project.symbolsTable.view.Value;
import sybetro.project.tableUtils.TypeCellEditor;
import sybetro.project.variables.VariableEntries;
import sybetro.utils.StructUtils;

public class FBUtils {

    /**
     * Shared result list of getConstantsAndSymbols: each call clears and refills this one object
     * and returns it, so a list a caller kept from an earlier call changes on the next call.
     */
    private static List<String> cons = new ArrayList<>();

    /**
     * Matched case-sensitively by isModuleNameValid with contains on the raw name, so "if" and
     * "IF" are both rejected but "Int" passes this particular check.
     */
    private static final List<String> RESERVED_WORDS = Arrays.asList("int", "bool", "char", "float", "double", "long", "function", "typdef", "include", "DEFINE", "if", "IF", "sqrt", "sin", "cos", "tan", "ctan", "atan", "asin", "acos", "abs", "log", "log10");

    /**
     * Counts the file's lines and treats fewer than five as empty; an I/O error also counts as
     * empty. LineNumberReader counts line terminators, so a four-line file ending in a newline
     * gives 4 and returns true.
     */
    public static boolean isEmptyFB(File fbFile) {
        try {
            LineNumberReader lnr = new LineNumberReader(new FileReader(fbFile));
            // Skipping to the end makes the reader consume every character, so getLineNumber
            // reflects the whole file rather than a first buffer.
            lnr.skip(Long.MAX_VALUE);
            int lineNumber = lnr.getLineNumber();
            lnr.close();
            return lineNumber < 5;
        } catch (IOException ex) {
            Logger.getLogger(FBUtils.class.getName()).log(Level.SEVERE, null, ex);
            // Returning true on failure makes validateFunctionBlock report the file as empty, and
            // makes checkRecursion skip it instead of descending into it.
            return true;
        }
    }

    /**
     * Returns the collected localized error text, where an empty string means the block and all
     * its nested custom blocks passed. A missing module, an unreadable file or a detected
     * recursion ends the method early. Otherwise every input and output is checked, and the block
     * loop stops at the first unknown block or the first failing child. blockPath is only used in
     * messages and in the path handed to nested calls.
     */
    public static String validateFunctionBlock(Project project, String fbFileName, String blockPath) {
        StringBuilder errorBuilder = new StringBuilder();
        FBModule fbModule;
        // Module lookups always append the ".jfb" suffix to the bare block name; the file must
        // also exist on disk.
        if ((fbModule = project.getFunctionalBlock(fbFileName + ".jfb")) != null && fbModule.isFileExist()) {
            File fbFile = fbModule.getFile();
            if (!isEmptyFB(fbFile)) {
                FunctionBlock funcBlock = MarshallUtils.xmlUnmarshallFromFile(fbFile);
                // An unmarshalling failure returns at once, so no pin checks run against a missing
                // model.
                if (funcBlock == null) {
                    errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err78"), fbFileName));
                    return errorBuilder.toString();
                }
                String errorMessage;

                // Check recursive
                if ((errorMessage = checkForRecursion(project, fbFileName, funcBlock.getBlockObjects())) != null && !errorMessage.equals("")) {
                    errorBuilder.append("\n").append(errorMessage);
                    return errorBuilder.toString();
                }

                // Each input gets at most one error, chosen by the first failing test in this
                // order: blank name, missing C type, not linked, unknown physical source, and a
                // name missing from the function's declared inputs.
                funcBlock.getIns().stream().forEach((vIn) -> {
                    String input = vIn.getIn().getName().trim();
                    if (input.isEmpty()) {
                        errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err83"), funcBlock.getName()));
                    } else if (vIn.getIn().getTypeC() == null) {
                        errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err100"), funcBlock.getName(), input));
                    } else if (!vIn.isLinked()) {
                        errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err84"), funcBlock.getName(), input));
                    } else if (vIn.isPhysicalIn()) {
                        // A physical input is accepted when it is an address, a known symbol,
                        // constant or variable, a number literal, or a time literal. Number
                        // examples: "-12", "1FH", "0x1F", "2.5", ".5". Time examples: "1h30m",
                        // "250ms". The time pattern has only optional groups, but blank names were
                        // already rejected above.
                        if (!isAddress(input) && !inputExists(input, project) && !input.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))") && !input.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
                            errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err85"), funcBlock.getName(), input));
                        }
                    } else if (!funcBlock.getFunctionIO().containsInputName(input)) {
                        errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err86"), funcBlock.getName(), input));
                    }
                });

                // Outputs follow the same first-failure order: blank name, then not linked, then a
                // name check that depends on whether the output is physical.
                funcBlock.getOuts().stream().forEach((vOut) -> {
                    String output = vOut.getOut().getName().trim();
                    if (output.isEmpty()) {
                        errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err87"), funcBlock.getName()));
                    } else if (!vOut.isLinked()) {
                        errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err88"), funcBlock.getName(), output));
                    } else if (!vOut.isPhysicalOut() && !funcBlock.getName().equals("MAIN_FB")) {
                        if (!funcBlock.getFunctionIO().containsOutputName(output)) {
                            errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err90"), funcBlock.getName(), output));
                        }
                    } else {
                        // Unlike inputExists, outputExists does not accept constants, so a
                        // constant name used as an output is reported.
                        if (!isAddress(output) && !outputExists(output, project)) {
                            errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err89"), funcBlock.getName(), output));
                        }
                    }
                });

                // The two break statements below stop the loop at the first block with no
                // definition and at the first nested block that reports errors, so later blocks
                // are not checked in those cases.
                for (ViewableBlockObject vbo : funcBlock.getBlockObjects()) {
                    BlockObject blockObject = vbo.getBlockObject();
                    String blockName = blockObject.getBlockName();
                    // The definition is looked up by type name together with the instance's input
                    // pin count, so a block whose pin count matches no definition comes back null.
                    BlockMemento blockFixedFunc = BlockDefinition.getInstance().getFuncBlock(blockName, vbo.getBlockObject().getInPinsNo(), null, null, false);
                    if (blockFixedFunc == null) {
                        errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err80"), blockPath + "/" + blockName));
                        break;
                    } else if (vbo.getBlockObject().getBlock().containsCustomFunction()) {
                        // Blocks with an enable pin carry it in their pin counts, but the
                        // definition does not, so one is subtracted first. Example: an enabled
                        // instance with 3 input pins is compared as 2 against a definition with 2
                        // inputs and passes.
                        int ins1 = blockObject.getBlock().isHaveEnable() ? blockObject.getInPinsNo() - 1
                                : blockObject.getInPinsNo();
                        int ins2 = blockFixedFunc.getInsNumber();
                        if (ins1 != ins2) {
                            errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err91"),
                                    blockFixedFunc.getName(), ins1, ins2));
                        }
                        int outs1 = blockObject.getBlock().isHaveEnable() ? blockObject.getOutPinsNo() - 1
                                : blockObject.getOutPinsNo();
                        int outs2 = blockFixedFunc.getOutsNumber();
                        if (outs1 != outs2) {
                            errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err92"),
                                    blockFixedFunc.getName(), outs1, outs2));
                        }
                    }

                    // Nested custom blocks are validated against their own module file, named by
                    // type, while the path grows by the instance name, for example "MAIN_FB" plus
                    // "/Pump1".
                    if (blockObject.getBlock().isCustomFBWithEditor()) {
                        String errorsFromCustomBlock = FBUtils.validateFunctionBlock(project, blockName, blockPath + "/" + blockObject.getName());
                        if (errorsFromCustomBlock != null && !errorsFromCustomBlock.isEmpty()) {
                            // The child's whole error text is embedded into one message naming the
                            // block type.
                            errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err81"), blockName, errorsFromCustomBlock));
                            break;
                        }
                    }
                }
            } else {
                // An empty MAIN_FB is allowed; any other empty module is an error.
                if (!fbFileName.equals("MAIN_FB")) {
                    errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err82"), fbFileName));
                }
            }
        } else {
            errorBuilder.append(MessageFormat.format(RootData.language.getString("msg.err77"), fbFileName));
        }
        return errorBuilder.toString();
    }

    /**
     * A name counts as an existing input when it is a user symbol, a user constant or a variable;
     * system symbols and system constants are not consulted.
     */
    public static boolean inputExists(String inputName, Project project) {
        return project.getUserSymbolsTable().containsSymbol(inputName) || project.getUserConstants().containsConstant(inputName) || project.getVariables().containsVariable(inputName);
    }

    /**
     * Same lookup as inputExists but without constants.
     */
    public static boolean outputExists(String outName, Project project) {
        return project.getUserSymbolsTable().containsSymbol(outName) || project.getVariables().containsVariable(outName);
    }

    /**
     * Wraps checkRecursion: returns null when no cycle is found, otherwise the localized prefix,
     * the cycle path and a newline. The chain starts as the module name plus a separator, e.g.
     * "A/" on a system using "/".
     */
    public static String checkForRecursion(Project project, String fbFileName, List<ViewableBlockObject> blocksObject) {
        String result;
        // If A contains B and B contains A, checkRecursion returns "A/B/A", so the message shows
        // the full loop.
        if ((result = checkRecursion(project, blocksObject, fbFileName + File.separator)) != null) {
            return RootData.language.getString("msg.err76") + result + "\n";
        } else {
            return null;
        }
    }

    /**
     * Depth-first search over nested custom blocks. fbFileName holds the chain of type names
     * walked so far, each followed by a separator. The method returns the first chain that repeats
     * a name, or null when none does. Modules that are missing, empty or unreadable are not
     * descended into, so a cycle through them goes unseen.
     */
    public static String checkRecursion(Project project, List<ViewableBlockObject> blockObjects, String fbFileName) {
        FBModule fbModule;
        File fbFile;
        FunctionBlock functionBlock;
        for (ViewableBlockObject vbo : blockObjects) {
            BlockObject blockObject = vbo.getBlockObject();
            String blockName = blockObject.getBlockName();
            // A separator is added at the front so that each chain segment, including the first,
            // is matched as a whole name. Example: "/MAIN_FB/A/" contains "/A/", which is a cycle,
            // but block "AB" does not match segment "A".
            if ((File.separator + fbFileName).contains(File.separator + blockName + File.separator)) {
                return fbFileName + blockName;
            } else if (blockObject.getBlock().isCustomFBWithEditor()) {
                // Only custom editor blocks have a module to descend into; other library blocks
                // end the search on that branch.
                if ((fbModule = project.getFunctionalBlock(blockName + ".jfb")) != null && fbModule.isFileExist()) {
                    fbFile = fbModule.getFile();
                    if (!isEmptyFB(fbFile)) {
                        if ((functionBlock = MarshallUtils.xmlUnmarshallFromFile(fbFile)) != null) {
                            // The child's name is appended to the chain before descending, so
                            // deeper levels test against every ancestor.
                            String message = checkRecursion(project, functionBlock.getBlockObjects(), fbFileName + blockName + File.separator);
                            if (message != null) {
                                return message;
                            }
                        }
                    }
                }
            }
        }
        // null means no block under this level closes a loop.
        return null;
    }

    /**
     * Same walk without building an FBTreeNode tree.
     */
    public static Map<String, Integer> getBlocksAndIndices(Project project, String blockName, String blockPath, String directory, LinkedHashMap<String, Integer> blockMap) {
        return getBlocksAndIndices(project, blockName, blockPath, directory, blockMap, null);
    }

    /**
     * Walks the hierarchy depth-first from blockName and gives every instance-indexed block a
     * per-type index. The first instance of a type found anywhere gets 0, the next gets 1, and so
     * on, because blockMap is shared by the whole recursion. Each path and index pair is
     * registered in FBManager. When node is given, matching FBTreeNode children are built as well.
     * Returns the same blockMap object that was passed in.
     */
    public static Map<String, Integer> getBlocksAndIndices(Project project, String blockName, String blockPath, String directory, LinkedHashMap<String, Integer> blockMap, FBTreeNode node) {
        FBModule fBModule;
        File fbFile;
        FunctionBlock functionBlock;

        // A missing module, which is the case for plain library blocks, or an unparseable file
        // returns the map unchanged, ending recursion on that branch.
        if ((fBModule = project.getFunctionalBlock(blockName + ".jfb")) != null && fBModule.isFileExist()) {
            fbFile = fBModule.getFile();
            if ((functionBlock = MarshallUtils.xmlUnmarshallFromFile(fbFile)) != null) {
                for (ViewableBlockObject vBo : functionBlock.getBlockObjects()) {
                    String blockName2 = vBo.getBlockObject().getBlock().getName();
                    // Blocks without an instance index get no index, no tree node and no
                    // recursion.
                    if (vBo.getBlockObject().getBlock().haveInstanceIndex()) {
                        // index is the count before this instance, so instances are numbered from
                        // 0. Example: the third TON met gets 2, and the map then holds TON=3.
                        int index = 0;
                        if (blockMap.containsKey(blockName2)) {
                            index = blockMap.get(blockName2);
                            blockMap.put(blockName2, index + 1);
                        } else {
                            blockMap.put(blockName2, 1);
                        }

                        // Paths use "/" and instance names, and must match the paths compileBlock
                        // and findInput build for getIndexForBlock.
                        String newBlockPath = blockPath + "/" + vBo.getBlockObject().getName();
                        FBTreeNode newNode = null;

                        if (node != null) {
                            FBModule fbm;
                            // Only non-C modules with an existing file get a tree node. Other
                            // blocks still receive indices, but newNode stays null, so their whole
                            // subtree is indexed without nodes.
                            if ((fbm = project.getFunctionalBlock(blockName2 + ".jfb")) != null && fbm.isFileExist() && !fbm.isFb_C()) {
                                int type = 0;
                                // The type ID is the position of the type name in blockMap's
                                // insertion order. Example: if TON was first seen before CTU, TON
                                // is 0 and CTU is 1.
                                for (Map.Entry<String, Integer> entry : blockMap.entrySet()) {
                                    if (entry.getKey().equals(blockName2)) {
                                        break;
                                    }
                                    type++;
                                }

                                // The type and instance IDs are written onto the unmarshalled
                                // block object, which is the same object the new tree node holds.
                                vBo.getBlockObject().setTypeID(type);
                                vBo.getBlockObject().setInstanceID(index);

                                newNode = new FBTreeNode(node, blockName2, newBlockPath, vBo);
                                node.getChildren().add(newNode);
                            }
                        }

                        // Registered whether or not a tree node was built, so the C generator
                        // always finds an index for indexed blocks.
                        FBManager.getInstance().addBlockIndexToList(newBlockPath, index);

                        // Recursion always happens; for library types with no module it returns at
                        // once.
                        getBlocksAndIndices(project, blockName2, newBlockPath, directory, blockMap, newNode);
                    }
                }
            }
        }

        // blockMap now holds the instance count per type, in first-seen order.
        return blockMap;
    }

    /**
     * Fills the tree with every parameter of every block under MAIN_FB, starting from a fresh
     * instance counter.
     */
    public static void getAllParameters(Project project, FunctionBlockTreeTableNode node) {
        processAllParameters(project, "MAIN_FB", "MAIN_FB", project.getDirectoryPath(), node, new LinkedHashMap<>());
    }

    /**
     * Adds a new MAIN_FB node under the group node, then fills it only with parameters stored in
     * the group, again with a fresh counter.
     */
    public static void getGroupParameters(Project project, GroupTreeTableNode node, Group.GroupParameters groupParameters) {
        FunctionBlockTreeTableNode mainNode = new FunctionBlockTreeTableNode(node);
        node.getChildren().add(mainNode);
        processGroupParameters(project, "MAIN_FB", "MAIN_FB", project.getDirectoryPath(), mainNode, groupParameters, new LinkedHashMap<>());
    }

    /**
     * Builds one FunctionBlockTreeTableNode per qualifying block, with one child per input,
     * output, local and parameter of its definition. Saved project parameters override the
     * defaults. The walk and instance counting follow getBlocksAndIndices, and the recursion
     * shares blockMap.
     */
    private static void processAllParameters(Project project, String blockName, String blockPath, String directory, ParametersTreeTableNode node, LinkedHashMap<String, Integer> blockMap) {
        FBModule fBModule;
        File fbFile;
        FunctionBlock functionBlock;

        if ((fBModule = project.getFunctionalBlock(blockName + ".jfb")) != null && fBModule.isFileExist()) {
            fbFile = fBModule.getFile();

            if ((functionBlock = MarshallUtils.xmlUnmarshallFromFile(fbFile)) != null) {
                for (ViewableBlockObject vBo : functionBlock.getBlockObjects()) {
                    String vBoBlockName = vBo.getBlockObject().getBlock().getName();
                    if (vBo.getBlockObject().getBlock().haveInstanceIndex()) {
                        int instance = 0;
                        // The counter is incremented before the skip checks below, so a skipped
                        // block still consumes an instance number for its type.
                        if (blockMap.containsKey(vBoBlockName)) {
                            instance = blockMap.get(vBoBlockName);
                            blockMap.put(vBoBlockName, instance + 1);
                        } else {
                            blockMap.put(vBoBlockName, 1);
                        }

                        // Custom-function blocks are kept only when their module file exists.
                        // Other blocks are kept only when notInlineLibrary is true, so inline
                        // library blocks get no node.
                        FBModule fbm = null;
                        if (vBo.getBlockObject().getBlock().containsCustomFunction()) {
                            fbm = project.getFunctionalBlock(vBoBlockName + ".jfb");
                            if (fbm == null || !fbm.isFileExist()) {
                                continue;
                            }
                        } else {
                            if (!vBo.getBlockObject().getBlock().notInlineLibrary()) {
                                continue;
                            }
                        }

                        // Custom modules take their position in blockMap, as in
                        // getBlocksAndIndices. Other kept blocks use the typeID already stored on
                        // the block object.
                        int type = 0;
                        if (fbm != null && fbm.isFileExist()) {
                            for (Map.Entry<String, Integer> entry : blockMap.entrySet()) {
                                if (entry.getKey().equals(vBoBlockName)) {
                                    break;
                                }
                                type++;
                            }
                        } else {
                            type = vBo.getBlockObject().getTypeID();
                        }

                        // Parameter lookups and new parameters are keyed by this path plus the pin
                        // or parameter name.
                        String newBlockPath = blockPath + "/" + vBo.getBlockObject().getName();
                        FunctionBlockTreeTableNode newNode = new FunctionBlockTreeTableNode(node, vBo.getBlockObject().getName(), vBoBlockName, type, instance);

                        // The definition is chosen by type name and enable flag; its pin lists
                        // supply the names and C types shown below.
                        BlockMemento blockMemento = BlockDefinition.getInstance().findFuncBlock(vBoBlockName, null, null, vBo.getBlockObject().getBlock().isHaveEnable());

                        final String n = newBlockPath;
                        // Each definition input becomes an INPUT parameter. A saved entry at the
                        // same path and name contributes display name, visibility, read-only flag
                        // and permission mask, but the type always comes from the definition.
                        // Without a saved entry the defaults are: display name equal to the pin
                        // name, visible, read-only, mask 0, no value.
                        blockMemento.getIns().stream().map(i -> {
                            Parameter parameter;
                            if ((parameter = project.getParameters().getParameter(n, i.getName())) != null) {
                                parameter = new Parameter("INPUT", n, i.getName(), parameter.getDisplayName(), i.getTypeC(), parameter.isVisible(), parameter.isReadOnly(), null, parameter.getPermissionMask());
                            } else {
                                parameter = new Parameter("INPUT", n, i.getName(), i.getName(), i.getTypeC(), true, true, null, 0);
                            }
                            return parameter;
                        }).forEach((parameter) -> {
                            newNode.getChildren().add(new ParametersTreeTableNode(newNode, parameter));
                        });

                        // Outputs follow the same rules as inputs, with kind OUTPUT.
                        blockMemento.getOuts().stream().map((o) -> {
                            Parameter parameter = null;
                            if ((parameter = project.getParameters().getParameter(n, o.getName())) != null) {
                                parameter = new Parameter("OUTPUT", n, o.getName(), parameter.getDisplayName(), o.getTypeC(), parameter.isVisible(), parameter.isReadOnly(), null, parameter.getPermissionMask());
                            } else {
                                parameter = new Parameter("OUTPUT", n, o.getName(), o.getName(), o.getTypeC(), true, true, null, 0);
                            }
                            return parameter;
                        }).forEach((parameter) -> {
                            newNode.getChildren().add(new ParametersTreeTableNode(newNode, parameter));
                        });

                        // Locals always take their value from the definition's init value, even
                        // when a saved entry exists.
                        blockMemento.getLocals().stream().map((l) -> {
                            Parameter parameter = null;
                            if ((parameter = project.getParameters().getParameter(n, l.getName())) != null) {
                                parameter = new Parameter("LOCAL", n, l.getName(), parameter.getDisplayName(), l.getTypeC(), parameter.isVisible(), parameter.isReadOnly(), new Value(l.getInitValue()), parameter.getPermissionMask());
                            } else {
                                parameter = new Parameter("LOCAL", n, l.getName(), l.getName(), l.getTypeC(), true, true, new Value(l.getInitValue()), 0);
                            }
                            return parameter;
                        }).forEach((parameter) -> {
                            newNode.getChildren().add(new ParametersTreeTableNode(newNode, parameter));
                        });

                        // A saved value is kept only when the saved type still equals the
                        // definition type. Otherwise the definition default is used, so a
                        // parameter changed from INT to REAL in the library gets the new default.
                        // Saved min, max and step are kept as they are.
                        blockMemento.getParameters().stream().map((p) -> {
                            Parameter parameter = null;
                            if ((parameter = project.getParameters().getParameter(n, p.getName())) != null) {
                                parameter = new Parameter("PARAMETER", n, p.getName(), parameter.getDisplayName(), p.getTypeC(), parameter.isVisible(), parameter.isReadOnly(), (parameter.getType().equals(p.getTypeC()) ? parameter.getValue() : new Value(p.getValue())), parameter.getMin(), parameter.getMax(), parameter.getStep(), parameter.getPermissionMask());
                            } else {
                                // The definition's min, max and increment are parsed as integers.
                                // Text that does not parse, such as "1.5", silently leaves the
                                // bound null.
                                Integer min = null;
                                Integer max = null;
                                Integer step = null;

                                if (p.getMin() != null) {
                                    try {
                                        min = Integer.parseInt(p.getMin());
                                    } catch (NumberFormatException ex) {
                                    }
                                }
                                if (p.getMax() != null) {
                                    try {
                                        max = Integer.parseInt(p.getMax());
                                    } catch (NumberFormatException ex) {
                                    }
                                }
                                if (p.getInc() != null) {
                                    try {
                                        step = Integer.parseInt(p.getInc());
                                    } catch (NumberFormatException ex) {
                                    }
                                }

                                parameter = new Parameter("PARAMETER", n, p.getName(), p.getName(), p.getTypeC(), true, true, new Value(p.getValue()), min, max, step, 0);
                            }
                            return parameter;
                        }).forEach((parameter) -> {
                            newNode.getChildren().add(new ParametersTreeTableNode(newNode, parameter));
                        });
                        // The block node is attached after all its children have been added.
                        node.getChildren().add(newNode);

                        // Only non-C custom modules are descended into, and they share blockMap,
                        // so instance numbers keep counting across levels.
                        if (fbm != null && fbm.isFileExist()) {
                            if (!fbm.isFb_C()) {
                                processAllParameters(project, vBoBlockName, newBlockPath, directory, newNode, blockMap);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk and counting as processAllParameters, but only parameters present in
     * groupParameters are added. Block nodes are still added even when none of their parameters
     * belong to the group.
     */
    private static void processGroupParameters(Project project, String blockName, String blockPath, String directory, ParametersTreeTableNode node, Group.GroupParameters groupParameters, LinkedHashMap<String, Integer> blockMap) {
        FBModule fBModule;
        File fbFile;
        FunctionBlock functionBlock;

        if ((fBModule = project.getFunctionalBlock(blockName + ".jfb")) != null && fBModule.isFileExist()) {
            fbFile = fBModule.getFile();

            if ((functionBlock = MarshallUtils.xmlUnmarshallFromFile(fbFile)) != null) {
                for (ViewableBlockObject vBo : functionBlock.getBlockObjects()) {
                    String vBoBlockName = vBo.getBlockObject().getBlock().getName();
                    if (vBo.getBlockObject().getBlock().haveInstanceIndex()) {
                        int instance = 0;
                        if (blockMap.containsKey(vBoBlockName)) {
                            instance = blockMap.get(vBoBlockName);
                            blockMap.put(vBoBlockName, instance + 1);
                        } else {
                            blockMap.put(vBoBlockName, 1);
                        }

                        // Same skip rules as processAllParameters, and here too the counter has
                        // already advanced for skipped blocks.
                        FBModule fbm = null;
                        if (vBo.getBlockObject().getBlock().containsCustomFunction()) {
                            fbm = project.getFunctionalBlock(vBoBlockName + ".jfb");
                            if (fbm == null || !fbm.isFileExist()) {
                                continue;
                            }
                        } else {
                            if (!vBo.getBlockObject().getBlock().notInlineLibrary()) {
                                continue;
                            }
                        }

                        int type = 0;
                        if (fbm != null && fbm.isFileExist()) {
                            for (Map.Entry<String, Integer> entry : blockMap.entrySet()) {
                                if (entry.getKey().equals(vBoBlockName)) {
                                    break;
                                }
                                type++;
                            }
                        } else {
                            type = vBo.getBlockObject().getTypeID();
                        }

                        String newBlockPath = blockPath + "/" + vBo.getBlockObject().getName();
                        FunctionBlockTreeTableNode newNode = new FunctionBlockTreeTableNode(node, vBo.getBlockObject().getName(), vBoBlockName, type, instance);

                        BlockMemento blockMemento = BlockDefinition.getInstance().findFuncBlock(vBoBlockName, null, null, vBo.getBlockObject().getBlock().isHaveEnable());

                        final String n = newBlockPath;
                        blockMemento.getIns().stream().map(i -> {
                            Parameter parameter;
                            // Only pins with a group entry produce a parameter; the rest map to
                            // null and are filtered out. The stored value survives only if its
                            // type still matches, otherwise it becomes null.
                            if ((parameter = groupParameters.getParameter(n, i.getName())) != null) {
                                parameter = new Parameter("INPUT", n, i.getName(), parameter.getDisplayName(), i.getTypeC(), parameter.isVisible(), parameter.isReadOnly(), (parameter.getType().equals(i.getTypeC()) ? parameter.getValue() : null), parameter.getPermissionMask());
                            }
                            return parameter;
                        }).filter(p -> p != null).forEach((parameter) -> {
                            newNode.getChildren().add(new ParametersTreeTableNode(newNode, parameter));
                        });

                        blockMemento.getOuts().stream().map((o) -> {
                            Parameter parameter = null;
                            if ((parameter = groupParameters.getParameter(n, o.getName())) != null) {
                                parameter = new Parameter("OUTPUT", n, o.getName(), parameter.getDisplayName(), o.getTypeC(), parameter.isVisible(), parameter.isReadOnly(), (parameter.getType().equals(o.getTypeC()) ? parameter.getValue() : null), parameter.getPermissionMask());
                            }
                            return parameter;
                        }).filter(p -> p != null).forEach((parameter) -> {
                            newNode.getChildren().add(new ParametersTreeTableNode(newNode, parameter));
                        });

                        // Locals with a type mismatch fall back to the definition's init value
                        // rather than null.
                        blockMemento.getLocals().stream().map((l) -> {
                            Parameter parameter = null;
                            if ((parameter = groupParameters.getParameter(n, l.getName())) != null) {
                                parameter = new Parameter("LOCAL", n, l.getName(), parameter.getDisplayName(), l.getTypeC(), parameter.isVisible(), parameter.isReadOnly(), (parameter.getType().equals(l.getTypeC()) ? parameter.getValue() : new Value(l.getInitValue())), parameter.getPermissionMask());
                            }
                            return parameter;
                        }).filter(p -> p != null).forEach((parameter) -> {
                            newNode.getChildren().add(new ParametersTreeTableNode(newNode, parameter));
                        });

                        // Parameters with a type mismatch fall back to the definition default;
                        // min, max and step always come from the group entry.
                        blockMemento.getParameters().stream().map((p) -> {
                            Parameter parameter = null;
                            if ((parameter = groupParameters.getParameter(n, p.getName())) != null) {
                                parameter = new Parameter("PARAMETER", n, p.getName(), parameter.getDisplayName(), p.getTypeC(), parameter.isVisible(), parameter.isReadOnly(), (parameter.getType().equals(p.getTypeC()) ? parameter.getValue() : new Value(p.getValue())), parameter.getMin(), parameter.getMax(), parameter.getStep(), parameter.getPermissionMask());
                            }
                            return parameter;
                        }).filter(p -> p != null).forEach((parameter) -> {
                            newNode.getChildren().add(new ParametersTreeTableNode(newNode, parameter));
                        });
                        // Attached even when the filters left it without children.
                        node.getChildren().add(newNode);

                        // Recursion passes the same group, so nested levels are filtered the same
                        // way.
                        if (fbm != null && fbm.isFileExist()) {
                            if (!fbm.isFb_C()) {
                                processGroupParameters(project, vBoBlockName, newBlockPath, directory, newNode, groupParameters, blockMap);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Generates the C body of one FB in priority-map order and stores it on the FB. Locals of
     * inline library blocks are typed into localVarList first. Returns "Invalid Expression -
     * Invalid block NAME!" when a block fails its correctness or validity check, and "Invalid
     * Expression - Undefined input!" as soon as a block expression contains the _undefined_ marker
     * from findInput.
     */
    public static String functionExpressionString(FunctionBlock functionBlock, String blockPath, String localVar, Map<String, String> localVarList) {
        // Statements are appended in the priority map's order, so that order is the execution
        // order of the generated C.
        String funcExpression = "";
        // This pass also sets the createLocal flags and local types that compileBlock and
        // findInput read below, so it must run first.
        String failedBlock = requiredLocalOutputsForLibBlocks(functionBlock.getBlockObjects(), localVar, localVarList);
        if (failedBlock != null) {
            return "Invalid Expression - Invalid block " + failedBlock + "!";
        }

        // Only block objects and outputs produce code; other viewables in the map are ignored.
        for (Viewable viewable : functionBlock.getPriorityMap().values()) {
            if (viewable instanceof ViewableBlockObject) {
                ViewableBlockObject vBo = (ViewableBlockObject) viewable;
                BlockObject blockObject = vBo.getBlockObject();
                // The block's own name is passed as parentObject with parentIsBlock true, so an
                // enabled inline block falls back to its own local, e.g. "(en ? f(a) : lv_3)".
                String outExpr = compileBlock(blockObject, blockPath, localVar, functionBlock.getName(), vBo.getBlockObject().createLocal(), blockObject.getName(), true);
                // The check runs on each block's text before it is appended, so the first block
                // that reaches an empty input name ends generation.
                if (outExpr != null && !outExpr.isEmpty() && outExpr.contains("_undefined_")) {
                    return "Invalid Expression - Undefined input!";
                }
                // Non-inline blocks add complete statements. Inline blocks that own a local add an
                // assignment: with localVar "lv" and priority 3 this is "lv_3 = <expr>;". Inline
                // blocks without a local add nothing here; their expression is inlined wherever
                // findInput reads them.
                if (blockObject.getBlock().notInlineLibrary()) {
                    funcExpression += outExpr;
                } else if (vBo.getBlockObject().createLocal()) {
                    funcExpression += "\n\t" + localVar + "_" + blockObject.getBlockPriority() + " = " + outExpr + ";";
                }
            } else if (viewable instanceof ViewableOut) {
                ViewableOut vOut = (ViewableOut) viewable;
                boolean outNegated = false;
                Out out = vOut.getOut();
                // Pin type 1 toggles negation. The output pin and the pin feeding it each toggle
                // it, so two negated ends cancel out.
                if (out.getPin().getPinType() == 1) {
                    outNegated = !outNegated;
                }
                // Outputs with nothing connected generate no statement.
                Pin otherSidePin = out.getOtherSideOut(out);
                if (otherSidePin != null) {
                    if (otherSidePin.getPinType() == 1) {
                        outNegated = !outNegated;
                    }

                    String outputExpr;
                    // Physical outputs are written directly, e.g. "QX5" becomes "QX[5]". Other
                    // outputs go through the block's pointer, as in "MOTOR->speed".
                    if (out.isPhysicalOut()) {
                        outputExpr = convertInOutValue(out.getSymbolRealName());
                    } else {
                        outputExpr = functionBlock.getName() + "->" + convertInOutValue(out.getSymbolRealName());
                    }

                    // The output expression is passed as the fallback, so an enabled inline block
                    // wired straight to this output yields "(en ? f(...) : <output>)", which
                    // leaves the output unchanged while disabled.
                    String inputExpr = findInput(otherSidePin, functionBlock.getName(), blockPath, localVar, false, outputExpr, false);
                    if (outNegated) {
                        inputExpr = "!" + inputExpr;
                    }

                    // The active project's type table, not a parameter, decides how values are
                    // copied.
                    DataTypes dataTypes = Projects.getProjects().getActiveProject().getDataTypes();
                    String typeC = out.getTypeC();

                    // If the output has its own enable connection, the assignment is wrapped in
                    // "if(<enable>) { ... }", with the enable expression negated when its pin is
                    // type 1.
                    Pin otherSidePinEnable = out.getOtherSideEnable(out);
                    if (otherSidePinEnable != null) {
                        boolean enableNegated = otherSidePinEnable.getPinType() == 1;

                        String inputEnable = findInput(otherSidePinEnable, functionBlock.getName(), blockPath, localVar, false, null, false);
                        if (enableNegated) {
                            inputEnable = "!" + inputEnable;
                        }

                        funcExpression += MessageFormat.format("\n\tif({0}) ", inputEnable);
                        funcExpression += "{\n\t\t";
                    } else {
                        funcExpression += "\n\t";
                    }

                    // STRING values are copied with memcpy and a fixed length of 32. Arrays are
                    // copied with memcpy using sizeof of the array type, structures are assigned
                    // through a cast, and everything else is assigned directly.
                    if (typeC.equals("STRING")) {
                        funcExpression += MessageFormat.format("memcpy({0}, {1}, 32);", outputExpr, inputExpr);
                    } else if (dataTypes.isArray(typeC)) {
                        funcExpression += MessageFormat.format("memcpy({0}, ({1}){2}" + ", sizeof({3}));", outputExpr, typeC, inputExpr, typeC);
                    } else if (dataTypes.isStructure(typeC)) {
                        funcExpression += MessageFormat.format("{0} = ({1}){2};", outputExpr, typeC, inputExpr);
                    } else {
                        funcExpression += MessageFormat.format("{0} = {1};", outputExpr, inputExpr);
                    }

                    if (otherSidePinEnable != null) {
                        funcExpression += "\n\t}";
                    }
                }
            }
        }
        // The text is stored on the function block as well as returned; early error returns store
        // nothing.
        functionBlock.setFunctionExpression(funcExpression);
        return funcExpression;
    }

    /**
     * Produces C text for one block. First one expression is gathered for each input pin, in the
     * same order as inList. Instance-indexed blocks then become field assignments into their state
     * struct, _Name[idx].pin, followed by a call f_Name(&_Name[idx]). Other blocks become a single
     * expression from BlockDefinition2.getFunction, wrapped in a ternary when the block has an
     * enable.
     */
    public static String compileBlock(BlockObject blockObject, String blockPath, String localVar, String fbName, boolean createLocal, String parentObject, boolean parentIsBlock) {
        StringBuilder funcExpr = new StringBuilder();
        String bName = blockObject.getBlockName();
        // null when the path was never registered by getBlocksAndIndices; the generated names then
        // drop the "[idx]" subscript.
        Integer indexForBlock = FBManager.getInstance().getIndexForBlock(blockPath + "/" + blockObject.getName());
        List<Pin> inList = blockObject.getInList();
        List<String> inputValues = new ArrayList<>();
        for (int i = 0; i < inList.size(); i++) {
            boolean outNegated = false;
            Pin pin = inList.get(i);
            if (pin.getPinType() == 1) {
                outNegated = !outNegated;
            }
            List<Pin> otherSide = pin.getOtherSide();
            // Unconnected pins get defaults: null when the pin has no C type (skipped later),
            // "\"\"" for STRING, "0.0" for FLOAT, "1" for a pin named En so an unwired enable is
            // on, and "0" for anything else.
            if (otherSide.isEmpty()) {
                String cType;
                if ((cType = pin.getInOut().getTypeC()) == null) {
                    inputValues.add(null);
                } else if (cType.equals("STRING")) {
                    inputValues.add("\"\"");
                } else if (cType.equals("FLOAT")) {
                    inputValues.add("0.0");
                } else {
                    if (pin.getInOut().getName().equals("En")) {
                        inputValues.add("1");
                    } else {
                        inputValues.add("0");
                    }
                }
            } else {
                // Only the first connection of an input is used.
                Pin otherSidePin = otherSide.get(0);
                if (otherSidePin.getPinType() == 1) {
                    outNegated = !outNegated;
                }
                String inputExpr = findInput(otherSidePin, fbName, blockPath, localVar, createLocal, blockObject.getName(), parentIsBlock);
                // A VOID input fed by a source that is not VOID, or has no InOut, receives an
                // address "&x". The exception is a non-physical In, whose expression passes
                // unchanged.
                if (pin.getInOut().getTypeC().equals("VOID") && (otherSidePin.getInOut() == null || !otherSidePin.getInOut().getTypeC().equals("VOID"))) {
                    if (otherSidePin.getCommonBlockObject() instanceof In) {
                        if (((In) otherSidePin.getCommonBlockObject()).isPhysicalIn()) {
                            inputExpr = "&" + inputExpr;
                        }
                    } else {
                        inputExpr = "&" + inputExpr;
                    }
                }
                // Negation applies after any "&", giving "!&x" when both apply.
                if (outNegated) {
                    inputValues.add("!" + inputExpr);
                } else {
                    inputValues.add(inputExpr);
                }
            }
        }

        // funcTmp holds the body and funcExpr the final text, so the enable wrapper can surround
        // the body.
        StringBuilder funcTmp = new StringBuilder();
        // Indexed blocks keep state in a global struct array element, _Name[idx]; inputs are
        // written into it before the block function is called.
        if (blockObject.getBlock().haveInstanceIndex()) {
            for (int i = 0; i < inList.size(); i++) {
                Pin pin = inList.get(i);
                String pinName = ((In) pin.getInOut()).getSymbolRealName();
                // With an enable, the En or _En pin is skipped here because it is written
                // separately into the _En field below.
                if (!blockObject.getBlock().isHaveEnable() || !(pinName.equals("En") || pinName.equals("_En"))) {
                    String inValue = inputValues.get(i);
                    // null inputs, meaning unconnected pins without a type, produce no assignment.
                    if (inValue != null) {
                        funcTmp.append("\n");
                        if (blockObject.getBlock().isHaveEnable()) {
                            funcTmp.append("\t");
                        }

                        // Example target: type TON at index 2 and pin IN give "_TON[2].IN".
                        StringBuilder outputExpr = new StringBuilder();
                        outputExpr.append(MessageFormat.format("_{0}", bName));
                        if (indexForBlock != null) {
                            outputExpr.append(MessageFormat.format("[{0}]", String.valueOf(indexForBlock)));
                        }
                        outputExpr.append(MessageFormat.format(".{0}", pinName));

                        DataTypes dataTypes = Projects.getProjects().getActiveProject().getDataTypes();
                        String typeC = pin.getInOut().getTypeC();
                        // Arrays and STRING are copied with memcpy using sizeof of the pin's type;
                        // VOID and plain types are assigned, and structures are cast to their
                        // type.
                        if (dataTypes.isArray(typeC) || typeC.equals("STRING")) {
                            funcTmp.append(MessageFormat.format("\tmemcpy({0}, {1}, sizeof({2}));", outputExpr.toString(), inValue, typeC));
                        } else if (typeC.equals("VOID")) {
                            funcTmp.append(MessageFormat.format("\t{0} = {1};", outputExpr.toString(), inValue));
                        } else if (dataTypes.isStructure(typeC)) {
                            funcTmp.append(MessageFormat.format("\t{0} = ({1}){2};", outputExpr.toString(), typeC, inValue));
                        } else {
                            funcTmp.append(MessageFormat.format("\t{0} = {1};", outputExpr.toString(), inValue));
                        }
                    }
                }
            }

            // Enabled blocks get an extra tab because their body sits inside the if below.
            funcTmp.append("\n");
            if (blockObject.getBlock().isHaveEnable()) {
                funcTmp.append("\t");
            }

            // Some block types have one function per instance, e.g. "f_TON_2(&_TON[2]);"; the
            // others share "f_TON(&_TON[2]);".
            if (blockObject.getBlock().haveIndexInFunctionName() && indexForBlock != null) {
                String format = MessageFormat.format("\tf_{0}_{1}(", bName, String.valueOf(indexForBlock));
                funcTmp.append(format);
            } else {
                funcTmp.append(MessageFormat.format("\tf_{0}(", bName));
            }

            // Without an index the call passes "&_Name" to a single struct.
            if (indexForBlock != null) {
                funcTmp.append(MessageFormat.format("&_{0}[{1}]);", bName, String.valueOf(indexForBlock)));
            } else {
                funcTmp.append(MessageFormat.format("&_{0});", bName));
            }

            // The enable is taken to be input 0. Its value is stored in _En, and the body runs
            // only when that field is true; without an index the raw enable expression is used as
            // the condition.
            if (blockObject.getBlock().isHaveEnable()) {
                funcExpr.append(MessageFormat.format("\n\t_{0}", bName));
                if (indexForBlock != null) {
                    funcExpr.append(MessageFormat.format("[{0}]", String.valueOf(indexForBlock)));
                }
                funcExpr.append(MessageFormat.format("._En = {0};", inputValues.get(0)));

                funcExpr.append("\n\tif (");
                if (indexForBlock != null) {
                    funcExpr.append(MessageFormat.format("_{0}", bName));
                    funcExpr.append(MessageFormat.format("[{0}]._En", String.valueOf(indexForBlock)));
                } else {
                    String condition = inputValues.get(0);
                    funcExpr.append(condition);
                }
                funcExpr.append(") {");

                funcExpr.append(funcTmp);
                funcExpr.append("\n\t}");
            } else {
                funcExpr.append(funcTmp);
            }
        } else {
            // Inline blocks produce only an expression. An enabled one becomes "(cond ? f(...) :
            // fallback)", where cond is input 0.
            if (blockObject.getBlock().isHaveEnable()) {
                String condition = inputValues.get(0);
                // When called for the block itself, the fallback is the block's own local, so
                // while disabled it keeps its previous value. For example, localVar "lv" and
                // priority 3 give "lv_3".
                if (parentIsBlock) {
                    parentObject = localVar + "_" + blockObject.getBlockPriority();
                }
                funcTmp.append("(").append(condition).append(" ? ").append(BlockDefinition2.getFunction(blockObject.getBlock().getDescription(), inputValues, blockObject.getBlock().isHaveEnable())).append(" : ").append(parentObject).append(")");
            } else {
                // Without an enable, the expression comes straight from the block description and
                // the input values.
                funcTmp.append(BlockDefinition2.getFunction(blockObject.getBlock().getDescription(), inputValues, blockObject.getBlock().isHaveEnable()));
            }
            funcExpr.append(funcTmp);
        }
        return funcExpr.toString();
    }

    /**
     * Turns the pin feeding an input into a C expression, with the following cases. A non-indexed
     * enabled block's _En0 output passes its own enable input through, or "1" when that is
     * unwired. An indexed block's _En0 becomes its _En field. Other indexed outputs become
     * _Name[idx].out. An inline block becomes its local, or its expression inlined recursively. An
     * In becomes its converted symbol, or "_undefined_" when the symbol name is empty. Any other
     * source gives an empty string.
     */
    private static String findInput(Pin otherSidePin, String fbName, String blockPath, String localVar, boolean createLocal, String parentObject, boolean parentIsBlock) {
        CommonBlockObject commonBlockObject = otherSidePin.getCommonBlockObject();
        StringBuilder result = new StringBuilder();
        if (commonBlockObject instanceof BlockObject) {
            Out out = otherSidePin.getPinOut();
            BlockObject blockObject = (BlockObject) commonBlockObject;
            // For inline enabled blocks, _En0 is simply the block's enable input, with negation
            // toggled by type-1 pins at both ends.
            if (!blockObject.getBlock().haveInstanceIndex() && blockObject.getBlock().isHaveEnable() && out.getSymbolRealName().equals("_En0")) {
                List<Pin> otherSideList = blockObject.getInPin(0).getOtherSide();
                boolean outNegated = false;
                if (blockObject.getInPin(0).getPinType() == 1) {
                    outNegated = !outNegated;
                }
                if (!otherSideList.isEmpty()) {
                    Pin pinEnable = otherSideList.get(0);
                    if (pinEnable.getPinType() == 1) {
                        outNegated = !outNegated;
                    }

                    String enableInput = findInput(pinEnable, fbName, blockPath, localVar, createLocal, blockObject.getName(), parentIsBlock);
                    if (outNegated) {
                        result.append("!").append(enableInput);
                    } else {
                        result.append(enableInput);
                    }
                } else {
                    // An unwired enable is treated as on.
                    result.append("1");
                }
            } else {
                // Only indexed blocks reach this branch with _En0. They read the stored field,
                // e.g. "_TON[2]._En"; without a registered index only "_TON" is appended.
                if (blockObject.getBlock().isHaveEnable() && out.getSymbolRealName().equals("_En0")) {
                    result.append(MessageFormat.format("_{0}", blockObject.getBlockName()));
                    Integer indexForBlock = FBManager.getInstance().getIndexForBlock(blockPath + "/" + blockObject.getName());
                    if (indexForBlock != null) {
                        result.append(MessageFormat.format("[{0}]._En", String.valueOf(indexForBlock)));
                    }
                } else {
                    String bName = blockObject.getBlockName();
                    Integer indexForBlock = FBManager.getInstance().getIndexForBlock(blockPath + "/" + blockObject.getName());
                    // Indexed outputs are read from the block's state struct, e.g. "_CTU[0].CV".
                    if (blockObject.getBlock().haveInstanceIndex() == true) {
                        result.append("_" + bName);
                        if (indexForBlock != null) {
                            result.append("[").append(indexForBlock).append("]");
                        }
                        result.append(".").append(out.getSymbolRealName());
                    } else {
                        // Inline blocks marked createLocal are read from their local, e.g. "lv_4".
                        // Unmarked ones are compiled in place, so their expression is nested into
                        // the reader's expression.
                        if (blockObject.createLocal()) {
                            result.append(localVar + "_" + blockObject.getBlockPriority());
                        } else {
                            // parentObject and parentIsBlock come from the caller, so the nested
                            // ternary's fallback is the caller's output or the caller's local.
                            String outExpr = compileBlock(blockObject, blockPath, localVar, fbName, blockObject.createLocal(), parentObject, parentIsBlock);
                            result.append(outExpr);
                        }
                    }
                }
            }
        } else if (commonBlockObject instanceof In) {
            // Literals and addresses are rewritten by convertInOutValue, e.g. "2s" becomes "2000"
            // and "IX3" becomes "IX[3]".
            String name = convertInOutValue(((In) commonBlockObject).getSymbolRealName());
            // An empty symbol name yields the "_undefined_" marker, which functionExpressionString
            // turns into its undefined-input error.
            if (((In) commonBlockObject).getSymbolRealName().equals("")) {
                result.append("_undefined_");
            } else {
                // Non-physical inputs are fields of the block reached through its pointer, e.g.
                // "MAIN_FB->start".
                if (!((In) commonBlockObject).isPhysicalIn()) {
                    name = fbName + "->" + name;
                }
                result.append(MessageFormat.format("{0}", name));
            }
        }
        // Empty when the source is neither a block object nor an In.
        return result.toString();
    }

    /**
     * Prepares the local types of inline library blocks. The first pass marks each inline block to
     * create a local, sets its state to "undefined" and counts it. The first block failing
     * isCorrect or isIsValid ends the method at once with its name, and no types are resolved.
     * After that, passes repeat until every counted block is resolved or a pass resolves none.
     */
    private static String requiredLocalOutputsForLibBlocks(List<ViewableBlockObject> viewables, String localVar, Map<String, String> localVarList) {
        // Counts the inline library blocks still waiting for a final local type.
        int numOfUndefinedLocals = 0;

        for (ViewableBlockObject viewable : viewables) {
            ViewableBlockObject vBo = viewable;
            if (vBo.getBlockObject().getBlock().isCorrect() && vBo.getBlockObject().getBlock().isIsValid()) {
                if (!vBo.getBlockObject().getBlock().notInlineLibrary()) {
                    vBo.getBlockObject().setCreateLocal(true);
                    vBo.getBlockObject().setLocalState("undefined");
                    numOfUndefinedLocals++;
                }
            } else {
                return vBo.getBlockObject().getBlock().getName();
            }
        }
        // A block fed by an "any" output of another inline block can only resolve once that
        // upstream local has a type, so resolution spreads along a chain one pass at a time. The
        // loop ends when the count reaches zero or a pass resolves no further block.
        while (numOfUndefinedLocals > 0) {
            // Snapshot of the count, used to detect a pass that makes no progress.
            int undefinedBefore = numOfUndefinedLocals;
            for (ViewableBlockObject viewable : viewables) {
                ViewableBlockObject vBo = viewable;
                BlockObject blockObject = vBo.getBlockObject();
                if (!blockObject.getBlock().notInlineLibrary()) {
                    if (findMaxInputType(blockObject, localVar, localVarList)) {
                        // findMaxInputType returns true only on the call that moves a block to
                        // "defined", and false for it afterwards, so each counted block is
                        // subtracted at most once.
                        numOfUndefinedLocals--;
                    }
                }
            }
            // A pass without progress ends the loop. The remaining blocks keep the "temp" state
            // and the best type found so far in localVarList.
            if (numOfUndefinedLocals == undefinedBefore) {
                break;
            }
        }
        // null means every block passed isCorrect and isIsValid; it does not mean every type was
        // resolved.
        return null;
    }

    /**
     * Derives the C type of an inline block's local from the types of its connected non-enable
     * inputs. The result is stored in localVarList under localVar_priority, e.g. "lv_3". Returns
     * true only when every connected input supplied a type, which also moves the block's state to
     * "defined".
     */
    private static boolean findMaxInputType(BlockObject blockObject, String localVar, Map<String, String> localVarList) {
        // Blocks resolved in an earlier pass are left alone and do not count again.
        if (blockObject.getLocalState().equals("defined")) {
            return false;
        }

        List<Pin> inList = blockObject.getInList();
        List<String> inputTypes = new ArrayList<>();
        // Counts connected inputs; the gathered types are compared against it to tell "defined"
        // from "temp".
        int inListSize = 0;

        for (int i = 0; i < inList.size(); i++) {
            Pin pin = inList.get(i);
            // The pin named En is excluded only when the block really has an enable; otherwise a
            // pin named En counts like any input.
            if (!pin.getPinName().equals("En") || !blockObject.getBlock().isHaveEnable()) {
                List<Pin> otherSide = pin.getOtherSide();
                if (!otherSide.isEmpty()) {
                    Pin otherSidePin = otherSide.get(0);
                    if (otherSidePin != null) {
                        inListSize++;
                        InOut inOut = otherSidePin.getInOut();
                        // Inputs fed by an In without a type are counted but add no type, which
                        // keeps the block "temp".
                        if (otherSidePin.getCommonBlockObject() instanceof In) {
                            In in = (In) otherSidePin.getCommonBlockObject();
                            String typeC = in.getTypeC();
                            if (typeC != null) {
                                // For Number and Time sources the name is passed on instead of the
                                // type, so getMaxDataType receives the source's name text.
                                inputTypes.add(!(typeC.equals("Number") || typeC.equals("Time")) ? typeC : in.getName());
                            }
                        } else if (otherSidePin.getCommonBlockObject() instanceof BlockObject && inOut != null) {
                            String typeC = inOut.getTypeC();
                            if (typeC != null) {
                                // An "any" output has no fixed type; the upstream block's local
                                // type is used once localVarList has an entry for it. Before that
                                // the input adds nothing and this block stays "temp".
                                if (typeC.equals("any")) {
                                    BlockObject blockObject2 = (BlockObject) otherSidePin.getCommonBlockObject();
                                    // The upstream entry exists as soon as findMaxInputType has
                                    // run for that block, even if it was only "temp", so a guessed
                                    // type can spread downstream.
                                    if (localVarList.containsKey(localVar + "_" + blockObject2.getBlockPriority())) {
                                        inputTypes.add(localVarList.get(localVar + "_" + blockObject2.getBlockPriority()));
                                    }
                                } else {
                                    // Typed block outputs contribute their type directly, or their
                                    // name for Number and Time.
                                    inputTypes.add(!(typeC.equals("Number") || typeC.equals("Time")) ? typeC : inOut.getName());
                                }
                            } else {
                                System.out.println("");
                            }
                        }
                    }
                }
            }
        }

        // Only the equal case defines the block; more types than connected inputs cannot occur,
        // since each counted pin adds at most one type.
        boolean isDefined = false;
        if (inListSize > inputTypes.size()) {
            blockObject.setLocalState("temp");
        } else if (inListSize == inputTypes.size()) {
            blockObject.setLocalState("defined");
            isDefined = true;
        }

        // BIT is the fallback when no input types were found, and it is always used for blocks
        // matching the logical block pattern.
        String maxType = "BIT";
        // Example: inputs of INT and REAL give whatever getMaxDataType ranks highest, while an AND
        // block matching the logical pattern stays BIT.
        if (!inputTypes.isEmpty() && !blockObject.getBlockName().matches(BlockDefinition2.LOGICAL_BLOCK_PATTERN.pattern())) {
            maxType = StructUtils.getMaxDataType(inputTypes);
        }

        // The type is written even for "temp" blocks, so downstream "any" readers can pick it up
        // in the same or a later pass.
        if (!localVarList.containsKey(localVar + "_" + blockObject.getBlockPriority())) {
            localVarList.put(localVar + "_" + blockObject.getBlockPriority(), maxType);
        } else {
            localVarList.replace(localVar + "_" + blockObject.getBlockPriority(), maxType);
        }
        // Returned true only for the transition into "defined", which the caller counts.
        return isDefined;
    }

    @Deprecated
    private static void findCyclesWithTarjan(Collection<? extends Viewable> viewables) {
        // Maps each block to the blocks its outputs feed; insertion order follows the viewables.
        Map<ViewableBlockObject, List<ViewableBlockObject>> graph = new LinkedHashMap<>();
        for (Viewable viewable : viewables) {
            if (viewable instanceof ViewableBlockObject) {
                ViewableBlockObject vbo = (ViewableBlockObject) viewable;
                if (!graph.containsKey(vbo)) {
                    graph.put(vbo, new ArrayList<>());
                }
                // Input pins and the En0 output are not treated as graph edges.
                for (ViewableBlockPin vPin : vbo.getViewablePins()) {
                    if (!vPin.getPin().isIsIn() && !vPin.getPin().getPinName().equals("En0")) {
                        for (ViewablePin otherSidePin : vPin.getOtherSidePins()) {
                            if (otherSidePin.getParent() instanceof ViewableBlockObject) {
                                ViewableBlockObject vbo2 = (ViewableBlockObject) otherSidePin.getParent();
                                // Every block fed by another block loses its local flag here; only
                                // the self-loop case below sets it again.
                                vbo2.getBlockObject().setCreateLocal(false);
                                graph.get(vbo).add(vbo2);
                            }
                        }
                    }
                }
            }
        }
        // Each collection returned by Tarjan.tarjan is handled as one group of blocks.
        Collection<? extends Collection<ViewableBlockObject>> cycleSet = Tarjan.tarjan(graph);
        for (Collection<ViewableBlockObject> cycle : cycleSet) {
            // For a single-block group, only a block whose output is wired back into itself gets
            // its local again. Larger groups change nothing.
            if (cycle.size() == 1) {
                ViewableBlockObject vbo = (ViewableBlockObject) cycle.toArray()[0];
                for (ViewableBlockPin vPin : vbo.getViewablePins()) {
                    if (!vPin.getPin().isIsIn() && !vPin.getPin().getPinName().equals("En0")) {
                        for (ViewablePin otherSidePin : vPin.getOtherSidePins()) {
                            if (otherSidePin.getParent() instanceof ViewableBlockObject) {
                                ViewableBlockObject vbo2 = (ViewableBlockObject) otherSidePin.getParent();
                                // Blocks are matched by instance name, not by object identity.
                                if (vbo.getBlockObject().getName().equals(vbo2.getBlockObject().getName())) {
                                    vbo2.getBlockObject().setCreateLocal(true);
                                }
                            }
                        }
                    }
                }
            } else {
                System.out.println("");
            }
        }
    }

    /**
     * Compiles the whole project starting at MAIN_FB and returns the generator's result, or false
     * after logging an I/O error.
     */
    public static boolean compileFBToC(Project project, String path) {
        try {
            // The MAIN_FB path is built directly from the project directory rather than through a
            // module lookup.
            File fbFile = new File(project.getDirectoryPath() + File.separator + "MAIN_FB" + ".jfb");
            FunctionBlock funcBlock = MarshallUtils.xmlUnmarshallFromFile(fbFile);
            LinkedHashMap<String, Integer> blockMap = new LinkedHashMap<>();
            // A fresh empty instance map is installed before the walk, which then fills it through
            // addBlockIndexToList.
            FBManager.getInstance().setAllBlockInstances(new HashMap<>());
            // Must run before code generation, because compileBlock and findInput rely on the
            // indices recorded here.
            getBlocksAndIndices(project, "MAIN_FB", "MAIN_FB", project.getDirectoryPath(), blockMap);
            // The per-type instance counts, in first-seen order, are handed to FBManager for the
            // generator.
            FBManager.getInstance().setAllBlockTypes(blockMap);
            return CodeGenerator.genCCode(funcBlock, path, project);
        } catch (IOException ex) {
            Logger.getLogger(FBUtils.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Rewrites an address, hex literal or time literal into C. "IX12" becomes "IX[12]", "1FH"
     * becomes "0x1F", "1h2m3s4ms" becomes 3600000+120000+3000+4 = "3723004". Anything else is
     * returned unchanged.
     */
    private static String convertInOutValue(String value) {
        if (isAddress(value)) {
            return value.substring(0, 2) + "[" + value.substring(2) + "]";
        } else if (value.matches("[0-9A-Fa-f]+H")) {
            return "0x" + value.substring(0, value.length() - 1);
        } else if (value.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
            // BigInteger keeps large sums such as "99999h" from overflowing while they are added
            // up.
            BigInteger val = new BigInteger("0");
            Pattern p = Pattern.compile("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?");
            Matcher matcher = p.matcher(value);
            if (matcher.matches()) {
                String h = matcher.group("hours");
                String m = matcher.group("minutes");
                String s = matcher.group("seconds");
                String ms = matcher.group("milliseconds");
                if (h != null) {
                    // Each unit's digits are taken without the suffix letter and multiplied into
                    // milliseconds.
                    val = val.add(new BigInteger(h.substring(0, h.length() - 1)).multiply(new BigInteger("3600000")));
                }
                if (m != null) {
                    val = val.add(new BigInteger(m.substring(0, m.length() - 1)).multiply(new BigInteger("60000")));
                }
                if (s != null) {
                    val = val.add(new BigInteger(s.substring(0, s.length() - 1)).multiply(new BigInteger("1000")));
                }
                if (ms != null) {
                    // Milliseconds drop the two-letter "ms" suffix and are added as they are.
                    val = val.add(new BigInteger(ms.substring(0, ms.length() - 2)));
                }
            }
            return val.toString();
        } else {
            return value;
        }
    }

    /**
     * An address is an area letter I, Q, M or S, a size letter X, B, W, D or L, and one to five
     * digits, e.g. "QW100". The match is uppercase only, and "IX123456" fails.
     */
    public static boolean isAddress(String address) {
        return address.matches("([IQMS]X(\\d{1,5}))") || address.matches("([IQMS]B(\\d{1,5}))") || address.matches("([IQMS]W(\\d{1,5}))") || address.matches("([IQMS]D(\\d{1,5}))") || address.matches("([IQMS]L(\\d{1,5}))");
    }

    /**
     * Shows one error dialog for the first rule the name breaks and returns false. Returns true
     * only when every check passes, with no dialog.
     */
    public static boolean isModuleNameValid(String moduleName) {
        Project activeProject = RootData.getRootData().getProjects().getActiveProject();
        // Compared in lowercase against constants, symbols, variables and data types, so "Motor"
        // clashes with a symbol "MOTOR". This call also refills the shared cons list.
        if (getConstantsAndSymbols(activeProject).contains(moduleName.toLowerCase())) {
            Actions.showErrorDialog(RootData.language.getString("msg.err101"));
        } else if (moduleName.equals("")) {
            Actions.showErrorDialog(RootData.language.getString("msg.err58"));
        } else if (moduleName.contains(".")) {
            Actions.showErrorDialog(RootData.language.getString("msg.err70"));
        } else if (activeProject.getFunctionalBlock(moduleName + ".jfb") != null) {
            Actions.showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err59"), moduleName));
        } else if (activeProject.moduleExists(moduleName)) {
            Actions.showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err06"), moduleName));
        } else if (!SymbolsTab.symNameFormat.matcher(moduleName).matches()) {
            Actions.showErrorDialog(RootData.language.getString("msg.err.module.name.format"));
        } else if (SymbolsTab.addressFormat.matcher(moduleName).matches()) {
            Actions.showErrorDialog(RootData.language.getString("msg.err.module.name.reserved.address"));
        } else if (moduleName.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))")) {
            Actions.showErrorDialog(RootData.language.getString("msg.err.module.name.reserved.number"));
        } else if (moduleName.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
            Actions.showErrorDialog(RootData.language.getString("msg.err.module.name.reserved.time"));
        } else if (RESERVED_WORDS.contains(moduleName) || TypeCellEditor.DEFAULT_TYPES.contains(moduleName) || BlockDefinition2.C_FUNCTIONS.containsValue(moduleName)) {
            Actions.showErrorDialog(RootData.language.getString("msg.err.module.name.reserved"));
        } else if (!(BlockDefinition.ALL_BLOCKS_HASHMAP.values().stream().anyMatch(list -> list.stream().anyMatch(bm -> bm.getName().equalsIgnoreCase(moduleName))) || BlockDefinition2.ALL_BLOCKS_HASHMAP.values().stream().anyMatch(list -> list.stream().anyMatch(bm -> bm.getName().equalsIgnoreCase(moduleName))))) {
            return true;
        } else {
            Actions.showErrorDialog(RootData.language.getString("msg.err.module.name.reserved.block"));
        }
        return false;
    }

    /**
     * User constant names in lowercase, in entry order.
     */
    public static List<String> getUserConstants(Project project) {
        List<String> list = new ArrayList<>();
        for (ConstantsEntry s : project.getUserConstants().getEntries()) {
            list.add(s.getName().toLowerCase());
        }
        return list;
    }

    public static List<String> getUserSymbols(Project project) {
        List<String> list = new ArrayList<>();
        for (SymbolsTableEntry s : project.getUserSymbolsTable().getEntries()) {
            list.add(s.getSymbol().toLowerCase());
        }
        return list;
    }

    /**
     * Addresses are lowercased too, so comparisons against them must lowercase the other side.
     */
    public static List<String> getUserSymbolAddresses(Project project) {
        List<String> list = new ArrayList<>();
        for (SymbolsTableEntry s : project.getUserSymbolsTable().getEntries()) {
            list.add(s.getAddress().toLowerCase());
        }
        return list;
    }

    /**
     * Array, enum and structure names in that order, all lowercase.
     */
    public static List<String> getDataTypes(Project project) {
        List<String> list = new ArrayList<>();
        DataTypes dataTypes = project.getDataTypes();
        sybetro.project.datatypes.arrays.Arrays arr = dataTypes.getArrays();
        Enums enu = dataTypes.getEnums();
        Structures stru = dataTypes.getStructures();

        for (int i = 0; i < arr.size(); i++) {
            list.add(arr.get(i).getName().toLowerCase());
        }
        for (int i = 0; i < enu.size(); i++) {
            list.add(enu.get(i).getName().toLowerCase());
        }
        for (int i = 0; i < stru.size(); i++) {
            list.add(stru.get(i).getName().toLowerCase());
        }
        return list;
    }

    /**
     * The three getters below each return one kind of data type name, lowercased.
     */
    public static List<String> getArrays(Project project) {
        List<String> list = new ArrayList<>();
        sybetro.project.datatypes.arrays.Arrays arr = project.getDataTypes().getArrays();

        for (int i = 0; i < arr.size(); i++) {
            list.add(arr.get(i).getName().toLowerCase());
        }
        return list;
    }

    public static List<String> getEnums(Project project) {
        List<String> list = new ArrayList<>();
        Enums enu = project.getDataTypes().getEnums();

        for (int i = 0; i < enu.size(); i++) {
            list.add(enu.get(i).getName().toLowerCase());
        }
        return list;
    }

    public static List<String> getStructures(Project project) {
        List<String> list = new ArrayList<>();
        Structures stru = project.getDataTypes().getStructures();

        for (int i = 0; i < stru.size(); i++) {
            list.add(stru.get(i).getName().toLowerCase());
        }
        return list;
    }

    /**
     * Variable names lowercased, in entry order.
     */
    public static List<String> getVariables(Project project) {
        List<String> list = new ArrayList<>();
        VariableEntries vars = project.getVariables().getEntries();

        for (int i = 0; i < vars.size(); i++) {
            list.add(vars.get(i).getName().toLowerCase());
        }
        return list;
    }

    /**
     * Gathers system and user constants, system and user symbols, variables and data type names in
     * lowercase, but not function block names. Duplicates are kept. The list returned is the
     * shared cons field.
     */
    public static List<String> getConstantsAndSymbols(Project project) {
        // Clearing makes each call start fresh, but it also empties any list returned by an
        // earlier call.
        cons.clear();
        for (ConstantsEntry s : project.getSystemConstants().getEntries()) {
            cons.add(s.getName().toLowerCase());
        }
        for (ConstantsEntry s : project.getUserConstants().getEntries()) {
            cons.add(s.getName().toLowerCase());
        }
        for (SymbolsTableEntry s : project.getSystemSymbolsTable().getEntries()) {
            cons.add(s.getSymbol().toLowerCase());
        }
        for (SymbolsTableEntry s : project.getUserSymbolsTable().getEntries()) {
            cons.add(s.getSymbol().toLowerCase());
        }

        cons.addAll(getVariables(project));
        cons.addAll(getDataTypes(project));

        // The shared list itself is returned, not a copy.
        return cons;
    }

    /**
     * Function block names in lowercase, with the last four characters removed, which is the
     * length of the ".jfb" suffix used in module lookups.
     */
    public static List<String> getFBNames(Project project) {
        List<String> list = new ArrayList<>();
        list.clear();
        for (int i = 0; i < project.getFunctionalBlocksCount(); i++) {
            String FBName = project.getFunctionalBlock(i).getName();
            list.add(FBName.substring(0, FBName.length() - 4).toLowerCase());
        }
        return list;
    }

    /**
     * System symbol names lowercased; the two getters that follow return system constants and
     * system symbol addresses the same way.
     */
    public static List<String> getSystemSymbols(Project project) {
        List<String> list = new ArrayList<>();
        list.clear();
        for (SymbolsTableEntry s : project.getSystemSymbolsTable().getEntries()) {
            list.add(s.getSymbol().toLowerCase());
        }
        return list;
    }

    public static List<String> getSystemConstants(Project project) {
        List<String> list = new ArrayList<>();
        list.clear();
        for (ConstantsEntry s : project.getSystemConstants().getEntries()) {
            list.add(s.getName().toLowerCase());
        }
        return list;
    }

    public static List<String> getSystemSymbolAddresses(Project project) {
        List<String> adresses = new ArrayList<>();
        for (SymbolsTableEntry s : project.getSystemSymbolsTable().getEntries()) {
            adresses.add(s.getAddress().toLowerCase());
        }
        return adresses;
    }

    /**
     * Comments are lowercased like the names and returned in entry order.
     */
    public static List<String> getSystemSymbolComments(Project project) {
        List<String> adresses = new ArrayList<>();
        for (SymbolsTableEntry s : project.getSystemSymbolsTable().getEntries()) {
            adresses.add(s.getComment().toLowerCase());
        }
        return adresses;
    }

    /**
     * Same as getSystemConstants(Project), but for any constants table passed in.
     */
    public static List<String> getSystemConstants(Constants constants) {
        List<ConstantsEntry> constantList = constants.getEntries();
        List<String> names = new ArrayList<>();
        for (ConstantsEntry s : constantList) {
            names.add(s.getName().toLowerCase());
        }
        return names;
    }

    /**
     * Combines block, symbol, constant and data type names but not variables; duplicates across
     * sources are kept.
     */
    public static List<String> getVarCheck(Project project) {
        List<String> names = new ArrayList<>();

        names.addAll(getFBNames(project));
        names.addAll(getUserSymbols(project));
        names.addAll(getSystemSymbols(project));
        names.addAll(getUserConstants(project));
        names.addAll(getSystemConstants(project));
        names.addAll(getStructures(project));
        names.addAll(getEnums(project));
        names.addAll(getArrays(project));
        return names;
    }

    /**
     * Like getVarCheck but always includes variables, while data type names are added only when
     * dataTypes is true.
     */
    public static List<String> getAllNames(Project project, boolean dataTypes) {
        List<String> names = new ArrayList<>();

        names.addAll(getFBNames(project));
        names.addAll(getUserSymbols(project));
        names.addAll(getSystemSymbols(project));
        names.addAll(getUserConstants(project));
        names.addAll(getSystemConstants(project));
        names.addAll(getVariables(project));

        if (dataTypes) {
            names.addAll(getStructures(project));
            names.addAll(getEnums(project));
            names.addAll(getArrays(project));
        }
        return names;
    }
}
