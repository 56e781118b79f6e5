/*
 * Builds a two-row header for a resource list: a bold, centred grey label over a non-floating
 * toolbar painted with a blue-to-white gradient. The toolbar's add button appends a new
 * ResourcePanel to the panel passed to the constructor. That panel is shared with the caller, and
 * each click grows it by one child before asking Swing to lay it out and redraw it.
 */
package com.velvefen.cmanufactureutility.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class ResourcesHeaderPanel extends javax.swing.JPanel {

    private JPanel resPanel;
    
    public ResourcesHeaderPanel(JPanel resPanel) {
        this.resPanel = resPanel;
        initComponents();
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jToolBar1 = new javax.swing.JToolBar(){

            // Fills the whole toolbar with a vertical gradient, light blue at the bottom edge and
            // white at the top, both points on the horizontal centre; this replaces the default
            // background painting rather than drawing over it.
            public void paintComponent(Graphics g){
                GradientPaint gp = new GradientPaint(this.getWidth()/2, this.getHeight(), new Color(120, 150, 255), this.getWidth()/2, 0, Color.WHITE, true);
                Graphics2D g2d = (Graphics2D) g;
                g2d.setPaint(gp);
                g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
            }
        };
        addButton = new javax.swing.JButton();

        // Two equal rows: the label in the first and the toolbar in the second.
        setLayout(new java.awt.GridLayout(2, 1));

        jLabel1.setBackground(new java.awt.Color(153, 153, 153));
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, 14));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Ресурси уређаја:");
        jLabel1.setOpaque(true);
        add(jLabel1);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/add.png"))); // NOI18N
        addButton.setText("Додај");
        addButton.setFocusable(false);
        addButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(addButton);

        add(jToolBar1);
    }

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The count taken before adding is the new panel's zero-based position; for example, 3
        // existing panels give the new one 3.
        resPanel.add(new ResourcePanel(resPanel.getComponentCount()));
        // Without revalidate the added child would not be laid out, and repaint redraws the area
        // it now occupies.
        resPanel.revalidate();
        resPanel.repaint();
    }

    private javax.swing.JButton addButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JToolBar jToolBar1;

}
