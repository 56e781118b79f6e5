package app.components.properties;

import javax.swing.JPanel;

/**
 * A panel shown in the properties view.
 */
public abstract class JPropertyPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Re-reads texts after the language changed; subclasses call it first.
     */
    public void onLanguageChange() {
        revalidate();
        repaint();
    }
}
