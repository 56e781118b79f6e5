/*
 * Shows one module as a dockable editor tab built on the syntax text area. The constructor loads
 * the module's text, and from then on every document change compares the editor text with the
 * module's stored content: a difference marks the module dirty and adds a trailing "*" to the tab
 * name. Edits go into this view's own undo manager, limited to 100 steps, and every caret move
 * reports a one-based line and column to the module before telling the active project that the
 * selection changed. save writes the text back through the module, and reInit reloads it with the
 * listeners detached so that the reload counts as neither an edit nor a change.
 */
package sybetro.project.editors.view;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableActionCustomizer;
import com.vlsolutions.swing.docking.TabbedContainerActions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.gui.components.SpecialTab;
import sybetro.project.Project;
import sybetro.project.module.Module;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.mainWindow.MainWindow;

public class ModuleView extends SyntaxTextArea implements Dockable, UndoableEditListener, SpecialTab {

	private static final long serialVersionUID = -2112242110558095878L;
	public final static int TAB_SIZE = 4;
    
	private DockKey dockKey;
    private Module module;
    private UndoManager undoManager;
	private DocumentListener documentListener;
    
    public ModuleView(Module module) {
        this.module = module;
        
        // The tab title starts as the module name. updateTabName and reInit later rewrite it,
        // adding or dropping the "*".
        dockKey = new DockKey(module.getModuleName());
        // The tab can only live in the tabbed editor dock group, and it cannot be maximized,
        // floated or auto-hidden.
        dockKey.setMaximizeEnabled(false);
        dockKey.setFloatEnabled(false);
        dockKey.setAutoHideEnabled(false);
        dockKey.setDockGroup(TabbedEditor.dockGroup );
        
        dockKey.setIcon(new ImageIcon(getClass().getResource("/icons/c.gif")));
        	 
        addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
            	int x = ModuleView.this.getCaretLineNumber()+1;
            	int y = ModuleView.this.getCaretOffsetFromLineStart()+1;
            	ModuleView.this.module.setSelected(x, y);
            	RootData.getRootData().getProjects().getActiveProject().fireSelectionChanged();
            }
        });
        
        // Sets the Swing "tabSize" document property, so a tab character is drawn four columns
        // wide.
        getDocument().putProperty("tabSize", new Integer(TAB_SIZE));
        // The text is loaded before the document listener and the undo listener are attached.
        // Because of this, the initial load neither marks the tab as changed nor becomes an
        // undoable edit.
        setText(module.getContent());
        setCaretPosition(0);
        setDocumentHandler();
        
        undoManager = new UndoManager();
		// Once 100 edits are stored, the oldest ones are dropped.
		undoManager.setLimit(100);
		getDocument().addUndoableEditListener(this);
		
        addKeyBinding(KeyEvent.VK_F4, KeyEvent.CTRL_DOWN_MASK, "CLOSE_MODULE_COMMAND", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Project project = RootData.getRootData().getProjects().getActiveProject();
				// The module is closed only when saveModule returns true.
				if(Actions.saveModule(project, ModuleView.this))
					Actions.closeModule(project, ModuleView.this.module);
			}
		});
				
        addKeyBinding(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK, "SAVE_PROJECT_COMMAND", 
        		new AbstractAction() {
        			public void actionPerformed(ActionEvent ae) {
        				MainWindow.getMainWindow().saveProjectAction.actionPerformed(ae);
        			}
        		});
        
        // Adds close-all, close-all-other and save-module items to the popup menu of the tab
        // selector. The setTabSelectorPopUpCustomizer(true) call below is what lets
        // visitTabSelectorPopUp run.
        DockableActionCustomizer customizer = new DockableActionCustomizer() {
        	public void visitTabSelectorPopUp(JPopupMenu popUpMenu, Dockable dockable) {
        		popUpMenu.add(new JMenuItem(MainWindow.getMainWindow().closeAllAction));
        		Action closeAllOtherInTab = TabbedContainerActions.createCloseAllOtherAction(ModuleView.this, MainWindow.getMainWindow().getCentralView().desktop);
        		popUpMenu.add(new JMenuItem(closeAllOtherInTab));
        		popUpMenu.addSeparator();
        		popUpMenu.add(new JMenuItem(MainWindow.getMainWindow().saveModuleAction));
        	}
        };
        customizer.setTabSelectorPopUpCustomizer(true);
        dockKey.setActionCustomizer(customizer);
        
    }

	public String getContent() {
		return getText();
	}

    public Module getModel() {
        return module;
    }
    
	/**
	 * Replaces the editor text with the module's stored content. The document listener, which is
	 * still attached, sees matching text, and the dirty flag is then cleared explicitly before any
	 * trailing "*" is dropped.
	 */
	public void refreshContent() {
        setText(module.getContent());
        module.setDirty(false);
        refreshDirtyStatus();
	}
	
	public void refreshName() {
		dockKey.setName(module.getModuleName());
	}
    
    /**
     * Hands the current text to the module. The tab's "*" is removed only if the module reports
     * itself clean afterwards.
     */
    public void save() {
        module.save(getContent());
        refreshDirtyStatus();
    }
    
    /**
     * Drops only the last character, and only when the name ends in "*" and the module is not
     * dirty. For example, "main*" becomes "main", while a dirty module keeps "main*".
     */
    private void refreshDirtyStatus() {
        String dockName = getDockKey().getName();
        if (dockName.endsWith("*") && !module.isDirty()) getDockKey().setName(dockName.substring(0, dockName.length()-1));

    }

    public Component getComponent() {
		return this;
	}

	public DockKey getDockKey() {
		return dockKey;
	}
	
	/**
	 * True only when the selection covers at least one character.
	 */
	public boolean IsContentSelected(){
    	return getSelectionStart() != getSelectionEnd();
    }
	
	private void setDocumentHandler() {
		documentListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				updateTabName();
			}
			public void insertUpdate(DocumentEvent e) {
				updateTabName();
			}
			public void removeUpdate(DocumentEvent e) {
				updateTabName();
			}
		};
        getDocument().addDocumentListener(documentListener);
	}

	@Override
	public void undoableEditHappened(UndoableEditEvent e) {
		// Edits arriving while no undo manager exists are ignored.
		if(undoManager != null)
			undoManager.addEdit(e.getEdit());
	}
	
	/**
	 * The canUndo and canRedo guards turn a call with nothing to undo or redo into a no-op,
	 * instead of letting UndoManager throw.
	 */
	public final void undo() {
		if(canUndo()) undoManager.undo();
	}
	
	public boolean canUndo() {
		return undoManager.canUndo();		
	}

	public final void redo() {
		if (canRedo()) undoManager.redo();
	}

	public boolean canRedo() {
		return undoManager.canRedo();
	}

	/**
	 * Clears only this view's undo manager. The text area's own history is cleared separately by
	 * discardAllEdits, as reInit does.
	 */
	public void clearUndo() {
		undoManager.discardAllEdits();
	}

	@Override
	public void reInit() {
		// Both listeners are detached before the reload, so replacing the text neither marks the
		// tab changed nor enters the old undo history; the text area's own undo forgets it too.
		if(documentListener != null) {
			// Both listeners are removed only when a document listener has been set, which the
			// constructor always does.
			getDocument().removeDocumentListener(documentListener);
			getDocument().removeUndoableEditListener(this);
		}
		setText(module.getContent());
		discardAllEdits();
		setCaretPosition(0);
		setDocumentHandler();
        
        // A fresh manager replaces the old one, so undo cannot step back into text from before the
        // reload.
        undoManager = new UndoManager();
		undoManager.setLimit(100);
		getDocument().addUndoableEditListener(this);
		
		// After the reload the text matches the module's content, so the dirty flag is cleared and
		// the tab name is reset without a "*".
		module.setDirty(false);
		getDockKey().setName(module.getModuleName());
	}

	@Override
	public boolean save(boolean saveProject) {
		save();
		return true;
	}

	@Override
	public boolean isChanged(boolean stopCellEditing) {
		// The content counts as changed whenever the editor text differs from the module's stored
		// content, whatever the edit history. Typing a character and then deleting it makes the
		// texts equal again, so the "*" goes away. The stopCellEditing argument is not read.
		return !module.getContent().equals(getText());
	}

	@Override
	public void updateTabName() {
		boolean changed = isChanged(true);
		getDockKey().setName(module.getModuleName() + (changed ? "*" : ""));
		module.setDirty(changed);
	}

	/**
	 * Empties the editor through the inherited setText. The document listener then marks the tab
	 * changed if the module's content is not empty.
	 */
	public void clear() {
		super.setText("");
	}
	
	/**
	 * Opens the find toolbar by running findAction with a null event, which that action never
	 * reads.
	 */
	public void find(){
		findAction.actionPerformed(null);
	}
	
}
