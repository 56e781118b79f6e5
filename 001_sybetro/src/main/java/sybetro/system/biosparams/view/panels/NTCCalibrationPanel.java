package sybetro.system.biosparams.view.panels;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Calibration of one NTC temperature input: shows the live value of IW channelIndex and gives the measured
 * reference resistance (Rin) saved to the T-sonda segment.
 */
public class NTCCalibrationPanel extends JPanel {

    private final int channelIndex;
    private final Integer tInType;

    public NTCCalibrationPanel(int channelIndex, Integer tInType) {
        this.channelIndex = channelIndex;
        this.tInType = tInType;
        add(new JLabel("T input " + (channelIndex + 1)));
    }

    /**
     * @param iwValue the live value of IW channelIndex
     */
    public void readRAMStructure(long iwValue) {
        throw new UnsupportedOperationException("not written yet");
    }

    public long getRin() {
        throw new UnsupportedOperationException("not written yet");
    }
}
