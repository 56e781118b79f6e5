package sybetro.project.fb.view.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.tableUtils.TypeCellEditor;

/**
 * Representation of FBD variable in tree for display and access in PropertiesPanel and its model
 */
final class MyTreeNode {
    private final String name;
    private final String type;
    private final String path;
    private String value;

    /**
     * Set only on array element nodes. They name the Array data type and the dimension this
     * element indexes, so getChildren can build the next dimension.
     */
    private String arrayName;
    private int arrayDimensionIndex;

    private List<MyTreeNode> children;

    /**
     * Initialize variable without an initial value, e. g. INPUT, OUTPUT or INOUT
     * @param name
     * @param type
     * @param path
     */
    public MyTreeNode(String name, String type, String path) {
        this.name = name;
        this.type = type;
        this.path = path;
    }

    /**
     * Initialize variable which has a value, e. g. parameter or LOCAL
     * @param name
     * @param type
     * @param value
     * @param path
     */
    public MyTreeNode(String name, String type, String value, String path) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.path = path;
    }

    /**
     * Builds an array element node. Only getChildren calls it, passing the array type name and the
     * dimension index of this element.
     */
    private MyTreeNode(String name, String type, String arrayName, int arrayDimensionIndex, String path) {
        this.name = name;
        this.type = type;
        this.arrayName = arrayName;
        this.arrayDimensionIndex = arrayDimensionIndex;
        this.path = path;
    }

    /**
     * @return Name of variable
     */
    public String getName() {
        return name;
    }

    /**
     * @return Complete Type of variable
     */
    public String getType() {
        return type;
    }

    /**
     * @return Value of variable
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets new value of variable which can be shown to the user
     * @param value
     */
    public void setValue(String value) { this.value = value; }

    /**
     * @return Path for identification of variable in data tree
     */
    public String getPath() {
        return path;
    }

    /**
     * Lazy access to child nodes of a variable.
     * Computes list of children nodes if nodes not has children yet.
     * @return Direct children of variable
     */
    public List<MyTreeNode> getChildren() {
        // Children are computed once and then cached. A list set through setChildren is never
        // recomputed.
        if (children == null) {
            Project project = Projects.getProjects().getActiveProject();

            // Element of a named array: create nodes for the next dimension, if there is one
            if (arrayName != null) {
                Optional<Array> optionalArray = project.getDataTypes().getArrays().stream()
                    .filter(a -> a.getName().equals(arrayName))
                    .findAny();
                if (optionalArray.isPresent()) {
                    Array array = optionalArray.get();
                    // If there is no further dimension, the element holds the element type and
                    // falls through to the type checks below. With dimensions [3, 4], index 0
                    // yields 4 children and index 1 falls through.
                    if (arrayDimensionIndex + 1 != array.getDimensions().size()) {
                        Integer dimesion = array.getDimensions().get(arrayDimensionIndex + 1);
                        children = new ArrayList<>(dimesion);
                        for (int i = 0; i < dimesion; i++) {
                            children.add(
                                new MyTreeNode("[" + i + "]",
                                    array.getType(), array.getName(), arrayDimensionIndex + 1,
                                    path + "/[" + i + "]"));
                        }

                        return children;
                    }
                }
            }

            // Array most likely
            if (name.contains("[") && !name.startsWith("[")) {
                int size = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.indexOf(']')));
                children = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    // The elements hold the element type and get their children through the type
                    // checks below.
                    children.add(
                        new MyTreeNode("[" + i + "]",
                            type, path + "/[" + i + "]"));
                }

                return children;
            }

            // No children
            if (TypeCellEditor.DEFAULT_TYPES.contains(type) || project.getDataTypes().isEnum(type)) {
                children = Collections.emptyList();
            }
            // If variable is a STRUCTURE, create a node for every field (recursively)
            else {
                Optional<Structure> optionalStructure = project.getDataTypes().getStructures().stream()
                    .filter(s -> s.getName().equals(type))
                    .findAny();
                if (optionalStructure.isPresent()) {
                    Structure struct = optionalStructure.get();
                    children = struct.getStructureFields().stream()
                        .map(f -> new MyTreeNode(f.getName(), f.getType(), path + "/" + f.getName()))
                        .collect(Collectors.toList());
                }
                else {
                    // If variable is an ARRAY, create nodes for its first dimension
                    Optional<Array> optionalArray = project.getDataTypes().getArrays().stream()
                        .filter(a -> a.getName().equals(type))
                        .findAny();
                    if (optionalArray.isPresent()) {
                        Array array = optionalArray.get();
                        // Only the first dimension is expanded here. Later dimensions are built by
                        // each element through arrayName and arrayDimensionIndex.
                        children = new ArrayList<>(array.getDimensions().get(0));
                        for (int i = 0; i < array.getDimensions().get(0); i++) {
                            children.add(
                                new MyTreeNode("[" + i + "]",
                                    array.getType(), array.getName(), 0, path + "/[" + i + "]"));
                        }
                    }
                    // Other datatypes
                    else
                        children = Collections.emptyList();
                }
            }
        }

        return children;
    }

    /**
     * Sets children of variable
     * (children are automatically set as they are accessed in lazy evaluation.
     * Therefore, only for root items necessary)
     * @param children
     */
    void setChildren(List<MyTreeNode> children) {
        this.children = children;
    }
}
