package app.components.properties;

import app.moduls.iedpro.properties.BlockObjectPropertiesController;

import com.velvefen.platform.components.AbstractComponent;
import com.velvefen.platform.components.AbstractComponentContext;

import java.awt.BorderLayout;

/**
 * The component of type 4: shows the properties panel of the selected diagram object, or nothing.
 */
public class BlockObjectPropertiesView extends AbstractComponent {

    private static final long serialVersionUID = 1L;
    private static BlockObjectPropertiesView instance;
    private BlockObjectPropertiesController controller;

    private BlockObjectPropertiesView() {
        setLayout(new BorderLayout());
    }

    public static synchronized BlockObjectPropertiesView getInstance() {
        if (instance == null) {
            instance = new BlockObjectPropertiesView();
        }
        return instance;
    }

    @Override
    public int getComponentType() {
        return 4;
    }

    /**
     * Binds to the controller of the current model; what the previous one showed is cleared.
     */
    @Override
    public void appendContext(AbstractComponentContext context) {
        if (controller != null && controller != context) {
            controller.setView(null);
        }
        controller = (BlockObjectPropertiesController) context;
        setPanel(null);
        controller.setView(this);
    }

    /**
     * Shows the panel in place of the one shown; null shows nothing.
     */
    public void setPanel(JPropertyPanel panel) {
        removeAll();
        if (panel != null) {
            add(panel, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }
}
