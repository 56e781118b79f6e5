/*
 * Asks, before a project is closed, what to do with its open tabs that are listed in the dialog.
 * The dialog can save them all, discard them, or cancel. showDialog reuses one shared modal
 * dialog: it installs the project and a fresh list model, shows the dialog, and blocks until a
 * handler disposes it. Each button handler, and the window-close listener, writes the shared
 * result field first, and showDialog returns that code. Saving goes through the project file
 * check, then each tab in list order, then the project itself, and stops at the first failure.
 */
package sybetro.window.dialogs;

import com.vlsolutions.swing.docking.Dockable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.gui.components.SpecialTab;
import sybetro.project.Project;
import sybetro.window.view.mainWindow.MainWindow;

public class ClosingProgramDialog extends JDialog {
    /**
     * Codes returned by showDialog. Only the save path can produce ERROR.
     */
    public static final int DIALOG_RESULT_ERROR = -1;
    public static final int DIALOG_RESULT_SAVED = 0;
    public static final int DIALOG_RESULT_DISCARDED = 1;
    public static final int DIALOG_RESULT_CANCEL = 2;

    /**
     * Created on the first showDialog call and reused afterwards. Each call overwrites its title,
     * project and list model.
     */
    private static ClosingProgramDialog dialog;

    private Project project;
    /**
     * Written by whichever path closes the dialog and read by showDialog once the modal call
     * returns.
     */
    private int result;

    private JButton cancelButton;
    private JButton discardAllButton;
    private JScrollPane jScrollPane1;
    private JList list;
    private JButton saveAllButton;

    private ClosingProgramDialog() {
        super(MainWindow.getMainWindow(), true);
        initComponents();

        // Each list value is cast to Dockable, and its dock key's name and icon are shown. The
        // elements must therefore be tabs of that kind, as the SpecialTab list passed to
        // showDialog supplies.
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                Dockable tab = (Dockable) value;
                label.setText(tab.getDockKey().getName());
                label.setIcon(tab.getDockKey().getIcon());

                return label;
            }
        });

        // Because of DO_NOTHING_ON_CLOSE, set in initComponents, the window's close button acts
        // only through this listener, and it counts as cancel.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                result = DIALOG_RESULT_CANCEL;
                dispose();
            }
        });
        setLocationRelativeTo(MainWindow.getMainWindow());
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        list = new JList<>();
        saveAllButton = new JButton();
        discardAllButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(RootData.language.getString("ClosingProgramDialog.title"));
        setResizable(false);

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(list);

        saveAllButton.setText(RootData.language.getString("ClosingProgramDialog.saveAllButton.text"));
        saveAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveAllButtonActionPerformed(evt);
            }
        });

        discardAllButton.setText(RootData.language.getString("ClosingProgramDialog.discardAllButton.text"));
        discardAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                discardAllButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(RootData.language.getString("ClosingProgramDialog.cancelButton.text"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane takes the left side and stretches with the window, preferring 287 pixels
        // of width. The three buttons share a column on the right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(saveAllButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(discardAllButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(cancelButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );

        // Linking gives the three buttons one common width, the widest of their texts.
        layout.linkSize(SwingConstants.HORIZONTAL, cancelButton, discardAllButton, saveAllButton);

        // Vertically, save and discard stack at the top, and a stretchable gap pushes cancel to
        // the bottom, level with the end of the list, which prefers a height of 188.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(saveAllButton)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(discardAllButton)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(cancelButton))
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 188, Short.MAX_VALUE))
                                .addContainerGap())
        );

        layout.linkSize(SwingConstants.VERTICAL, cancelButton, discardAllButton, saveAllButton);

        // pack sizes the non-resizable window once, from these preferred sizes.
        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        result = DIALOG_RESULT_CANCEL;
        dispose();
    }

    private void saveAllButtonActionPerformed(ActionEvent evt) {
        // A project with no file goes through saveProjectFileWithoutCheck first. If that returns
        // false, the handler returns without disposing, so the dialog stays open with result
        // unchanged and the user can choose again.
        if (!project.hasAssociatedFile()) {
            if (!Actions.saveProjectFileWithoutCheck(project)) {
                return;
            }
        }

        // Each pass saves element 0 and removes it once saved, so the list shrinks until it is
        // empty. On a failed save the loop stops with ERROR, and the unsaved tabs stay in the
        // model. The cast to DefaultComboBoxModel holds because showDialog always installs that
        // model.
        while (list.getModel().getSize() > 0) {
            SpecialTab specialTab = (SpecialTab) list.getModel().getElementAt(0);
            if (!specialTab.save(false)) {
                result = DIALOG_RESULT_ERROR;
                dispose();
                return;
            }
            ((DefaultComboBoxModel) list.getModel()).removeElement(specialTab);
        }

        // The project itself is saved only after every tab succeeded, and its outcome alone
        // decides SAVED or ERROR.
        if (Actions.save(project)) {
            result = DIALOG_RESULT_SAVED;
        } else {
            result = DIALOG_RESULT_ERROR;
        }
        dispose();
    }

    private void discardAllButtonActionPerformed(ActionEvent evt) {
        // Nothing is saved or closed here. The code only reports the choice to the caller of
        // showDialog.
        result = DIALOG_RESULT_DISCARDED;
        dispose();
    }

    public static int showDialog(Project project, List<SpecialTab> tabs) {
        if (dialog == null) {
            dialog = new ClosingProgramDialog();
        }

        // The localized title is used as a MessageFormat pattern, with the project name as
        // argument 0.
        dialog.setTitle(MessageFormat.format(RootData.language.getString("ClosingProgramDialog.title"), project.getProjectName()));
        dialog.project = project;
        // A new model is built from the tabs array on each call, so entries left over from an
        // earlier failed save are dropped.
        dialog.list.setModel(new DefaultComboBoxModel(tabs.toArray()));
        dialog.list.setSelectedIndex(0);

        // This blocks until one of the handlers disposes the dialog, so the result read next
        // belongs to this call.
        dialog.setVisible(true);
        return dialog.result;
    }
}
