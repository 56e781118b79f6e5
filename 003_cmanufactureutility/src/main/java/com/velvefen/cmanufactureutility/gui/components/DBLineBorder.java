/*
 * Paints a solid line border in which each of the four sides has its own colour and visibility
 * flag, and one shared Insets object gives each side's thickness. Both constructors start with all
 * sides visible in one colour, black by default. The setters then change single sides, and
 * paintBorder reads every field at paint time, so changes show on the next repaint. The same
 * Insets object is given to Swing for layout and used for painting, so space is reserved even for
 * a hidden side.
 */
package com.velvefen.cmanufactureutility.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class DBLineBorder extends AbstractBorder{

    private Color topColor;
    private Color leftColor;
    private Color rightColor;
    private Color bottomColor;

    private boolean topBorderVisible;
    private boolean leftBorderVisible;
    private boolean rightBorderVisible;
    private boolean bottomBorderVisible;

    /**
     * One pixel per side unless replaced through setInsets; both getters hand out this very
     * object.
     */
    private Insets insets = new Insets(1, 1, 1, 1);

    public DBLineBorder(){
        this(Color.BLACK);
    }

    public DBLineBorder(Color color){
        bottomColor = color;
        rightColor = color;
        leftColor = color;
        topColor = color;

        bottomBorderVisible = true;
        rightBorderVisible = true;
        leftBorderVisible = true;
        topBorderVisible = true;
    }

    public boolean isBorderOpaque(){
        return true;
    }

    /**
     * Returns the field itself rather than a copy, so a caller that edits the result changes this
     * border's thickness.
     */
    public Insets getBorderInsets(Component c){
        return insets;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height){

        // A disabled component gets no border painted at all, though its insets still take up
        // space.
        if(c.isEnabled()){
            // Shifting the origin lets the fills use coordinates relative to the border's corner;
            // the matching translate back restores the Graphics for whatever paints next.
            g.translate(x, y);
            if(topBorderVisible){
                g.setColor(topColor);
                g.fillRect(0, 0, width, insets.top);
            }
            // Top and bottom span the full width, while left and right fill only the height
            // between them, so the corners take the top or bottom colour. With width 100, height
            // 40 and one-pixel insets the fills are top (0,0,100,1), left (0,1,1,38), right
            // (99,1,1,38) and bottom (0,39,100,1).
            if(leftBorderVisible){
                g.setColor(leftColor);
                g.fillRect(0, insets.top, insets.left, (height - insets.top - insets.bottom));
            }
            if(rightBorderVisible){
                g.setColor(rightColor);
                g.fillRect((width - insets.right), insets.top, insets.right, (height - insets.top - insets.bottom));
            }
            if(bottomBorderVisible){
                g.setColor(bottomColor);
                g.fillRect(0, (height - insets.bottom), width, insets.bottom);
            }
            g.translate(-x, -y);
        }
    }

    public Color getTopColor(){
        return topColor;
    }

    public void setTopColor(Color topColor){
        this.topColor = topColor;
    }

    public Color getLeftColor(){
        return leftColor;
    }

    public void setLeftColor(Color leftColor){
        this.leftColor = leftColor;
    }

    public Color getRightColor(){
        return rightColor;
    }

    public void setRightColor(Color rightColor){
        this.rightColor = rightColor;
    }

    public Color getBottomColor(){
        return bottomColor;
    }

    public void setBottomColor(Color bottomColor){
        this.bottomColor = bottomColor;
    }

    public boolean isTopBorderVisible(){
        return topBorderVisible;
    }

    public void setTopBorderVisible(boolean topBorderVisible){
        this.topBorderVisible = topBorderVisible;
    }

    public boolean isLeftBorderVisible(){
        return leftBorderVisible;
    }

    public void setLeftBorderVisible(boolean leftBorderVisible){
        this.leftBorderVisible = leftBorderVisible;
    }

    public boolean isRightBorderVisible(){
        return rightBorderVisible;
    }

    public void setRightBorderVisible(boolean rightBorderVisible){
        this.rightBorderVisible = rightBorderVisible;
    }

    public boolean isBottomBorderVisible(){
        return bottomBorderVisible;
    }

    public void setBottomBorderVisible(boolean bottomBorderVisible){
        this.bottomBorderVisible = bottomBorderVisible;
    }

    public Insets getInsets(){
        return insets;
    }

    public void setInsets(Insets insets){
        this.insets = insets;
    }

    public void setColor(Color color){
        bottomColor = color;
        rightColor = color;
        leftColor = color;
        topColor = color;
    }

    public Color getColor(){
        // Compares references, so the common colour comes back only when all four sides hold the
        // same Color object, as after setColor or a constructor; equal but distinct instances give
        // null.
        if(topColor == leftColor && topColor == rightColor && topColor == bottomColor){
            return topColor;
        } else {
            return null;
        }
    }

}
