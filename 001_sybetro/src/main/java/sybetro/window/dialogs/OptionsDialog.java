/*
 * Edits three groups of stored settings in a modal, tabbed dialog owned by the main window. The
 * constructor builds the controls and tabs once. showDialog copies the current values from the
 * Settings singleton into them on every showing and rebuilds the language panel, so edits left
 * behind by Cancel are overwritten the next time. OK runs apply, which writes every control back
 * into the main-window, projects and communication settings objects and saves them all; the dialog
 * hides only after the save succeeds.
 */
package sybetro.window.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.settings.Settings;
import sybetro.settings.communication.CommunicationSettings;
import sybetro.settings.mainWindowSettings.MainWindowSettings;
import sybetro.settings.project.projectSettings.ProjectsSettings;
import sybetro.utils.CommUtils;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Options dialog: language, projects and communication settings.
 * One instance is kept by its action and shown again on every later use.
 */
public class OptionsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Holds a LanguagePanel that showDialog replaces on each showing, with a fixed restart note
     * below it.
     */
    private final JPanel languageTab = new JPanel(new BorderLayout());
    private LanguagePanel languagePanel;
    private final JCheckBox rememberLastProject = new JCheckBox();
    /**
     * The spinner models bound the values: undo steps 1 to 100, recent projects 0 to 20, PLC
     * address 1 to 247. The starting values are replaced by the saved ones in showDialog.
     */
    private final JSpinner undoSteps = new JSpinner(new SpinnerNumberModel(10, 1, 100, 1));
    private final JSpinner recentProjects = new JSpinner(new SpinnerNumberModel(5, 0, 20, 1));
    private final JCheckBox autosave = new JCheckBox();
    private final JTextField sambaPath = new JTextField(25);
    /**
     * A ButtonGroup made in the constructor keeps at most one of these selected; apply looks only
     * at protocolIp.
     */
    private final JRadioButton protocolCom = new JRadioButton("COM");
    private final JRadioButton protocolIp = new JRadioButton("IP");
    /**
     * Editable, so a port that the scan does not list can still be typed. The value read is the
     * editor text, not the selected item.
     */
    private final JComboBox<String> comPort = new JComboBox<>();
    private final JTextField ip = new JTextField(15);
    private final JSpinner plcAddress = new JSpinner(new SpinnerNumberModel(1, 1, 247, 1));

    public OptionsDialog() {
        super(MainWindow.getMainWindow(), "Options", true);
        ResourceBundle l = RootData.language;
        setTitle(l.getString("panel.title.options"));
        ButtonGroup protocol = new ButtonGroup();
        protocol.add(protocolCom);
        protocol.add(protocolIp);
        comPort.setEditable(true);
        JButton refresh = new JButton(l.getString("button.text.refresh"));
        // Refresh keeps the text now in the box: String.valueOf turns a null editor item into the
        // text "null", which fillComPorts maps back to an empty entry.
        refresh.addActionListener(e -> fillComPorts(String.valueOf(comPort.getEditor().getItem())));
        JPanel portRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        portRow.add(comPort);
        portRow.add(refresh);
        JPanel protocolRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        protocolRow.add(protocolCom);
        protocolRow.add(protocolIp);

        languageTab.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        languageTab.add(new JLabel(l.getString("options.language.restart")), BorderLayout.SOUTH);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(l.getString("options.tab.language"), languageTab);
        tabs.addTab(l.getString("options.tab.projects"), form(
                l.getString("options.rememberLastProject"), rememberLastProject,
                l.getString("options.undoSteps"), undoSteps,
                l.getString("options.recentProjects"), recentProjects,
                l.getString("options.autosave"), autosave,
                l.getString("options.sambaPath"), sambaPath));
        tabs.addTab(l.getString("options.tab.communication"), form(
                l.getString("options.protocol"), protocolRow,
                l.getString("options.comPort"), portRow,
                l.getString("options.ip"), ip,
                l.getString("options.plcAddress"), plcAddress));

        JButton ok = new JButton(l.getString("button.text.ok"));
        ok.addActionListener(e -> apply());
        JButton cancel = new JButton(l.getString("button.text.cancel"));
        // Cancel only hides; nothing is written, and the next showDialog reloads the saved values
        // over any edits.
        cancel.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        add(tabs, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
    }

    /**
     * Lays out label and component pairs, one pair a row: argument i goes to row i / 2, so ten
     * arguments fill rows 0 to 4. Even entries must be Strings and odd ones JComponents. One
     * constraints object serves every cell because GridBagLayout copies the constraints on each
     * add.
     */
    private static JPanel form(Object... labelsAndFields) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < labelsAndFields.length; i += 2) {
            c.gridy = i / 2;
            c.gridx = 0;
            panel.add(new JLabel((String) labelsAndFields[i]), c);
            c.gridx = 1;
            panel.add((JComponent) labelsAndFields[i + 1], c);
        }
        return panel;
    }

    /** Shows the saved settings; OK stores and saves them, Cancel leaves them as they were. */
    public void showDialog() {
        Settings settings = Settings.getSettings();
        // The old panel is taken out first, so the tab holds only the new one, built from the
        // current settings.
        if (languagePanel != null) {
            languageTab.remove(languagePanel);
        }
        languagePanel = new LanguagePanel();
        languageTab.add(languagePanel, BorderLayout.CENTER);

        ProjectsSettings ps = settings.getProjectsSettings();
        rememberLastProject.setSelected(ps.isRememberLastProject());
        undoSteps.setValue(ps.getNumberOfUndoSteps());
        recentProjects.setValue(ps.getNumberOfRecentProjects());
        MainWindowSettings mws = settings.getMainWindowSettings();
        autosave.setSelected(mws.isAutosaveBeforeCompiling());
        sambaPath.setText(mws.getSambaPath() == null ? "" : mws.getSambaPath());

        CommunicationSettings cs = settings.getCommunicationSettings();
        // Any protocol other than "IP", null included, selects COM.
        protocolCom.setSelected(!"IP".equals(cs.getProtocol()));
        protocolIp.setSelected("IP".equals(cs.getProtocol()));
        protocolCom.setEnabled(cs.isProtocolEnable());
        protocolIp.setEnabled(cs.isProtocolEnable());
        fillComPorts(cs.getComPort());
        ip.setText(cs.getIP());
        plcAddress.setValue(cs.getPLCAddress());

        // Packed on each showing, since the language panel has just been replaced.
        pack();
        setLocationRelativeTo(getOwner());
        // The dialog is modal, so this call returns only once it is hidden again.
        setVisible(true);
    }

    /** The ports CommUtils finds; a saved port that is not among them stays typed in. */
    private void fillComPorts(String current) {
        // Clearing first keeps repeated refreshes from piling up duplicate ports.
        comPort.removeAllItems();
        for (CommUtils.CommPort port : CommUtils.getCommPorts()) {
            comPort.addItem(port.getPort());
        }
        comPort.setSelectedItem(current == null || current.equals("null") ? "" : current);
    }

    private void apply() {
        Settings settings = Settings.getSettings();
        MainWindowSettings mws = settings.getMainWindowSettings();
        // languagePanel exists only after showDialog has run.
        mws.setLanguage(languagePanel.getSelectedLang());
        mws.setAutosaveBeforeCompiling(autosave.isSelected());
        // A blank path is stored as null; showDialog shows null as an empty field.
        mws.setSambaPath(sambaPath.getText().trim().isEmpty() ? null : sambaPath.getText().trim());
        ProjectsSettings ps = settings.getProjectsSettings();
        ps.setRememberLastProject(rememberLastProject.isSelected());
        // The spinner models were built with int values, so their values are Integers.
        ps.setNumberOfUndoSteps((Integer) undoSteps.getValue());
        ps.setNumberOfRecentProjects((Integer) recentProjects.getValue());
        CommunicationSettings cs = settings.getCommunicationSettings();
        cs.setProtocol(protocolIp.isSelected() ? "IP" : "COM");
        // The port is the typed text, trimmed; an empty box stores null, which fillComPorts shows
        // as empty again.
        String port = String.valueOf(comPort.getEditor().getItem()).trim();
        cs.setComPort(port.isEmpty() ? null : port);
        cs.setIP(ip.getText().trim());
        cs.setPLCAddress((Integer) plcAddress.getValue());
        // The settings objects are already changed at this point; if saveAll throws, the error is
        // shown and the dialog stays open with the edits.
        try {
            settings.saveAll();
            setVisible(false);
        } catch (IOException ex) {
            Actions.showErrorDialog(ex.getMessage(), this);
        }
    }
}
