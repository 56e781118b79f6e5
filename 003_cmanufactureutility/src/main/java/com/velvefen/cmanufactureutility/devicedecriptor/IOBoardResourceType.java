/*
 * Lists the input/output kinds an IO board can report, each pairing a one-byte code with the label
 * that toString shows in place of the constant name.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

public enum IOBoardResourceType {
    BI_POTENTIAL_FREE((byte) 0x01, "Potential-free"),
    BO_RELAY((byte) 0x01, "Relay"),
    UI_0_10_VDC((byte) 0x01, "0-10 VDC"),
    UI_24_VDC_BIN((byte) 0x02, "24 VDC BIN"),
    UI_NTC_20K((byte) 0x03, "NTC 20K"),
    AO_0_10_VDC((byte) 0x01, "0-10 VDC");

    /**
     * Codes repeat across families (BO_RELAY and UI_0_10_VDC are both 0x01), so a code alone does
     * not pick out one constant.
     */
    public final byte code;
    private final String text;

    IOBoardResourceType(byte code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
