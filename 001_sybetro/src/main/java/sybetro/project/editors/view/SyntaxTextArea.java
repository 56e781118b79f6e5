/*
 * Wraps an RSyntaxTextArea, with line numbers, C highlighting and folding, in a panel that has a
 * hidden find-and-replace area beneath it. Its public methods forward text, caret, selection,
 * clipboard, focus and key-binding calls to the inner text area, so subclasses can treat the panel
 * much like a text component. Buttons and Enter in the two fields send command strings to
 * actionPerformed, which builds a SearchContext from the fields and check boxes and calls the
 * library's SearchEngine. Ctrl+F shows only the find row and Ctrl+H shows both rows, while Escape
 * or the close button hides the area. The search buttons stay disabled whenever the find field is
 * empty.
 */
package sybetro.project.editors.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import sybetro.actions.Actions;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

public class SyntaxTextArea extends JPanel implements ActionListener {

	/**
	 * Command strings link the buttons and fields to actionPerformed, or name entries in the input
	 * and action maps. Matching uses the string value, not the constant's name.
	 */
	private static final String FIND_NEXT_COMMAND = "FIND_NEXT_COMMAND";
	private static final String FIND_PREV_COMMAND = "FIND_PREV_COMMAND";
	private static final String FIND_COMMAND = "FIND_COMMAND";
	private static final String HIDE_FIND_TOOLBAR_COMMAND = "HIDE_SEARCH_TOOLBAR_COMMAND";
	private static final String REPLACE_NEXT_COMMAND = "REPLACE_NEXT_COMMAND";
	private static final String REPLACE_COMMAND = "REPLACE_COMMAND";
	private static final String REPLACE_ALL_COMMAND = "REPLACE_ALL_COMMAND";
	private RSyntaxTextArea textArea;
	private RTextScrollPane scrollPane;
	private JPanel findAndReplacePanel;
	private JToolBar findToolBar, replaceToolBar;
	private JTextField findTextField, replaceTextField;
	private JButton findNextButton, findPrevButton, replaceButton, replaceAllButton;
	private JCheckBox regex, matchCase, cycleSearch;
	/**
	 * Kept as a field so that find(), including the subclass's version, can open the find row
	 * without a key press.
	 */
	protected AbstractAction findAction;

	public SyntaxTextArea() {
		super(new BorderLayout());
		init();
	}
	
	public SyntaxTextArea(int rows, int cols) {
		super(new BorderLayout());
		init();
	}
	
	/**
	 * Builds the text area, restyles its popup menu and lays out both toolbars. It then registers
	 * Ctrl+F and Ctrl+H and the listener that enables the buttons.
	 */
	private void init() {
		textArea = new RSyntaxTextArea();
		// The true argument turns on the line-number gutter of the scroll pane.
		scrollPane = new RTextScrollPane(textArea, true);
		scrollPane.setFoldIndicatorEnabled(true);
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_C);
		textArea.setCodeFoldingEnabled(true);
        textArea.setAntiAliasingEnabled(true);
        
        try {
            // Applies colors from the /syntax.xml classpath resource. An IOException is swallowed,
            // so the editor keeps the default look.
            Theme theme = Theme.load(getClass().getResourceAsStream("/syntax.xml"));
            theme.apply(textArea);
        } catch (IOException ioe) {
        }
        
        // Popup items are picked by position, and indexes 2 and 7 are left alone. Each cast
        // assumes a JMenuItem sits at that index; if the default menu were laid out differently, a
        // ClassCastException would be thrown here.
        JPopupMenu popupMenu = textArea.getPopupMenu();
        
        ((JMenuItem)popupMenu.getComponent(0)).setIcon(new ImageIcon(getClass().getResource("/icons/undo.gif")));
        ((JMenuItem)popupMenu.getComponent(0)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
        ((JMenuItem)popupMenu.getComponent(1)).setIcon(new ImageIcon(getClass().getResource("/icons/redo.gif")));
        ((JMenuItem)popupMenu.getComponent(1)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
        ((JMenuItem)popupMenu.getComponent(3)).setIcon(new ImageIcon(getClass().getResource("/icons/cut.gif")));
        ((JMenuItem)popupMenu.getComponent(3)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
        ((JMenuItem)popupMenu.getComponent(4)).setIcon(new ImageIcon(getClass().getResource("/icons/copy.gif")));
        ((JMenuItem)popupMenu.getComponent(4)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        ((JMenuItem)popupMenu.getComponent(5)).setIcon(new ImageIcon(getClass().getResource("/icons/paste.gif")));
        ((JMenuItem)popupMenu.getComponent(5)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
        ((JMenuItem)popupMenu.getComponent(6)).setIcon(new ImageIcon(getClass().getResource("/icons/delete.gif")));
        ((JMenuItem)popupMenu.getComponent(6)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        ((JMenuItem)popupMenu.getComponent(8)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));
		
		// Components
		add(scrollPane, BorderLayout.CENTER);

		// To hold the find and replace toolbars
		findAndReplacePanel = new JPanel();
		// PAGE_AXIS stacks the find row above the replace row.
		findAndReplacePanel.setLayout(new BoxLayout(findAndReplacePanel, BoxLayout.PAGE_AXIS));

		// Find components
		findToolBar = new JToolBar();
		JLabel findLabel = new JLabel("Find What:");
		// Both labels share this 70-pixel width, so the find and replace text fields start at the
		// same x position.
		Dimension labelDimension = new Dimension(70, findLabel.getPreferredSize().height);
		findLabel.setPreferredSize(labelDimension);
		findToolBar.add(findLabel);
		Dimension fillerDimension = new Dimension(5, 3);
		findToolBar.add(new Box.Filler(fillerDimension, fillerDimension, fillerDimension));

		findTextField = new JTextField(50);
		// One hide action serves Escape in both fields and the close button. It hides the whole
		// panel and gives focus back to the editor.
		AbstractAction hideToolbarAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findAndReplacePanel.setVisible(false);
				textArea.requestFocusInWindow();
			}
		};
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		findTextField.getInputMap().put(stroke, HIDE_FIND_TOOLBAR_COMMAND);
		findTextField.getActionMap().put(HIDE_FIND_TOOLBAR_COMMAND, hideToolbarAction);
		// Pressing Enter in the find field acts like Find Next.
		findTextField.setActionCommand(FIND_NEXT_COMMAND);
		findTextField.addActionListener(this);
		// The 300-pixel maximum stops the toolbar layout from stretching the field across the full
		// width.
		Dimension textFieldDimension = new Dimension(300, findTextField.getPreferredSize().height);
		findTextField.setMaximumSize(textFieldDimension);
		findToolBar.add(findTextField);

		findNextButton = new JButton("Find Next", new ImageIcon(getClass().getResource("/icons/find_next.png")));
		findNextButton.setActionCommand(FIND_NEXT_COMMAND);
		findNextButton.addActionListener(this);
		findToolBar.add(findNextButton);

		findPrevButton = new JButton("Find Previous", new ImageIcon(getClass().getResource("/icons/find_previous.png")));
		findPrevButton.setActionCommand(FIND_PREV_COMMAND);
		findPrevButton.addActionListener(this);
		findToolBar.add(findPrevButton);
		findToolBar.addSeparator();

		regex = new JCheckBox("Regular Expression");
		findToolBar.add(regex);
		matchCase = new JCheckBox("Match Case");
		findToolBar.add(matchCase);
		cycleSearch = new JCheckBox("Cycle Search", true);
		findToolBar.add(cycleSearch);

		// This filler can grow to 32767 pixels and takes up the spare space, so the close button
		// sits at the right edge.
		findToolBar.add(new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0)));
		JButton closeButton = new JButton(hideToolbarAction);
		closeButton.setIcon(new ImageIcon(getClass().getResource("/icons/close-icon.png")));
		closeButton.setToolTipText("Hide find and replace toolbar");
		findToolBar.add(closeButton);

		// Replace components
		replaceToolBar = new JToolBar();
		JLabel replaceLabel = new JLabel("Replace With:");
		replaceLabel.setPreferredSize(labelDimension);
		replaceToolBar.add(replaceLabel);
		replaceToolBar.add(new Box.Filler(fillerDimension, fillerDimension, fillerDimension));

		replaceTextField = new JTextField(50);
		replaceTextField.getInputMap().put(stroke, HIDE_FIND_TOOLBAR_COMMAND);
		replaceTextField.getActionMap().put(HIDE_FIND_TOOLBAR_COMMAND, hideToolbarAction);
		// Pressing Enter in the replace field acts like the Replace button.
		replaceTextField.setActionCommand(REPLACE_NEXT_COMMAND);
		replaceTextField.addActionListener(this);
		replaceTextField.setMaximumSize(textFieldDimension);
		replaceToolBar.add(replaceTextField);

		replaceButton = new JButton("Replace", new ImageIcon(getClass().getResource("/icons/replace.png")));
		replaceButton.setActionCommand(REPLACE_NEXT_COMMAND);
		replaceButton.addActionListener(this);
		replaceToolBar.add(replaceButton);

		replaceAllButton = new JButton("Replace All", new ImageIcon(getClass().getResource("/icons/replace.png")));
		replaceAllButton.setActionCommand(REPLACE_ALL_COMMAND);
		replaceAllButton.addActionListener(this);
		replaceToolBar.add(replaceAllButton);

		replaceToolBar.add(new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0)));

		findAndReplacePanel.add(findToolBar);
		findAndReplacePanel.add(replaceToolBar);
		add(findAndReplacePanel, BorderLayout.SOUTH);

		findToolBar.setFloatable(false);
		replaceToolBar.setFloatable(false);
		// The panel stays hidden until Ctrl+F or Ctrl+H is pressed.
		findAndReplacePanel.setVisible(false);

		// Shows the panel with only the find row and fills the field with the current selection.
		// Swing treats the null returned when nothing is selected as an empty string, so the field
		// is then cleared. The caret moves to offset 0, so the first Find Next starts from the
		// top.
		findAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!findAndReplacePanel.isVisible())
					findAndReplacePanel.setVisible(true);
				replaceToolBar.setVisible(false);
				findTextField.setText(getSelectionText());
				findTextField.selectAll();
				findTextField.requestFocusInWindow();
				textArea.setCaretPosition(0);
				setButtonsAreEnabled();
			}
		};
		addKeyBinding(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK, FIND_COMMAND, findAction);

		// Unlike findAction, this keeps whatever text is already in the find field and also shows
		// the replace row.
		final AbstractAction replaceAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!findAndReplacePanel.isVisible())
					findAndReplacePanel.setVisible(true);
				replaceToolBar.setVisible(true);
				findTextField.selectAll();
				findTextField.requestFocusInWindow();
				textArea.setCaretPosition(0);
				setButtonsAreEnabled();
			}
		};
		addKeyBinding(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK, REPLACE_COMMAND, replaceAction);
		// Ctrl+H is also bound inside the find field, because the text area's binding only works
		// while the text area has focus.
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK);
		findTextField.getInputMap().put(stroke, REPLACE_COMMAND);
		findTextField.getActionMap().put(REPLACE_COMMAND, replaceAction);
		
		// Any edit to the find field, including the text set by findAction, updates the buttons.
		findTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				setButtonsAreEnabled();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				setButtonsAreEnabled();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				setButtonsAreEnabled();
			}
		});
	}
	
	/**
	 * All four action buttons are enabled only while the find field holds at least one character.
	 */
	private void setButtonsAreEnabled() {
		boolean empty = findTextField.getText().isEmpty();
		findNextButton.setEnabled(!empty);
		findPrevButton.setEnabled(!empty);
		replaceButton.setEnabled(!empty);
		replaceAllButton.setEnabled(!empty);
	}

	public Document getDocument() {
		return textArea.getDocument();
	}

	public void setText(String text) {
		textArea.setText(text);
	}
	
	public String getText() {
		return textArea.getText();
	}

	/** Empties the text area's own undo history (its Ctrl+Z and Ctrl+Y). */
	public void discardAllEdits() {
		textArea.discardAllEdits();
	}
	
	public void setCaretPosition(int position) {
		textArea.setCaretPosition(position);
	}

	public String getSelectionText() {
		return textArea.getSelectedText();
	}
	
	public int getSelectionStart() {
		return textArea.getSelectionStart();
	}
	
	public int getSelectionEnd() {
		return textArea.getSelectionEnd();
	}

	public void addCaretListener(CaretListener caretListener) {
		textArea.addCaretListener(caretListener);
	}

	public int getCaretLineNumber() {
		return textArea.getCaretLineNumber();
	}

	public int getCaretPosition() {
		return textArea.getCaretPosition();
	}

	public int getCaretOffsetFromLineStart() {
		return textArea.getCaretOffsetFromLineStart();
	}
	
	/**
	 * A line number out of range returns 0, the start of the document.
	 */
	public int getLineStartOffset(int line) {
		try {
			return textArea.getLineStartOffset(line);
		} catch (BadLocationException e1) {
			return 0;
		}
	}

	/**
	 * The keystroke goes into the text area's default input map, so the binding works only while
	 * the inner text area has focus.
	 */
	public void addKeyBinding(int key, int modifiers, String commandName, Action action) {
		KeyStroke stroke = KeyStroke.getKeyStroke(key, modifiers);
		textArea.getInputMap().put(stroke, commandName);
		textArea.getActionMap().put(commandName, action);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Action events without a command string are ignored.
		String command = e.getActionCommand();
		if (command != null) {
			if (command.equals(FIND_NEXT_COMMAND) || command.equals(FIND_PREV_COMMAND)) {
				boolean forward = FIND_NEXT_COMMAND.equals(command);
				SearchContext context = new SearchContext();
				String text = findTextField.getText();
				// Enter in an empty find field does nothing and shows no dialog.
				if (text.isEmpty()) return;
				context.setSearchFor(text);
				context.setMatchCase(matchCase.isSelected());
				context.setRegularExpression(regex.isSelected());
				context.setSearchForward(forward);
				context.setWholeWord(false);

				boolean found = SearchEngine.find(textArea, context);
				// With Cycle Search on, a failed search moves the caret to the start when
				// searching forward, or to the end when searching backward, and tries once more.
				// For example, searching forward from below the last match wraps to the first
				// match, and only a second failure shows the dialog.
				if (cycleSearch.isSelected() && !found) {
					textArea.setCaretPosition(forward ? 0 : textArea.getText().length());
					found = SearchEngine.find(textArea, context);
				}
				if (!found) {
					Actions.showMessageDialog("Text not found.");
				}
			} else if (command.equals(REPLACE_NEXT_COMMAND) || command.equals(REPLACE_ALL_COMMAND)) {
				SearchContext context = new SearchContext();
				String searchText = findTextField.getText();
				String replaceText = replaceTextField.getText();
				if (searchText.isEmpty()) return;
				context.setSearchFor(searchText);
				// The replacement may be empty, and then each match is simply deleted.
				context.setReplaceWith(replaceText);
				context.setMatchCase(matchCase.isSelected());
				context.setRegularExpression(regex.isSelected());
				context.setWholeWord(false);

				if (command.equals(REPLACE_NEXT_COMMAND)) {
					// Replaces the next match from the caret. Unlike find, there is no second pass
					// when Cycle Search is checked.
					if (!SearchEngine.replace(textArea, context)) {
						Actions.showMessageDialog("Text not found.");
					}
				} else {
					// The dialog shows the number of replacements reported by SearchEngine; for
					// example, three matches give "3 occurrences has been replaced.".
					int replaceAll = SearchEngine.replaceAll(textArea, context);
					Actions.showMessageDialog(replaceAll + " occurrences has been replaced.");
				}
			}
		}
	}

	public void cut() {
		textArea.cut();
	}

	public void copy() {
		textArea.copy();
	}

	public void paste() {
		textArea.paste();
	}
	
	/**
	 * Replaces the selection with an empty string, so nothing is removed when no text is selected.
	 */
	public void delete(){
		textArea.replaceSelection("");
	}

	public void find() {
		findAction.actionPerformed(null);
	}
	
	/**
	 * Focus requests on the panel are sent to the inner text area, so callers that focus the panel
	 * end up in the editor.
	 */
	@Override
	public boolean requestFocusInWindow() {
		return textArea.requestFocusInWindow();
	}

}
