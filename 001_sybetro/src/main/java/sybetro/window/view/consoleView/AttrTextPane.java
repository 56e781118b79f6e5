package sybetro.window.view.consoleView;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Text pane of the console: each message kind of Console (OUT ... STD_WARNING) is shown in its own
 * colour. Appends may come from any thread; they are run on the event dispatch thread.
 */
public class AttrTextPane extends JTextPane {

    private static final long serialVersionUID = 1L;

    /** Colours indexed by Console.OUT, STD_OUT, STD_ERR, SCRIPT_OUT, SCRIPT_ERR, STD_WARNING. */
    private static final Color[] COLORS = {Color.BLACK, Color.BLUE, Color.RED, new Color(0, 128, 0),
            new Color(128, 0, 0), new Color(255, 128, 0)};

    public void append(final String s, final int type) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> append(s, type));
            return;
        }
        SimpleAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setForeground(attr, type >= 0 && type < COLORS.length ? COLORS[type] : Color.BLACK);
        try {
            getDocument().insertString(getDocument().getLength(), s, attr);
        } catch (BadLocationException e) {
            // the end of the document is always a valid position
        }
        setCaretPosition(getDocument().getLength());
    }

    public void clear() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::clear);
            return;
        }
        setText("");
    }
}
