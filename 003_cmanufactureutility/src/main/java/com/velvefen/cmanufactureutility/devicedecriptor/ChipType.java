/*
 * Groups processor types into chip families and finds the family of a given type by scanning the
 * constants in declaration order. Each constant copies its array into a set when it is
 * constructed.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Grupisanje modela u porodicu.
 *
 */
public enum ChipType
{
    SAM7X(new ProcessorType[]{
            ProcessorType.AT91SAM7S64, ProcessorType.AT91SAM7S128,
            ProcessorType.AT91SAM7S256, ProcessorType.AT91SAM7X256, ProcessorType.AT91SAM7X512
    }),
    SAM3S4C(new ProcessorType[]{
            ProcessorType.AT91SAM3S4
    }),
    SAM3S8C(new ProcessorType[]{
            ProcessorType.AT91SAM3S8, ProcessorType.AT91SAM3SD8
    }),
    SAM4S8B(new ProcessorType[]{
            ProcessorType.AT91SAM4S8
    }),
    SAM4SD32C(new ProcessorType[]{
            ProcessorType.AT91SAM4SD32
    });

    private final Set<ProcessorType> cpuTypes;

    ChipType(ProcessorType[] familyCpuTypes)
    {
        cpuTypes = Arrays.stream(familyCpuTypes).collect(Collectors.toSet());
    }

    public static ChipType getChipType(ProcessorType processorType)
    {
        for (ChipType chipType : ChipType.values())
        {
            // No processor appears in two families, so the first match is the only one. Types that
            // are not listed, such as AT91SAM4S2, give null, which callers must handle.
            if (chipType.cpuTypes.stream().anyMatch(pt -> pt == processorType)) return chipType;
        }
        return null;
    }
}
