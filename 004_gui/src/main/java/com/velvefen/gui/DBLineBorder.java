/*
 * Draws a solid line border, one pixel wide on each side by default, where each of the four sides
 * has its own color and can be hidden on its own. The constructors give all sides one color and
 * make them all visible. Setters then change single sides. paintBorder reads the current fields on
 * every repaint, so a change shows on the next paint. One Insets object sets both the space Swing
 * reserves through getBorderInsets and the thickness that is painted, so the two always match.
 */
package com.velvefen.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

@SuppressWarnings("serial")
public class DBLineBorder extends AbstractBorder {
	private Color topColor;
	private Color leftColor;
	private Color rightColor;
	private Color bottomColor;

	private boolean topBorderVisible;
	private boolean leftBorderVisible;
	private boolean rightBorderVisible;
	private boolean bottomBorderVisible;

	/**
	 * Shared by layout and painting: getBorderInsets and getInsets return this same object, so
	 * editing it in place changes the border's thickness.
	 */
	private Insets insets = new Insets(1, 1, 1, 1);

	public DBLineBorder() {
		this(Color.BLACK);
	}

	public DBLineBorder(Color color) {
		this.bottomColor = color;
		this.rightColor = color;
		this.leftColor = color;
		this.topColor = color;

		this.bottomBorderVisible = true;
		this.rightBorderVisible = true;
		this.leftBorderVisible = true;
		this.topBorderVisible = true;
	}

	public boolean isBorderOpaque() {
		return true;
	}

	public Insets getBorderInsets(Component c) {
		return insets;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height) {
		// A disabled component gets no border drawn, though the insets space is still reserved for
		// it.
		if (c.isEnabled()) {
			g.translate(x, y);
			if (topBorderVisible) {
				g.setColor(topColor);
				g.fillRect(0, 0, width, insets.top);
			}
			// The left and right strips fill only the height between the top and bottom strips, so
			// each corner is drawn once; with height 40 and 1-pixel insets, the left strip starts
			// at y 1 and is 38 pixels tall.
			if (leftBorderVisible) {
				g.setColor(leftColor);
				g.fillRect(0, insets.top, insets.left, height - insets.top
						- insets.bottom);
			}
			if (rightBorderVisible) {
				g.setColor(rightColor);
				g.fillRect(width - insets.right, insets.top, insets.right,
						height - insets.top - insets.bottom);
			}
			if (bottomBorderVisible) {
				g.setColor(bottomColor);
				g.fillRect(0, height - insets.bottom, width, insets.bottom);
			}
			// Undoes the translate so that later painting on the same Graphics uses the caller's
			// origin.
			g.translate(-x, -y);
		}
	}

	public Color getTopColor() {
		return topColor;
	}

	public void setTopColor(Color topColor) {
		this.topColor = topColor;
	}

	public Color getLeftColor() {
		return leftColor;
	}

	public void setLeftColor(Color leftColor) {
		this.leftColor = leftColor;
	}

	public Color getRightColor() {
		return rightColor;
	}

	public void setRightColor(Color rightColor) {
		this.rightColor = rightColor;
	}

	public Color getBottomColor() {
		return bottomColor;
	}

	public void setBottomColor(Color bottomColor) {
		this.bottomColor = bottomColor;
	}

	public boolean isTopBorderVisible() {
		return topBorderVisible;
	}

	public void setTopBorderVisible(boolean topBorderVisible) {
		this.topBorderVisible = topBorderVisible;
	}

	public boolean isLeftBorderVisible() {
		return leftBorderVisible;
	}

	public void setLeftBorderVisible(boolean leftBorderVisible) {
		this.leftBorderVisible = leftBorderVisible;
	}

	public boolean isRightBorderVisible() {
		return rightBorderVisible;
	}

	public void setRightBorderVisible(boolean rightBorderVisible) {
		this.rightBorderVisible = rightBorderVisible;
	}

	public boolean isBottomBorderVisible() {
		return bottomBorderVisible;
	}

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
		this.bottomColor = color;
		this.rightColor = color;
		this.leftColor = color;
		this.topColor = color;
	}

	/**
	 * Returns the shared color only when all four sides hold the same Color reference; after
	 * setTopColor(Color.RED) alone it returns null.
	 */
	public Color getColor() {
		if (topColor == leftColor && topColor == rightColor
				&& topColor == bottomColor)
			return topColor;
		return null;
	}
}
