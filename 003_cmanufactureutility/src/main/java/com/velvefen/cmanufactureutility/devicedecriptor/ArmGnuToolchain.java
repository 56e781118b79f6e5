/*
 * Picks the Arm GNU toolchain for a processor type: the six SAM4S types listed in getToolchain get
 * 5.3.1, and any other type, null included, gets 4.9.3. Each constant carries a display string.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

import java.util.Arrays;

/**
 * Vrsta Arm GNU toolchain-a.
 *
 */
public enum ArmGnuToolchain
{
    TOOLCHAIN_4_9_3("arm-gnu-toolchain_4_9_3"), TOOLCHAIN_5_3_1("arm-gnu-toolchain_5_3_1");

    private final String display;

    ArmGnuToolchain(String display)
    {
        this.display = display;
    }

    public String getDisplay()
    {
        return display;
    }

    public static ArmGnuToolchain getToolchain(ProcessorType processorType)
    {
        // Rebuilt on each call; identity comparison is exact for enum constants.
        final ProcessorType[] type5 = {
                ProcessorType.AT91SAM4S2, ProcessorType.AT91SAM4S4, ProcessorType.AT91SAM4S8,
                ProcessorType.AT91SAM4SA16, ProcessorType.AT91SAM4SD16, ProcessorType.AT91SAM4SD32
        };
        if (Arrays.stream(type5).anyMatch(t -> t == processorType))
        {
            return TOOLCHAIN_5_3_1;
        }
        return TOOLCHAIN_4_9_3;
    }
}
