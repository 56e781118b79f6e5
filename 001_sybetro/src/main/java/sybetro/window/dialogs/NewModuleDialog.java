/*
 * Shows a modal, fixed-size dialog that asks for a module name and a type, FB or FB-C, and creates
 * that module in the active project. Each constructor ends in initialize, which calls
 * setVisible(true); because the dialog is modal, the constructor returns only after the dialog
 * closes, and the caller then reads isModulCreated and getModuleName. The OK handler checks the
 * name, creates the module through the project (opening and activating it when createAndOpen is
 * set), closes the dialog when a module comes back and saves the project.
 */
package sybetro.window.dialogs;

import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.utils.FBUtils;
import sybetro.window.view.mainWindow.MainWindow;

public class NewModuleDialog extends JDialog {

    private static final long serialVersionUID = -7815223739651190145L;
    private JPanel jContentPane = null;
    private JLabel jLabel1 = null;
    private JLabel jLabel2 = null;
    private JLabel jLabel4 = null;
    private JButton jBtnOk = null;
    private JButton jBtnCancel = null;
    private JTextField moduleNameTextField = null;
    private JComboBox<String> moduleTypeComboBox = null;
    /**
     * Passed unchanged to createFB or createAndOpenFB.
     */
    private final String library;
    /**
     * Set to true only when the project returns a module; Cancel sets it false, and Escape leaves
     * it as it is.
     */
    private boolean modulCreated = false;
    /**
     * Chooses createAndOpenFB followed by setActiveFB instead of plain createFB; true unless the
     * three-argument constructor says otherwise.
     */
    private boolean createAndOpen = true;

    public NewModuleDialog(String library) {
        super(MainWindow.getMainWindow());
        this.library = library;
        initialize();
    }

    /**
     * The name and flag must be set before initialize, which shows the modal dialog and does not
     * return until it closes; getModuleNameTextField creates the field here, and getJContentPane
     * later adds that same field, so the preset name is kept.
     */
    public NewModuleDialog(String library, String name, boolean createAndOpen) {
        super(MainWindow.getMainWindow());
        this.library = library;
        this.getModuleNameTextField().setText(name);
        this.createAndOpen = createAndOpen;
        initialize();
    }

    private void initialize() {

        Toolkit theKit = this.getToolkit();
        theKit.getScreenSize();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        this.setResizable(false);
        // The size is set before getJContentPane runs, so this.getWidth() there already gives 500
        // for both separators.
        this.setSize(500, 210);
        this.setContentPane(getJContentPane());
        this.setTitle(RootData.language.getString("newmoduleDialog.title"));
        // Made modal before setVisible, so the call below blocks until the dialog is disposed.
        this.setModal(true);
        this.setLocationRelativeTo(MainWindow.getMainWindow());
        this.setVisible(true);
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        jContentPane = new JPanel();
        // With a null layout, every child is placed by its own setBounds or setLocation and
        // setSize calls.
        jContentPane.setLayout(null);

        // Escape disposes the dialog without touching modulCreated.
        ActionListener exitListener = e1 -> dispose();
        KeyStroke stroke = KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE,
                0);
        jContentPane.registerKeyboardAction(exitListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        jLabel1 = new JLabel();
        jLabel1.setText(null);
        try {
            // getResource returns null when the banner file is missing, and the ImageIcon
            // constructor then throws; the label is simply left without an icon.
            jLabel1.setIcon(new ImageIcon(NewModuleDialog.class.getResource("/icons/newLadderChartBanner.gif")));
        } catch (Exception e) { /*ignored*/}
        jLabel1.setLocation(0, 0);
        jLabel1.setSize(600, 66);

        jLabel2 = new JLabel();
        jLabel2.setText(RootData.language.getString("label.modulename"));
        jLabel2.setSize(200, 16);
        jLabel2.setLocation(10, 73);

        jLabel4 = new JLabel();
        jLabel4.setText(RootData.language.getString("label.createmodule"));
        jLabel4.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.BOLD, 11));
        jLabel4.setLocation(10, 20);
        jLabel4.setSize(400, 35);
        jLabel4.setVerticalAlignment(javax.swing.SwingConstants.CENTER);

        // Both separators are built with the 500-pixel dialog width and placed at y 66 and 140,
        // above and below the name field at y 100.
        DeepLine separator1 = new DeepLine(this.getWidth());
        separator1.setLocation(0, 66);

        DeepLine separator2 = new DeepLine(this.getWidth());
        separator2.setLocation(0, 140);

        jContentPane.add(jLabel2, null);

        jContentPane.add(jLabel4, null);
        jContentPane.add(jLabel1, null);
        jContentPane.add(getJBtnOk(), null);
        jContentPane.add(getJBtnCancel(), null);
        jContentPane.add(getModuleNameTextField(), null);
        jContentPane.add(getLadderTypeComboBox(), null);

        jContentPane.add(separator1);
        jContentPane.add(separator2);

        return jContentPane;
    }

    /**
     * This method initializes moduleNameTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getModuleNameTextField() {
        // Created lazily so the second constructor can fill in a name before the content pane is
        // built.
        if (moduleNameTextField == null) {
            moduleNameTextField = new JTextField();
            moduleNameTextField.setBounds(10, 100, 405, 20);
        }
        return moduleNameTextField;
    }

    private JComboBox<String> getLadderTypeComboBox() {
        // Offers FB and FB-C; the first item added is selected by default, so FB is used unless
        // changed, and the OK handler switches on these exact strings.
        if (moduleTypeComboBox == null) {
            moduleTypeComboBox = new JComboBox<>();
            moduleTypeComboBox.setBounds(420, 100, 65, 20);
            Project activeProject = RootData.getRootData().getProjects().getActiveProject();
            activeProject.getConfiguration().getPLCDevice();
            moduleTypeComboBox.addItem("FB");
            moduleTypeComboBox.addItem("FB-C");
        }
        return moduleTypeComboBox;
    }

    private JButton getJBtnOk() {
        if (jBtnOk == null) {
            jBtnOk = new JButton();
            jBtnOk.setBounds(323, 153, 75, 23);
            jBtnOk.setText(RootData.language.getString("button.text.ok"));
            // Enter anywhere in the dialog triggers OK.
            this.getRootPane().setDefaultButton(jBtnOk);
            jBtnOk.addActionListener(e -> {
                Project activeProject = RootData.getRootData().getProjects().getActiveProject();
                // Without an active project the click does nothing and the dialog stays open.
                if (activeProject == null) {
                    return;
                }
                // Trimmed, so a name typed with surrounding spaces is created without them;
                // getModuleName trims the same way and returns the same name.
                String moduleName = moduleNameTextField.getText().trim();

                // When the name fails the check, this handler does nothing more and the dialog
                // stays open.
                if (FBUtils.isModuleNameValid(moduleName)) {

                    // The two cases differ only in the boolean passed to the project, false for FB
                    // and true for FB-C; a null module shows msg.err59 with the name and keeps the
                    // dialog open, otherwise the new module is made active when it was opened and
                    // the dialog closes.
                    switch (moduleTypeComboBox.getSelectedItem().toString()) {
                        case "FB": {
                            FBModule fb;
                            if (createAndOpen) {
                                fb = activeProject.createAndOpenFB(moduleName, false, library);
                            } else {
                                fb = activeProject.createFB(moduleName, false, library);
                            }
                            if (fb != null) {
                                modulCreated = true;
                                if (createAndOpen) {
                                    activeProject.setActiveFB(fb);
                                }
                                dispose();
                            } else {
                                Actions.showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err59"), moduleName));
                            }
                            break;
                        }
                        case "FB-C": {
                            FBModule fb;
                            if (createAndOpen) {
                                fb = activeProject.createAndOpenFB(moduleName, true, library);
                            } else {
                                fb = activeProject.createFB(moduleName, true, library);
                            }
                            if (fb != null) {
                                modulCreated = true;
                                if (createAndOpen) {
                                    activeProject.setActiveFB(fb);
                                }
                                dispose();
                            } else {
                                Actions.showErrorDialog(MessageFormat.format(RootData.language.getString("msg.err59"), moduleName));
                            }
                            break;
                        }
                    }
                    // Runs after the switch whenever the name passed the check.
                    Actions.save(activeProject);
                }
            });
        }
        return jBtnOk;
    }

    private JButton getJBtnCancel() {
        if (jBtnCancel == null) {
            jBtnCancel = new JButton();
            jBtnCancel.setText(RootData.language.getString("button.text.cancel"));
            jBtnCancel.setBounds(405, 153, 75, 23);
            // Records that no module was made and closes the dialog, which lets the blocked
            // constructor return to its caller.
            jBtnCancel.addActionListener(e -> {
                modulCreated = false;
                setVisible(false);
                dispose();
            });
        }
        return jBtnCancel;
    }

    /**
     * Read after the constructor returns to learn whether OK produced a module.
     */
    public boolean isModulCreated() {
        return modulCreated;
    }

    /** The name the module was created under. */
    public String getModuleName() {
        return moduleNameTextField.getText().trim();
    }

}
