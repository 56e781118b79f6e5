/*
 * Groups ProcessorType values into families, each constant holding the set of full types it
 * covers, built once when the enum loads. Types that appear in no list, such as the STM32 ones,
 * belong to no family.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public enum ProcessorShortType {
    SAM3S(
            ProcessorType.AT91SAM3S1,
            ProcessorType.AT91SAM3S2,
            ProcessorType.AT91SAM3S4,
            ProcessorType.AT91SAM3S8,
            ProcessorType.AT91SAM3SD8),
    SAM4S(
            ProcessorType.AT91SAM4S2,
            ProcessorType.AT91SAM4S4,
            ProcessorType.AT91SAM4S8,
            ProcessorType.AT91SAM4SA16,
            ProcessorType.AT91SAM4SD16,
            ProcessorType.AT91SAM4SD32),
    SAM7X(
            ProcessorType.AT91SAM7S64,
            ProcessorType.AT91SAM7S128,
            ProcessorType.AT91SAM7S256,
            ProcessorType.AT91SAM7X256,
            ProcessorType.AT91SAM7X512),;

    private final Set<ProcessorType> cpuTypes;

    ProcessorShortType(ProcessorType... cpuTypes) {
        // Collectors.toSet drops any repeated argument and keeps no order, so the members cannot
        // be read back in the order they are listed.
        this.cpuTypes = Arrays.stream(cpuTypes).collect(Collectors.toSet());
    }

    /**
     * Returns the stored set itself rather than a copy, so every caller shares the same instance.
     */
    public Set<ProcessorType> getCpuTypes() {
        return cpuTypes;
    }

}
