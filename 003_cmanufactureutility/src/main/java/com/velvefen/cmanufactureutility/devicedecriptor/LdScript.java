/*
 * Names the linker script file for a processor type: getScript maps each supported ProcessorType
 * to one script, and getDisplay gives that script's file name.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

public enum LdScript {
    FLASH_SAM3S4("flash_sam3s4_upg.ld"),
    FLASH_SAM3S8("flash_sam3s8_upg.ld"),
    UPG_SAM4S8("upg_sam4s8.ld"),
    UPG_SAM4SD32("upg_sam4sd32.ld"),;

    private final String display;

    LdScript(String display) {
        this.display = display;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * AT91SAM3S8 and AT91SAM3SD8 share FLASH_SAM3S8. Any other type, such as a SAM7 or STM32 part
     * or AT91SAM3S1, gets null, so callers must check the result.
     */
    public static LdScript getScript(ProcessorType processorType) {
        switch (processorType) {
            case AT91SAM3S4:
                return FLASH_SAM3S4;
            case AT91SAM3S8:
            case AT91SAM3SD8:
                return FLASH_SAM3S8;
            case AT91SAM4S8:
                return UPG_SAM4S8;
            case AT91SAM4SD32:
                return UPG_SAM4SD32;
            default:
                return null;
        }
    }
}
