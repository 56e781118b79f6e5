package com.velvefen.platform.components;

import javax.swing.JPanel;

/**
 * A view that the component manager binds to the controller (context) of its type.
 */
public abstract class AbstractComponent extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * @return 2 for a CFC editor, 4 for the block-object properties view.
     */
    public abstract int getComponentType();

    public abstract void appendContext(AbstractComponentContext context);
}
