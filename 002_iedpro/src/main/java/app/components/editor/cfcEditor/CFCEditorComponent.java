package app.components.editor.cfcEditor;

import com.velvefen.platform.components.AbstractComponent;
import com.velvefen.platform.components.AbstractComponentContext;

/**
 * The component of type 2, bound to the CFC editor controller of the current model.
 */
public class CFCEditorComponent extends AbstractComponent {

    private static final long serialVersionUID = 1L;
    private CFCEditorController controller;

    public CFCEditorComponent() {
    }

    @Override
    public int getComponentType() {
        return 2;
    }

    @Override
    public void appendContext(AbstractComponentContext context) {
        controller = (CFCEditorController) context;
    }

    public CFCEditorController getController() {
        return controller;
    }
}
