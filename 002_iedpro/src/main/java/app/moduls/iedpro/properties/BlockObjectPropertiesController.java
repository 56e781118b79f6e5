/*
 * Keeps the properties panel for the current selection and hands it to the view when one is bound.
 * showSelected picks the panel kind from the viewable's class, show stores it and passes it on,
 * and the refresh methods forward to whichever panel is current. The panel is kept even with no
 * view, so setView may be called before or after a selection and the view still gets the latest
 * panel.
 */
package app.moduls.iedpro.properties;

import app.components.editor.cfcEditor.Viewable;
import app.components.editor.cfcEditor.listener.ModificationListener;
import app.components.properties.BlockObjectPropertiesView;
import app.components.properties.JPropertyPanel;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableInOut;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;

import com.velvefen.platform.components.AbstractComponentContext;

import java.util.List;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.table.TableCellEditor;

import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * Builds the properties panel of the selected block, input or output and puts it in the bound
 * view. Works with no view bound.
 */
public class BlockObjectPropertiesController extends AbstractComponentContext {

    private BlockObjectPropertiesView view;
    private JPropertyPanel panel;

    public BlockObjectPropertiesController() {
    }

    public void setView(BlockObjectPropertiesView view) {
        this.view = view;
        // A null view is allowed; later calls then only update the panel field.
        if (view != null) {
            view.setPanel(panel);
        }
    }

    public void clear() {
        show(null);
    }

    /**
     * Shows a block's panel for a block, the naming panel for an input or output, and nothing
     * for anything else.
     */
    public void showSelected(Viewable viewable, CommonBlockObject current, List<InOutType> inOutValues, boolean editable,
            ModificationListener modificationListener, Action deleteAction, TreeTableModel inputs, TreeTableModel outputs,
            TreeTableModel locals, TreeTableModel params, TableCellEditor paramValueEditor, TreeTableModel inOut,
            Predicate<InOutType> isStruct, Predicate<InOutType> isArray, Predicate<InOutType> isEnum) {
        // current is cast to BlockObject, so a ViewableBlockObject must come with a BlockObject as
        // current, or a ClassCastException is thrown.
        if (viewable instanceof ViewableBlockObject) {
            show(new BlockObjectPropertiesPanel((ViewableBlockObject) viewable, (BlockObject) current, inputs, outputs, locals, params, paramValueEditor));
        } else if (viewable instanceof ViewableInOut) {
            // Only the name list, editable flag, listener, delete action and value model reach
            // this panel; the block-object arguments are not used here.
            show(new InOutPropertiesPanel((ViewableInOut) viewable, inOutValues, editable, modificationListener, deleteAction, inOut));
        } else {
            show(null);
        }
    }

    public void refreshPropertiesPanel() {
        // With no panel shown, null fails both instanceof tests and nothing happens.
        if (panel instanceof BlockObjectPropertiesPanel) {
            ((BlockObjectPropertiesPanel) panel).refreshValues();
        } else if (panel instanceof InOutPropertiesPanel) {
            ((InOutPropertiesPanel) panel).refreshValues();
        }
    }

    public void refeshView() {
        if (panel instanceof BlockObjectPropertiesPanel) {
            ((BlockObjectPropertiesPanel) panel).refeshView();
        }
    }

    /**
     * The panel is stored even without a view, so a view bound later receives it in setView;
     * passing null clears both the field and the view.
     */
    private void show(JPropertyPanel newPanel) {
        panel = newPanel;
        if (view != null) {
            view.setPanel(newPanel);
        }
    }
}
