package sybetro.gui.components;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A JButton that can be clicked to show a popup menu.
 *
 */
public class DropDownButton extends JButton {

    /**
     * The popup
     */
    private JPopupMenu popUpMenu;

    /**
     * Constructor
     */
    public DropDownButton() {
        init();
    }

    /**
     * Constructor
     *
     * @param popUpMenu The popup menu
     */
    public DropDownButton(JPopupMenu popUpMenu) {
        this.popUpMenu = popUpMenu;
        init();
    }

    /**
     * Constructor
     *
     * @param popUpMenu The popup menu
     * @param icon The button icon
     */
    public DropDownButton(JPopupMenu popUpMenu, Icon icon) {
        super(icon);
        this.popUpMenu = popUpMenu;
        init();
    }

    /**
     * Constructor
     *
     * @param popUpMenu The popup menu
     * @param text The button text
     */
    public DropDownButton(JPopupMenu popUpMenu, String text) {
        super(text);
        this.popUpMenu = popUpMenu;
        init();
    }

    /**
     * Constructor
     *
     * @param popUpMenu The popup menu
     * @param text The button text
     * @param icon The button icon
     */
    public DropDownButton(JPopupMenu popUpMenu, String text, Icon icon) {
        super(text, icon);
        this.popUpMenu = popUpMenu;
        init();
    }

    /**
     * Constructor
     *
     * @param text The button text
     * @param icon The button icon
     */
    public DropDownButton(String text, Icon icon) {
        super(text, icon);
        init();
    }

    /**
     * Constructor
     *
     * @param text The button text
     */
    public DropDownButton(String text) {
        super(text);
        init();
    }

    /**
     * Constructor
     *
     * @param icon The button icon
     */
    public DropDownButton(Icon icon) {

        super(icon);
        init();
    }

    /**
     * Add an action listener to the button
     */
    private void init() {
        GraphicsEnvironment graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();

        Rectangle r = graphicsEnv.getMaximumWindowBounds();
        final double maxX = r.getMaxX();

        // Add an action listener that makes the popup menu appear when the button is clicked
        this.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (getLocationOnScreen().x + popUpMenu.getWidth() < maxX) {
                    popUpMenu.show(DropDownButton.this, 0, getHeight());
                } else {
                    popUpMenu.show(DropDownButton.this, getWidth() - popUpMenu.getWidth(), getHeight());
                }
            }
        });
    }

    /**
     * Get the menu
     */
    public JPopupMenu getPopUpMenu() {
        return popUpMenu;
    }

    /**
     * Set the popup menu
     */
    public void setPopUpMenu(JPopupMenu popUpMenu) {
        this.popUpMenu = popUpMenu;
    }
}
