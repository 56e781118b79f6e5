/*
 * Ties each supported chip to its one-byte identifier, and finds a constant from such a byte by
 * scanning values() in declaration order.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

import java.util.Arrays;

public enum ProcessorType {
    AT91SAM7S64((byte) 0x01),
    AT91SAM7S128((byte) 0x02),
    AT91SAM7S256((byte) 0x03),
    AT91SAM7X256((byte) 0x05),
    AT91SAM7X512((byte) 0x06),

    AT91SAM3S1((byte) 0x0A),
    AT91SAM3S2((byte) 0x0B),
    AT91SAM3S4((byte) 0x0C),
    AT91SAM3S8((byte) 0x0D),
    AT91SAM3SD8((byte) 0x0E),

    AT91SAM4S2((byte) 0x14),
    AT91SAM4S4((byte) 0x15),
    AT91SAM4S8((byte) 0x16),
    AT91SAM4S16((byte) 0x17),
    AT91SAM4SA16((byte) 0x18),
    AT91SAM4SD16((byte) 0x19),
    AT91SAM4SD32((byte) 0x1A),

    STM32F030F4P6((byte) 0x1E),
    STM32F030K6T6((byte) 0x1F);

    private byte value;

    ProcessorType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Returns the matching constant's name, since toString is not overridden; for 0x0C this gives
     * "AT91SAM3S4".
     */
    public static String getChipName(byte value) {
        return Arrays.stream(ProcessorType.values()).filter(b -> (b.getValue() == value))
                .findFirst().get().toString();
    }

    /**
     * A byte that matches no constant, such as 0x04, makes get() throw NoSuchElementException
     * instead of returning null; getChipName behaves the same way.
     */
    public static ProcessorType getByChipValue(byte value) {
        return Arrays.stream(ProcessorType.values()).filter(b -> (b.getValue() == value))
                .findFirst().get();
    }
}
