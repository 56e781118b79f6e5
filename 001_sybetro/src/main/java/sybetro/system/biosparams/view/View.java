/*
 * Display names for the BIOS parameter views. The names ending in "_EXP" are prefixes that end
 * with an open parenthesis, to be followed by further text when the full name is built.
 */
package sybetro.system.biosparams.view;

public class View {

    public static final String BIOS_PARAM = "BIOS Parameters";
    public static final String COMM_PARAM = "Communication parameters";
    public static final String UI_CALIBRATION = "UI calibration";
    public static final String NTC_CALIBRATION = "NTC calibration";
    public static final String QT_CALIBRATION = "QT calibration";
    public static final String AOUT_CALIBRATION = "AOut calibration";
    public static final String DEVICE_INFO = "Device Info";
    public static final String DIMMING_MODE = "Dimming mode";
    public static final String IO_EXPANDER = "Expander";
    public static final String UI_CALIBRATION_EXP = "UI calibration (";
    public static final String AOUT_CALIBRATION_EXP = "AOut calibration (";
    public static final String DEVICE_INFO_EXP = "Device Info (";

    public View() {
    }

}
