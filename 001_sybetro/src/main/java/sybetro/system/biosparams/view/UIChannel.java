/*
 * An abstract panel for one device channel that builds a 42-byte RAM structure and sends it
 * through SendRAMStructureRunnable. The structure holds the calibration whose code equals
 * selChannelType, two zero firmware-version bytes, the channel type byte and a zero byte.
 * Calibrations come from the CalibrationPanel singleton's segment for deviceType, or from its UI
 * calibration panel when that segment has no channels. The target file number is the base
 * fileNumber plus channelNumber. Subclasses supply reInit and setParameters.
 */
package sybetro.system.biosparams.view;

import java.awt.Dimension;
import java.nio.ByteBuffer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import sybetro.system.biosparams.SendRAMStructureRunnable;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.Calibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.CalibrationChannel;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.CalibrationSegmentUI;
import sybetro.system.biosparams.view.panels.UICalibrationPanel;

public abstract class UIChannel extends JPanel {

    public static final Icon COLLAPSE_ICON = new ImageIcon(UIChannel.class.getResource("/icons/collapse.png"));
    public static final Icon EXPAND_ICON = new ImageIcon(UIChannel.class.getResource("/icons/expand.png"));
    public static final int DEFAULT_SLOPE = 4096;
    public static final int DEFAULT_LIMIT = 4095;
    public static final int SCALING_FACTOR = 4096;
    public static final int HEIGHT_EXPANDED = 300;
    public static final int HEIGHT_COLLAPSED = 30;
    public static final int FILENUMBER_RAM = 0x1000;
    public static final int FILENUMBER_RAM_EXP = 0xA200;
    protected byte selChannelType;
    /**
     * Base file number; sends target fileNumber + channelNumber, e.g. FILENUMBER_RAM 0x1000 with
     * channel 2 gives 0x1002.
     */
    private final int fileNumber;
    protected int channelNumber;
    protected String channelNameString;    
    protected boolean centerPanelVisible = true;
    protected String deviceType;
    

    public UIChannel(int channelNumber, String channel, String deviceType, int fileNumber) {
        this.channelNumber = channelNumber;
        this.deviceType = deviceType;
        this.fileNumber = fileNumber;
        // E.g. channel "UI", number 3, device type "X" gives "UI 3 [X]".
        channelNameString = channel + " " + channelNumber + " [" + deviceType + "]";
        // Caps the height at the expanded size while keeping the inherited maximum width.
        this.setMaximumSize(new Dimension(this.getMaximumSize().width, HEIGHT_EXPANDED));
    }

    public abstract void reInit();

    protected abstract void setParameters(Object[][] parameters);

    public byte getSelChannelType() {
        return selChannelType;
    }

    public void setSelChannelType(byte selChannelType) {
        this.selChannelType = selChannelType;
    }

    public void sendRAMStructure(boolean showDialogs, Calibration selUICalibration) {
        // The CalibrationPanel timer is stopped before the structure is built and sent.
        CalibrationPanel.getCalibrationPanel().stopTimer();
        // Bytes not written stay zero. If no calibration code matches, nothing is put for it and
        // the trailer starts at offset 0.
        byte[] bytes = new byte[42];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Calibration + FW version + DeviceType
        // Calibration
        CalibrationSegmentUI calibrationSegment = CalibrationPanel.getCalibrationPanel().getCalibrationSegmentUIsMap().get(deviceType);
        // Without a segment for this deviceType a message is shown and nothing is sent, even when
        // showDialogs is false.
        if (calibrationSegment == null) {
            JOptionPane.showMessageDialog(null, "There is no calibration file for device type: " + deviceType);
            return;
        }
        if (selUICalibration == null) {
            if (!calibrationSegment.getChannels().isEmpty()) {
                // Takes only the first calibration whose code equals selChannelType.
                for (Calibration calibration : calibrationSegment.getChannels().get(channelNumber).getCalibrations()) {
                    if (calibration.getCode() == selChannelType) {
                        buffer.put(calibration.toRAMBytes());
                        break;
                    }
                }
            } else {
                // from User Interface
                UICalibrationPanel uiInputCalibration = CalibrationPanel.getCalibrationPanel().getUICalibrationPanel(channelNumber);
                for (Calibration calibration : uiInputCalibration.getCalibrations()) {
                    if (calibration.getCode() == selChannelType) {
                        buffer.put(calibration.toRAMBytes());
                        break;
                    }
                }
            }
        } else {
            // A calibration passed in explicitly overrides the lookup.
            buffer.put(selUICalibration.toRAMBytes());
        }
        // Firmware version
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        // Device type
        buffer.put(selChannelType);
        buffer.put((byte) 0x00);
        System.out.println("-------> sendRAMStructure <-------");
        for (byte b : bytes) {
            System.out.println(Integer.toHexString(b & 0xFF).toUpperCase());
        }
        System.out.println("----------------------------------");
        // Sends the buffer, whose position is after the trailer.
        SendRAMStructureRunnable sendRAMStructureRunnable = new SendRAMStructureRunnable(buffer, fileNumber + channelNumber, showDialogs, true);
        // With dialogs the send runs on a new thread after the tree is disabled; without them it
        // runs synchronously on the caller's thread.
        if (showDialogs) {
            BiosParamsTab.getBiosParamsTab().setTreeEnabled(false);
            Thread t = new Thread(sendRAMStructureRunnable);
            t.start();
        } else {
            sendRAMStructureRunnable.run();
        }
    }

    /**
     * Same layout as sendRAMStructure, but it takes the segment from the caller and skips the
     * null-segment check. It always sends synchronously with dialogs off.
     */
    public void sendRAMStructure2(CalibrationSegmentUI calibrationSegmentUI) {
        CalibrationPanel.getCalibrationPanel().stopTimer();
        byte[] bytes = new byte[42];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Calibration + FW version + DeviceType
        // Calibration
        if (!calibrationSegmentUI.getChannels().isEmpty()) {
            for (Calibration calibration : calibrationSegmentUI.getChannels().get(channelNumber).getCalibrations()) {
                if (calibration.getCode() == selChannelType) {
                    buffer.put(calibration.toRAMBytes());
                    break;
                }
            }
        } else {
            // from User Interface
            UICalibrationPanel uiInputCalibration = CalibrationPanel.getCalibrationPanel().getUICalibrationPanel(channelNumber);
            for (Calibration calibration : uiInputCalibration.getCalibrations()) {
                if (calibration.getCode() == selChannelType) {
                    buffer.put(calibration.toRAMBytes());
                    break;
                }
            }
        }
        // Firmware version
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        // Device type
        buffer.put(selChannelType);
        buffer.put((byte) 0x00);
        System.out.println("-------> sendRAMStructure <-------");
        for (byte b : bytes) {
            System.out.println(Integer.toHexString(b & 0xFF).toUpperCase());
        }
        System.out.println("----------------------------------");
        SendRAMStructureRunnable sendRAMStructureRunnable = new SendRAMStructureRunnable(buffer, fileNumber + channelNumber, false, true);
        sendRAMStructureRunnable.run();
    }

    /**
     * Formats bytes as two-digit uppercase hex, sixteen per line, followed by a line of asterisks.
     */
    private String printBytesArray(byte[] array) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (byte temp : array) {
            String s = Integer.toHexString(temp & 0xFF).toUpperCase();
            if (s.length() == 1) {
                s = "0" + s;
            }
            sb.append(s).append(" ");
            count++;
            if (count == 16) {
                count = 0;
                sb.append("\n");
            }
        }
        sb.append("\n********************************");
        return sb.toString();
    }
}
