package sybetro.online.view;

import java.util.ArrayList;
import java.util.List;

import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;

/**
 * One function block instance in the tree of instances below a function block, with its instance path.
 */
public class FBTreeNode {

    private final FBTreeNode parent;
    private final String blockName;
    private final String blockPath;
    private final ViewableBlockObject viewableBlockObject;
    private final List<FBTreeNode> children = new ArrayList<>();

    public FBTreeNode(FBTreeNode parent, String blockName, String blockPath, ViewableBlockObject vBo) {
        this.parent = parent;
        this.blockName = blockName;
        this.blockPath = blockPath;
        this.viewableBlockObject = vBo;
    }

    public List<FBTreeNode> getChildren() {
        return children;
    }
}
