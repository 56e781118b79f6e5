/*
 * Draws an inert header with the same two-row grid, bold grey label and gradient toolbar as
 * ResourcesHeaderPanel, but with no button and no shared panel, so it holds no state beyond its
 * two children.
 */
package com.velvefen.cmanufactureutility.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class ResourcesHeaderPanelFiller extends javax.swing.JPanel {

    public ResourcesHeaderPanelFiller() {
        initComponents();
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jToolBar1 = new javax.swing.JToolBar(){
            
            // Same gradient fill as ResourcesHeaderPanel's toolbar, light blue at the bottom
            // fading to white at the top.
            public void paintComponent(Graphics g){
                GradientPaint gp = new GradientPaint(this.getWidth()/2, this.getHeight(), new Color(120, 150, 255), this.getWidth()/2, 0, Color.WHITE, true);
                Graphics2D g2d = (Graphics2D) g;
                g2d.setPaint(gp);
                g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
            }
        };

        setLayout(new java.awt.GridLayout(2, 1));

        jLabel1.setBackground(new java.awt.Color(153, 153, 153));
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, 14));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // A single space keeps the label sized by the bold 14-point font, so this row gets the
        // same height as a header whose label holds text.
        jLabel1.setText(" ");
        jLabel1.setOpaque(true);
        add(jLabel1);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        add(jToolBar1);
    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JToolBar jToolBar1;

}
