package sybetro.project.parameters.view;

/**
 * Block node for the parameters tree. It never holds a parameter, so its column cells are empty,
 * it shows the block icon and it cannot be edited.
 */
public class FunctionBlockTreeTableNode extends ParametersTreeTableNode {

    /**
     * Function block type.
     */
    private final int fbType;

    /**
     * Function block instance.
     */
    private final int fbInstance;

    /**
     * Function block name.
     */
    private final String fbName;

    /**
     *
     * @param parent parent node
     */
    public FunctionBlockTreeTableNode(final ParametersTreeTableNode parent) {
        // This form gives the node the name MAIN_FB, with type and instance both set to -1.
        super(parent, "MAIN_FB");
        this.fbName = "MAIN_FB";
        this.fbType = -1;
        this.fbInstance = -1;
    }

    public FunctionBlockTreeTableNode(final ParametersTreeTableNode parent,
            final String blockName,
            final String fbName,
            final int type,
            final int instance) {
        super(parent, blockName);
        this.fbName = fbName;
        this.fbType = type;
        this.fbInstance = instance;
    }

    /**
     *
     * @return function block name
     */
    public String getFBName() {
        return fbName;
    }

    /**
     *
     * @return function block type
     */
    public int getFBType() {
        return fbType;
    }

    /**
     *
     * @return function block instance
     */
    public int getFBInstance() {
        return fbInstance;
    }

}
