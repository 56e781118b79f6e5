/*
 * Collects the one-byte subtype codes for each resource category, grouped by name prefix, and
 * turns the communication protocol codes into text. Values restart at 0x01 in each group, so a
 * value has meaning only together with the group it is read under.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

public final class SubresourceTypes {

    /**
     * COM_VIA_USB and COM_VIA_RS485 have the same values as COM_MODBUS_SLAVE_ASCII and
     * COM_MODBUS_SLAVE_RTU, so the COM_VIA_ codes must not be passed to getComTypeAsString.
     */
    public static final byte COM_VIA_USB = 0x01;
    public static final byte COM_VIA_RS485 = 0x02;
    public static final byte COM_VIA_ESPRESSIF_WIFI = 0x03;
    public static final byte COM_VIA_DALI = 0x14;

    public static final byte COM_MODBUS_SLAVE_ASCII = 0x01;
    public static final byte COM_MODBUS_SLAVE_RTU = 0x02;
    public static final byte COM_MODBUS_MASTER_ASCII = 0x03;
    public static final byte COM_MODBUS_MASTER_RTU = 0x04;
    public static final byte COM_BACNET = 0x10;
    public static final byte COM_SINET = 0x40;
    public static final byte COM_CRESNET = 0x41;

    public static final byte BI_POTENTIAL_FREE = 0x01;
    public static final byte BI_230_VAC = 0x05;

    public static final byte BO_RELAY = 0x01;
    public static final byte BO_TRIAC = 0x02;
    public static final byte BO_TRANSISTOR = 0x03;

    /**
     * These codes differ from the universal-input codes in IOBoardResourceType: here 0x03 is
     * UI_NTC_RIN_1_9K, while there it is "NTC 20K".
     */
    public static final byte UI_NTC_0_10V = 0x01;
    public static final byte UI_NTC_4_10MA = 0x02;
    public static final byte UI_NTC_RIN_1_9K = 0x03;
    public static final byte UI_NTC_RIN_10K = 0x04;
    public static final byte UI_NTC_20K_PULL_UP = 0x05;
    public static final byte UI_NTC_20K_PULL_DOWN = 0x06;

    public static final byte RTC_NO_BATTERY = 0x01;
    public static final byte RTC_WITH_BATTERY = 0x02;

    public static final byte DIS_LCD_7SEG = 0x01;
    public static final byte DIS_LCD_128X64 = 0x0B;
    public static final byte DIS_TFT_128X128 = 0x14;
    public static final byte DIS_TFT_160X128 = 0x15;
    public static final byte DIS_TFT_320X240 = 0x16;

    public static final byte T_IN_NTC_10K = 0x01;
    public static final byte T_IN_HDC_1080 = 0x02;

    public static final byte TST_MECHANICAL = 0x01;
    public static final byte TST_CAPACITIVE_QT = 0x05;

    public static final byte LED_MONOCHROME = 0x01;
    public static final byte LED_TWO_COLOR = 0x02;

    public static final byte RFID_MIFARE_1K = 0x01;

    public static final byte IO_EXP_STM32 = 0x01;

    public static final byte RH_IN_HDC_1080 = 0x01;

    public static final byte POW_FB_12VDC = 0x01;

    public static final byte DIMMER_PHASE = 0x01;

    /**
     * Covers only the protocol codes. A transport byte of 0x01 comes back as "Modbus Slave ASCII",
     * and any unlisted value, such as COM_VIA_DALI (0x14), returns null, so callers must handle
     * null.
     */
    public static String getComTypeAsString(byte type){
        switch (type){
            case COM_MODBUS_SLAVE_ASCII:
                return "Modbus Slave ASCII";
            case COM_MODBUS_SLAVE_RTU:
                return "Modbus Slave RTU";
            case COM_MODBUS_MASTER_ASCII:
                return "Modbus Master ASCII";
            case COM_MODBUS_MASTER_RTU:
                return "Modbus Master RTU";
            case COM_BACNET:
                return "BACnet MS/TP";
            case COM_SINET:
                return "SiNet";
            case COM_CRESNET:
                return "Cresnet";
            default:
                return null;
        }

    }
}
