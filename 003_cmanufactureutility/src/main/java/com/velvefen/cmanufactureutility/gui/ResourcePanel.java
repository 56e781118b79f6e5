/*
 * Shows one device resource as a collapsible panel and builds the matching Resource from it. A
 * combo box of Byte type codes picks a per-type table model whose rows are the subresources, and a
 * spinner sets the row count. The second constructor fills the panel from an existing Resource,
 * and getResource reads the checked cells back into one. Panels are numbered by resNumber, which
 * must equal their index in the parent container: the delete button renumbers the later siblings
 * before it removes this panel. The title bar collapses the body to a 30-pixel strip or expands it
 * to 250 pixels.
 */
package com.velvefen.cmanufactureutility.gui;

import com.velvefen.cmanufactureutility.devicedecriptor.Resource;
import com.velvefen.cmanufactureutility.devicedecriptor.Subresource;
import com.velvefen.cmanufactureutility.gui.components.DBLineBorder;
import com.velvefen.cmanufactureutility.gui.tables.editors.CheckBoxCellEditor;
import com.velvefen.cmanufactureutility.gui.tables.editors.RadioButtonCellEditor;
import com.velvefen.cmanufactureutility.gui.tables.models.AbstractResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.AnalogOutputResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.BinaryInputResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.BinaryOutputResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.CommunicationResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.DimmerResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.DisplayResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.IOExpanderResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.LedResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.POWFBResoruceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.RFIDResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.RHinresourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.RTCResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.TInResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.TstResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.models.UniversalInputResourceModel;
import com.velvefen.cmanufactureutility.gui.tables.renderers.CheckBoxCellRenderer;
import com.velvefen.cmanufactureutility.gui.tables.renderers.RadioButtonCellRenderer;
import com.velvefen.cmanufactureutility.gui.tables.renderers.StringCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

public class ResourcePanel extends JPanel {
    /**
     * Starts true to match the expanded layout built in the constructor; the runnable and
     * setResNumber both read it to pick the title format.
     */
    private boolean centerPanelVisible = true;
    public static final Icon COLLAPSE_ICON = new ImageIcon(ResourcePanel.class.getResource(
            "/icons/collapse.png"));
    public static final Icon EXPAND_ICON = new ImageIcon(ResourcePanel.class.getResource(
            "/icons/expand.png"));
    /**
     * These are maximum heights only. The width part of the maximum size is kept as it is whenever
     * the height changes.
     */
    protected static final int HEIGHT_EXPANDED = 250, HEIGHT_COLLAPSED = 30;

    /**
     * Toggles between expanded and collapsed, so each run reverses the previous one. When
     * collapsed, the title adds a summary: the selected item is a Byte, so it prints as its
     * numeric code and not the rendered label. For example, resource 2 with code 5 and 3 rows
     * reads "Ресурс 2 (5, <count label> 3)".
     */
    private final Runnable showHideRunnable = new Runnable() {

        @Override
        public void run() {
            centerPanelVisible = !centerPanelVisible;
            if (centerPanelVisible) {
                resourceName.setText(resourceNameString);
            } else {
                resourceName.setText(resourceNameString + " ("
                        + resourceType.getSelectedItem() + ", "
                        + resourceCountLabel.getText() + " " + resourceCount.getValue() + ")");
            }
            centerPanel.setVisible(centerPanelVisible);
            showHideButton.setIcon(centerPanelVisible ? COLLAPSE_ICON
                    : EXPAND_ICON);
            int height =  centerPanelVisible ? HEIGHT_EXPANDED : HEIGHT_COLLAPSED;
            // Takes the current maximum width and changes only its height, so a container that
            // honours maximum sizes shrinks the panel to the title strip.
            setMaximumSize(new Dimension(getMaximumSize().width, height));
        }
    };
    /**
     * Holds the title without the collapsed-state suffix, so the suffix can be added or removed
     * without parsing the label text.
     */
    private String resourceNameString;	
    /**
     * Zero-based position of this panel among its parent's components; the title shows it plus
     * one, so panel 0 is titled "Ресурс 1".
     */
    private int resNumber;
    private JPanel centerPanel;
    private JButton deleteButton;
    private JLabel jLabel3;
    private DBLineBorder lineBorder;
    private JPanel northPanel;
    private JSpinner resourceCount;
    private JLabel resourceCountLabel;
    private JLabel resourceName;
    private JComboBox resourceType;
    private JButton showHideButton;
    private JScrollPane subResourcesScrollPane;
    private JTable subResourcesTable;

    public ResourcePanel(int resNumber) {
        initComponents();
        // Replaces the placeholder String model from initComponents with Byte codes; the renderer,
        // item handler, getResource and the title summary all cast or print the selected item as a
        // byte code. Its first entry is binary inputs, which the table model set below must match.
        resourceType.setModel(new DefaultComboBoxModel<>(new Byte[]{Resource.CODE_BINARY_INPUTS, Resource.CODE_BINARY_OUTPUTS, Resource.CODE_UNIVERSAL_INPUTS, Resource.CODE_ANALOG_OUTPUTS, Resource.CODE_COMMUNICATION, Resource.CODE_RTC, Resource.CODE_DISPLAY, Resource.CODE_T_IN, Resource.CODE_RH_IN, Resource.CODE_TST, Resource.CODE_LED,Resource.CODE_RFID,Resource.CODE_IO_EXP,Resource.CODE_POW_FB, Resource.CODE_DIMMER}));
        resourceType.setRenderer(new DefaultListCellRenderer(){
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Unboxes the Byte code to choose the text; the label keeps the value's own string
                // when no case matches.
                switch((Byte)value){
                    case Resource.CODE_BINARY_INPUTS:
                        label.setText("Бинарни улаз");
                        break;
                    case Resource.CODE_BINARY_OUTPUTS:
                        label.setText("Бинарни излаз");
                        break;
                    case Resource.CODE_UNIVERSAL_INPUTS:
                        label.setText("Универзални улаз");
                        break;
                    case Resource.CODE_ANALOG_OUTPUTS:
                        label.setText("Аналогни излаз");
                        break;
                    case Resource.CODE_T_IN:
                        label.setText("T in");
                        break;
                    case Resource.CODE_RH_IN:
                        label.setText("RH in");
                        break;  
                    case Resource.CODE_COMMUNICATION:
                        label.setText("Комуникација ");
                        break; 
                    case Resource.CODE_DISPLAY:
                        label.setText("Дисплеј");
                        break;    
                    case Resource.CODE_RTC:
                        label.setText("RTC ");
                        break;
					case Resource.CODE_RFID:
						label.setText("RFID");
						break;
					case Resource.CODE_IO_EXP:
						label.setText("IO exp");
						break;
					case Resource.CODE_POW_FB:
						label.setText("POW FB");
						break;
                    case Resource.CODE_TST:
                        label.setText("Tst");
                        break;	
                    case Resource.CODE_LED:
                        label.setText("LED");
                        break;						
                    case Resource.CODE_DIMMER:
                        label.setText("Dimmer");
                        break;
						
					
                    default:
                        break;
                }
                return label;
            }

        });
        // The panel starts expanded, so it gets the expanded height cap at once.
        setMaximumSize(new Dimension(getMaximumSize().width, HEIGHT_EXPANDED));
        this.resNumber = resNumber;
        resourceNameString = "Ресурс " + (resNumber + 1);
        resourceName.setText(resourceNameString);
        // Needed because the item handler only runs when the selection changes. Loading a
        // binary-input resource selects the item already shown and fires no event, so without this
        // the table would keep the placeholder model from initComponents.
        subResourcesTable.setModel(new BinaryInputResourceModel());
		
        // Lets the centre panel's white background show through the spinner's text area.
        resourceCount.getEditor().setOpaque(false);
		
        // Default renderers and editors are keyed by column class on the JTable, not on the model,
        // so these stay in place when the item handler swaps models. The handler re-sets only the
        // Boolean ones.
        subResourcesTable.setDefaultRenderer(String.class , new StringCellRenderer());
        subResourcesTable.setDefaultRenderer(Boolean.class , new CheckBoxCellRenderer());
        subResourcesTable.setDefaultEditor(Boolean.class , new CheckBoxCellEditor());
    }
	
    /**
     * Order matters here. Selecting the type replaces the table model, setting the count then
     * sizes its rows, and only then are the codes written into the final model. Codes written
     * earlier would be lost with the old model. For example, a fresh panel loading three
     * subresources goes from 0 rows, through the type change, to 3 rows when the spinner changes.
     */
    public ResourcePanel(int resNumber,Resource resource){
        this(resNumber);
        byte resCode = resource.getCode();
        resourceType.setSelectedItem(resCode);
        Subresource[] subresources = resource.getSubresources();
        // SpinnerNumberModel fires a change only when the value differs, and the type change has
        // already sized the rows from the old count, so an equal count needs no event.
        resourceCount.setValue(subresources.length);
        // The RTC row starts with "without battery" set; it is cleared so only the loaded codes are.
        if(resCode == Resource.CODE_RTC) subResourcesTable.setValueAt(false, 0, 1);
        // Row i holds subresource i. Each of its codes is passed to the model together with the
        // row and the code's position within the subresource.
        for(int i=0; i< subresources.length; i++ ){
            Subresource subresource = subresources[i];
            for(byte j = 0; j < subresource.size(); j++){
                ((AbstractResourceModel)subResourcesTable.getModel()).setCodeTypeAt(subresource.get(j), i, j);
            }
        }
    }
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // Generated layout code. Several values set here are placeholders that the constructor
        // overrides: the combo box model, the table model and the title text.
        lineBorder = new DBLineBorder();
        centerPanel = new JPanel();
        jLabel3 = new JLabel();
        resourceType = new JComboBox();
        subResourcesScrollPane = new JScrollPane();
        subResourcesTable = new JTable();
        resourceCountLabel = new JLabel();
        resourceCount = new JSpinner();
        northPanel = new JPanel();
        showHideButton = new JButton();
        resourceName = new JLabel();
        deleteButton = new JButton();

        // Only the bottom edge is drawn, as a one-pixel grey line that separates stacked panels.
        lineBorder.setBottomColor(new Color(102, 102, 102));
        lineBorder.setInsets(new Insets(0, 0, 1, 0));
        lineBorder.setLeftBorderVisible(false);
        lineBorder.setRightBorderVisible(false);
        lineBorder.setTopBorderVisible(false);
        setBorder(lineBorder);
        setMinimumSize(new Dimension(60, 20));
        setLayout(new BorderLayout(5, 0));

        centerPanel.setBackground(new Color(255, 255, 255));

        jLabel3.setText("Тип:");

        // Placeholder String items; the constructor replaces them with Byte codes before any
        // handler casts the selection.
        resourceType.setModel(new DefaultComboBoxModel<String>(new String[] { "Бинарни улаз", "Бинарни излаз", "Универзални улаз", "Аналогни излаз", "Комуникација", "RTC", "Дисплеј", "T in" }));
        // Every selection change goes to resourceTypeItemStateChanged, which rebuilds the table
        // for the new type.
        resourceType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                resourceTypeItemStateChanged(evt);
            }
        });

        subResourcesScrollPane.setBackground(new Color(255, 255, 255));

        // Placeholder two-column model; column 0 is text and column 1 is Boolean. The constructor
        // replaces it with a type model before the panel is used.
        subResourcesTable.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {
                "Бинарни улаз", "Безпотенцијални"
            }
        ) {
            Class[] types = new Class [] {
                String.class, Boolean.class
            };

            // Tells the table which renderer and editor class to use for each column; the Boolean
            // column gets the check box or radio button components registered in the constructor.
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        subResourcesTable.setCellSelectionEnabled(true);
        subResourcesTable.setRowHeight(20);
        subResourcesTable.getTableHeader().setReorderingAllowed(false);
        subResourcesScrollPane.setViewportView(subResourcesTable);

        resourceCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        resourceCountLabel.setText("Број улаза:");

        // Starts at 0 with no upper bound and a step of 1, so the count can never go negative and
        // setRowCount never gets a negative value.
        resourceCount.setModel(new SpinnerNumberModel(0, 0, null, 1));
        // Each change of the count resizes the current table model's rows.
        resourceCount.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                resourceCountStateChanged(evt);
            }
        });

        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
            centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(subResourcesScrollPane, GroupLayout.DEFAULT_SIZE, 821, Short.MAX_VALUE)
                    .addGroup(centerPanelLayout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(resourceType, GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(resourceCountLabel, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(resourceCount, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        centerPanelLayout.setVerticalGroup(
            centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(resourceType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(resourceCountLabel)
                    .addComponent(resourceCount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(subResourcesScrollPane, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
                .addContainerGap())
        );

        add(centerPanel, BorderLayout.CENTER);

        // The grey title strip stays visible when collapsed, because only centerPanel is hidden.
        northPanel.setBackground(new Color(204, 204, 204));
        northPanel.setLayout(new BorderLayout(5, 0));

        // Loads the same resource as COLLAPSE_ICON, matching the expanded start state; later
        // toggles use the shared constants.
        showHideButton.setIcon(new ImageIcon(getClass().getResource("/icons/collapse.png"))); // NOI18N
        // The button draws only its icon at rest; the mouse handlers below show its border and
        // background while the pointer is over it.
        showHideButton.setBorderPainted(false);
        showHideButton.setContentAreaFilled(false);
        showHideButton.setHorizontalTextPosition(SwingConstants.CENTER);
        showHideButton.setMaximumSize(new Dimension(25, 25));
        showHideButton.setMinimumSize(new Dimension(25, 25));
        showHideButton.setPreferredSize(new Dimension(25, 25));
        showHideButton.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                showHideButtonMouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                showHideButtonMouseExited(evt);
            }
        });
        showHideButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showHideButtonActionPerformed(evt);
            }
        });
        northPanel.add(showHideButton, BorderLayout.WEST);

        resourceName.setBackground(new Color(153, 153, 153));
        // Bold, and one point larger than the label's default font.
        resourceName.setFont(resourceName.getFont().deriveFont(resourceName.getFont().getStyle() | Font.BOLD, resourceName.getFont().getSize()+1));
        resourceName.setText("Ресурс 1");
        northPanel.add(resourceName, BorderLayout.CENTER);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/icons/delete.png"))); // NOI18N
        deleteButton.setToolTipText("Обриши");
        deleteButton.setBorderPainted(false);
        deleteButton.setContentAreaFilled(false);
        deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        deleteButton.setMaximumSize(new Dimension(25, 25));
        deleteButton.setMinimumSize(new Dimension(25, 25));
        deleteButton.setPreferredSize(new Dimension(25, 25));
        deleteButton.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                deleteButtonMouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                deleteButtonMouseExited(evt);
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        northPanel.add(deleteButton, BorderLayout.EAST);

        add(northPanel, BorderLayout.NORTH);
    }// </editor-fold>//GEN-END:initComponents

    private void showHideButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showHideButtonActionPerformed
       // Defers the toggle until the current event has been handled, so the layout change and icon
       // swap happen outside the button's click processing.
       SwingUtilities.invokeLater(showHideRunnable);
    }//GEN-LAST:event_showHideButtonActionPerformed

    private void showHideButtonMouseEntered(MouseEvent evt) {//GEN-FIRST:event_showHideButtonMouseEntered
        showHideButton.setBorderPainted(true);
        showHideButton.setContentAreaFilled(true);
    }//GEN-LAST:event_showHideButtonMouseEntered

    private void showHideButtonMouseExited(MouseEvent evt) {//GEN-FIRST:event_showHideButtonMouseExited
       showHideButton.setBorderPainted(false);
       showHideButton.setContentAreaFilled(false);
    }//GEN-LAST:event_showHideButtonMouseExited

    /**
     * JComboBox fires a DESELECTED and a SELECTED event for one change, and both read the new
     * selection, so the table model is built twice per change. Each rebuild replaces the model,
     * drops the values of the previous type and refills the rows to the shown count.
     */
    private void resourceTypeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_resourceTypeItemStateChanged
        // getSelectedItem returns Object; the cast unboxes the Byte placed in the model by the
        // constructor.
        byte selectedItem = (byte) resourceType.getSelectedItem();
        switch(selectedItem){
            case Resource.CODE_BINARY_INPUTS:
                subResourcesTable.setModel(new BinaryInputResourceModel());
                resourceCountLabel.setText("Број улаза:");
                break;
            case Resource.CODE_BINARY_OUTPUTS:
                subResourcesTable.setModel(new BinaryOutputResourceModel());
                resourceCountLabel.setText("Број излаза:");
                break;
            case Resource.CODE_UNIVERSAL_INPUTS:
                subResourcesTable.setModel(new UniversalInputResourceModel());
                resourceCountLabel.setText("Број улаза:");
                break;
            case Resource.CODE_ANALOG_OUTPUTS:
                subResourcesTable.setModel(new AnalogOutputResourceModel());
                resourceCountLabel.setText("Број излаза:");
                break;
            case Resource.CODE_T_IN:
                subResourcesTable.setModel(new TInResourceModel());
                resourceCountLabel.setText("Број темп. сонди:");
                break;
            case Resource.CODE_RH_IN:
                subResourcesTable.setModel(new RHinresourceModel());
                resourceCountLabel.setText("Број:");
                break;               
            case Resource.CODE_COMMUNICATION:
                subResourcesTable.setModel(new CommunicationResourceModel());		
                resourceCountLabel.setText("Број комуникација:");
                break;
            case Resource.CODE_DISPLAY:
                subResourcesTable.setModel(new DisplayResourceModel());
                resourceCountLabel.setText("Број дисплеја:");		
                break;
            // RTC keeps the count label's previous text because the label and spinner are hidden
            // for this type further down.
            case Resource.CODE_RTC:
                subResourcesTable.setModel(new RTCResourceModel());	
                break;
			case Resource.CODE_RFID:
                subResourcesTable.setModel(new RFIDResourceModel());
                resourceCountLabel.setText("Број:");		
                break;
			case Resource.CODE_IO_EXP:
                subResourcesTable.setModel(new IOExpanderResourceModel());
                resourceCountLabel.setText("Број:");		
                break;
			case Resource.CODE_POW_FB:
                subResourcesTable.setModel(new POWFBResoruceModel());
                resourceCountLabel.setText("Број:");		
                break;
            case Resource.CODE_TST:
                subResourcesTable.setModel(new TstResourceModel());
                resourceCountLabel.setText("Број тастера:");		
                break;				
			case Resource.CODE_LED:
                subResourcesTable.setModel(new LedResourceModel());
                resourceCountLabel.setText("Број сигналних ЛЕД:");		
                break;				
            case Resource.CODE_DIMMER:
                subResourcesTable.setModel(new DimmerResourceModel());	
                resourceCountLabel.setText("Број:");
                break;
				
				
            // Returns early, so none of the row count, renderer or visibility updates below run.
            default:
                subResourcesTable.setModel(null);
                return;
               
        }
        // RTC is skipped because its row count is not tied to the spinner, which is hidden for
        // RTC. Every other type is filled to the spinner's value, for example 4 empty rows when
        // the count reads 4.
        if (selectedItem != Resource.CODE_RTC) ((DefaultTableModel)subResourcesTable.getModel()).setRowCount((int)resourceCount.getValue());
        // Eight types get radio buttons in their Boolean cells: binary outputs, communication,
        // RTC, display, T in, Tst, LED and dimmer. The other seven (binary and universal inputs,
        // analog outputs, RH in, RFID, IO exp and POW FB) keep check boxes. New renderer and
        // editor objects are created on every call.
        boolean radioButtonEditor = ((selectedItem == Resource.CODE_BINARY_OUTPUTS || selectedItem == Resource.CODE_COMMUNICATION || selectedItem == Resource.CODE_RTC || selectedItem == Resource.CODE_DISPLAY|| selectedItem == Resource.CODE_T_IN|| selectedItem == Resource.CODE_TST || selectedItem == Resource.CODE_LED || selectedItem == Resource.CODE_DIMMER ));
        subResourcesTable.setDefaultRenderer(Boolean.class , radioButtonEditor ? new RadioButtonCellRenderer()  :new CheckBoxCellRenderer());
        subResourcesTable.setDefaultEditor(Boolean.class , radioButtonEditor ? new RadioButtonCellEditor() : new CheckBoxCellEditor());
        // Hides the count controls for RTC and shows them again for any other type.
        resourceCount.setVisible(selectedItem != Resource.CODE_RTC);
        resourceCountLabel.setVisible(selectedItem != Resource.CODE_RTC);
        
    }//GEN-LAST:event_resourceTypeItemStateChanged

    /**
     * setRowCount cuts off or appends rows at the end. Lowering the count from 4 to 2 drops rows 2
     * and 3 with their values, and raising it back adds fresh rows rather than restoring the old
     * ones.
     */
    private void resourceCountStateChanged(ChangeEvent evt) {//GEN-FIRST:event_resourceCountStateChanged
        ((DefaultTableModel)subResourcesTable.getModel()).setRowCount((int)resourceCount.getValue());   
    }//GEN-LAST:event_resourceCountStateChanged

    /**
     * Hover feedback, the same as for the show and hide button.
     */
    private void deleteButtonMouseEntered(MouseEvent evt) {//GEN-FIRST:event_deleteButtonMouseEntered
        deleteButton.setBorderPainted(true);
        deleteButton.setContentAreaFilled(true);
    }//GEN-LAST:event_deleteButtonMouseEntered

    private void deleteButtonMouseExited(MouseEvent evt) {//GEN-FIRST:event_deleteButtonMouseExited
        deleteButton.setBorderPainted(false);
        deleteButton.setContentAreaFilled(false);
    }//GEN-LAST:event_deleteButtonMouseExited

    /**
     * Renumbers every later sibling down by one before removing this panel at index resNumber. For
     * example, with panels 0 to 3 and panel 1 deleted, the panels at indices 2 and 3 become 1 and
     * 2, and then index 1 is removed. Both steps rely on each panel's resNumber equal to its index
     * and on every later component being a ResourcePanel.
     */
    private void deleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        Container parent = getParent();
        int i = resNumber + 1, j = 0;
        ResourcePanel mobjpanel;
        while ( i < parent.getComponentCount() ){
            mobjpanel = (ResourcePanel) parent.getComponent(i);
            mobjpanel.setResNumber(resNumber + j);
            i++ ; j++;
        }
        parent.remove(resNumber);
        // Removing a component does not lay out the container again by itself, so validate
        // repositions the remaining panels and repaint clears the removed area.
        parent.validate();
        parent.repaint();
    }//GEN-LAST:event_deleteButtonActionPerformed

     /**
      * Updates both the stored number and the title, using the same collapsed-summary format as
      * the show and hide runnable so a collapsed panel keeps its summary.
      */
     public void setResNumber(int resNumber){
        this.resNumber = resNumber;
        resourceNameString = "Ресурс " + (resNumber + 1);
        if(centerPanelVisible)
            resourceName.setText(resourceNameString);
        else
            resourceName.setText(resourceNameString + " ("
                        + resourceType.getSelectedItem() + ", "
                        + resourceCountLabel.getText() + " " + resourceCount.getValue() + ")");
    } 
	
    /**
     * One subresource per table row, in row order. Column 0 is skipped as the text column. Each
     * Boolean cell that is true adds the model's code for that cell, in column order. For example,
     * a row with columns 1 and 3 set gives a subresource with two codes, and a row with nothing
     * set gives an empty one.
     */
    public Resource getResource(){
        Resource resource = new Resource();
        byte resType = (byte)resourceType.getSelectedItem();
        resource.setCode(resType);
        Subresource[] subresources = new Subresource[subResourcesTable.getRowCount()];
        for(int i = 0; i < subResourcesTable.getRowCount(); i++ ){
            Subresource subresource = new Subresource();
            for(int j = 1; j < subResourcesTable.getColumnCount(); j++ ){
                // Casts each cell to boolean, so every column after the first must hold a Boolean
                // value in every row.
                if ((boolean) subResourcesTable.getValueAt(i,j)){
                    byte codeType =((AbstractResourceModel) subResourcesTable.getModel()).getCodeTypeAt(i,j);
                    subresource.add(codeType);
                }
            }
            subresources[i] = subresource;
        }
        resource.setSubresources(subresources);
        return resource;
    }
	
}
