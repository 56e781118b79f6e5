/*
 * Shows one universal input channel as a collapsible row: a header with a show/hide button, the
 * channel title and an optional "[name]" tag, and a body holding a combo box of channel type
 * names. The owning UniversalInputsTab fills the combo through addChannelType and setChannelType.
 * Only a selection made by the user is reported back: it marks the tab as changed and stores the
 * type number for this channel index. The show/hide button toggles the body and shrinks or
 * restores the row's maximum height so a vertical BoxLayout can pack collapsed rows tightly.
 */
package sybetro.project.universalInputs.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import sybetro.settings.Settings;
import sybetro.system.biosparams.view.UIChannel;

public class UniversalInputPanel extends JPanel {
    /**
     * Starts true to match the collapse icon set in initComponents; only showHideRunnable flips
     * it.
     */
    private boolean centerPanelVisible = true;
    private static final Icon COLLAPSE_ICON = new ImageIcon(UIChannel.class.getResource("/icons/collapse.png"));
    private static final Icon EXPAND_ICON = new ImageIcon(UIChannel.class.getResource("/icons/expand.png"));
    /**
     * Maximum row heights in pixels for the expanded and collapsed states; only the height is
     * capped, the width is kept as it is.
     */
    private static final int HEIGHT_EXPANDED = 100;
    private static final int HEIGHT_COLLAPSED = 30;
    private final int channelNumber;
    /**
     * Kept so showHideRunnable can write the title again on every toggle.
     */
    private String channelNameString;

    private final UniversalInputsTab universalInputsTab;
    /**
     * True only while the tab changes the combo box in code, so channelTypeActionPerformed does
     * not treat those changes as user edits.
     */
    private boolean updateTypes = false;

    /**
     * Runs on the event dispatch thread after each click: it flips the state, swaps the icon and
     * resets the maximum height.
     */
    private final Runnable showHideRunnable = new Runnable() {
        public void run() {
            centerPanelVisible = !centerPanelVisible;
            channelName.setText(channelNameString);
            centerPanel.setVisible(centerPanelVisible);
            showHideButton.setIcon(centerPanelVisible ? COLLAPSE_ICON : EXPAND_ICON);

            // For example, collapsing an expanded row caps it at 30 px high and keeps its current
            // maximum width.
            int height = centerPanelVisible ? HEIGHT_EXPANDED : HEIGHT_COLLAPSED;
            UniversalInputPanel.this.setMaximumSize(new Dimension(UniversalInputPanel.this.getMaximumSize().width,
                    height));
        }
    };

    /**
     * Creates new form UniversalInputPanel
     */
    public UniversalInputPanel(UniversalInputsTab universalInputsTab, int channelNumber, String ioExpName) {
        // Must run first, because the lines below write to components that initComponents creates;
        // the placeholder title "Structure" is replaced here.
        initComponents();
        this.channelNumber = channelNumber;
        this.universalInputsTab = universalInputsTab;

        // Channel 3, for example, gets the title "Universal Input 3".
        channelNameString = "Universal Input " + channelNumber;
        channelName.setText(this.channelNameString);

        // ioExpName must not be null, because reInit calls isEmpty on it.
        reInit(ioExpName);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        centerPanel = new JPanel();
        jLabel3 = new JLabel();
        channelType = new JComboBox<>();
        northPanel = new JPanel();
        showHideButton = new JButton();
        channelName = new JLabel();
        labelExpander = new JLabel();

        // The 250 px cap lasts only until reInit lowers it to HEIGHT_EXPANDED.
        setMaximumSize(new Dimension(Integer.MAX_VALUE, 250));
        setMinimumSize(new Dimension(60, 20));
        setPreferredSize(new Dimension(483, 100));
        setLayout(new BorderLayout(5, 0));

        jLabel3.setText("Channel type:");

        // Fires both for user selections and for programmatic changes; the updateTypes flag tells
        // the two apart.
        channelType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                channelTypeActionPerformed(evt);
            }
        });

        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(centerPanelLayout.createSequentialGroup()
                        .addGap(24, 24, 24)
                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(channelType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(128, Short.MAX_VALUE)));
        centerPanelLayout.setVerticalGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(centerPanelLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel3)
                                .addComponent(channelType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(26, Short.MAX_VALUE)));

        add(centerPanel, BorderLayout.CENTER);

        northPanel.setLayout(new BorderLayout(5, 0));

        // The button starts with the collapse icon because the body starts visible.
        showHideButton.setIcon(new ImageIcon(getClass().getResource("/icons/collapse.png")));
        showHideButton.setBorderPainted(false);
        showHideButton.setContentAreaFilled(false);
        showHideButton.setHorizontalTextPosition(SwingConstants.CENTER);
        showHideButton.setMaximumSize(new Dimension(25, 25));
        showHideButton.setMinimumSize(new Dimension(25, 25));
        showHideButton.setPreferredSize(new Dimension(25, 25));
        // The button looks flat until the mouse hovers over it, when its border and fill are
        // painted.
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

        channelName.setFont(channelName.getFont().deriveFont(channelName.getFont().getStyle()
                | Font.BOLD, channelName.getFont().getSize() + 1));
        channelName.setText("Structure");
        northPanel.add(channelName, BorderLayout.CENTER);
        northPanel.add(labelExpander, BorderLayout.LINE_END);

        add(northPanel, BorderLayout.NORTH);
    }

    private void showHideButtonActionPerformed(ActionEvent evt) {
        // Posts the toggle to the event queue rather than running it inside the click handler.
        SwingUtilities.invokeLater(showHideRunnable);
    }

    private void showHideButtonMouseEntered(MouseEvent evt) {
        showHideButton.setBorderPainted(true);
        showHideButton.setContentAreaFilled(true);
    }

    private void showHideButtonMouseExited(MouseEvent evt) {
        showHideButton.setBorderPainted(false);
        showHideButton.setContentAreaFilled(false);
    }

    private void channelTypeActionPerformed(ActionEvent evt) {
        // Skips the combo events caused by addChannelType and setChannelType.
        if (!updateTypes) {
            universalInputsTab.setIsChanged(true);
            universalInputsTab.updateTabName();

            // Turns the selected type name back into its type number and stores it at this panel's
            // channel index in the tab's saved types.
            int type = Settings.getSettings().getPlcSettings().getUIType(getChannelType());
            universalInputsTab.setTypeForInput(channelNumber, type);
        }
    }

    /**
     * Reports no validation errors for this row.
     */
    public boolean isOK() {
        return true;
    }

    private void reInit(String ioExpName) {
        // Puts the row in its expanded height, which matches centerPanelVisible being true.
        setMaximumSize(new Dimension(getMaximumSize().width, HEIGHT_EXPANDED));
        if (ioExpName.isEmpty()) {
            labelExpander.setText("");
        } else {
            labelExpander.setText("[" + ioExpName + "]");
        }

    }

    /**
     * Adding the first item to an empty combo box also selects it and fires an action event, so
     * the flag stops that event from marking the tab as changed.
     */
    public void addChannelType(String type) {
        updateTypes = true;
        channelType.addItem(type);
        updateTypes = false;
    }

    /**
     * Selects the saved type name without counting it as a user edit.
     */
    public void setChannelType(String type) {
        updateTypes = true;
        channelType.setSelectedItem(type);
        updateTypes = false;
    }

    /**
     * Returns null while the combo box is empty, for example right after the panel is constructed.
     */
    public String getChannelType() {
        return (String) channelType.getSelectedItem();
    }

    private JPanel centerPanel;
    private JLabel channelName;
    /**
     * Raw combo box whose items are the type name strings; getChannelType casts the selection back
     * to String.
     */
    private JComboBox channelType;
    private JLabel jLabel3;
    private JLabel labelExpander;
    private JPanel northPanel;
    private JButton showHideButton;
}
