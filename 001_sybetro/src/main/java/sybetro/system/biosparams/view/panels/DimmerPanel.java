/*
 * A collapsible panel for one dimmer channel. A bold "Channel n" header has a show/hide button,
 * and the center holds a combo box with the modes OFF, Trailing edge and Leading edge. The button
 * toggles centerPanelVisible through showHideRunnable on the event thread. This swaps the icon and
 * the maximum height between UIChannel's expanded and collapsed values. getParameter reports the
 * chosen mode as its index in the combo box.
 */
package sybetro.system.biosparams.view.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import sybetro.system.biosparams.view.UIChannel;

public class DimmerPanel extends JPanel {

    private final String dmNameString;
    /**
     * Starts true, matching the collapse icon set in initComponents.
     */
    private boolean centerPanelVisible = true;
    /**
     * Each run flips visibility and brings the icon and maximum height into line with it. For
     * example, collapsing sets the maximum height to 30 and shows the expand icon.
     */
    private final Runnable showHideRunnable = new Runnable() {
        @Override
        public void run() {
            centerPanelVisible = !centerPanelVisible;
            labelDM.setText(dmNameString);
            centerPanel.setVisible(centerPanelVisible);
            showHideButton.setIcon(centerPanelVisible ? UIChannel.COLLAPSE_ICON : UIChannel.EXPAND_ICON);
            int height = centerPanelVisible ? UIChannel.HEIGHT_EXPANDED : UIChannel.HEIGHT_COLLAPSED;
            setMaximumSize(new Dimension(getMaximumSize().width, height));
        }
    };

    public DimmerPanel(int channelNumber) {
        // initComponents must run first because it creates labelDM and dimmerParameter.
        initComponents();
        // channelNumber is zero-based, so 0 is shown as "Channel 1".
        dmNameString = "Channel " + (channelNumber + 1);
        labelDM.setText(dmNameString);
    }

    public DimmerPanel(int channelNumber, int channel) {
        initComponents();
        dmNameString = "Channel " + (channelNumber + 1);
        labelDM.setText(dmNameString);
        // The index selects a mode: 0 OFF, 1 Trailing edge, 2 Leading edge. JComboBox throws
        // IllegalArgumentException for values below -1 or above 2, and -1 clears the selection.
        dimmerParameter.setSelectedIndex(channel);
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        centerPanel = new JPanel();
        dimmerParameter = new JComboBox<>();
        northPanel = new JPanel();
        showHideButton = new JButton();
        labelDM = new JLabel();

        setLayout(new BorderLayout());

        jPanel1.setMinimumSize(new Dimension(60, 20));
        jPanel1.setLayout(new BorderLayout(5, 0));

        dimmerParameter.setModel(new DefaultComboBoxModel<>(new String[]{"OFF", "Trailing edge", "Leading edge"}));

        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        // The combo box is 178 px wide, with a 28 px gap before it and 544 px after it.
        centerPanelLayout.setHorizontalGroup(
                centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(centerPanelLayout.createSequentialGroup()
                .addGap(28, 28, 28)
                .addComponent(dimmerParameter, GroupLayout.PREFERRED_SIZE, 178, GroupLayout.PREFERRED_SIZE)
                .addGap(544, 544, 544))
        );
        centerPanelLayout.setVerticalGroup(
                centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(dimmerParameter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel1.add(centerPanel, BorderLayout.CENTER);

        northPanel.setLayout(new BorderLayout(5, 0));

        // Loads the same resource as UIChannel.COLLAPSE_ICON, because the panel starts expanded.
        showHideButton.setIcon(new ImageIcon(getClass().getResource("/icons/collapse.png"))); // NOI18N
        showHideButton.setBorderPainted(false);
        showHideButton.setContentAreaFilled(false);
        showHideButton.setHorizontalTextPosition(SwingConstants.CENTER);
        showHideButton.setMaximumSize(new Dimension(25, 25));
        showHideButton.setMinimumSize(new Dimension(25, 25));
        showHideButton.setPreferredSize(new Dimension(25, 25));
        // The button draws its border and background only while the mouse is over it.
        showHideButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                showHideButtonMouseEntered(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                showHideButtonMouseExited(evt);
            }
        });
        showHideButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showHideButtonActionPerformed(evt);
            }
        });

        northPanel.add(showHideButton, BorderLayout.WEST);

        // The label font is made bold and one point larger than the default.
        labelDM.setFont(labelDM.getFont().deriveFont(labelDM.getFont().getStyle() | Font.BOLD, labelDM.getFont().getSize() + 1));
        // This placeholder is replaced by the constructor with the real channel name.
        labelDM.setText("Channel 1");

        northPanel.add(labelDM, BorderLayout.CENTER);

        jPanel1.add(northPanel, BorderLayout.NORTH);

        add(jPanel1, BorderLayout.CENTER);
    }

    private void showHideButtonMouseEntered(MouseEvent evt) {
        showHideButton.setBorderPainted(true);
        showHideButton.setContentAreaFilled(true);
    }

    private void showHideButtonMouseExited(MouseEvent evt) {
        showHideButton.setBorderPainted(false);
        showHideButton.setContentAreaFilled(false);
    }

    private void showHideButtonActionPerformed(ActionEvent evt) {
        // The toggle is queued on the event dispatch thread instead of running inside the
        // listener.
        SwingUtilities.invokeLater(showHideRunnable);
    }

    public int getParameter() {
        // Returns -1 when nothing is selected.
        return dimmerParameter.getSelectedIndex();
    }
    private JPanel centerPanel;
    private JComboBox<String> dimmerParameter;
    private JPanel jPanel1;
    private JLabel labelDM;
    private JPanel northPanel;
    private JButton showHideButton;
}
