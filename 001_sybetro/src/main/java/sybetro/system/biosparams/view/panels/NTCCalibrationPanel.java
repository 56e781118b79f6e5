package sybetro.system.biosparams.view.panels;

import com.velvefen.sybetro.fonts.FontUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import sybetro.actions.Actions;
import sybetro.system.biosparams.calibration.calibrationsegment.ts.CalibrationSegmentTSonda;
import sybetro.system.biosparams.calibration.calibrationsegment.ts.TSondaChannel;
import sybetro.system.biosparams.view.CalibrationPanel;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Calibration of one NTC temperature input (T-sonda): shows the live increments of IW channelIndex and the sensor
 * resistance they mean, and works out the input resistance Rin that is saved to the T-sonda segment (file 0x0104).
 * The input is inferred to be a divider of Rin and the sensor over the 0..4095 range, the same divider the
 * universal inputs' NTC types show (UICalibrationPanel.setCurrentValues): the sensor reads Rin*iw/(4095-iw), so a
 * known reference resistor Rref at the input gives Rin = Rref*(4095-iw)/iw.
 */
public class NTCCalibrationPanel extends JPanel {

    private static final int MAX_INCREMENT = 4095;

    private final int channelIndex;
    private final Integer tInType;
    private long rin;
    private long iw = -1;

    private final JLabel labelIW = new JLabel(" ");
    private final JLabel labelR = new JLabel(" ");
    private final JLabel labelRin = new JLabel(" ");
    private final JTextField textRref = new JTextField(8);
    private final JButton calibrateButton = new JButton("Calibrate");

    public NTCCalibrationPanel(int channelIndex, Integer tInType) {
        super(new java.awt.BorderLayout(5, 5));
        this.channelIndex = channelIndex;
        this.tInType = tInType;
        // Rin starts from the segment the device holds, or the default of a new T-sonda channel.
        CalibrationSegmentTSonda segment = CalibrationPanel.getCalibrationPanel().getCalibrationSegmentTSonda();
        rin = segment != null && segment.getChannels().size() > channelIndex
                ? segment.getChannels().get(channelIndex).getRin() : new TSondaChannel().getRin();

        JLabel title = new JLabel("T input " + (channelIndex + 1) + " (type " + tInType + ")");
        title.setFont(title.getFont().deriveFont(java.awt.Font.BOLD, title.getFont().getSize() + 1));
        add(title, java.awt.BorderLayout.NORTH);

        JPanel values = new JPanel(new GridLayout(3, 2, 12, 6));
        values.setBorder(BorderFactory.createTitledBorder(""));
        for (JLabel value : new JLabel[]{labelIW, labelR, labelRin}) {
            value.setFont(FontUtils.getDigitalSymbolFont());
            value.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153), 1, true));
        }
        values.add(new JLabel("IW[" + channelIndex + "]:"));
        values.add(labelIW);
        values.add(new JLabel("R [\u2126]:"));
        values.add(labelR);
        values.add(new JLabel("Rin [\u2126]:"));
        values.add(labelRin);
        add(values, java.awt.BorderLayout.CENTER);

        JPanel calibration = new JPanel(new FlowLayout(FlowLayout.LEFT));
        calibration.setBorder(BorderFactory.createTitledBorder(""));
        calibration.add(new JLabel("Reference resistor [\u2126]:"));
        calibration.add(textRref);
        calibrateButton.setToolTipText("Work out Rin from the reference resistor connected to the input");
        calibrateButton.addActionListener(evt -> calibrate());
        calibration.add(calibrateButton);
        add(calibration, java.awt.BorderLayout.SOUTH);

        labelRin.setText(" " + rin);
        setMaximumSize(new Dimension(getMaximumSize().width, 200));
    }

    /**
     * Receives the polled increments of IW channelIndex and shows the sensor resistance they give with the current
     * Rin. Called on the calibration timer's thread.
     *
     * @param iwValue the live value of IW channelIndex
     */
    public void readRAMStructure(long iwValue) {
        iw = iwValue;
        String r = iwValue >= MAX_INCREMENT ? "100000000" : new DecimalFormat("#.#").format(rin * (double) iwValue / (MAX_INCREMENT - iwValue));
        SwingUtilities.invokeLater(() -> {
            labelIW.setText(" " + iwValue);
            labelR.setText(" " + r);
        });
    }

    /**
     * Rin from the reference resistor and the last increments read; it is kept for the save.
     */
    private void calibrate() {
        long rref;
        try {
            rref = Long.parseLong(textRref.getText().trim());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(MainWindow.getMainWindow(), "Only numbers are allowed.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (iw <= 0 || iw >= MAX_INCREMENT || rref <= 0) {
            Actions.showErrorDialog("No valid value has been read from the input yet.");
            return;
        }
        rin = Math.round(rref * (double) (MAX_INCREMENT - iw) / iw);
        labelRin.setText(" " + rin);
    }

    public long getRin() {
        return rin;
    }
}
