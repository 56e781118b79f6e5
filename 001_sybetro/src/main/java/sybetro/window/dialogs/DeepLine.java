package sybetro.window.dialogs;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Etched horizontal separator for the dialogs with a null layout: it sizes itself to the given
 * width and a height of 2, so callers only set its location.
 */
public class DeepLine extends JComponent {

    private static final long serialVersionUID = 1L;

    public DeepLine(int width) {
        setSize(width, 2);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(Color.GRAY);
        g.drawLine(0, 0, getWidth(), 0);
        g.setColor(Color.WHITE);
        g.drawLine(0, 1, getWidth(), 1);
    }
}
