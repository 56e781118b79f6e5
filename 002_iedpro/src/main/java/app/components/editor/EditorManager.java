/*
 * A single panel, created by the first call to getInstance, with a BorderLayout for the editors
 * and offered to the docking framework under the key "editorManager" with the title "Editors".
 * getInstance is synchronized, so concurrent first calls still create only one instance.
 */
package app.components.editor;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * The one dockable area that holds the editors.
 */
public class EditorManager extends JPanel implements Dockable {

    private static final long serialVersionUID = 1L;
    private static EditorManager instance;
    private final DockKey dockKey = new DockKey("editorManager", "Editors");

    private EditorManager() {
        super(new BorderLayout());
    }

    public static synchronized EditorManager getInstance() {
        if (instance == null) {
            instance = new EditorManager();
        }
        return instance;
    }

    @Override
    public DockKey getDockKey() {
        return dockKey;
    }

    @Override
    public Component getComponent() {
        return this;
    }
}
