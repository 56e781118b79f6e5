/*
 * Computes C-style memory layout for project data types: byte sizes, alignments and member
 * offsets, with user structures, arrays and enums looked up by name in the active project. process
 * lays out a list of member types using getDataTypeSize and getMaxMember, which call process again
 * for nested structures. getMaxDataType and calculateNumberType sort numeric, hexadecimal, float
 * and duration literals into BYTE, WORD, DWORD, LWORD or FLOAT and pick the widest of several
 * operands.
 */
package sybetro.utils;

import app.moduls.iedpro.model.blockEditor.BlockMemento;
import app.moduls.iedpro.model.blockEditor.BlockParameterMemento;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.LocalMemento;
import app.moduls.iedpro.model.blockEditor.OutMemento;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.datatypes.structures.StructureField;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.tableUtils.TypeCellEditor;

public class StructUtils {

    /**
     * Each member is padded up to its alignment before being placed, and its size and offset are
     * stored at the same index as in types. For example, if the project defines no structure or
     * array named BYTE or DWORD, then {"BYTE", "DWORD"} puts BYTE at 0 with size 1, pads 1 up to
     * 4, and puts DWORD at 4, for a total of 8.
     */
    public static StructInfo process(String[] types) {
        StructInfo si = new StructInfo();
        si.size = 0;
        si.sizes = new int[types.length];
        si.locations = new int[types.length];
        // Tracks the strictest member alignment seen; starting at 1 makes an empty list yield size
        // 0.
        int max = 1;
        for (int i = 0; i < types.length; i++) {
            String arg = types[i];
            // A STRING takes 32 bytes but needs no alignment, so it is placed right at the current
            // offset.
            if (arg.equals("STRING")) {
                si.sizes[i] = 32;
                si.locations[i] = si.size;
                si.size += 32;
                if (1 > max) {
                    max = 1;
                }
            } else if (arg.contains("[")) {
                String type = arg.substring(0, arg.indexOf("["));
                int length = Integer.parseInt(arg.substring(arg.indexOf('[') + 1, arg.indexOf(']')));
                int s = getDataTypeSize(type);
                int align = getMaxMember(type);
                if (align > max) {
                    max = align;
                }

                while (si.size % align != 0) {
                    si.size += 1;
                }
                si.sizes[i] = s * length;
                si.locations[i] = si.size;
                si.size += s * length;
            } else {
                Project project = Projects.getProjects().getActiveProject();
                Optional<Structure> optionalStructure;
                // A named structure is aligned to its widest member and sized by running process
                // over its own field types, which already adds that structure's tail padding.
                if ((optionalStructure = project.getDataTypes().getStructures().stream().filter(s -> s.getName().equals(arg)).findAny()).isPresent()) {
                    Structure struct = optionalStructure.get();
                    int s = getMaxMember(arg);
                    if (s > max) {
                        max = s;
                    }

                    while (si.size % s != 0) {
                        si.size += 1;
                    }

                    String[] fields = struct.getStructureFields().stream().map(f -> f.getType()).toArray(String[]::new);
                    int size = process(fields).size;
                    si.sizes[i] = size;
                    si.locations[i] = si.size;
                    si.size += size;
                } else {
                    Optional<Array> optionalArray;
                    if ((optionalArray = project.getDataTypes().getArrays().stream().filter(a -> a.getName().equals(arg)).findAny()).isPresent()) {
                        Array array = optionalArray.get();
                        int s = getMaxMember(array.getType());
                        if (s > max) {
                            max = s;
                        }

                        while (si.size % s != 0) {
                            si.size += 1;
                        }

                        Integer length = 1;
                        // reduce starts from 1 and multiplies all dimensions, so dimensions [2, 3]
                        // of a 4-byte element give 4 × 6 = 24 bytes.
                        length = array.getDimensions().stream().map(d -> d).reduce(length, (Integer accumulator, Integer d) -> accumulator * d);

                        int size = getDataTypeSize(array.getType());
                        si.sizes[i] = size * length;
                        si.locations[i] = si.size;
                        si.size += size * length;
                    } else {
                        // What remains is a built-in type or an enum, aligned to its own size; an
                        // unknown name makes getDataTypeSize throw IllegalArgumentException, which
                        // aborts the whole layout.
                        int s = getDataTypeSize(arg);
                        if (s > max) {
                            max = s;
                        }

                        while (si.size % s != 0) {
                            si.size += 1;
                        }
                        si.sizes[i] = s;
                        si.locations[i] = si.size;
                        si.size += s;
                    }
                }
            }
        }
        // Tail padding rounds the total up to the strictest alignment so that repeated copies stay
        // aligned, e.g. {"DWORD", "BYTE"} ends at 5 and is rounded to 8.
        while (si.size % max != 0) {
            si.size += 1;
        }

        return si;
    }

    public static int getDataTypeSize(String dataType) {
        // Fixed byte sizes for built-in names; BIT takes a whole byte.
        switch (dataType) {
            case "BIT":
            case "BYTE":
            case "int8_t":
            case "uint8_t":
                return 1;
            case "WORD":
            case "int16_t":
            case "uint16_t":
                return 2;
            case "DWORD":
            case "int32_t":
            case "uint32_t":
            case "int":
            case "float":
            case "FLOAT":
            case "VOID":
                return 4;
            case "LWORD":
            case "int64_t":
            case "uint64_t":
                return 8;
            case "STRING":
                return 32;
            // Other names are resolved in the active project. A structure's size is process over
            // its field types, padding included. An array's size is its element size times the
            // product of its dimensions. An enum takes 1 byte.
            default: {
                Project project = Projects.getProjects().getActiveProject();

                Optional<Structure> optionalStructure = project.getDataTypes().getStructures().stream().filter(s -> s.getName().equals(dataType)).findAny();
                if (optionalStructure.isPresent()) {
                    Structure struct = optionalStructure.get();
                    String[] fields = struct.getStructureFields().stream().map(f -> f.getType()).toArray(String[]::new);
                    return process(fields).size;
                } else {

                    Optional<Array> optionalArray = project.getDataTypes().getArrays().stream().filter(a -> a.getName().equals(dataType)).findAny();
                    if (optionalArray.isPresent()) {
                        Array array = optionalArray.get();

                        int size = getDataTypeSize(array.getType());

                        Integer length = 1;
                        length = array.getDimensions().stream().map(d -> d).reduce(length, (Integer accumulator, Integer d) -> accumulator * d);
                        return length * size;
                    } else if (project.getDataTypes().getEnums().stream().anyMatch(e -> e.getName().equals(dataType))) {
                        return 1;
                    }
                    throw new IllegalArgumentException("Unsupported data type \"" + dataType + "\"");
                }
            }
        }
    }

    /**
     * Gets the size of the largest datatype inside of Function BLock Definition
     *
     * @param fbName Function Block Name
     * @return size of the largest datatype
     */
    public static int getBlockMaxMember(String fbName) {
        // Alignment of a block is the largest getMaxMember over the getTypeC names of its inputs,
        // outputs, locals and parameters; a block with none of these yields 1.
        BlockMemento fb = BlockDefinition.getInstance().getFuncBlock(fbName, 0, null, null, false);
        int max = 1;

        for (InMemento input : fb.getIns()) {
            final String typeC = input.getTypeC();
            int size = getMaxMember(typeC);
            if (size > max) {
                max = size;
            }
        }

        for (OutMemento output : fb.getOuts()) {
            final String typeC = output.getTypeC();
            int size = getMaxMember(typeC);
            if (size > max) {
                max = size;
            }
        }

        for (LocalMemento local : fb.getLocals()) {
            final String typeC = local.getTypeC();
            int size = getMaxMember(typeC);
            if (size > max) {
                max = size;
            }
        }

        for (BlockParameterMemento param : fb.getParameters()) {
            final String typeC = param.getTypeC();
            int size = getMaxMember(typeC);
            if (size > max) {
                max = size;
            }
        }

        return max;
    }

    /**
     * Gets the size of the largest datatype inside of given datatype(structure,
     * array).
     *
     * @param type name of a datatype
     * @return size of the largest datatype
     */
    public static int getMaxMember(String type) {
        int max = 1;
        // STRING aligns to 1 here even though its size is 32, matching how process places strings
        // without padding.
        if (type.equals("STRING")) {
            return 1;
        } else if (TypeCellEditor.DEFAULT_TYPES.contains(type)) {
            return getDataTypeSize(type);
        }
        // A structure aligns to the largest alignment among its fields, found recursively, so a
        // structure that holds another structure with a DWORD aligns to 4.
        Optional<Structure> optionalStructure = Projects.getProjects().getActiveProject().getDataTypes().getStructures().stream().filter(s -> s.getName().equals(type)).findAny();
        if (optionalStructure.isPresent()) {
            Structure struct = optionalStructure.get();
            for (StructureField f : struct.getStructureFields()) {

                int size = StructUtils.getMaxMember(f.getType());
                if (size > max) {
                    max = size;
                }
            }
            return max;
        } else {
            // Arrays align like their element type and enums to 1; a name found nowhere falls
            // through to the default of 1 instead of throwing.
            Optional<Array> optionalArray = Projects.getProjects().getActiveProject().getDataTypes().getArrays().stream().filter(a -> a.getName().equals(type)).findAny();
            if (optionalArray.isPresent()) {
                Array array = optionalArray.get();
                return getMaxMember(array.getType());
            } else if (Projects.getProjects().getActiveProject().getDataTypes().isEnum(type)) {
                return 1;
            }
        }

        return max;
    }

    /**
     * Gets the datatype with the largest size among the given datatypes.
     * <p>
     * Numeric and time literals are first converted to their number type with
     * {@link #calculateNumberType(java.lang.String) calculateNumberType(String)}.
     * On equal sizes <b>BYTE</b> and <b>FLOAT</b> are preferred. See
     * {@link #getDataTypeSize(java.lang.String) getDataTypeSize(String)} for
     * more information about the datatype size.
     *
     * @param inputs datatype names or literal values
     *
     * @return largest datatype name
     */
    public static String getMaxDataType(List<String> inputs) {

        // A single input is returned as is unless it is a literal, so a type name is not
        // size-checked here; an empty list makes get(0) throw.
        if (inputs.size() == 1) {
            String input = inputs.get(0);
            // The first pattern takes signed decimal integers, hex with an H suffix or 0x prefix,
            // and decimal fractions; the second takes durations made of h, m, s and ms parts in
            // that order, such as 1h30m.
            if (input.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))")
                    || input.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
                input = calculateNumberType(input);
            }
            return input;
        }
        String maxType = inputs.get(0);

        if (maxType.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))")
                || maxType.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
            maxType = calculateNumberType(maxType);
        }

        for (int i = 1; i < inputs.size(); i++) {
            String input = inputs.get(i);

            if (input.matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))")
                    || input.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
                input = calculateNumberType(input);
            }

            int maxTypeSize = getDataTypeSize(maxType);
            int inputTypeSize = getDataTypeSize(input);

            if (inputTypeSize > maxTypeSize) {
                maxType = input;
            } else if (maxTypeSize == inputTypeSize) {
                if (input.equals("BYTE")) {
                    maxType = "BYTE";
                }

                if (input.equals("FLOAT")) {
                    maxType = "FLOAT";
                }
            }
        }
        return maxType;
    }

    /**
     * Gets the number type based on number value.
     *
     * @see #getMaxDataType(java.util.List) getMaxDataType(List)
     *
     * @param number Number value
     * @return Number type.
     */
    public static String calculateNumberType(String number) {

        // A literal is FLOAT only if it contains a decimal point, so "2." and ".5" are FLOAT while
        // "2" is an integer.
        if (number.contains(".") && number.matches("[+-]?((\\d+(\\.\\d*))|(\\.\\d+))$")) {
            return "FLOAT";
        }
        BigInteger val = new BigInteger("0");
        // Hex literals are read as unsigned, so "FFH" becomes 255 and falls into WORD, not BYTE.
        if (number.matches("[0-9A-Fa-f]+H")) {
            val = new BigInteger(number.substring(0, number.length() - 1), 16);
        } else if (number.matches("0x[0-9A-Fa-f]+")) {
            val = new BigInteger(number.substring(2, number.length()), 16);
        } else if (number.matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")) {
            // Each duration part is converted to milliseconds and summed: "1m30s" gives 60000 +
            // 30000 = 90000, which is past the WORD range and so a DWORD.
            Pattern p = Pattern.compile("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?");
            Matcher matcher = p.matcher(number);
            if (matcher.matches()) {
                String h = matcher.group("hours"), m = matcher.group("minutes"),
                        s = matcher.group("seconds"), ms = matcher.group("milliseconds");
                if (h != null) {
                    val = val.add(new BigInteger(h.substring(0, h.length() - 1)).multiply(new BigInteger("3600000")));
                }
                if (m != null) {
                    val = val.add(new BigInteger(m.substring(0, m.length() - 1)).multiply(new BigInteger("60000")));
                }
                if (s != null) {
                    val = val.add(new BigInteger(s.substring(0, s.length() - 1)).multiply(new BigInteger("1000")));
                }
                if (ms != null) {
                    val = val.add(new BigInteger(ms.substring(0, ms.length() - 2)));
                }
            }
        } else {
            val = new BigInteger(number);
        }
        // 7Fh 127
        // 80h -128
        // 7FFFh 32767
        // 8000h -32768
        // 7FFFFFFFh 2147483647
        // 80000000h -2147483648
        // 7FFFFFFFFFFFFFFFh 9223372036854775807
        // 8000000000000000h -9223372036854775808
        if ((val.longValue() <= 0x7F) && (val.longValue() >= -0x80)) {
            return "BYTE";
        } else if ((val.longValue() <= 0x7FFF) && (val.longValue() >= -0x8000)) {
            return "WORD";
        } else if ((val.longValue() <= 0x7FFFFFFF) && (val.longValue() >= -0x80000000)) {
            return "DWORD";
        } else {
            // Values beyond the long range throw ArithmeticException naming the literal; any other
            // value is an LWORD.
            try {
                val.longValueExact();
            } catch (ArithmeticException e) {
                throw new ArithmeticException("Numeric value \"" + number + "\" is out of range.\nError message: " + e.getMessage());
            }
            return "LWORD";
        }
    }

    /**
     * Helper class to store information about the size of a struct.
     */
    public static class StructInfo {

        /**
         * Total byte size, including alignment and tail padding.
         */
        public int size;
        /**
         * Byte size of each member, in input order.
         */
        public int[] sizes;
        /**
         * Byte offset of each member from the start, in input order.
         */
        public int[] locations;

        @Override
        public String toString() {
            return "StructInfo{size=" + size + ", sizes=" + Arrays.toString(sizes) + ", locations=" + Arrays.toString(locations) + '}';
        }
    }
}
