/*
 * Swing panel that shows and calibrates one universal input channel of a controller. The user
 * picks a channel type, watches the live increment value and its converted reading, and enters
 * calibration points into a two-column table. Those points are turned into fixed-point calibration
 * coefficients that go to the device through the inherited sendRAMStructure call. The panel also
 * keeps one Calibration per universal input in a list shared with callers. Per channel and type,
 * it stores the table's input values as defaults in a serialized map in settings/calparam.obj. The
 * constructor runs initComponents, installs the table helpers and then resetToCurrentState, so the
 * table always has a model and rows before any button can fire.
 */
package sybetro.system.biosparams.view.panels;

import com.velvefen.sybetro.fonts.FontUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.tableUtils.RowNumberTable;
import sybetro.project.universalInputs.UniversalInput;
import sybetro.settings.Settings;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.Calibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.ICalibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.NTCCalibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.NTCPullDownCalibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.NTCPullUpCalibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.NiPt1000Calibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.UCalibration;
import sybetro.system.biosparams.view.TableCellEditor;
import sybetro.system.biosparams.view.UIChannel;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Panel for one channel that reuses the show/hide header, channel name, selected type and
 * RAM-structure sending from UIChannel. It adds the calibration table and the math that turns
 * table points into coefficients. The table is only editable between a confirmed Calibrate click
 * and a confirmed Apply.
 */
public class UICalibrationPanel extends UIChannel {
    private static final String CAL_LINEAR_STRING = "Linear calibration";
    private static final String CAL_NONLINEAR_STRING = "Nonlinear calibration";
    private static final String CAL_FOUR_SECTIONAL_LINEAR_STRING = "The four sectional linear calibration";
    
    /**
     * Model of the parameters table, fetched after initComponents has installed it. setParameters
     * clears and refills it whenever the channel type or stored defaults change.
     */
    private DefaultTableModel tableModel;
    
    /**
     * Row header beside the parameters table, enabled and disabled together with it in
     * setCalibrationEnabled.
     */
    private RowNumberTable rowNumberTable;

    /**
     * Post runnable that show/hide central panel.
     */
    private final Runnable showHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Flipping the flag first means every branch below sees the new state. The "true"
            // branch handles the panel that is just being expanded.
            centerPanelVisible = !centerPanelVisible;
            
            if(centerPanelVisible) {
                // Expanding discards any unapplied table edits and leaves calibration mode without
                // re-sending a default calibration. The true second argument still sends the
                // current RAM structure.
                resetToCurrentState();
                setCalibrationEnabled(false, true);
                
                channelName.setText(channelNameString);
            } else {
                // When collapsed, the header shows type and calibration kind so the channel can be
                // read without expanding it. NTC maps to the four-sectional caption, the pull-up
                // and pull-down types to nonlinear, and every other type to linear.
                String calibrationString = selChannelType == Calibration.TYPE_NTC ?
                        CAL_FOUR_SECTIONAL_LINEAR_STRING : CAL_LINEAR_STRING;
                calibrationString = (selChannelType == Calibration.TYPE_NTC_PULL_UP || selChannelType == Calibration.TYPE_NTC_PULL_DOWN) ?
                        CAL_NONLINEAR_STRING : calibrationString;
                channelName.setText(channelNameString + " ("
                        + Settings.getSettings().getPlcSettings().getTypeAsString(selChannelType) + ", " + calibrationString + ")");
            }
            
            centerPanel.setVisible(centerPanelVisible);
            showHideButton.setIcon(centerPanelVisible ? COLLAPSE_ICON : EXPAND_ICON);
            
            int height = centerPanelVisible ? HEIGHT_EXPANDED : HEIGHT_COLLAPSED;
            // Only the maximum height changes; the width stays as it was so the layout of the
            // surrounding list keeps its column width.
            setMaximumSize(new Dimension(getMaximumSize().width, height));
        }
    };
    
    /**
     * List that contains calibration that are set for universal inputs.
     * For a description of individual calibrations see
     * {@link sybetro.system.biosparams.calibration.calibrationsegment.ui.Calibration}.
     */
    private List<Calibration> calibrations;
    
    /**
     * Default constructor.
     * @param number this universal input number.
     * @param types string array providing channel types corresponding to controller.
     * @param type byte representing channel type on controller.
     * @param uis value of universal input segment.
     * @param cals list of calibrations. If it does not match the universal inputs,
     *  default calibrations are created instead.
     * @param controllerName string that represents controller name.
     * @param fileNumber base RAM file number, see UIChannel.
     */
    public UICalibrationPanel(int number, String[] types, byte type, UniversalInput uis,
            List<Calibration> cals, String controllerName, int fileNumber) {
        // The private constructor builds all components first, so the fields used below
        // (channelType, parameters) exist before they are touched.
        this(number, controllerName, fileNumber); 
        selChannelType = type;
        
        // The caller's list is kept, as a copy, only if it has one entry per universal input and
        // each entry's code equals the matching input's type byte. Otherwise a fresh default
        // calibration is created per input. For example, inputs [U, NTC] with calibrations [U, I]
        // fail calibrationAgree and get new UCalibration and NTCCalibration objects.
        if(cals != null && cals.size() == uis.size() && calibrationAgree(uis, cals)) {
            calibrations = new LinkedList<>(cals);
        } else { 
            calibrations = new LinkedList<>();
            // One default Calibration per input, chosen by the input's type byte. A byte matching
            // none of the six cases adds nothing, so the list can then be shorter than the input
            // count.
            for(int j = 0; j < uis.size(); j++) {
                switch(uis.get(j).byteValue()) {
                    case Calibration.TYPE_U:
                        calibrations.add(new UCalibration());
                        break;
                    case Calibration.TYPE_I:
                        calibrations.add(new ICalibration());
                        break;
                    case Calibration.TYPE_NI_PT_1000:
                        calibrations.add(new NiPt1000Calibration());
                        break;
                    case Calibration.TYPE_NTC:
                        calibrations.add(new NTCCalibration());
                        break;
                    case Calibration.TYPE_NTC_PULL_UP:
                        calibrations.add(new NTCPullUpCalibration());
                        break;
                    case Calibration.TYPE_NTC_PULL_DOWN:
                        calibrations.add(new NTCPullDownCalibration());
                        break;
                }
            }
        }
        // Replaces the designer's hard-coded type names with the controller's names. It must run
        // before resetToCurrentState, which selects the current type by its string.
        channelType.setModel(new DefaultComboBoxModel(types));
        tableModel = (DefaultTableModel) parameters.getModel();
        
        // Fills the table and selects the combo entry for selChannelType, which was set just
        // above.
        resetToCurrentState();
    }

    /**
     * Constructor that creates and initializes the panel components.
     * @param number channel number.
     * @param controllerName controller name.
     * @param fileNumber base RAM file number, see UIChannel.
     */
    private UICalibrationPanel(int number, String controllerName, int fileNumber) {
        // The "Universal Input" text is passed to UIChannel together with the number;
        // channelNameString used below comes from there.
        super(number, "Universal Input", controllerName, fileNumber);
        initComponents();
        channelName.setText(channelNameString);
        
        // One renderer instance serves both column classes, so disabled and enabled cells look the
        // same in the Double and Integer columns.
        TableCellRenderer tableCellRenderer = new TableCellRenderer();
        parameters.setDefaultRenderer(Double.class, tableCellRenderer);
        parameters.setDefaultRenderer(Integer.class, tableCellRenderer);
        
        // Typed editors keep cell values as Double in column 0 and Integer in column 1.
        // applyButton2ActionPerformed casts to exactly these types when it reads the table.
        parameters.setDefaultEditor(Double.class, new TableCellEditor(Double.class));
        parameters.setDefaultEditor(Integer.class, new TableCellEditor(Integer.class));
        
        // The table sits in a plain panel rather than a scroll pane, so its header is added to the
        // panel by hand. It is disabled to make it display-only.
        parameters.getTableHeader().setEnabled(false);
        
        parametersPanel.add(parameters.getTableHeader(), BorderLayout.NORTH);
        
        // The row header labels each calibration point and is placed west of the table with its
        // own header on top.
        rowNumberTable = new RowNumberTable(parameters, false, "Point", "  Description  ");
        rowNumberTable.setOpaque(false);
        rowTablePanel.add(rowNumberTable, BorderLayout.CENTER);
        rowTablePanel.add(rowNumberTable.getTableHeader(), BorderLayout.NORTH);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // Designer-generated layout: a type chooser with its Apply button, the live Input readout,
        // the ">>" copy button and, right of a separator, the calibration table with Calibrate,
        // Save Default and a second Apply. A header row holds the show/hide button and channel
        // name.
        centerPanel = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        channelType = new javax.swing.JComboBox();
        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        increments = new javax.swing.JLabel();
        units = new javax.swing.JLabel();
        unitsLabel = new javax.swing.JLabel();
        applyButton1 = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        calibationType = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        calibrateButton = new javax.swing.JButton();
        applyButton2 = new javax.swing.JButton();
        tablePanel = new javax.swing.JPanel();
        rowTablePanel = new javax.swing.JPanel();
        parametersPanel = new javax.swing.JPanel();
        parameters = new javax.swing.JTable();
        saveDefaultButton = new javax.swing.JButton();
        writeIncrementButton = new javax.swing.JButton();
        northPanel = new javax.swing.JPanel();
        showHideButton = new javax.swing.JButton();
        channelName = new javax.swing.JLabel();

        setMinimumSize(new java.awt.Dimension(60, 20));
        setLayout(new java.awt.BorderLayout(5, 0));

        jLabel3.setText("Channel type:");

        // These designer names are replaced in the public constructor by the controller's type
        // strings.
        channelType.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "0 - 10 V", "0 - 20 mA", "NI 1000", "PT 1000", "NTC 2,2k", "NTC 2,2x", "NTC Custom" }));
        channelType.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelTypeItemStateChanged(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Input"));
        jPanel1.setPreferredSize(new java.awt.Dimension(230, 62));

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getSize()+1f));
        jLabel2.setText("Increments:");

        jLabel7.setFont(jLabel7.getFont().deriveFont(jLabel7.getFont().getSize()+1f));
        jLabel7.setText("Units:");

        increments.setFont(FontUtils.getDigitalSymbolFont());
        increments.setText(" ");
        increments.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153), 1, true));

        units.setFont(FontUtils.getDigitalSymbolFont());
        units.setText(" ");
        units.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153), 1, true));

        unitsLabel.setFont(unitsLabel.getFont().deriveFont(unitsLabel.getFont().getSize()+7f));
        unitsLabel.setText("mA");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(increments, javax.swing.GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                .addGap(10, 10, 10))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel7)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(units, javax.swing.GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(unitsLabel)
                .addContainerGap())
        );

        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jLabel2, jLabel7});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(increments))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(units)
                        .addComponent(jLabel7))
                    .addComponent(unitsLabel, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap(28, Short.MAX_VALUE))
        );

        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {increments, jLabel2, jLabel7, units, unitsLabel});

        applyButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/apply.png"))); // NOI18N
        applyButton1.setText("Apply");
        applyButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButton1ActionPerformed(evt);
            }
        });

        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);

        calibationType.setFont(calibationType.getFont().deriveFont(calibationType.getFont().getStyle() | java.awt.Font.BOLD));
        calibationType.setText("Linear calibration");

        jLabel11.setText("Parameters:");

        calibrateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/warning.png"))); // NOI18N
        calibrateButton.setText("Calibrate");
        calibrateButton.setToolTipText("Calibrate channel");
        calibrateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                calibrateButtonActionPerformed(evt);
            }
        });

        applyButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/apply.png"))); // NOI18N
        applyButton2.setText("Apply");
        applyButton2.setToolTipText("Apply new calibration parameters");
        applyButton2.setEnabled(false);
        applyButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButton2ActionPerformed(evt);
            }
        });

        tablePanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
        tablePanel.setLayout(new java.awt.BorderLayout());

        rowTablePanel.setPreferredSize(new java.awt.Dimension(105, 278));
        rowTablePanel.setLayout(new java.awt.BorderLayout());
        tablePanel.add(rowTablePanel, java.awt.BorderLayout.WEST);

        parametersPanel.setLayout(new java.awt.BorderLayout());

        parameters.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Input value", "Measured value [inc]"
            }
        ) {
            // Declared column classes select the Double and Integer renderers and editors
            // installed in the private constructor.
            Class[] types = new Class [] {
                java.lang.Double.class, java.lang.Integer.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        parameters.setCellSelectionEnabled(true);
        // The table starts read-only. Only setCalibrationEnabled(true, …) after a confirmed
        // Calibrate makes it editable.
        parameters.setEnabled(false);
        parameters.setOpaque(false);
        parameters.setRowHeight(20);
        parameters.getTableHeader().setReorderingAllowed(false);
        parametersPanel.add(parameters, java.awt.BorderLayout.CENTER);

        tablePanel.add(parametersPanel, java.awt.BorderLayout.CENTER);

        saveDefaultButton.setText("Save Default");
        saveDefaultButton.setToolTipText("Save default calibration parameters");
        saveDefaultButton.setEnabled(false);
        saveDefaultButton.setMaximumSize(new java.awt.Dimension(97, 25));
        saveDefaultButton.setMinimumSize(new java.awt.Dimension(97, 25));
        saveDefaultButton.setPreferredSize(new java.awt.Dimension(97, 25));
        saveDefaultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveDefaultButtonActionPerformed(evt);
            }
        });

        writeIncrementButton.setText(">>");
        writeIncrementButton.setEnabled(false);
        writeIncrementButton.setMargin(new java.awt.Insets(2, 4, 2, 4));
        writeIncrementButton.setMaximumSize(new java.awt.Dimension(39, 23));
        writeIncrementButton.setMinimumSize(new java.awt.Dimension(39, 23));
        writeIncrementButton.setName(""); // NOI18N
        writeIncrementButton.setPreferredSize(new java.awt.Dimension(39, 23));
        writeIncrementButton.setRequestFocusEnabled(false);
        writeIncrementButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                writeIncrementButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout centerPanelLayout = new javax.swing.GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
            centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(centerPanelLayout.createSequentialGroup()
                        .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(channelType, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(applyButton1))
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(writeIncrementButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 7, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(centerPanelLayout.createSequentialGroup()
                        .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(calibationType, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(centerPanelLayout.createSequentialGroup()
                                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel11, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(calibrateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(saveDefaultButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(applyButton2))
                    .addComponent(tablePanel, javax.swing.GroupLayout.PREFERRED_SIZE, 461, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(56, Short.MAX_VALUE))
        );

        centerPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {applyButton1, applyButton2});

        centerPanelLayout.setVerticalGroup(
            centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(centerPanelLayout.createSequentialGroup()
                        .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(centerPanelLayout.createSequentialGroup()
                                .addGap(2, 2, 2)
                                .addComponent(calibationType)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel11))
                            .addGroup(centerPanelLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(channelType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(applyButton1))))
                        .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(centerPanelLayout.createSequentialGroup()
                                .addGap(8, 8, 8)
                                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(tablePanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 161, Short.MAX_VALUE)
                                    .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 103, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(calibrateButton)
                                        .addComponent(applyButton2))
                                    .addComponent(saveDefaultButton, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 4, Short.MAX_VALUE))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, centerPanelLayout.createSequentialGroup()
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(writeIncrementButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(72, 72, 72))))
                    .addComponent(jSeparator1))
                .addGap(37, 37, 37))
        );

        centerPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {applyButton1, applyButton2, calibrateButton});

        add(centerPanel, java.awt.BorderLayout.CENTER);

        northPanel.setLayout(new java.awt.BorderLayout(5, 0));

        showHideButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/collapse.png"))); // NOI18N
        showHideButton.setBorderPainted(false);
        showHideButton.setContentAreaFilled(false);
        showHideButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        showHideButton.setMaximumSize(new java.awt.Dimension(25, 25));
        showHideButton.setMinimumSize(new java.awt.Dimension(25, 25));
        showHideButton.setPreferredSize(new java.awt.Dimension(25, 25));
        showHideButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showHideButtonMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                showHideButtonMouseExited(evt);
            }
        });
        showHideButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showHideButtonActionPerformed(evt);
            }
        });
        northPanel.add(showHideButton, java.awt.BorderLayout.WEST);

        channelName.setFont(channelName.getFont().deriveFont(channelName.getFont().getStyle() | java.awt.Font.BOLD, channelName.getFont().getSize()+1));
        channelName.setText("Universal Input 0");
        northPanel.add(channelName, java.awt.BorderLayout.CENTER);

        add(northPanel, java.awt.BorderLayout.NORTH);
    }// </editor-fold>                        

    /**
     * Show/hide central panel.
     * @param evt action event.
     */
    private void showHideButtonActionPerformed(ActionEvent evt) {
        // Deferred to the event queue so the toggle runs after the current click handling has
        // finished.
        SwingUtilities.invokeLater(showHideRunnable);
    }

    /**
     * Display show/hide button as a button.
     * @param evt mouse event.
     */
    private void showHideButtonMouseEntered(MouseEvent evt) {
        showHideButton.setBorderPainted(true);
        showHideButton.setContentAreaFilled(true);
    }

    /**
     * Display show/hide button as a JLabel.
     * @param evt mouse event.
     */
    private void showHideButtonMouseExited(MouseEvent evt) {
        showHideButton.setBorderPainted(false);
        showHideButton.setContentAreaFilled(false);
    }

    /**
     * Apply button 1 event.
     * @param evt action event.
     */
    private void applyButton1ActionPerformed(ActionEvent evt) {
        // Commits a cell still being edited so its value is not lost when the table is reset
        // below.
        if(parameters.getCellEditor() != null) parameters.getCellEditor().stopCellEditing();
        
        if(Actions.showYesNoDialog("<html><br/>Are sure that you want to apply changes?")
                == JOptionPane.YES_OPTION) {
            // The combo box's string is mapped back to the type byte, making the chosen type the
            // one all later switches use.
            selChannelType = Settings.getSettings().getPlcSettings().getTypeAsByte((String)channelType.getSelectedItem());
            
            // Leaves calibration mode first (sending the RAM structure), then rebuilds the table
            // rows and header for the new type.
            setCalibrationEnabled(false, true);
            resetToCurrentState();
            
            // Pushes the new channel type to the device; null means no calibration object
            // accompanies it.
            sendRAMStructure(true, null);
        }
    }

    /**
     * Apply button 2 event.
     * @param evt action event.
     */
    private void applyButton2ActionPerformed(ActionEvent evt) {
        if(parameters.getCellEditor() != null) parameters.getCellEditor().stopCellEditing();
        
        // Nothing below runs unless the user confirms, so a declined dialog leaves the table in
        // editing mode.
        if(Actions.showYesNoDialog("Are sure that you want to apply changes?") == JOptionPane.YES_OPTION) {
            Calibration cs = null;
            
            if(parameters.getCellEditor() != null) {
                parameters.getCellEditor().stopCellEditing();
            }
            
            // Each branch reads a fixed number of table rows for its type and builds the matching
            // Calibration with integer coefficients in which 4096 (2^12) stands for 1.0.
            switch(selChannelType) {
                case Calibration.TYPE_U:
                case Calibration.TYPE_I:
                case Calibration.TYPE_NI_PT_1000:
                    // For current inputs the entered mA value is scaled to amperes so it matches
                    // getUMax's 0.02 for TYPE_I. For example, 20 mA becomes 0.02.
                    double x1 = ((Double)parameters.getValueAt(0, 0))*(selChannelType == Calibration.TYPE_I ?
                                Math.pow(10d, -3) : 1);
                    double y1 = ((Integer)parameters.getValueAt(0, 1));
                    double x2 = ((Double)parameters.getValueAt(1, 0))*(selChannelType == Calibration.TYPE_I ?
                                Math.pow(10d, -3) : 1);
                    double y2 = ((Integer)parameters.getValueAt(1, 1));

                    // Fits a line y = a·x + b through the two points, with increments as y and
                    // input value as x. Two rows with equal input values divide by zero.
                    double a = (y1 - y2) / (x1 - x2);
                    double b = y1 - a*x1;
                    
                    double Umax = getUMax(selChannelType);

                    // Slope factor in 2^12 fixed point. For U with points (0 V, 0) and (10 V,
                    // 4095): a = 409.5, b = 0, slope = round(4095/(10·409.5)·4096) = 4096 and
                    // yIntercept = 0. With (10 V, 4000) instead, a = 400 and slope =
                    // round(1.02375·4096) = 4193.
                    int slope = (int) Math.round((4095/(Umax*a))*Math.pow(2, 12));
                    int yIntercept = (int) Math.round(-4095*b/(Umax*a) * Math.pow(2, 12));
                    switch(selChannelType) {
                        case Calibration.TYPE_U:
                            cs = new UCalibration(slope, yIntercept);
                            break;
                        case Calibration.TYPE_I:
                            cs = new ICalibration(slope, yIntercept);
                            break;
                        case Calibration.TYPE_NI_PT_1000:
                            cs = new NiPt1000Calibration(slope, yIntercept);
                            break;
                    }
                    break;
                // Five points split the curve into four linear pieces. The row-1, row-2 and row-3
                // values of column 1 become the section limits.
                case Calibration.TYPE_NTC:
                    double mV0 = (double)parameters.getValueAt(0, 0);
                    double R0 = ((Integer)parameters.getValueAt(0, 1)) + 0d;
                    double mV1 = (double)parameters.getValueAt(1, 0);
                    double R1 = ((Integer)parameters.getValueAt(1, 1)) + 0d;
                    double mV2 = (double)parameters.getValueAt(2, 0);
                    double R2 = ((Integer)parameters.getValueAt(2, 1)) + 0d;
                    double mV3 = (double)parameters.getValueAt(3, 0);
                    double R3 = ((Integer)parameters.getValueAt(3, 1)) + 0d;
                    double mV4 = (double)parameters.getValueAt(4, 0);
                    double R4 = ((Integer)parameters.getValueAt(4, 1)) + 0d;
                    
                    // Scale from input value to increments for the NTC range: 4095/18000 = 0.2275.
                    double s = 4095d/getUMax(selChannelType);
                    
                    double Rp0 = s*mV0;
                    double Rp1 = s*mV1;
                    double Rp2 = s*mV2;
                    double Rp3 = s*mV3;
                    
                    // Each X is the column-0 change per column-1 change over one section. For
                    // example, rows (0, 0) and (4500, 1000) give X1 = 4.5.
                    double X1 = (mV1 - mV0)/(R1 - R0);
                    double X2 = (mV2 - mV1)/(R2 - R1);
                    double X3 = (mV3 - mV2)/(R3 - R2);
                    double X4 = (mV4 - mV3)/(R4 - R3);
                    
                    // Section slope in 2^12 fixed point. With X1 = 4.5: s·X1 = 1.02375, so a1 =
                    // round(1.02375·4096) = 4193.
                    long a1 = Math.round(s*X1*Math.pow(2, 12));
                    long a2 = Math.round(s*X2*Math.pow(2, 12));
                    long a3 = Math.round(s*X3*Math.pow(2, 12));
                    long a4 = Math.round(s*X4*Math.pow(2, 12));
                    
                    // Offset of each section at its starting point, also in 2^12 fixed point. With
                    // row 0 at (0, 0), b1 = 0.
                    int b1 = (int) Math.round((Rp0 - s*X1*R0)*Math.pow(2, 12));
                    int b2 = (int) Math.round((Rp1 - s*X2*R1)*Math.pow(2, 12));
                    int b3 = (int) Math.round((Rp2 - s*X3*R2)*Math.pow(2, 12));
                    int b4 = (int) Math.round((Rp3 - s*X4*R3)*Math.pow(2, 12));
                    
                    // Section boundaries are the column-1 values of the inner rows, rounded to
                    // int.
                    int limit1 = (int) Math.round(R1);
                    int limit2 = (int) Math.round(R2);
                    int limit3 = (int) Math.round(R3);
                                        
                    cs = new NTCCalibration(a1, b1, a2, b2, a3, b3, a4, b4, limit1, limit2, limit3);
                    break;
                case Calibration.TYPE_NTC_PULL_UP:
                    double up_rst1 = (Double)parameters.getValueAt(0, 0);
                    double up_inct1 = ((Integer)parameters.getValueAt(0, 1)) + 0d;
                    double up_rst2 = (Double)parameters.getValueAt(1, 0);
                    double up_inct2 = ((Integer)parameters.getValueAt(1, 1)) + 0d;
                    
                    // Solves the two-point pull-up model for gain and internal resistance. With
                    // points (5000, 3276) and (80000, 819), up_an = 655.2·75000/49140000 = 1.0.
                    double up_an = (up_inct1*up_inct2/4095d)*((up_rst2-up_rst1)/(up_inct2*up_rst2-up_inct1*up_rst1));
                    // With the same points: (3276·5000 − 819·80000)/(819 − 3276) = −49140000/−2457
                    // = 20000.
                    double up_rin = (up_inct1*up_rst1 - up_inct2*up_rst2)/(up_inct2 - up_inct1);
                    
                    // Gain times resistance scaled by 4095. The example gives round(4095·1·20000)
                    // = 81900000.
                    long an_rin = Math.round(4095d*up_an*up_rin);
                    // Internal resistance stored as its offset from 20000, so the example gives 0.
                    int delta_rin = (int)Math.round(up_rin - 20000d);
                    
                    cs = new NTCPullUpCalibration(an_rin, delta_rin);
                    break;
                case Calibration.TYPE_NTC_PULL_DOWN:
                    double down_rst1 = (Double)parameters.getValueAt(0, 0);
                    double down_inct1 = ((Integer)parameters.getValueAt(0, 1)) + 0d;
                    double down_rst2 = (Double)parameters.getValueAt(1, 0);
                    double down_inct2 = ((Integer)parameters.getValueAt(1, 1)) + 0d;
                    
                    // Pull-down gain from two points. With (5000, 819) and (80000, 3276) the
                    // denominator is 819·80000 − 3276·5000 = 49140000, so an =
                    // 0.8·(5000·2457/49140000 + 1) = 0.8·1.25 = 1.0.
                    double an = (down_inct2/4095d)*(down_rst1*(down_inct2 - down_inct1)
                            /(down_inct1*down_rst2 - down_inct2*down_rst1) + 1);
                    
                    // With the same points rin = 5000·80000·2457/49140000 = 20000. Equal
                    // increment-to-resistance ratios in both rows make the denominator zero.
                    double rin = down_rst1*down_rst2*(down_inct2 - down_inct1)/
                            (down_inct1*down_rst2 - down_inct2*down_rst1);
                    
                    // Gain scaled by 4095, which is 4095 in the example. rin is truncated, not
                    // rounded, when cast to long.
                    long AUX4095 = Math.round(4095*an);
                    cs = new NTCPullDownCalibration(AUX4095, (long)rin);
                    break;
            }
            
            // Sends the newly computed calibration to the device before the local list is updated.
            sendRAMStructure(true, cs);
            
            // Replaces the first list entry whose code matches the new calibration's code. Only
            // that one entry is updated, even if several inputs share the type.
            for(int i = 0; i < calibrations.size(); i++) {
                if(calibrations.get(i).getCode() == cs.getCode()) {
                    calibrations.set(i, cs);
                    break;
                }
            }
            // Returns to read-only mode without sending the RAM structure again, since it was sent
            // just above.
            setCalibrationEnabled(false, false);
        }
    }

    /**
     * Calibration type is changed. Enable calibration if selected calibration type
     * equals current calibration type, or disable otherwise.
     * @param evt item evt.
     */
    private void channelTypeItemStateChanged(ItemEvent evt) {
        // True when the combo still shows the type that was last applied. Calibration values only
        // fit that applied type.
        boolean enabled = selChannelType == Settings.getSettings().getPlcSettings().getTypeAsByte((String)channelType.getSelectedItem());
        // In editing mode the flag controls the three editing buttons; otherwise it controls
        // whether Calibrate may start. The tooltips explain why a button is disabled.
        if(parameters.isEnabled()) {
            applyButton2.setEnabled(enabled);
            applyButton2.setToolTipText(enabled ? "Apply new calibration parameters" :
                    "<html>Channel type has been changed.<br/>Calibration parameters can not be applied "
                    + "to choosen channel type.");
            saveDefaultButton.setEnabled(enabled);
            writeIncrementButton.setEnabled(enabled);
        } else {
            calibrateButton.setEnabled(enabled);
            calibrateButton.setToolTipText(enabled ? "Calibrate channel" : "<html>Channel type has been changed.<br/>"
                    + "New channel type must be first applied to enable calibration.");
        }
    }

    /**
     * Calibrate channel.
     * @param evt action event.
     */
    private void calibrateButtonActionPerformed(ActionEvent evt) {
        if(JOptionPane.showConfirmDialog(MainWindow.getMainWindow(),
                "<html><center>This option is for advanced user.<br/>You should use this option only if know "+
                "what are you doing.<br/>If you proceed default calibration parameters are going to be send "+
                "on device.<br/>Are you sure that you want to proceed?",
                "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            
            // Enters editing mode, which also sends the default calibration for the current type
            // (see setCalibrationEnabled).
            setCalibrationEnabled(true, true);
        }
    }

    /**
     * Save default parametes.
     * @param evt action event.
     */
    private void saveDefaultButtonActionPerformed(ActionEvent evt) {
        // Commits an open cell edit so the value being typed is included in what is saved.
        if(parameters.getCellEditor() != null) parameters.getCellEditor().stopCellEditing();
        saveDefaultParameters();
    }

    /**
     * Write increment value into selected row of table.
     * @param evt action event.
     */
    private void writeIncrementButtonActionPerformed(ActionEvent evt) {
        // Copies the live increment reading into column 1 of the selected row, so the measured
        // value for each point can be captured while the input is held at that point.
        int i = parameters.getSelectedRow();
        if(i != -1) {
            // The label text carries a leading space from setCurrentValues, hence the trim. The
            // label's initial text is a single space, which does not parse as an int.
            int value = Integer.parseInt(increments.getText().trim());
            parameters.setValueAt(value, i, 1);
        }
    }
    
    /**
     * Return list of calibrations used on this universal input.
     * @return list of calibrations used on this universal input.
     */
    public List<Calibration> getCalibrations() {
        return calibrations;
    }
    
    /**
     * Set calibrations for this universal input.
     * @param calibrations calibrations to be set for this universal input.
     */
    public void setCalibrations(List<Calibration> calibrations) {
        // Stores a copy, so later changes to the caller's list do not affect this panel and
        // changes made here through applyButton2 do not show in it.
        this.calibrations = new LinkedList<>(calibrations);
    }
    
    @Override
    public void reInit() {
        // Rebuilds the table for the current type, then leaves editing mode and sends the RAM
        // structure.
        resetToCurrentState();
        setCalibrationEnabled(false, true);
    }

    /**
     * Reset component to current state.
     */
    private void resetToCurrentState() {
        // Null makes setParameters fill every row with zeros for the current type.
        setParameters((Object[][])null);
        
        // Selecting the item fires channelTypeItemStateChanged when the selection changes, which
        // recomputes the enabled buttons.
        channelType.setSelectedItem(Settings.getSettings().getPlcSettings().getTypeAsString(selChannelType));
        
        calibrateButton.setToolTipText("Calibrate channel");
        applyButton2.setToolTipText("Apply new calibration parameters");
    }

    @Override
    protected void setParameters(Object[][] values) {
        // All rows are removed first so the row count always matches the type: two for linear and
        // nonlinear types, five for NTC.
        tableModel.setRowCount(0);
        
        // Only selChannelType decides the row layout, not the combo's selection. A type matching
        // no case leaves the table empty.
        byte channelTypeByte = selChannelType;

        switch(channelTypeByte) {
            case Calibration.TYPE_U:
            case Calibration.TYPE_I:
            case Calibration.TYPE_NI_PT_1000:
                calibationType.setText(CAL_LINEAR_STRING);
                
                // values must then have at least two rows of two cells each; rows 2 to 4 below are
                // read only when present.
                tableModel.addRow(new Object[] {
                    values != null ? values[0][0] : 0d,
                    values != null ? values[0][1] : 0
                });
                tableModel.addRow(new Object[] {
                    values != null ? values[1][0] : 0d,
                    values != null ? values[1][1] : 0
                });
                break;
            case Calibration.TYPE_NTC:
                calibationType.setText(CAL_FOUR_SECTIONAL_LINEAR_STRING);
                
                tableModel.addRow(new Object[] {
                    values != null ? values[0][0] : 0d,
                    values != null ? values[0][1] : 0
                });
                tableModel.addRow(new Object[] {
                    values != null ? values[1][0] : 0d,
                    values != null ? values[1][1] : 0
                });
                // Rows past the given array's length fall back to zeros. This lets defaults with
                // fewer than five stored points still load.
                tableModel.addRow(new Object[] {
                    values != null && values.length > 2 ? values[2][0] : 0d,
                    values != null && values.length > 2 ? values[2][1] : 0
                });
                tableModel.addRow(new Object[] {
                    values != null && values.length > 3 ? values[3][0] : 0d,
                    values != null && values.length > 3 ? values[3][1] : 0
                });
                tableModel.addRow(new Object[] {
                    values != null && values.length > 4 ? values[4][0] : 0d,
                    values != null && values.length > 4 ? values[4][1] : 0
                });
                break;
            case Calibration.TYPE_NTC_PULL_UP:
            case Calibration.TYPE_NTC_PULL_DOWN:
                calibationType.setText(CAL_NONLINEAR_STRING);
                
                tableModel.addRow(new Object[] {
                    values != null ? values[0][0] : 0d,
                    values != null ? values[0][1] : 0
                });
                tableModel.addRow(new Object[] {
                    values != null ? values[1][0] : 0d,
                    values != null ? values[1][1] : 0
                });
                break;
        }
        
        // Header and unit label follow the same type, so they always match the rows just built.
        setTableHeaderName(channelTypeByte);
    }
    
    /**
     * Set header name according to corresponding header name.
     * @param channelType channel type code.
     */
    private void setTableHeaderName(byte channelType) {
        // Sets the unit of column 0 and of the live reading: V for U, mA for I, and ohms for the
        // four resistive types. Other types keep the previous text.
        switch(channelType) {
            case Calibration.TYPE_U:
                parameters.getColumnModel().getColumn(0).setHeaderValue("Input value [V]");
                unitsLabel.setText("V");
                break;
            case Calibration.TYPE_I:
                parameters.getColumnModel().getColumn(0).setHeaderValue("Input value [mA]");
                unitsLabel.setText("mA");
                break;
            case Calibration.TYPE_NI_PT_1000:
            case Calibration.TYPE_NTC:
            case Calibration.TYPE_NTC_PULL_UP:
            case Calibration.TYPE_NTC_PULL_DOWN:
                parameters.getColumnModel().getColumn(0).setHeaderValue("Input value [\u2126]");
                unitsLabel.setText("\u2126");
                break;
        }
        // Changing a column's header value does not repaint the header by itself, so it is
        // repainted here.
        parameters.getTableHeader().repaint();
    }

    /**
     * Enables or disables calibration editing. When enabled, default calibration
     * parameters for the current channel type are sent to the universal input;
     * when disabled, the RAM structure is sent only if <code>sendRAMStructure</code>
     * is <code>true</code>. In both cases saved default parameters, if any, are
     * loaded into the table.
     * @param enabled set calibration parameters enabled/disabled.
     * @param sendRAMStructure parameter determine to send RAM structure to universal
     * input or not.
     */
    private void setCalibrationEnabled(boolean enabled, boolean sendRAMStructure) {        
        // All editing controls share one flag, and Calibrate gets the inverse, so the two modes
        // never overlap.
        parameters.setEnabled(enabled);
        rowNumberTable.setEnabled(enabled);
        applyButton2.setEnabled(enabled);
        saveDefaultButton.setEnabled(enabled);
        writeIncrementButton.setEnabled(enabled);
        
        // The inverse of the editing flag, so Calibrate can be clicked only while the table is
        // read-only.
        calibrateButton.setEnabled(!enabled);
        
        // Entering editing mode first sends a default calibration for the current type. Linear
        // types get slope DEFAULT_SLOPE with zero offset, so the increments read while entering
        // points are not bent by the previous calibration.
        if(enabled) {
            Calibration calibrationType = null;
            switch(selChannelType) {
                case Calibration.TYPE_U:
                    calibrationType = new UCalibration(DEFAULT_SLOPE, 0);
                    break;
                case Calibration.TYPE_I:
                    calibrationType = new ICalibration(DEFAULT_SLOPE, 0);
                    break;
                case Calibration.TYPE_NI_PT_1000:
                    calibrationType = new NiPt1000Calibration(DEFAULT_SLOPE, 0);
                    break;
                case Calibration.TYPE_NTC:
                    // Eleven fixed arguments, in the same constructor order used with computed
                    // values in applyButton2ActionPerformed.
                    calibrationType = new NTCCalibration(4096L, 0, 4095L, 4096, 0L, 4095, 4096L, 0, 4095, 4096, 0);
                    break;
                case Calibration.TYPE_NTC_PULL_UP:
                    calibrationType = new NTCPullUpCalibration();
                    break;
                case Calibration.TYPE_NTC_PULL_DOWN:
                    calibrationType = new NTCPullDownCalibration();
                    break;
            }
            // Passes false as the first argument, unlike the Apply handlers, which pass true.
            sendRAMStructure(false, calibrationType);
        } else if(sendRAMStructure) {
            sendRAMStructure(false, null);
        }
        
        // Loads saved defaults on every mode change. A missing or unreadable file leaves map null
        // and the table unchanged.
        HashMap<String, Object[]> map = null;
        try(FileInputStream in = new FileInputStream(RootData.getAppDir()+File.separator+"settings"+File.separator+"calparam.obj");
                ObjectInputStream ins = new ObjectInputStream(in)) {
            map = (HashMap<String, Object[]>) ins.readObject();
            
        } catch(FileNotFoundException ex) {
        } catch(IOException | ClassNotFoundException ex) {
        }
        
        if(map != null) {
            // The key joins the type's display string with the channel label's current text. The
            // label text differs between expanded and collapsed state because the collapsed label
            // carries a suffix.
            Object[] params = map.get(Settings.getSettings().getPlcSettings().getTypeAsString(selChannelType) + channelName.getText());
            
            if(params != null) {
                // Only input values are stored. Column 1 is reset to 0 so stale increments are
                // never shown as measured.
                Object[][] parameters = new Object[params.length][2];
                for(int i = 0; i < params.length; i++) {
                    parameters[i][0] = params[i];
                    parameters[i][1] = 0;
                }

                setParameters(parameters);
            }
        }
    }
    
    /**
     * Return maximum voltage for channel type provided through
     * parameter.
     * @param channelType channel type.
     * @return maximum voltage for channel type.
     */
    public double getUMax(byte channelType) {
        // Full-scale input per type, used to turn increments into units and to scale coefficients:
        // 10 V for U, 0.02 A for I, 1900 for Ni/Pt 1000 and 18000 for NTC.
        double Umax;
        switch(channelType) {
            case Calibration.TYPE_U: Umax = 10d; break;
            case Calibration.TYPE_I: Umax = 20*Math.pow(10d, -3); break;
            case Calibration.TYPE_NI_PT_1000: Umax = 1900d; break;
            case Calibration.TYPE_NTC: Umax = 18000d; break;
            // The pull-up and pull-down types and any other code fall through to 1. Their
            // calculations do not call this method.
            default: Umax = 1; break;
        }
        
        return Umax;
    }

    /**
     * Set values for current labels which represents current values of universal input.
     * @param iw increment value.
     */
    public void setCurrentValues(long iw) {  
        // The leading space matches the padding used in the units label.
        // writeIncrementButtonActionPerformed trims it off.
        increments.setText(" " + iw);
        double unitsVal;
        // Pull-up resistance is 20000·(4095 − iw)/iw. At iw = 0 a fixed large value is shown
        // instead of dividing by zero. For example, iw = 819 gives 20000·3276/819 = 80000.
        if(selChannelType == Calibration.TYPE_NTC_PULL_UP) {
            if(iw == 0) {
                units.setText("100000000");
                return;
            }
            // The operands are long, so the quotient is a whole number before it is widened to
            // double.
            unitsVal = 20000*(4095 - iw)/iw;
        } else if(selChannelType == Calibration.TYPE_NTC_PULL_DOWN) {
            if(iw == 4095) {
                units.setText("100000000");
                return;
            }
            // Pull-down resistance 20000·iw/(4095 − iw), guarded at iw = 4095. For example, iw =
            // 3276 gives 20000·3276/819 = 80000.
            unitsVal = 20000*iw/(4095 - iw);
        } else {          
            // Linear scaling of increments to full scale. For U, iw = 2048 gives 10·2048/4095 ≈
            // 5.001221. For I, the result in amperes is shown in mA, so iw = 4095 gives 20.
            unitsVal = getUMax(selChannelType)*iw/4095d;
            if(selChannelType == Calibration.TYPE_I) unitsVal *= 1000;
        }
        
        // Up to six decimals with trailing zeros dropped, so 20.0 shows as 20.
        DecimalFormat df = new DecimalFormat("#.######");
        units.setText(" " + df.format(unitsVal));
    }

    /**
     * Return current calibration for this channel as an array of 2 objects.
     * First element of array represents selected channel type, and the
     * second element of array represents current calibration parameters.
     * @return current calibration for this channel as an array of 2 objects.
     */
    public Object[] getCalibrationForPaste() {
        // Element 0 is the combo's selected item, which may differ from the applied type if it has
        // been changed but not yet applied.
        Object[] data = new Object[2];
        data[0] = channelType.getSelectedItem();
        
        // Copies every table cell as is, whether the table is currently editable or not.
        Object[][] params = new Object[parameters.getRowCount()][2];
        for(int i = 0; i < params.length; i++) {
            for(int j = 0; j < params[i].length; j++) {
                params[i][j] = parameters.getValueAt(i, j);
            }
        }
        data[1] = params;
        
        return data;
    }

    /**
     * Tests whether given calibrations and inupts are agree.
     * @param universalInputs given channel types for universal inputs.
     * @param calibrations given calibrations for universal inputs.
     * @return <code>true</code> if channel type is consistent with current calibration,
     * <code>false</code> otherwise.
     */
    private boolean calibrationAgree(UniversalInput universalInputs, List<Calibration> calibrations) {
        // Compares position by position over the inputs, so the caller must already have ensured
        // the list has at least as many entries.
        for(int i = 0; i < universalInputs.size(); i++) {
            if(universalInputs.get(i).byteValue() != calibrations.get(i).getCode()) return false;
        }
        return true;
    }
    
    /**
     * Greys out the cells and uses the panel background while the table is disabled, so read-only
     * mode is visible. Selected cells in an enabled table keep the default selection colours.
     */
    private final class TableCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Component component = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            
            // The disabled state overrides selection colours, so a stale selection is not
            // highlighted.
            if(!table.isEnabled()) {
                component.setBackground(UICalibrationPanel.this.getBackground());
                component.setForeground(Color.GRAY);
            } else if(!isSelected) {
                component.setBackground(table.getBackground());
                component.setForeground(table.getForeground());
            }

            return component;
        }
    }

    /**
     * Save default calibration parameters to disk.
     */
    private void saveDefaultParameters() {
        // Reads the existing map so defaults for other channels and types are kept. A missing file
        // is created empty, and any other read failure starts a new map.
        HashMap<String, Object[]> map;
        try(FileInputStream in = new FileInputStream(RootData.getAppDir()+File.separator+"settings"+File.separator+"calparam.obj");
                ObjectInputStream ins = new ObjectInputStream(in)) {
            map = (HashMap<String, Object[]>) ins.readObject();
            
        } catch(FileNotFoundException ex) {
            // An empty file created here cannot be read back as an object stream until the write
            // below replaces it.
            try {
                File file = new File(RootData.getAppDir()+File.separator+"settings"+File.separator+"calparam.obj");
                file.createNewFile();
                map = new HashMap<>();
            } catch (IOException ex1) {
                map = new HashMap<>();
            }
        } catch(IOException | ClassNotFoundException ex) {
            map = new HashMap<>();
        }
        
        // Only column 0 (input values) is saved; measured increments are not stored.
        Object[] params = new Object[parameters.getRowCount()];
        for(int i = 0; i < params.length; i++) {
            params[i] = parameters.getValueAt(i, 0);
        }
        
        // Uses the same key as the lookup in setCalibrationEnabled. An existing entry for the same
        // type and label text is overwritten.
        map.put(Settings.getSettings().getPlcSettings().getTypeAsString(selChannelType) + channelName.getText(), params);
        
        // Rewrites the whole map, and the user gets a success or error dialog depending on the
        // outcome.
        try(FileOutputStream out = new FileOutputStream(RootData.getAppDir()+File.separator+"settings"+File.separator+"calparam.obj");
                ObjectOutputStream os = new ObjectOutputStream(out)) {
            os.writeObject(map);
            os.flush();
            
            Actions.showMessageDialog("Default parameters are saved successfully");
            
        } catch (FileNotFoundException ex) {
            Actions.showErrorDialog("Default parameters could not be saved");
        } catch (IOException ex) {
            Actions.showErrorDialog("Default parameters could not be saved");
        }
    }

    // Variables declaration - do not modify                     
    private javax.swing.JButton applyButton1;
    private javax.swing.JButton applyButton2;
    private javax.swing.JLabel calibationType;
    private javax.swing.JButton calibrateButton;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JLabel channelName;
    private javax.swing.JComboBox channelType;
    private javax.swing.JLabel increments;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JPanel northPanel;
    private javax.swing.JTable parameters;
    private javax.swing.JPanel parametersPanel;
    private javax.swing.JPanel rowTablePanel;
    private javax.swing.JButton saveDefaultButton;
    private javax.swing.JButton showHideButton;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JLabel units;
    private javax.swing.JLabel unitsLabel;
    private javax.swing.JButton writeIncrementButton;
    // End of variables declaration                   
}
