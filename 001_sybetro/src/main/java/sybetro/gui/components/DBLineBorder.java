package sybetro.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class DBLineBorder extends AbstractBorder {

    private Color topColor;
    private Color leftColor;
    private Color rightColor;
    private Color bottomColor;

    private boolean topBorderVisible;
    private boolean leftBorderVisible;
    private boolean rightBorderVisible;
    private boolean bottomBorderVisible;

    private Insets insets = new Insets(1, 1, 1, 1);

    public DBLineBorder() {
        this(Color.BLACK);
    }

    public DBLineBorder(Color color) {
        bottomColor = color;
        rightColor = color;
        leftColor = color;
        topColor = color;

        bottomBorderVisible = true;
        rightBorderVisible = true;
        leftBorderVisible = true;
        topBorderVisible = true;
    }

    /**
     * @return
     *         The border is an opaque border.
     * @see javax.swing.border.AbstractBorder#isBorderOpaque()
     */
    @Override
    public boolean isBorderOpaque() {
        return true;
    }

    /**
     * @param    c The component for which this border insets value applies.
     * @return
     *         The configured insets for this border.
     * @see javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component)
     */
    @Override
    public Insets getBorderInsets(Component c) {
        return insets;
    }

    /**
     * Paints the border for the specified component with the specified
     * position and size.
     *
     * @param    c The component for which this border is being painted.
     * @param    g The paint graphics.
     * @param    x The x position of the painted border.
     * @param    y The y position of the painted border.
     * @param    width The width of the painted border.
     * @param    height The height of the painted border.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (c.isEnabled()) {
            if (topBorderVisible) {
                g.setColor(topColor);
                g.fillRect(x, y, width, insets.top);
            }

            if (leftBorderVisible) {
                g.setColor(leftColor);
                g.fillRect(x, y + insets.top, insets.left, height - insets.top - insets.bottom);
            }

            if (rightBorderVisible) {
                g.setColor(rightColor);
                g.fillRect(x + width - insets.right, y + insets.top, insets.right, height - insets.top - insets.bottom);
            }

            if (bottomBorderVisible) {
                g.setColor(bottomColor);
                g.fillRect(x, y + height - insets.bottom, width, insets.bottom);
            }
        }
    }

    /**
     * Gets the value of the topColor property.
     *
     * @return
     *         The value of the topColor property.
     */
    public Color getTopColor() {
        return topColor;
    }

    /**
     * Sets the value of the topColor property.
     *
     * @param topColor Value to set for the topColor property.
     */
    public void setTopColor(Color topColor) {
        this.topColor = topColor;
    }

    /**
     * Gets the value of the leftColor property.
     *
     * @return
     *         The value of the leftColor property.
     */
    public Color getLeftColor() {
        return leftColor;
    }

    /**
     * Sets the value of the leftColor property.
     *
     * @param leftColor Value to set for the leftColor property.
     */
    public void setLeftColor(Color leftColor) {
        this.leftColor = leftColor;
    }

    /**
     * Gets the value of the rightColor property.
     *
     * @return
     *         The value of the rightColor property.
     */
    public Color getRightColor() {
        return rightColor;
    }

    /**
     * Sets the value of the rightColor property.
     *
     * @param rightColor Value to set for the rightColor property.
     */
    public void setRightColor(Color rightColor) {
        this.rightColor = rightColor;
    }

    /**
     * Gets the value of the bottomColor property.
     *
     * @return
     *         The value of the bottomColor property.
     */
    public Color getBottomColor() {
        return bottomColor;
    }

    /**
     * Sets the value of the bottomColor property.
     *
     * @param bottomColor Value to set for the bottomColor property.
     */
    public void setBottomColor(Color bottomColor) {
        this.bottomColor = bottomColor;
    }

    /**
     * Gets the value of the topBorderVisible property.
     *
     * @return
     *         The value of the topBorderVisible property.
     */
    public boolean isTopBorderVisible() {
        return topBorderVisible;
    }

    /**
     * Sets the value of the topBorderVisible property.
     *
     * @param topBorderVisible Value to set for the topBorderVisible property.
     */
    public void setTopBorderVisible(boolean topBorderVisible) {
        this.topBorderVisible = topBorderVisible;
    }

    /**
     * Gets the value of the leftBorderVisible property.
     *
     * @return
     *         The value of the leftBorderVisible property.
     */
    public boolean isLeftBorderVisible() {
        return leftBorderVisible;
    }

    /**
     * Sets the value of the leftBorderVisible property.
     *
     * @param leftBorderVisible Value to set for the leftBorderVisible property.
     */
    public void setLeftBorderVisible(boolean leftBorderVisible) {
        this.leftBorderVisible = leftBorderVisible;
    }

    /**
     * Gets the value of the rightBorderVisible property.
     *
     * @return
     *         The value of the rightBorderVisible property.
     */
    public boolean isRightBorderVisible() {
        return rightBorderVisible;
    }

    public void setRightBorderVisible(boolean rightBorderVisible) {
        this.rightBorderVisible = rightBorderVisible;
    }

    /**
     * Gets the value of the bottomBorderVisible property.
     *
     * @return
     *         The value of the bottomBorderVisible property.
     */
    public boolean isBottomBorderVisible() {
        return bottomBorderVisible;
    }

    /**
     * Sets the value of the bottomBorderVisible property.
     *
     * @param bottomBorderVisible Value to set for the bottomBorderVisible property.
     */
    public void setBottomBorderVisible(boolean bottomBorderVisible) {
        this.bottomBorderVisible = bottomBorderVisible;
    }

    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    public void setColor(Color color) {
        bottomColor = color;
        rightColor = color;
        leftColor = color;
        topColor = color;
    }

    public Color getColor() {
        if (topColor == leftColor && topColor == rightColor && topColor == bottomColor) {
            return topColor;
        } else {
            return null;
        }
    }

}
