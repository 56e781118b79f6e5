package sybetro.system.biosparams.view.panels;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Calibration of one QT touch key (taster): reads its live values on each timer tick and gives the AKS group,
 * threshold and hysteresis saved to the QT segment.
 */
public class QTCalibrationPanel extends JPanel {

    private final int channelIndex;
    private final Icon greenIcon;
    private final Icon whiteIcon;

    public QTCalibrationPanel(int channelIndex, Icon greenIcon, Icon whiteIcon) {
        this.channelIndex = channelIndex;
        this.greenIcon = greenIcon;
        this.whiteIcon = whiteIcon;
        add(new JLabel("Key " + (channelIndex + 1), whiteIcon, JLabel.LEADING));
    }

    public void readRAMStructure() {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * @return the threshold, or -1 when the entered value is not valid
     */
    public int getThreshold() {
        throw new UnsupportedOperationException("not written yet");
    }

    public byte getAksGroup() {
        throw new UnsupportedOperationException("not written yet");
    }

    public byte getHisterezis() {
        throw new UnsupportedOperationException("not written yet");
    }
}
