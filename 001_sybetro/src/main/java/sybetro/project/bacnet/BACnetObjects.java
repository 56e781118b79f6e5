/*
 * Keeps the device id and five object lists, owns the lazily made editor tab, and turns the model
 * into a C header and source. export builds both texts in memory before writing either file. It
 * uses exportKind, which writes each kind's count macro and object array, and exportColumn, which
 * writes one parallel table per column. Tables are filled in list order, so a row's index is both
 * its BACnet instance number and its index into every column table of that kind.
 */
package sybetro.project.bacnet;

import core.persist.Persistable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.function.Function;

import sybetro.project.Project;
import sybetro.project.bacnet.view.BACnetObjectsTab;
import sybetro.utils.FileUtils;

/**
 * The project's BACnet device: its id and its analog, binary and multi-state objects. Only the
 * id and the lists are persisted.
 */
public class BACnetObjects implements Persistable {

    private int deviceId;
    /**
     * The lists start empty, so a new device exports each kind with a count of 0.
     */
    private AnalogInputs analogInputs = new AnalogInputs();
    private AnalogValues analogValues = new AnalogValues();
    private BinaryInputs binaryInputs = new BinaryInputs();
    private BinaryValues binaryValues = new BinaryValues();
    private MultistateValues multistateValues = new MultistateValues();

    /**
     * Set only by the Project constructor; the no-argument constructor leaves it null.
     */
    public transient Project project;
    private transient BACnetObjectsTab bacnetObjectsTab;
    private transient boolean isTabVisible;

    public BACnetObjects() {
    }

    public BACnetObjects(Project project) {
        this.project = project;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public AnalogInputs getAnalogInputs() {
        return analogInputs;
    }

    public AnalogValues getAnalogValues() {
        return analogValues;
    }

    public BinaryInputs getBinaryInputs() {
        return binaryInputs;
    }

    public BinaryValues getBinaryValues() {
        return binaryValues;
    }

    public MultistateValues getMultistateValues() {
        return multistateValues;
    }

    /**
     * The tab reads the active project itself; it is made on first need.
     */
    public BACnetObjectsTab getBacnetObjectsTab() {
        // Created on the first call and reused afterwards, so every caller shares one tab.
        if (bacnetObjectsTab == null) {
            bacnetObjectsTab = new BACnetObjectsTab();
        }
        return bacnetObjectsTab;
    }

    public boolean isTabVisible() {
        return isTabVisible;
    }

    /**
     * Showing the tab reloads it from the model; hiding keeps it as it is.
     */
    public void setIsTabVisible(boolean isTabVisible) {
        this.isTabVisible = isTabVisible;
        // reInit runs every time visible is set to true, even when the tab was already visible.
        if (isTabVisible) {
            getBacnetObjectsTab().reInit();
        }
    }

    /**
     * Writes BACnet_device.h and BACnet_device.c into dir: the device id, and per object kind a
     * count, a BACNET_OBJECT array (type, instance = row index, name, address of the PLC memory
     * cell) and the rows' read/write function and units tables. An address such as "MW12" points
     * at MW[12]; any other address is taken for a symbol of symbols.h. The layout is the same for
     * every device series, so cSeries and isSam7X change nothing.
     */
    public void export(File dir, boolean cSeries, boolean isSam7X) throws IOException {
        FileUtils.createDirIfNotExists(dir);
        StringBuilder h = new StringBuilder();
        StringBuilder c = new StringBuilder();
        h.append("#ifndef BACNET_DEVICE_H\n#define BACNET_DEVICE_H\n")
                .append("#include \"BACnet_objects.h\"\n#include \"BACnet_read_functions.h\"\n")
                .append("#include \"BACnet_write_functions.h\"\n\n")
                .append("#define BACNET_DEVICE_ID ").append(deviceId).append("\n");
        c.append("#include \"BACnet_device.h\"\n#include \"symbols.h\"\n");
        // Each kind's exportKind call comes before its columns, so the header declares the count
        // and object array ahead of the tables indexed by them.
        exportKind(h, c, "AI", "OBJECT_ANALOG_INPUT", analogInputs, AnalogInput::getName, AnalogInput::getAddress);
        exportColumn(h, c, "AI", "read", "float (*const %s[])(BACNET_OBJECT *)", analogInputs, AnalogInput::getReadFunction, false);
        exportColumn(h, c, "AI", "units", "const char *const %s[]", analogInputs, AnalogInput::getUnits, true);
        exportKind(h, c, "AV", "OBJECT_ANALOG_VALUE", analogValues, AnalogValue::getName, AnalogValue::getAddress);
        exportColumn(h, c, "AV", "read", "float (*const %s[])(BACNET_OBJECT *)", analogValues, AnalogValue::getReadFunction, false);
        exportColumn(h, c, "AV", "write", "void (*const %s[])(BACNET_OBJECT *, float)", analogValues, AnalogValue::getWriteFunction, false);
        exportColumn(h, c, "AV", "units", "const char *const %s[]", analogValues, AnalogValue::getUnits, true);
        exportKind(h, c, "BI", "OBJECT_BINARY_INPUT", binaryInputs, BinaryInput::getName, BinaryInput::getAddress);
        exportKind(h, c, "BV", "OBJECT_BINARY_VALUE", binaryValues, BinaryValue::getName, BinaryValue::getAddress);
        exportKind(h, c, "MSV", "OBJECT_MULTI_STATE_VALUE", multistateValues, MultistateValue::getName, MultistateValue::getAddress);
        exportColumn(h, c, "MSV", "states", "const uint32_t %s[]", multistateValues, MultistateValue::getNumberOfStates, false);
        h.append("\n#endif\n");
        // Both texts are complete before any file is opened. FileWriter replaces an existing file,
        // and if writing the header throws, the source file is not written.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(new File(dir, "BACnet_device.h")))) {
            out.write(h.toString());
        }
        try (BufferedWriter out = new BufferedWriter(new FileWriter(new File(dir, "BACnet_device.c")))) {
            out.write(c.toString());
        }
    }

    private static <T> void exportKind(StringBuilder h, StringBuilder c, String kind, String type, List<T> objects,
            Function<T, String> name, Function<T, String> address) {
        // For kind "AI" the array is named bacnet_ai_objects.
        String array = "bacnet_" + kind.toLowerCase() + "_objects";
        h.append("\n#define BACNET_").append(kind).append("_COUNT ").append(objects.size()).append("\n");
        h.append("extern BACNET_OBJECT ").append(array).append("[];\n");
        c.append("\nBACNET_OBJECT ").append(array).append("[] = {");
        for (int i = 0; i < objects.size(); i++) {
            String a = address.apply(objects.get(i));
            // Only exactly two letters followed by digits becomes an array element: "MW12" gives
            // MW[12], while "M12" or "MW" stays as written and is emitted as &M12 or &MW.
            String cell = a.matches("[A-Za-z]{2}[0-9]+") ? a.substring(0, 2) + "[" + a.substring(2) + "]" : a;
            // Quotes in the name are escaped so it stays a single C string literal; the first row
            // gets no leading comma.
            c.append(i == 0 ? "\n" : ",\n").append("\t{").append(type).append(", ").append(i).append(", \"")
                    .append(name.apply(objects.get(i)).replace("\"", "\\\"")).append("\", &").append(cell).append("}");
        }
        // An empty list still gets one zeroed element, {0}, because not every C compiler accepts
        // an empty initializer list; the count macro stays 0.
        c.append(objects.isEmpty() ? "{0}};\n" : "\n};\n");
    }

    private static <T> void exportColumn(StringBuilder h, StringBuilder c, String kind, String column, String declaration,
            List<T> objects, Function<T, String> value, boolean quoted) {
        // The format string has one %s for the array name, so "AV" with "write" gives void (*const
        // bacnet_av_write[])(BACNET_OBJECT *, float).
        String decl = String.format(declaration, "bacnet_" + kind.toLowerCase() + "_" + column);
        h.append("extern ").append(decl).append(";\n");
        c.append(decl).append(" = {");
        for (int i = 0; i < objects.size(); i++) {
            String v = value.apply(objects.get(i));
            // Quoted columns escape quotes and keep an empty value as "". Unquoted columns emit
            // the value as C text and write 0 for an empty one, so every row keeps its slot and
            // index i stays aligned with instance i.
            c.append(i == 0 ? "" : ", ").append(quoted ? "\"" + v.replace("\"", "\\\"") + "\"" : v.isEmpty() ? "0" : v);
        }
        // An empty list gives a single 0 entry, so the array is never declared empty.
        c.append(objects.isEmpty() ? "0};\n" : "};\n");
    }
}
