/*
 * Lays out device information as a two-column grid that is filled one row at a time, with a shared
 * row counter placing each title and name/value pair. reset removes every component and adds back
 * only the clock row. It reuses the same dateTime label, so setDateTime keeps working across
 * rebuilds. reInit calls reset first, then adds one section per device descriptor, the operating
 * system build and protocols, and the program header. The single instance is created lazily under
 * a lock.
 */
package sybetro.system.biosparams.view.panels;

import com.velvefen.cmanufactureutility.devicedecriptor.DeviceDescriptorSegment;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sybetro.system.biosparams.ossegment.Info;
import sybetro.system.biosparams.ossegment.OSDescriptorSegment;
import sybetro.system.biosparams.upg.UPGInfo;

/**
 * Device Info view of the BIOS tab: what the device descriptors, the OS descriptor and the program header say, and
 * the device's clock. One instance is shared.
 */
public class DeviceInfoPanel extends JPanel {

    /**
     * Parallel arrays: the code at index i maps to the name at the same index. The loop is bounded
     * by the length of the code array, so the name array must be at least as long.
     */
    private static final byte[] PROTOCOL_CODES = {1, 2, 16, 64};
    private static final String[] PROTOCOL_NAMES = {"Modbus ASCII", "Modbus RTU", "BACnet", "SiNet"};
    private static DeviceInfoPanel deviceInfoPanel;

    private final JLabel dateTime = new JLabel("-");
    /**
     * Next free grid row. addTitle and addRow each take one row and advance it, and reset sets it
     * back to 0.
     */
    private int row;

    private DeviceInfoPanel() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Calling reset here puts the clock row in place before anything else is shown.
        reset();
    }

    public static synchronized DeviceInfoPanel getDeviceInfoPanel() {
        if (deviceInfoPanel == null) {
            deviceInfoPanel = new DeviceInfoPanel();
        }
        return deviceInfoPanel;
    }

    public void setDateTime(String text) {
        dateTime.setText(text);
    }

    /**
     * Clears everything but the clock.
     */
    public void reset() {
        removeAll();
        row = 0;
        addRow("Device date and time:", dateTime);
        // Components were removed and added on a container that may already be visible, so it has
        // to be laid out and painted again.
        revalidate();
        repaint();
    }

    /**
     * Shows the main device's descriptor, then each expander's, the OS build and the program header.
     */
    public void reInit(List<DeviceDescriptorSegment> deviceDescriptorSegments, OSDescriptorSegment osDescriptorSegment, UPGInfo upgInfo) {
        reset();
        for (int i = 0; i < deviceDescriptorSegments.size(); i++) {
            DeviceDescriptorSegment d = deviceDescriptorSegments.get(i);
            // The first descriptor is the device itself; index 1 gives "IO expander 1", and so on.
            addTitle(i == 0 ? "Device" : "IO expander " + i);
            addRow("Type:", new JLabel(d.getDeviceType()));
            addRow("Version:", new JLabel(d.getDeviceVersion()));
            addRow("Chip:", new JLabel(d.getDeviceChipTypeName()));
            addRow("Series:", new JLabel(d.getDeviceSeries()));
            addRow("Manufacture date:", new JLabel(d.getDeviceManufactureDate()));
            addRow("ID:", new JLabel(d.getDeviceIDString()));
        }
        addTitle("Operating system");
        addRow("Build:", new JLabel(osDescriptorSegment.getBuild()));
        // info 11 lists the RS485 protocols the OS supports
        StringBuilder protocols = new StringBuilder();
        for (Info info : osDescriptorSegment.getInfos()) {
            // The code check in the loop condition skips every info other than code 11. For code
            // 11 with bytes {2, 16}, the result is "Modbus RTU, BACnet"; with no code 11 info, the
            // label stays empty.
            for (int i = 0; info.getCode() == 11 && i < PROTOCOL_CODES.length; i++) {
                if (info.contains(PROTOCOL_CODES[i])) {
                    protocols.append(protocols.length() > 0 ? ", " : "").append(PROTOCOL_NAMES[i]);
                }
            }
        }
        addRow("RS485 protocols:", new JLabel(protocols.toString()));
        addTitle("Program");
        addRow("Version:", new JLabel(upgInfo.getVersion()));
        addRow("Description:", new JLabel(upgInfo.getDescription()));
        addRow("Built:", new JLabel(upgInfo.getDateTime()));
        addRow("Size (bytes):", new JLabel(String.valueOf(upgInfo.getLength())));
        revalidate();
        repaint();
    }

    private void addTitle(String title) {
        JLabel label = new JLabel(title);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row++;
        // The title spans both columns.
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(12, 0, 4, 0);
        add(label, c);
    }

    private void addRow(String name, JLabel value) {
        GridBagConstraints c = new GridBagConstraints();
        // gridx keeps its RELATIVE default, so the value lands right after the name in the same
        // row.
        c.gridy = row++;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 0, 2, 12);
        add(new JLabel(name), c);
        // GridBagLayout copies the constraints on add, so this weight applies only to the value,
        // which takes the extra width.
        c.weightx = 1;
        add(value, c);
    }
}
