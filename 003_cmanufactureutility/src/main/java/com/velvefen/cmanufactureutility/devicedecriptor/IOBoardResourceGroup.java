/*
 * Lists the four I/O board resource groups with their byte codes and display text, and for each
 * group the fixed, ordered set of subresource types it allows. The static block fills a
 * code-to-group map and the allowed-type sets. getByCode and getType use them to turn raw
 * descriptor bytes into enum values, as IOBoardDescriptorSegment does while parsing.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum IOBoardResourceGroup {

    BINARY_INPUT((byte) 0x01, "Binary input"),
    BINARY_OUTPUT((byte) 0x02, "Binary output"),
    UNIVERSAL_INPUT((byte) 0x03, "Universal input"),
    ANALOG_OUTPUT((byte) 0x04, "Analog output"),
    ;

    private static final Map<Byte, IOBoardResourceGroup> GroupByCode = new HashMap<>();
    private static final Map<IOBoardResourceGroup, Set<IOBoardResourceType>> typesByResourceGroup = new EnumMap<>(IOBoardResourceGroup.class);

    static {
        for(IOBoardResourceGroup g : IOBoardResourceGroup.values()) {
            GroupByCode.put(g.code, g);
        }

        Set<IOBoardResourceType> subresourceTypes;

        subresourceTypes = Stream.of(IOBoardResourceType.BI_POTENTIAL_FREE)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        typesByResourceGroup.put(BINARY_INPUT, subresourceTypes);

        subresourceTypes = Stream.of(IOBoardResourceType.BO_RELAY)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        typesByResourceGroup.put(BINARY_OUTPUT, subresourceTypes);

        subresourceTypes = Stream.of(IOBoardResourceType.UI_0_10_VDC, IOBoardResourceType.UI_24_VDC_BIN, IOBoardResourceType.UI_NTC_20K)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        typesByResourceGroup.put(UNIVERSAL_INPUT, subresourceTypes);

        subresourceTypes = Stream.of(IOBoardResourceType.AO_0_10_VDC)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        typesByResourceGroup.put(ANALOG_OUTPUT, subresourceTypes);
    }

    public final byte code;
    public final String text;
    IOBoardResourceGroup(byte code, String text) {
        this.code = code;
        this.text = text;
    }

    /**
     * Returns null for a code no group has, e.g. 0x05.
     */
    public static IOBoardResourceGroup getByCode(byte code) {
        return GroupByCode.get(code);
    }

    /**
     * Searches only this group's allowed set; a code outside it makes get throw
     * NoSuchElementException, even if another group allows that code.
     */
    public IOBoardResourceType getType(byte code) {
        return typesByResourceGroup.get(this)
                .stream()
                .filter(type -> type.code == code)
                .findAny()
                .get();
    }

    /**
     * A read-only set in the listed order; a universal-input group gives three types.
     */
    public Set<IOBoardResourceType> getAllowedTypes() {
        return Collections.unmodifiableSet(typesByResourceGroup.get(this));
    }

    @Override
    public String toString() {
        // Returns the display text, so string concatenation shows Binary input rather than
        // BINARY_INPUT.
        return text;
    }
}
