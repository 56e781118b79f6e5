/*
 * Builds and runs the main Swing window that edits one device descriptor segment: text fields for
 * type, version and serial number, a manufacture date picker, three 0–255 ID spinners, a chip type
 * list, a descriptor version list and a scrolling list of ResourcePanel rows. The save button
 * reads the fields into a new DeviceDescriptorSegment and passes it to Actions.saveFile. The load
 * button takes a segment from Actions.loadFile and writes its values back into the same fields.
 * The selected descriptor version decides which fields show and how long the texts may be. For
 * versions 2 to 4, the chosen chip type decides whether the 8 KB fill option shows, and showFrame
 * creates the frame on the event thread and stores it in the static field.
 */
package com.velvefen.cmanufactureutility.gui;

import com.velvefen.cmanufactureutility.Actions;
import com.velvefen.cmanufactureutility.Main;
import com.velvefen.cmanufactureutility.devicedecriptor.DeviceDescriptorSegment;
import com.velvefen.cmanufactureutility.devicedecriptor.ProcessorType;
import com.velvefen.cmanufactureutility.devicedecriptor.Resource;
import com.velvefen.cmanufactureutility.gui.components.LimitedTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultFormatter;

import org.jdesktop.swingx.JXDatePicker;

public class MainFrame extends JFrame {

    /**
     * Frame reached from code outside this class through getMainFrame.
     */
    public static MainFrame mainFrame;

    /**
     * Returns null until the task queued by showFrame has run on the event thread, because the
     * field is assigned there and not in the constructor.
     */
    public static MainFrame getMainFrame() {
        return mainFrame;
    }

    /**
     * Creates new form MainFrame
     */
    public MainFrame() {
        // initComponents must come first: init sets the chip model, spinner editors and date
        // picker on the components it creates, and reversing the calls would dereference null
        // fields.
        initComponents();
        init();
    }

    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // The toolbar paints its own background, a gradient filling its whole bounds, and its
        // buttons are then drawn over it.
        mainToolBar = new JToolBar() {

            @Override
            public void paintComponent(Graphics g) {
                // Both end points share x = width / 2, so the colour changes only with height:
                // (120, 150, 255) at y = height and white at y = 0. For a 60-pixel bar, y = 30
                // gives about (187, 202, 255).
                GradientPaint gp = new GradientPaint((getWidth() / 2), getHeight(), new Color(120, 150, 255), (getWidth() / 2), 0, Color.WHITE, true);
                Graphics2D g2d = (Graphics2D) g;
                g2d.setPaint(gp);
                g2d.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        generateButton = new JButton();
        loadButton = new JButton();
        mainPanel = new JPanel();
        deviceSeries = new LimitedTextField();
        jLabel6 = new JLabel();
        jLabel1 = new JLabel();
        resScrollPane = new JScrollPane();
        resPanel = new JPanel();
        jLabel4 = new JLabel();
        idPanel = new JPanel();
        devID1 = new JSpinner();
        devID2 = new JSpinner();
        devID3 = new JSpinner();
        jLabel3 = new JLabel();
        resScrollPane1 = new JScrollPane();
        resPanel1 = new JPanel();
        deviceVersion = new LimitedTextField();
        jLabel5 = new JLabel();
        deviceType = new LimitedTextField();
        jLabel2 = new JLabel();
        deviceManufactureDate = new JXDatePicker();
        jLabel7 = new JLabel();
        deviceDesciptorVersion = new JComboBox<>();
        deviceChipTypeLabel = new JLabel();
        deviceChipType = new JComboBox<>();
        fileSizeLabel = new JLabel();
        fileSize8KB = new JCheckBox();
        statusPanel = new JPanel();
        statusLabel = new JLabel();

        // Closing this window exits the whole JVM.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // Temporary title; init replaces it with the application title and build id, and setFile
        // later puts the file name in front.
        setTitle("C Series Manufacture Utility");
        setBackground(Color.white);

        mainToolBar.setFloatable(false);
        mainToolBar.setRollover(true);

        // Icons are read from the classpath root; each button's text sits centred below its icon.
        generateButton.setIcon(new ImageIcon(getClass().getResource("/icons/save.png"))); // NOI18N
        generateButton.setText("Сачувај");
        // A non-focusable button leaves keyboard focus in the field being edited when it is
        // clicked.
        generateButton.setFocusable(false);
        generateButton.setHorizontalTextPosition(SwingConstants.CENTER);
        generateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        generateButton.addActionListener((ActionEvent evt) -> {
            generateButtonActionPerformed(evt);
        });
        mainToolBar.add(generateButton);

        loadButton.setIcon(new ImageIcon(getClass().getResource("/icons/open.png"))); // NOI18N
        loadButton.setText("Учитај");
        loadButton.setFocusable(false);
        loadButton.setHorizontalTextPosition(SwingConstants.CENTER);
        loadButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        loadButton.addActionListener((ActionEvent evt) -> {
            loadButtonActionPerformed(evt);
        });
        mainToolBar.add(loadButton);

        getContentPane().add(mainToolBar, BorderLayout.NORTH);

        mainPanel.setBackground(new Color(255, 255, 255));

        // Limits of descriptor version 4; init applies the selected version's limits at start.
        deviceSeries.setLimit(10);
        // Tab order chain set across these calls: devID1, devID2, devID3, device type, device
        // version, serial number, then the date picker.
        deviceSeries.setNextFocusableComponent(deviceManufactureDate);

        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/icons/logo-VELVEFEN.png"))); // NOI18N

        jLabel1.setText("Тип уређаја:");

        resPanel.setBackground(new Color(255, 255, 255));
        resPanel.setLayout(new BoxLayout(resPanel, BoxLayout.PAGE_AXIS));
        resScrollPane.setViewportView(resPanel);

        jLabel4.setText("Датум производње:");

        idPanel.setBackground(new Color(255, 255, 255));
        // One row of three equal cells with 7-pixel gaps, one cell per ID spinner.
        idPanel.setLayout(new GridLayout(1, 3, 7, 0));

        // Each ID part is limited to 0–255, one unsigned byte; the three values go to setDeviceID
        // as an int array in this order.
        devID1.setModel(new SpinnerNumberModel(0, 0, 255, 1));
        devID1.setNextFocusableComponent(devID2);
        idPanel.add(devID1);

        devID2.setModel(new SpinnerNumberModel(0, 0, 255, 1));
        devID2.setNextFocusableComponent(devID3);
        idPanel.add(devID2);

        devID3.setModel(new SpinnerNumberModel(0, 0, 255, 1));
        devID3.setNextFocusableComponent(deviceType);
        idPanel.add(devID3);

        jLabel3.setText("Серијски број:");

        resPanel1.setBackground(new Color(255, 255, 255));
        resPanel1.setLayout(new BoxLayout(resPanel1, BoxLayout.PAGE_AXIS));
        resScrollPane1.setViewportView(resPanel1);

        deviceVersion.setLimit(10);
        deviceVersion.setNextFocusableComponent(deviceSeries);

        jLabel5.setText("ИД уређаја:");

        deviceType.setLimit(20);
        deviceType.setNextFocusableComponent(deviceVersion);

        jLabel2.setText("Верзија уређаја:");

        jLabel7.setFont(new Font("Tahoma", 1, 11));
        jLabel7.setForeground(Color.red);
        jLabel7.setText("Device Descriptor верзија:");

        // List index i stands for descriptor segment version i + 1; saving, loading and the
        // version handler all rely on this order.
        deviceDesciptorVersion.setModel(new DefaultComboBoxModel<>(new String[]{"Верзија 1", "Верзија 2", "Верзија 3", "Верзија 4"}));
        deviceDesciptorVersion.addActionListener((ActionEvent evt) -> {
            deviceDesciptorVersionActionPerformed(evt);
        });

        deviceChipTypeLabel.setText("Тип чипа:");

        // The list is still empty here; init fills it with the processor type values after the
        // version handler has first run.
        deviceChipType.addActionListener((ActionEvent evt) -> {
            deviceChipTypeActionPerformed(evt);
        });

        fileSizeLabel.setText("Величина фајла:");

        // Shown or hidden by the chip type and version handlers; the save handler only pads when
        // the box is both visible and checked.
        fileSize8KB.setText("Допуни до 8КБ");

        // Labels sit in one column beside their fields, the logo sits to the right of the field
        // block, and the resource list fills the space below.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(resScrollPane)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                    .addComponent(jLabel5)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(idPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                    .addComponent(jLabel4)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(deviceManufactureDate, -1, -1, Short.MAX_VALUE)))
                            .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                    .addComponent(jLabel1)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(deviceType, GroupLayout.PREFERRED_SIZE, 198, GroupLayout.PREFERRED_SIZE))
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                    .addComponent(jLabel2)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(deviceVersion, -1, -1, Short.MAX_VALUE))
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                    .addComponent(jLabel3)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(deviceSeries, GroupLayout.PREFERRED_SIZE, 209, GroupLayout.PREFERRED_SIZE))
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                    .addComponent(jLabel7)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(deviceDesciptorVersion, 0, -1, Short.MAX_VALUE))
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                    .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(deviceChipTypeLabel)
                                        .addComponent(fileSizeLabel))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(deviceChipType, 0, -1, Short.MAX_VALUE)
                                        .addComponent(fileSize8KB, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel6, -1, 549, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // Equal label widths keep every field's left edge aligned.
        mainPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {deviceChipTypeLabel, jLabel1, jLabel2, jLabel3, jLabel4, jLabel5, jLabel7});

        // Fields share one width, so the ID panel lines up with the text fields and combo boxes.
        mainPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {deviceChipType, deviceDesciptorVersion, deviceManufactureDate, deviceSeries, deviceType, deviceVersion, idPanel});

        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(deviceType, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(deviceVersion, -1, -1, Short.MAX_VALUE)
                            .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                            .addComponent(deviceDesciptorVersion, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(deviceChipTypeLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                            .addComponent(deviceChipType, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(fileSizeLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                            .addComponent(fileSize8KB))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                            .addComponent(deviceSeries, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                            .addComponent(deviceManufactureDate, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5)
                            .addComponent(idPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jLabel6, -1, -1, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resScrollPane, -1, 330, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Labels and the ID panel share one height, so the rows are evenly spaced.
        mainPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {deviceChipTypeLabel, idPanel, jLabel1, jLabel2, jLabel3, jLabel4, jLabel5, jLabel7});

        mainPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {deviceChipType, deviceDesciptorVersion, deviceManufactureDate, deviceSeries, deviceType, deviceVersion});

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        statusPanel.setBorder(BorderFactory.createEtchedBorder());
        statusPanel.setLayout(new BorderLayout());

        statusLabel.setText("Спреман");
        statusPanel.add(statusLabel, BorderLayout.CENTER);

        getContentPane().add(statusPanel, BorderLayout.PAGE_END);

        // Sizes the frame to the preferred sizes of the layout above; init then positions it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Builds the segment in field order. The version byte is the list index plus one, so index 2
     * gives version 3. For version 4 the hidden ID spinners are still read and stored.
     */
    private void generateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_generateButtonActionPerformed
        // commitEdit turns typed but uncommitted spinner text into the value. Text that cannot be
        // parsed throws ParseException, and then nothing is saved; the error is logged and shown.
        try {
            devID1.commitEdit();
            devID2.commitEdit();
            devID3.commitEdit();
            DeviceDescriptorSegment descriptor = new DeviceDescriptorSegment((byte) (deviceDesciptorVersion.getSelectedIndex() + 1));
            descriptor.setDeviceType(deviceType.getText());
            descriptor.setDeviceVersion(deviceVersion.getText());
            // Skipped when the list has no selection, so this method sets no chip type on the
            // segment then.
            if (deviceChipType.getSelectedItem() != null) {
                descriptor.setDeviceChipType((Byte) deviceChipType.getSelectedItem());
            }
            descriptor.setDeviceSeries(deviceSeries.getText());
            // The date is stored as text with a two-digit day, month and year separated by
            // slashes, in the picker's own format and time zone. loadButtonActionPerformed parses
            // it back with the same format.
            if (deviceManufactureDate.getDate() == null) {
                // A missing date stops the save after the error dialog; the partly filled segment
                // is dropped and no file is written.
                JOptionPane.showMessageDialog(this, "Датум производње није унет.", "Грешка", JOptionPane.ERROR_MESSAGE);
                return;
            }
            descriptor.setDeviceManufactureDate(deviceManufactureDate.getFormats()[0].format(deviceManufactureDate.getDate()));
            // Spinner values come back as Integer because each model was built from int arguments.
            descriptor.setDeviceID(new int[]{(Integer) devID1.getValue(), (Integer) devID2.getValue(), (Integer) devID3.getValue()});

            // Every child of resPanel must be a ResourcePanel or the cast fails; the resources
            // keep their on-screen order.
            List<Resource> resources = new ArrayList<>(resPanel.getComponentCount());
            for (int i = 0; i < resPanel.getComponentCount(); i++) {
                ResourcePanel resourcePanel = (ResourcePanel) resPanel.getComponent(i);
                resources.add(resourcePanel.getResource());
            }
            descriptor.setResources(resources);
            // A checked box that is hidden, as under version 1 or for a chip type the chip handler
            // hides it for, does not pad the file.
            boolean fill8KB = fileSize8KB.isVisible() && fileSize8KB.isSelected();
            Actions.saveFile(descriptor, fill8KB);
        } catch (ParseException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "ИД уређаја није исправан.", "Грешка", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_generateButtonActionPerformed

    /**
     * A null result leaves the form untouched. The date is parsed before any field changes, so a
     * file whose date text does not fit the picker's format only shows an error, and the form
     * keeps its earlier values.
     */
    private void loadButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_loadButtonActionPerformed
        DeviceDescriptorSegment descriptor = Actions.loadFile();
        if (descriptor != null) {
            try {
                Date manufactureDate = deviceManufactureDate.getFormats()[0].parse(descriptor.getDeviceManufactureDate());
                // Segment version N selects list index N - 1. It is selected before any text is
                // set, so the version handler has already applied that version's text limits.
                deviceDesciptorVersion.setSelectedIndex(descriptor.getSegmentVersion() - 1);
                deviceType.setText(descriptor.getDeviceType());
                deviceVersion.setText(descriptor.getDeviceVersion());
                deviceChipType.setSelectedItem(descriptor.getDeviceChipType());
                deviceSeries.setText(descriptor.getDeviceSeries());
                deviceManufactureDate.setDate(manufactureDate);
                // For version 4 the ID is not read back; the spinners keep their previous values
                // and stay hidden.
                if (descriptor.getSegmentVersion() < 4) {
                    int[] deviceID = descriptor.getDeviceID();
                    devID1.setValue(deviceID[0]);
                    devID2.setValue(deviceID[1]);
                    devID3.setValue(deviceID[2]);
                }
                // Old rows are removed before the new ones are added; each new row gets its
                // position in the list as its index.
                resPanel.removeAll();
                resPanel.revalidate();
                for (int i = 0; i < descriptor.getResources().size(); i++) {
                    resPanel.add(new ResourcePanel(i, descriptor.getResources().get(i)));
                }
                // Runs the version handler again once every field is filled. Text longer than the
                // version's lengths is cut, and visibility is reapplied with the loaded chip type.
                deviceDesciptorVersionActionPerformed(null);
                // Repaints the rebuilt resource list.
                resPanel.repaint();
            } catch (ParseException ex) {
                Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(this, "Датум производње у датотеци није исправан.", "Грешка", JOptionPane.ERROR_MESSAGE);
            }
        }
    }//GEN-LAST:event_loadButtonActionPerformed

    /**
     * Called by the version list, and directly with a null event from init and the load handler.
     * Version 1 hides the chip type and the file size option. Versions 2 to 4 show the chip type
     * and let the chip handler decide the file size option, and only version 4 hides the ID and
     * widens the text limits.
     */
    private void deviceDesciptorVersionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deviceDesciptorVersionActionPerformed
        int deviceDescVersion = deviceDesciptorVersion.getSelectedIndex() + 1;
        deviceChipTypeLabel.setVisible(deviceDescVersion != 1);
        deviceChipType.setVisible(deviceDescVersion != 1);
        // Shown first, so leaving version 4 brings the ID back; version 4 hides it again below.
        jLabel5.setVisible(true);
        idPanel.setVisible(true);
        if (deviceDescVersion == 1) {
            fileSizeLabel.setVisible(false);
            fileSize8KB.setVisible(false);
        } else {
            if (deviceDescVersion == 4) {
                // Version 4 lengths: serial number 10, device version 10, device type 20.
                deviceSeries.setLimit(10);
                deviceVersion.setLimit(10);
                deviceType.setLimit(20);
                jLabel5.setVisible(false);
                idPanel.setVisible(false);
            }
            // Versions 2 to 4 pass the file size decision to the chip type handler.
            deviceChipTypeActionPerformed(null);
        }

        // Older descriptor versions have shorter text fields
        if (deviceDescVersion != 4) {
            // Text is cut before the tighter limit is set, so the field never holds more than its
            // limit. Example: a 7-character serial number under version 4 keeps its first 4
            // characters after a switch to version 2, and switching back to version 4 does not
            // restore the rest.
            if (deviceSeries.getText().length() > 4) {
                deviceSeries.setText(deviceSeries.getText().substring(0, 4));
            }
            if (deviceVersion.getText().length() > 6) {
                deviceVersion.setText(deviceVersion.getText().substring(0, 6));
            }
            if (deviceType.getText().length() > 9) {
                deviceType.setText(deviceType.getText().substring(0, 9));
            }
            deviceSeries.setLimit(4);
            deviceVersion.setLimit(6);
            deviceType.setLimit(9);
        }
    }//GEN-LAST:event_deviceDesciptorVersionActionPerformed

    /**
     * Called from the chip list and from the version handler for versions 2 to 4. init applies
     * version 1 before it fills the chip model, so the version handler does not call this while
     * the list is still empty.
     */
    private void deviceChipTypeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deviceChipTypeActionPerformed
        Byte chipType = (Byte) deviceChipType.getSelectedItem();
        boolean isSam4S = DeviceDescriptorSegment.isSAM4SDevice(chipType);
        // The label and check box show only for chip types for which isSAM4SDevice returns true.
        fileSizeLabel.setVisible(isSam4S);
        fileSize8KB.setVisible(isSam4S);
    }//GEN-LAST:event_deviceChipTypeActionPerformed

    /**
     * Queues frame creation on the event dispatch thread and returns at once, so mainFrame is not
     * yet set when this method returns. Nimbus is installed before the frame is built so the
     * components pick it up. If Nimbus is not installed, or installing it throws, the default look
     * and feel remains.
     */
    public static void showFrame(String[] args) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if ("Nimbus".equals(info.getName())) {
                            UIManager.setLookAndFeel(info.getClassName());
                            break;
                        }
                    }
                } catch (Exception ex) {
                }

                mainFrame = new MainFrame();
                mainFrame.setVisible(true);
            }
        });
    }

    /**
     * Runs after initComponents and finishes the setup that needs the created components: title,
     * icon, position, version defaults, resource header, chip list, spinner editors and date
     * picker.
     */
    private void init() {
        setTitle(Main.APP_TITLE + " " + Main.BUILD_ID);
        setIconImage(new ImageIcon(getClass().getResource("/icons/logo.png")).getImage());
        // The root pane is not showing yet, so Swing centres the window on the screen.
        setLocationRelativeTo(getRootPane());
        // Applies the first list entry, version 1: no chip type, no file size option, its limits.
        deviceDesciptorVersionActionPerformed(null);
        // The header panel scrolls horizontally with the resource rows; the filler occupies the
        // corner above the vertical scroll bar.
        resScrollPane.setColumnHeaderView(new ResourcesHeaderPanel(resPanel));
        // One wheel or arrow step scrolls 15 pixels.
        resScrollPane.getVerticalScrollBar().setUnitIncrement(15);
        resScrollPane.setCorner("UPPER_RIGHT_CORNER", new ResourcesHeaderPanelFiller());
        // The values are collected into a Set, so processor types sharing a value appear once. The
        // list order is whatever the set yields, not the enum order.
        Set<Byte> chipSet = Arrays.stream(ProcessorType.values()).map(pt -> pt.getValue()).collect(Collectors.toSet());
        deviceChipType.setModel(new DefaultComboBoxModel<>(chipSet.toArray(new Byte[chipSet.size()])));
        // Shows each chip by the name from getDeviceChipTypeName instead of its byte value; a null
        // value, such as no selection, keeps the default rendering.
        deviceChipType.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    label.setText(DeviceDescriptorSegment.getDeviceChipTypeName((byte) value).toString());
                }
                return label;
            }

        });
        // Each spinner's text field commits after every keystroke that parses, so getValue follows
        // the typed text without waiting for Enter or a focus change; each editor is also made
        // transparent.
        devID1.getEditor().setOpaque(false);
        ((DefaultFormatter) ((JFormattedTextField) ((JSpinner.NumberEditor) devID1.getEditor()).getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);
        devID2.getEditor().setOpaque(false);
        ((DefaultFormatter) ((JFormattedTextField) ((JSpinner.NumberEditor) devID2.getEditor()).getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);
        devID3.getEditor().setOpaque(false);
        ((DefaultFormatter) ((JFormattedTextField) ((JSpinner.NumberEditor) devID3.getEditor()).getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);

        // The same format instance fills the popup's today label and becomes the picker's only
        // format.
        Date today = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");

        // Panel shown in the picker popup with today's date in blue.
        JPanel todayPanel = new JPanel(new BorderLayout());
        todayPanel.setBackground(Color.WHITE);
        JLabel todayLabel = new JLabel("Данас је " + dateFormat.format(today), null, SwingConstants.CENTER);
        todayLabel.setForeground(Color.BLUE);
        todayPanel.add(todayLabel, BorderLayout.CENTER);

        // Fixes the picker's zone to Europe/Belgrade instead of the system default.
        deviceManufactureDate.setTimeZone(TimeZone.getTimeZone("Europe/Belgrade"));
        deviceManufactureDate.setFormats(new DateFormat[]{dateFormat});
        // A new form starts with today's date, so saving without touching the picker stores today.
        deviceManufactureDate.setDate(today);
        deviceManufactureDate.setLinkPanel(todayPanel);
        // The first installed locale with country RS gives the picker its month and day names.
        // Which language or script that is depends on the order the platform returns, and if none
        // is found the default locale stays.
        Locale[] availableLocales = Locale.getAvailableLocales();
        for (Locale l : availableLocales) {
            if (l.getCountry().equals("RS")) {
                deviceManufactureDate.setLocale(l);
                break;
            }
        }

    }

    /**
     * Records a chosen file: its name leads the window title, and its full path, after a bold HTML
     * prefix, shows in the status bar and its tooltip. The 8 KB box is checked for files over 1000
     * bytes: an 8192-byte file checks it, a 600-byte file clears it, and a file that does not
     * exist reports length 0 and clears it.
     */
    public void setFile(File selectedFile) {
        setTitle(selectedFile.getName() + " - " + Main.APP_TITLE + " " + Main.BUILD_ID);
        statusLabel.setText("<html><b>Датотека: </b>" + selectedFile.getPath());
        statusLabel.setToolTipText("<html><b>Датотека: </b>" + selectedFile.getPath());
        fileSize8KB.setSelected(selectedFile.length() > 1000);
    }

    // Variables declaration//GEN-BEGIN:variables
    private JSpinner devID1;
    private JSpinner devID2;
    private JSpinner devID3;
    /**
     * Holds the Byte values of the processor types; the renderer shows their names.
     */
    private JComboBox<Byte> deviceChipType;
    private JLabel deviceChipTypeLabel;
    /**
     * The selected index plus one is the descriptor segment version.
     */
    private JComboBox<String> deviceDesciptorVersion;
    private JXDatePicker deviceManufactureDate;
    /**
     * The version handler resets the limits of the three text fields: 4, 6 and 9 below version 4,
     * and 10, 10 and 20 for version 4.
     */
    private LimitedTextField deviceSeries;
    private LimitedTextField deviceType;
    private LimitedTextField deviceVersion;
    /**
     * Checked by setFile for files over 1000 bytes, and read by the save handler only while
     * visible.
     */
    private JCheckBox fileSize8KB;
    private JLabel fileSizeLabel;
    private JButton generateButton;
    /**
     * Holds the three ID spinners and is hidden for version 4.
     */
    private JPanel idPanel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JButton loadButton;
    private JPanel mainPanel;
    private JToolBar mainToolBar;
    /**
     * Holds one ResourcePanel per resource, stacked top to bottom; both handlers treat its
     * children as resource rows.
     */
    private JPanel resPanel;
    private JPanel resPanel1;
    private JScrollPane resScrollPane;
    private JScrollPane resScrollPane1;
    private JLabel statusLabel;
    private JPanel statusPanel;
    // End of variables declaration//GEN-END:variables
    //</editor-fold>
}
