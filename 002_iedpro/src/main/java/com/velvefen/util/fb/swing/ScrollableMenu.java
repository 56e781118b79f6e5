package com.velvefen.util.fb.swing;

import javax.swing.JMenu;

/**
 * Menu of a block library in the editor's popup.
 */
public class ScrollableMenu extends JMenu {

    private static final long serialVersionUID = 1L;

    public ScrollableMenu(String text) {
        super(text);
    }
}
