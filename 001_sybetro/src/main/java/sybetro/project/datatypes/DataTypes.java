/*
 * Holds a project's user-defined structures, arrays and enums and turns them into a C header.
 * exportToFileDevice checks names across all three kinds and orders the output so each structure
 * or array comes after every structure or array it embeds. It writes the file only if every check
 * passes, and it reports problems as a returned message rather than an exception. structComplexity
 * and arrayComplexity call each other through field and element types, and they share the
 * usedStructs and usedArrays lists so each definition is written once. The lookup helpers match by
 * name alone.
 */
package sybetro.project.datatypes;

import core.persist.Persistable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import sybetro.project.Project;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.arrays.Arrays;
import sybetro.project.datatypes.enums.Enums;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.datatypes.structures.StructureField;
import sybetro.project.datatypes.structures.Structures;
import sybetro.project.datatypes.view.DataTypesTab;

public class DataTypes implements Persistable {

    /**
     * Marked transient like the tab fields, so default Java serialization skips it; the
     * no-argument constructor leaves it null.
     */
    public transient Project project;
    private transient boolean isTabVisible = false;
    /**
     * Created lazily by getDataTypesTab or setIsTabVisible and kept when the tab is hidden, so
     * showing it again reuses the same instance.
     */
    private transient DataTypesTab dataTypesTab;
    private Structures structures;
    private Arrays arrays;
    private Enums enums;

    public DataTypes() {
        this.structures = new Structures();
        this.arrays = new Arrays();
        this.enums = new Enums();
    }

    public DataTypes(Project project) {
        this.structures = new Structures();
        this.arrays = new Arrays();
        this.enums = new Enums();

        this.project = project;
    }

    public Structures getStructures() {
        return structures;
    }

    public void setStructures(Structures structures) {
        this.structures = structures;
    }

    public Arrays getArrays() {
        return arrays;
    }

    public void setArrays(Arrays arrays) {
        this.arrays = arrays;
    }

    public Enums getEnums() {
        return enums;
    }

    public void setEnums(Enums enums) {
        this.enums = enums;
    }

    public void save() {
    }

    public boolean isTabVisible() {
        return isTabVisible;
    }

    public void setIsTabVisible(boolean isTabVisible) {
        this.isTabVisible = isTabVisible;
        // Only showing does any work; hiding just clears the flag. Each show calls reInit so the
        // tab reflects the current collections.
        if (isTabVisible) {
            if (dataTypesTab == null) {
                dataTypesTab = new DataTypesTab(this);
            }
            dataTypesTab.reInit();
        }
    }

    public DataTypesTab getDataTypesTab() {
        if (dataTypesTab == null) {
            dataTypesTab = new DataTypesTab(this);
        }
        return dataTypesTab;
    }

    /**
     * Returns null after the header is written, or an error message; on any error it returns
     * before the file is opened, so nothing is written. IOException can only come from the final
     * write.
     */
    public String exportToFileDevice(File file) throws IOException {
        StringBuilder buffer = new StringBuilder();

        // Include guard and a fixed set of base typedefs, emitted before any user type.
        buffer.append("#ifndef DATA_TYPES_H\n");
        buffer.append("#define DATA_TYPES_H\n");
        buffer.append("#include <stdint.h>\n\n");
        buffer.append("typedef uint8_t BIT;\n");
        buffer.append("typedef int8_t  BYTE;\n");
        buffer.append("typedef int16_t WORD;\n");
        buffer.append("typedef int32_t DWORD;\n");
        buffer.append("typedef int64_t LWORD;\n");
        buffer.append("typedef char STRING[32];\n");
        buffer.append("typedef float FLOAT;\n");
        buffer.append("typedef int BOOL;\n");
        buffer.append("typedef void* VOID;\n\n");

        // Names are collected in the order enums, structures, arrays, so a structure may not reuse
        // an enum's name and an array may not reuse either.
        List<String> usedTypeNames = new ArrayList<>();

        // Enums are written first with no dependency handling; only their names are checked for
        // duplicates.
        for (sybetro.project.datatypes.enums.Enum e : enums) {
            if (usedTypeNames.contains(e.getName())) {
                return "Error in enums, name \"" + e.getName() + "\" already exists";
            }
            buffer.append(e);
            usedTypeNames.add(e.getName());
        }

        String structBuffer, arrayBuffer;
        List<Structure> usedStructs = new ArrayList<>();
        List<Array> usedArrays = new ArrayList<>();

        for (Structure structure : structures) {
            if (!usedTypeNames.contains(structure.getName())) {
                usedTypeNames.add(structure.getName());
                // contains uses Structure.equals (name and fields). Example: A embeds B and B is
                // listed after A; B is written while A is handled, so at B's own turn only its
                // name is recorded and nothing is printed again.
                if (!usedStructs.contains(structure)) {
                    usedStructs.add(structure);
                    String namesInLoop = "";
                    // Starts with an empty chain; structComplexity adds this structure's name
                    // itself.
                    structBuffer = structComplexity(structure, usedStructs, usedArrays, namesInLoop);
                    if (structBuffer == null) {
                        return "Error in the definition of structure: " + structure.getName();
                    }
                    buffer.append(structBuffer);
                    // The dependencies returned above come first, then this definition, as C needs
                    // a type defined before it is embedded.
                    buffer.append(structure.toString());
                    buffer.append("\n");
                }
            } else {
                return "Error in structures, name \"" + structure.getName() + "\" already exists";
            }
        }

        for (Array array : arrays) {
            if (!usedTypeNames.contains(array.getName())) {
                usedTypeNames.add(array.getName());
                if (!usedArrays.contains(array)) {
                    usedArrays.add(array);
                    String namesInLoop = "";
                    // Same scheme as for structures: dependencies first, then the array itself.
                    arrayBuffer = arrayComplexity(array, usedStructs, usedArrays, namesInLoop);
                    if (arrayBuffer == null) {
                        return "Error in the definition of array: " + array.getName();
                    }
                    buffer.append(arrayBuffer);
                    buffer.append(array.toString());
                    buffer.append("\n");
                }
            } else {
                return "Error in arrays, name \"" + array.getName() + "\" already exists";
            }
        }

        buffer.append("#endif\n");

        // Reached only when every check passed; FileWriter overwrites the file and uses the
        // platform default charset.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
            out.write(buffer.toString());
            out.flush();
        }

        return null;
    }

    /**
     * Returns the definitions that must precede structure (not structure itself), or null when a
     * field type leads back into the current chain. Diamond example: A has fields of types B and
     * C, both embed D; the result is D, B, C, and the caller then adds A.
     */
    private String structComplexity(Structure structure, List<Structure> usedStructs, List<Array> usedArrays, String namesInLoop) {
        StringBuilder builder = new StringBuilder();
        // Each name is wrapped in slashes so "/B/" never matches inside "/AB/". String is
        // immutable, so the addition stays local to this call and sibling fields don't see each
        // other's chains.
        namesInLoop += "/" + structure.getName() + "/";
        for (StructureField field : structure.getStructureFields()) {
            if (this.isStructure(field.getType())) {
                // Cycle check: A with a field of type B and B with a field of type A gives chain
                // "/A//B/", which contains "/A/", so null propagates up to the export.
                if (namesInLoop.contains("/" + field.getType() + "/")) {
                    return null;
                }
                Structure structure1 = this.getStructure(field.getType());
                // Recursion runs even for an already written structure; its nested dependencies
                // are filtered by the shared used lists, so nothing is written twice.
                String structBuffer = structComplexity(structure1, usedStructs, usedArrays, namesInLoop);
                if (structBuffer == null) {
                    return null;
                }
                builder.append(structBuffer);
                if (!usedStructs.contains(structure1)) {
                    builder.append(structure1.toString());
                    builder.append("\n");
                    usedStructs.add(structure1);
                }
            }
            // Same handling when the field's type names an array.
            if (this.isArray(field.getType())) {
                if (namesInLoop.contains("/" + field.getType() + "/")) {
                    return null;
                }
                Array array1 = this.getArray(field.getType());
                String arrayBuffer = arrayComplexity(array1, usedStructs, usedArrays, namesInLoop);
                if (arrayBuffer == null) {
                    return null;
                }
                builder.append(arrayBuffer);
                if (!usedArrays.contains(array1)) {
                    builder.append(array1.toString());
                    builder.append("\n");
                    usedArrays.add(array1);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Counterpart of structComplexity for an array: it follows the single element type instead of
     * a field list, with the same chain check and shared used lists.
     */
    private String arrayComplexity(Array array, List<Structure> usedStructs, List<Array> usedArrays, String namesInLoop) {
        StringBuilder builder = new StringBuilder();
        namesInLoop += "/" + array.getName() + "/";
        String fieldType = array.getType();
        if (this.isStructure(fieldType)) {
            if (namesInLoop.contains("/" + fieldType + "/")) {
                return null;
            }
            Structure structure1 = this.getStructure(fieldType);
            String structBuffer = structComplexity(structure1, usedStructs, usedArrays, namesInLoop);
            if (structBuffer == null) {
                return null;
            }
            builder.append(structBuffer);
            if (!usedStructs.contains(structure1)) {
                builder.append(structure1.toString());
                builder.append("\n");
                usedStructs.add(structure1);
            }
        }
        // Covers arrays whose elements are themselves arrays.
        if (this.isArray(fieldType)) {
            if (namesInLoop.contains("/" + fieldType + "/")) {
                return null;
            }
            Array array1 = this.getArray(fieldType);
            String arrayBuffer = arrayComplexity(array1, usedStructs, usedArrays, namesInLoop);
            if (arrayBuffer == null) {
                return null;
            }
            builder.append(arrayBuffer);
            if (!usedArrays.contains(array1)) {
                builder.append(array1.toString());
                builder.append("\n");
                usedArrays.add(array1);
            }
        }

        return builder.toString();
    }

    /**
     * Exact, case-sensitive match on the name; a null type matches nothing.
     */
    public boolean isStructure(String type) {
        return structures.stream().anyMatch((s) -> (s.getName().equals(type)));
    }

    public boolean isArray(String type) {
        return arrays.stream().anyMatch((a) -> (a.getName().equals(type)));
    }

    public boolean isEnum(String type) {
        return enums.stream().anyMatch((e) -> (e.getName().equals(type)));
    }

    /**
     * Returns a structure with that name, or null if there is none; if names repeat, findAny
     * leaves unspecified which one is returned.
     */
    public Structure getStructure(String type) {
        Optional<Structure> optional = structures.stream().filter((s) -> (s.getName().equals(type))).findAny();
        if (optional.isPresent()) {
            return optional.get();
        } else {
            return null;
        }
    }

    public Array getArray(String type) {
        Optional<Array> optional = arrays.stream().filter((a) -> (a.getName().equals(type))).findAny();
        if (optional.isPresent()) {
            return optional.get();
        } else {
            return null;
        }
    }

    public sybetro.project.datatypes.enums.Enum getEnum(String type) {
        Optional<sybetro.project.datatypes.enums.Enum> optional = enums.stream().filter((e) -> (e.getName().equals(type))).findAny();
        if (optional.isPresent()) {
            return optional.get();
        } else {
            return null;
        }
    }

}
