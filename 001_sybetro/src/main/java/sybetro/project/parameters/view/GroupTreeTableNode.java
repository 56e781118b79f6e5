package sybetro.project.parameters.view;

/**
 * Group node without a parameter. The two flags pick its icon, and only a non-default group can
 * have its name edited.
 */
public class GroupTreeTableNode extends ParametersTreeTableNode {

    /**
     *
     * @param parent parent
     * @param name group name
     * @param isGroup is group node
     * @param isDefaultGroup is default group node
     */
    public GroupTreeTableNode(final ParametersTreeTableNode parent,
            final String name,
            final boolean isGroup,
            final boolean isDefaultGroup) {
        super(parent, name, isGroup, isDefaultGroup);
    }
}
