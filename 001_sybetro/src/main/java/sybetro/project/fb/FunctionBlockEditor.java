/*
 * Rebuilds a block editor's contents from a stored FunctionBlock and keeps editor listeners and
 * block IDs in step with it. updateBlockEditor is the main path: it re-creates block objects,
 * outs, ins, link paths and comments in the editor context. Before each placed item it sets the
 * context's start grid point and clears it afterwards. Blocks go through addBlockObjectToEditor,
 * which resolves a definition, copies pins and parameter values and hands the new BlockObject to
 * the context. With a block path, updateTypeAndInstances then assigns FBManager IDs, and the
 * FunctionBlock finally receives the rebuilt viewables.
 */
package sybetro.project.fb;

import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.Viewable;
import app.components.editor.cfcEditor.ViewableLink;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableComment;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.BlockMemento;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.BlockObjectParameter;
import app.moduls.iedpro.model.blockEditor.Comment;
import app.moduls.iedpro.model.blockEditor.In;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.Out;
import app.moduls.iedpro.model.blockEditor.OutMemento;
import app.moduls.iedpro.model.blockEditor.Pin;
import app.moduls.iedpro.model.blockEditor.lib.LibBlock;
import app.moduls.iedpro.model.blockEditor.lib.LibBlockMemento;
import app.moduls.iedpro.model.blockEditor.lib.PrimitiveLib;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sybetro.project.fb.blockEditor.BlockEditor;
import sybetro.project.fb.blockEditor.BlockEditorContext;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.fb.view.FBModuleView;

/**
 * Holds the editor context and the model; the model's CFC main block is the owner passed to each
 * new In, Out, Comment and BlockObject built here.
 */
public class FunctionBlockEditor {
    private BlockEditorContext blockEditorContext;
    private Model model;

    /**
     * Leaves both fields null, and the methods that read them do no null check.
     */
    public FunctionBlockEditor() {

    }

    public FunctionBlockEditor(BlockEditor blockEditor, Model model) {
        // The BlockEditor's context is cast, so it must be a BlockEditorContext or this
        // constructor throws ClassCastException.
        this.blockEditorContext = (BlockEditorContext)blockEditor.context;
        this.model = model;
    }

    public BlockEditorContext getContext() { return blockEditorContext; }
    public List<Viewable> getViewables() {return this.blockEditorContext.getViewables();}
    public List<Viewable> getSelectedViewables() { return this.blockEditorContext.getSelectedViewables(); }

    /**
     * One view object is registered for all five kinds of context events: double-click, selection
     * moved, zoom, added viewable and properties.
     */
    public void setListeners(FBModuleView fbView) {
        this.blockEditorContext.setDoubleClickListener(fbView);
        this.blockEditorContext.setSelectionMovedListener(fbView);
        this.blockEditorContext.setZoomListener(fbView);
        this.blockEditorContext.setAddViewableListener(fbView);
        this.blockEditorContext.setPropertiesListener(fbView);
    }

    /**
     * blockPath may be null, in which case type and instance IDs are left alone. Steps run as
     * blocks and outs, then ins, links and comments, and updateViewables comes last so it receives
     * the viewables and the block's blocks and outs after every addition made here.
     */
    public void updateBlockEditor(FunctionBlock functionBlock, String blockPath) {
        // A non-empty priority map replaces the separate block and out lists: its values are
        // replayed in the map's iteration order, mixing blocks and outs, and viewables of any
        // other type in it are skipped. With an empty map, all blocks are added before all outs.
        if (!functionBlock.getPriorityMap().isEmpty()) {
            for (Viewable viewable : functionBlock.getPriorityMap().values()) {
                if (viewable instanceof ViewableBlockObject) {
                    ViewableBlockObject vBlockObject = (ViewableBlockObject)viewable;
                    // The start grid point is set to the saved position before the item is added
                    // and reset to null right after it.
                    this.blockEditorContext.setStartGridPoint(vBlockObject.getGridPoint());
                    BlockObject blockObject = vBlockObject.getBlockObject();
                    // The definition is looked up by block name, input count, pin lists and enable
                    // flag; when none is found an error block with the same name and pins is used,
                    // and the block is dropped only if that is null too.
                    BlockMemento blockMemento = BlockDefinition.getInstance().getFuncBlock(blockObject.getBlockName(), blockObject.getInList().size(),
                            blockObject.getInList(), blockObject.getOutList(), blockObject.getBlock().isHaveEnable());
                    if (blockMemento == null) {
                        blockMemento = BlockDefinition.getInstance().createErrorBlock(blockObject.getBlockName(),
                                blockObject.getInList(), blockObject.getOutList());
                    }
                    if (blockMemento != null) {
                        blockMemento.setHaveEnable(vBlockObject.getBlockObject().getBlock().isHaveEnable());
                        // The recursion flag on the new memento is the negation of the stored
                        // block's isIsValid result.
                        blockMemento.setRecursion(!vBlockObject.getBlockObject().getBlock().isIsValid());
                        addBlockObjectToEditor(blockMemento, blockObject.getInList(), blockObject.getOutList(), blockObject.getParameters());
                    }
                    this.blockEditorContext.setStartGridPoint(null);
                } else if (viewable instanceof ViewableOut) {
                    ViewableOut vOut = (ViewableOut)viewable;
                    this.blockEditorContext.setStartGridPoint(vOut.getGridPoint());
                    OutMemento outMemento = new OutMemento();
                    outMemento.setName(vOut.getOut().getName());
                    outMemento.setPin(vOut.getViewablePin().getPin().copy());
                    // For the function block named MAIN_FB the source Out is flagged physical
                    // before the new Out is built and vOut.isPhysicalOut() is read.
                    if (functionBlock.getName().equals("MAIN_FB")) {
                        vOut.getOut().setPhysicalOut(true);
                    }

                    // The new Out is owned by the main block, built from a fresh memento holding
                    // the name and a copy() of the pin, and takes the source's type and enable
                    // flag.
                    Out out = new Out(this.model.getCfcModel().getMainBlock(), outMemento, vOut.isPhysicalOut(), false);
                    out.setTypeC(vOut.getOut().getTypeC());
                    out.setHaveEnable(vOut.getOut().isHaveEnable());

                    this.blockEditorContext.getBlock().addOut(out);
                    this.blockEditorContext.setStartGridPoint(null);
                }
            }
        }  else {
            // Same block handling as in the priority-map branch, walked over the block list in its
            // own order.
            for (ViewableBlockObject vBlockObject : functionBlock.getBlockObjects()) {
                this.blockEditorContext.setStartGridPoint(vBlockObject.getGridPoint());
                BlockObject blockObject = vBlockObject.getBlockObject();
                BlockMemento blockMemento = BlockDefinition.getInstance().getFuncBlock(blockObject.getBlockName(), blockObject.getInList().size(),
                        blockObject.getInList(), blockObject.getOutList(), blockObject.getBlock().isHaveEnable());
                if (blockMemento == null) {
                    blockMemento = BlockDefinition.getInstance().createErrorBlock(blockObject.getBlockName(),
                            blockObject.getInList(), blockObject.getOutList());
                }
                if (blockMemento != null) {
                    blockMemento.setHaveEnable(vBlockObject.getBlockObject().getBlock().isHaveEnable());
                    blockMemento.setRecursion(!vBlockObject.getBlockObject().getBlock().isIsValid());
                    addBlockObjectToEditor(blockMemento, blockObject.getInList(), blockObject.getOutList(), blockObject.getParameters());
                }
                this.blockEditorContext.setStartGridPoint(null);
            }

            // Outs follow all blocks here, with the same MAIN_FB handling.
            for (ViewableOut vOut : functionBlock.getOuts()) {
                this.blockEditorContext.setStartGridPoint(vOut.getGridPoint());
                OutMemento outMemento = new OutMemento();
                outMemento.setName(vOut.getOut().getName());
                outMemento.setPin(vOut.getViewablePin().getPin().copy());
                if (functionBlock.getName().equals("MAIN_FB")) {
                    vOut.getOut().setPhysicalOut(true);
                }

                Out out = new Out(this.model.getCfcModel().getMainBlock(), outMemento, vOut.isPhysicalOut(), false);
                out.setTypeC(vOut.getOut().getTypeC());
                out.setHaveEnable(vOut.getOut().isHaveEnable());

               this.blockEditorContext.getBlock().addOut(out);
               this.blockEditorContext.setStartGridPoint(null);
            }
        }

        // Inputs are taken from the ins list whichever branch ran above; unlike outs they keep the
        // source's physical flag and get no enable flag.
        for (ViewableIn vIn : functionBlock.getIns()) {
            this.blockEditorContext.setStartGridPoint(vIn.getGridPoint());
            InMemento inMemento = new InMemento();
            inMemento.setName(vIn.getIn().getName());
            inMemento.setPin(vIn.getViewablePin().getPin().copy());
            In in = new In(this.model.getCfcModel().getMainBlock(), inMemento, vIn.getIn().isPhysicalIn(), false);
            in.setTypeC(vIn.getIn().getTypeC());
            this.blockEditorContext.getBlock().addIn(in);
            this.blockEditorContext.setStartGridPoint(null);
        }

        // Link paths are rebuilt one group at a time, each sent to addLinkFromXml as a sequence of
        // grid points walked segment by segment.
        List<String> linkGroups = this.findAllLinkGroups(functionBlock.getLinks());

        for (String group : linkGroups) {
            GridPoint currentStart = null;
            GridPoint currentEnd = null;
            List<ViewableLink> nonUseLinks = new ArrayList<>();

            // All links are scanned in list order for each group. A segment with no previous link
            // opens the path with its start; a middle segment is chained only when its start
            // equals the current end. Example with segments A->B, B->C, C->D in that order: the
            // points sent are A, B, then B, C, then D, and the loop breaks.
            for (ViewableLink vLink : functionBlock.getLinks()) {
                if (vLink.getGroupName() != null && vLink.getGroupName().equals(group)) {
                    if (!vLink.isPreviousLinkExists()) {
                        currentStart = vLink.getStart();
                        currentEnd = vLink.getEnd();
                        this.blockEditorContext.addLinkFromXml(currentStart);
                    } else if (vLink.isNextLinkExists()) {
                        if (currentStart != null) {
                            if (vLink.getStart().equals(currentEnd)) {
                                this.blockEditorContext.addLinkFromXml(currentEnd);
                                currentEnd = vLink.getEnd();
                            }
                        } else {
                            // A middle segment seen before the opening one is held here until the
                            // last segment, when it is chained on if it starts at the current end.
                            nonUseLinks.add(vLink);
                        }
                    }

                    // The segment with no next link closes the group: held segments are replayed
                    // from the current end, the final end point is added, and the break skips any
                    // later links of this group.
                    if (!vLink.isNextLinkExists()) {
                        for (ViewableLink nonUseLink : nonUseLinks) {
                            if (currentEnd != null && nonUseLink.getStart().equals(currentEnd)) {
                                this.blockEditorContext.addLinkFromXml(currentEnd);
                                currentEnd = nonUseLink.getEnd();
                            }
                        }
                        this.blockEditorContext.addLinkFromXml(vLink.getEnd());
                        break;
                    } else if (vLink.getEnd().equals(currentEnd)) {
                        this.blockEditorContext.addLinkFromXml(vLink.getEnd());
                    }
                }
            }
        }

        // Comments become new Comment objects owned by the main block, keeping text, colour and
        // grid width and height.
        for (ViewableComment vComment : functionBlock.getComments()) {
            this.blockEditorContext.setStartGridPoint(vComment.getGridPoint());
            Comment comment = new Comment(this.model.getCfcModel().getMainBlock());
            comment.setComment(vComment.getComment().getComment());
            comment.setCommentColor(vComment.getComment().getCommentColor());
            this.blockEditorContext.getBlock().addComment(comment, vComment.getGridWidth(), vComment.getGridHeight());
            this.blockEditorContext.setStartGridPoint(null);
        }

        // IDs are only assigned when the caller supplies the block's path.
        if (blockPath != null) {
            updateTypeAndInstances(functionBlock, blockPath);
        }

        functionBlock.updateViewables(this.getViewables(), this.blockEditorContext.getBlock().getBlocksAndOuts());
    }

    /**
     * Saved pins override the definition's pins only when the counts match exactly; a null list or
     * a count mismatch keeps the definition's own pins. For example 3 saved ins against a
     * definition with 2 leave both definition ins unchanged.
     */
    public void addBlockObjectToEditor(BlockMemento blockMemento, List<Pin> inList, List<Pin> outList, List<BlockObjectParameter> parameters) {
        int i = 0;
        if (inList != null && inList.size() == blockMemento.getInsNumber()) {
            for (InMemento in : blockMemento.getIns()) {
                in.setPin(inList.get(i++).copy());
            }
        }

        i = 0;
        if (outList != null && outList.size() == blockMemento.getOutsNumber()) {
            for (OutMemento out : blockMemento.getOuts()) {
                out.setPin(outList.get(i++).copy());
            }
        }

        BlockObject blockObjectNEW;
        // Library blocks are built against library index 0 of the CFC model, which Model's
        // constructor fills with its first library; any other memento becomes a plain Block.
        if (blockMemento instanceof LibBlockMemento) {
            PrimitiveLib primitiveLib = model.getCfcModel().getLib(0);
            LibBlock libBlock = new LibBlock(primitiveLib, (LibBlockMemento)blockMemento);
            libBlock.updateBlock(model.getCfcModel(), blockMemento);
            blockObjectNEW = new BlockObject(model.getCfcModel().getMainBlock(), libBlock);
        }
        else {
            Block block = new Block(model.getCfcModel(), blockMemento);
            blockObjectNEW = new BlockObject(model.getCfcModel().getMainBlock(), block);
        }

        // Saved values move over by parameter name: saved names absent from the new block are
        // dropped, new parameters without a saved match keep their defaults, and every new
        // parameter sharing a name gets the value.
        if (parameters != null) {
            for (BlockObjectParameter paramOld : parameters) {
                for (BlockObjectParameter paramNew : blockObjectNEW.getParameters()) {
                    if (paramOld.getName().equals(paramNew.getName())) {
                        paramNew.setValue(paramOld.getValue());
                    }
                }
            }
        }

        // Called while the caller's start grid point is still set.
        this.blockEditorContext.addBlockObjectFromXml(blockObjectNEW);
    }

    /**
     * IDs are assigned twice, first on the FunctionBlock's own block objects, then on the block
     * objects now in the editor, each only when FBManager has both instances and types. The
     * instance ID comes from getIndexForBlock on blockPath + "/" + the object's name; a null
     * result leaves that object untouched.
     */
    public void updateTypeAndInstances(FunctionBlock functionBlock, String blockPath) {
        for (ViewableBlockObject vBo : functionBlock.getBlockObjects()) {
            if (!FBManager.getInstance().getAllBlockInstances().isEmpty() && !FBManager.getInstance().getAllBlockTypes().isEmpty()) {
                Integer instanceId = FBManager.getInstance().getIndexForBlock(blockPath + "/" + vBo.getBlockObject().getName());
                if (instanceId != null) {
                    vBo.getBlockObject().setInstanceID(instanceId);
                    // The type ID is the position of the block's description among the keys of
                    // getAllBlockTypes in iteration order; the map's values are not read. With
                    // keys iterating as X, Y, Z and description Z, typeID becomes 2; no match
                    // leaves the type ID as it was.
                    int typeID = 0;
                    for (Map.Entry<String, Integer> entry : FBManager.getInstance().getAllBlockTypes().entrySet()) {
                        String block = entry.getKey();
                        if (vBo.getBlockObject().getBlock().getDescription().equals(block)) {
                            vBo.getBlockObject().setTypeID(typeID);
                        }
                        typeID++;
                    }
                }
            }
        }

        if (!FBManager.getInstance().getAllBlockInstances().isEmpty() && !FBManager.getInstance().getAllBlockTypes().isEmpty()) {
            for (Viewable viewable : this.blockEditorContext.getViewables()) {
                if (viewable instanceof ViewableBlockObject) {
                    Integer instanceId = FBManager.getInstance().getIndexForBlock(blockPath + "/" +((ViewableBlockObject) viewable).getBlockObject().getName());
                    if (instanceId != null) {
                        ((ViewableBlockObject) viewable).getBlockObject().setInstanceID(instanceId);
                        int typeID = 0;
                        for (String block : FBManager.getInstance().getAllBlockTypes().keySet()) {
                            if (((ViewableBlockObject) viewable).getBlockObject().getBlock().getDescription().equals(block)) {
                                ((ViewableBlockObject) viewable).getBlockObject().setTypeID(typeID);
                            }
                            typeID++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects distinct group names, in first-seen order, of links whose viewable type is 1. A
     * null group name can be collected once, but updateBlockEditor matches only non-null names, so
     * such a group sends no points.
     */
    private List<String> findAllLinkGroups(List<ViewableLink> viewables) {
        List<String> groups = new LinkedList<>();
        for (ViewableLink viewableLink : viewables) {
            if (viewableLink.getViewableType() == 1 && !groups.contains(viewableLink.getGroupName())) {
                groups.add(viewableLink.getGroupName());
            }
        }
        return groups;
    }

    // set change-type listener for block objects
    public void setListenerForChangeType() {
        int i = 0;
        for (Viewable viewable : this.getViewables()) {
            if (viewable instanceof ViewableBlockObject) {
                ViewableBlockObject vbo = (ViewableBlockObject)viewable;
                // An existing listener is kept; only block objects with none get the
                // BlockDefinition singleton.
                if (vbo.getChangeTypeListener() == null) {
                    vbo.setChangeTypeListener(BlockDefinition.getInstance());
                }
            }
            i++;
        }

    }
}
