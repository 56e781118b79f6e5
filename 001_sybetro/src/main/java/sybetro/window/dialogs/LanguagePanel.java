/*
 * Builds a vertical list of radio buttons, with a fixed English button first and then one button
 * per .lng file under the /lang resources, and reports which language the user picked. The button
 * whose label equals the stored language setting, ignoring case, is preselected; getSelectedLang
 * maps the English button to null and any other button to its label.
 */
package sybetro.window.dialogs;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sybetro.settings.Settings;

public class LanguagePanel extends JPanel {

    private javax.swing.ButtonGroup buttonGroup;

    public LanguagePanel() {
        initComponents();

        // English is added first and selected, so it remains the choice when no file matches the
        // setting; a later matching button takes over the selection through the shared group.
        JRadioButton radioButton = new JRadioButton("English");
        buttonGroup.add(radioButton);

        String lang = Settings.getSettings().getMainWindowSettings().getLanguage();

        radioButton.setSelected(true);
        add(radioButton);
        
        add(Box.createVerticalStrut(10));

        // The /lang resources are listed from their folder or, when the program runs from its
        // jar, from the jar's entries.
        URL langUrl = this.getClass().getResource("/lang");
        // File.list returns null when the path is not a directory, as happens for a resource
        // packed inside a jar; that null sends control to the jar branch below.
        String[] langs = new File(decodedPath(langUrl)).list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.toLowerCase().endsWith(".lng");
            }
        });
        if (langs == null && "jar".equals(langUrl.getProtocol())) {
            try {
                JarURLConnection connection = (JarURLConnection) langUrl.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    // Keeps jar entries whose names start with lang/ and end in .lng in any case,
                    // then strips the prefix, so lang/de.lng gives de.lng.
                    langs = jar.stream().map(JarEntry::getName).filter(n -> n.startsWith("lang/") && n.toLowerCase().endsWith(".lng"))
                            .map(n -> n.substring("lang/".length())).toArray(String[]::new);
                }
            } catch (IOException e) {
                System.err.println("SybeTro Error > Unable to list the language files: " + e);
            }
        }

        if (langs != null) {
            for (String s : langs) {

                // Drops the four-character .lng ending, so de.lng gives the label de, which is
                // then compared with the setting ignoring case.
                s = s.substring(0, s.length() - 4);

                radioButton = new JRadioButton(s);
                buttonGroup.add(radioButton);

                radioButton.setSelected(s.equalsIgnoreCase(lang));
                add(radioButton);
                
                add(Box.createVerticalStrut(10));
            }
        }
    }

    /**
     * For file URLs the path goes through a URI so escapes such as %20 are decoded; other
     * protocols, or a URL that cannot be converted, fall back to the raw path.
     */
    private static String decodedPath(URL url) {
        try {
            return "file".equals(url.getProtocol()) ? new File(url.toURI()).getPath() : url.getPath();
        } catch (URISyntaxException | IllegalArgumentException e) {
            return url.getPath();
        }
    }

    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    }

    /**
     * Walks the panel's components, skipping the struts between buttons; index 0 is always the
     * English button, so choosing it returns null, while any file button returns its label.
     */
    public String getSelectedLang() {
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) instanceof JRadioButton) {
                JRadioButton radioButton = (JRadioButton) getComponent(i);
                if (radioButton.isSelected())
                    return (i == 0) ? null : radioButton.getText();
            }

        }

        return null;
    }
}
