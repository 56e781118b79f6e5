package sybetro.system.biosparams.view.panels;

import com.velvefen.sybetro.fonts.FontUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import sybetro.online.communication.view.ReadRAMFile;
import sybetro.system.biosparams.calibration.calibrationsegment.qt.CalibrationSegmentQT;
import sybetro.system.biosparams.calibration.calibrationsegment.qt.QtTaster;
import sybetro.system.biosparams.view.CalibrationPanel;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Calibration of one QT touch key (taster): reads its live values on each timer tick and gives the AKS group,
 * threshold and hysteresis saved to the QT segment (file 0x0105). The key's RAM file is inferred from the other
 * RAM files (UI 0x1000 + channel, AOut 0x1030 + channel): 0x1040 + key, three records holding the signal and the
 * reference (16 bits, low byte first) and the state byte, bit 0 set while the key is detected.
 */
public class QTCalibrationPanel extends JPanel {

    public static final int FILENUMBER_RAM = 0x1040;
    private static final String[] HYSTERESIS = {"50 %", "25 %", "12.5 %", "6.25 %"};

    private final int channelIndex;
    private final Icon greenIcon;
    private final Icon whiteIcon;

    private final JLabel state = new JLabel();
    private final JLabel labelSignal = new JLabel(" ");
    private final JLabel labelReference = new JLabel(" ");
    private final JLabel labelDelta = new JLabel(" ");
    private final JSpinner aksGroup = new JSpinner(new SpinnerNumberModel(0, 0, 7, 1));
    private final JTextField threshold = new JTextField(5);
    private final JComboBox<String> hysteresis = new JComboBox<>(HYSTERESIS);

    public QTCalibrationPanel(int channelIndex, Icon greenIcon, Icon whiteIcon) {
        super(new BorderLayout(5, 5));
        this.channelIndex = channelIndex;
        this.greenIcon = greenIcon;
        this.whiteIcon = whiteIcon;
        // The settings start from the segment the device holds, else from the default taster.
        CalibrationSegmentQT segment = CalibrationPanel.getCalibrationPanel().getCalibrationSegmentQT();
        QtTaster taster = segment != null && segment.getTasters().size() > channelIndex
                ? segment.getTasters().get(channelIndex) : new QtTaster((byte) 0x00, (byte) 0x0F, (byte) 0x02);
        aksGroup.setValue(taster.getAks_group() & 0x07);
        threshold.setText(String.valueOf(taster.getThreshold() & 0xFF));
        hysteresis.setSelectedIndex(taster.getHysterezis() & 0x03);

        state.setIcon(whiteIcon);
        state.setText("Key " + (channelIndex + 1));
        state.setFont(state.getFont().deriveFont(java.awt.Font.BOLD, state.getFont().getSize() + 1));
        add(state, BorderLayout.NORTH);

        JPanel values = new JPanel(new GridLayout(3, 4, 12, 6));
        values.setBorder(BorderFactory.createTitledBorder(""));
        for (JLabel value : new JLabel[]{labelSignal, labelReference, labelDelta}) {
            value.setFont(FontUtils.getDigitalSymbolFont());
            value.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153), 1, true));
        }
        values.add(new JLabel("Signal:"));
        values.add(labelSignal);
        values.add(new JLabel("AKS group:"));
        values.add(aksGroup);
        values.add(new JLabel("Reference:"));
        values.add(labelReference);
        values.add(new JLabel("Threshold:"));
        values.add(threshold);
        values.add(new JLabel("Delta:"));
        values.add(labelDelta);
        values.add(new JLabel("Hysteresis:"));
        values.add(hysteresis);
        add(values, BorderLayout.CENTER);
        setMaximumSize(new Dimension(getMaximumSize().width, 150));
    }

    /**
     * Reads the key's RAM file and shows signal, reference, delta and the key state. Called on the calibration
     * timer's thread; a failed read leaves the values as they were.
     */
    public void readRAMStructure() {
        byte[] bytes;
        try {
            bytes = new ReadRAMFile(FILENUMBER_RAM + channelIndex, 0, 3).read();
        } catch (Exception ex) {
            bytes = null;
        }
        if (bytes == null || bytes.length < 5) {
            return;
        }
        int signal = (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8;
        int reference = (bytes[2] & 0xFF) | (bytes[3] & 0xFF) << 8;
        boolean detected = (bytes[4] & 0x01) != 0;
        SwingUtilities.invokeLater(() -> {
            labelSignal.setText(" " + signal);
            labelReference.setText(" " + reference);
            labelDelta.setText(" " + (signal - reference));
            state.setIcon(detected ? greenIcon : whiteIcon);
        });
    }

    /**
     * @return the threshold, or -1 when the entered value is not valid
     */
    public int getThreshold() {
        try {
            int value = Integer.parseInt(threshold.getText().trim());
            if (value >= 1 && value <= 255) {
                return value;
            }
        } catch (NumberFormatException e) {
        }
        JOptionPane.showMessageDialog(MainWindow.getMainWindow(), "Key " + (channelIndex + 1) + ": the threshold must be a number from 1 to 255.", "Error", JOptionPane.ERROR_MESSAGE);
        return -1;
    }

    public byte getAksGroup() {
        return ((Integer) aksGroup.getValue()).byteValue();
    }

    public byte getHisterezis() {
        return (byte) hysteresis.getSelectedIndex();
    }
}
