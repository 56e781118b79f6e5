/*
 * Carries a permission mask for the table and renders it as one bit per user group, lowest bit
 * first. For example, mask 5 with four groups gives 101, padded to 0101, then reversed to 1010.
 */
package sybetro.project.parameters.view;

import sybetro.project.Project;
import sybetro.project.Projects;

/**
 * Wrapper for permission mask.
 */
class PermissionMaskWrapper {

    private final int mask;

    public PermissionMaskWrapper(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public String toString() {
        Project project = Projects.getProjects().getActiveProject();

        StringBuilder binaryString = new StringBuilder(Integer.toBinaryString(mask));

        while (binaryString.length() < project.getUsers().getGroups().size()) {
            binaryString.insert(0, '0');
        }

        return binaryString.reverse().toString();
    }
}
