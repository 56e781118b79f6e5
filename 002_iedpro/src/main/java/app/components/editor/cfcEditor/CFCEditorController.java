/*
 * Keeps each given editor once, in insertion order, and always points the editor's
 * editorController back at this controller, even when it was already listed.
 */
package app.components.editor.cfcEditor;

import com.velvefen.platform.components.AbstractComponentContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the editors it was given and is their controller.
 */
public class CFCEditorController extends AbstractComponentContext {

    private final List<CFCEditor> editors = new ArrayList<>();

    protected CFCEditorController() {
    }

    public void addEditor(CFCEditor editor) {
        if (!editors.contains(editor)) {
            editors.add(editor);
        }
        editor.editorController = this;
    }

    public List<CFCEditor> getEditors() {
        // The live list is returned, so additions made through it skip the duplicate check in
        // addEditor.
        return editors;
    }
}
