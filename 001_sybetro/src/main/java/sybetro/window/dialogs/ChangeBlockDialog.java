/*
 * Shows a modal dialog for picking a block type: the caller passes a list of group names, and the
 * user chooses a group, then a block from that group. Constructing the dialog also shows it, so
 * the constructor returns only after the dialog closes. The caller then reads the choice with
 * getSelectedType. Choosing a group refills the second combo box with block names from two static
 * group-to-block maps. The OK and Cancel buttons write the result field before the dialog is
 * disposed.
 */
package sybetro.window.dialogs;

import app.moduls.iedpro.model.blockEditor.BlockMemento;
import app.moduls.iedpro.model.blockEditor.lib.LibBlockMemento;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import sybetro.RootData;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.fb.def.BlockDefinition2;
import sybetro.window.view.mainWindow.MainWindow;

public class ChangeBlockDialog extends JDialog {

    private JPanel jContentPane = null;

    private JLabel jLabel2 = null;

    private JLabel jLabel3 = null;

    private JButton jBtnOk = null;

    private JButton jBtnCancel = null;

    private JComboBox blockGroups = null;

    private JComboBox blockList = null;

    /**
     * Group names for the first combo box, added in list order. The group listener matches each
     * name against the keys of both block maps.
     */
    private final List<String> listBlocks;

    /**
     * Only the OK and Cancel handlers assign this field. Closing with Escape or the window's close
     * button leaves it null.
     */
    private String selectedItem;

    /**
     * The caller's thread blocks inside initialize until the modal dialog is disposed, so
     * getSelectedType can be called right after construction.
     */
    public ChangeBlockDialog(List<String> listBlocks) {
        super(MainWindow.getMainWindow());
        this.listBlocks = listBlocks;
        initialize();
    }

    private void initialize() {
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setResizable(false);
        this.setSize(330, 180);
        this.setContentPane(getJContentPane());
        this.setTitle(RootData.language.getString("changeBlockType.title"));
        this.setModal(true);
        this.setLocationRelativeTo(MainWindow.getMainWindow());
        // This must be the last step: showing a modal dialog blocks here, so everything has to be
        // set up before it.
        this.setVisible(true);
    }

    private JPanel getJContentPane() {
        jContentPane = new JPanel();
        // With no layout manager, each component is placed by absolute bounds chosen to fit the
        // fixed, non-resizable 330x180 window.
        jContentPane.setLayout(null);

        ActionListener exitListener = e -> dispose();

        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW lets Escape close the dialog from any focused component. This
        // path disposes without assigning selectedItem.
        jContentPane.registerKeyboardAction(exitListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

        jLabel2 = new JLabel();
        jLabel2.setText(RootData.language.getString("changeBlockType.group"));
        jLabel2.setSize(100, 16);
        jLabel2.setLocation(20, 27);
        jLabel3 = new JLabel();
        jLabel3.setText(RootData.language.getString("changeBlockType.blocks"));
        jLabel3.setSize(100, 16);
        jLabel3.setLocation(20, 55);
        // blockList must exist before getFuncGroups runs, because the group listener writes into
        // it and can fire while the groups are being added. It stays disabled until a group has
        // been selected.
        blockList = new JComboBox<>();
        blockList.setBounds(110, 53, 200, 20);
        blockList.setEnabled(false);

        jContentPane.add(jLabel2, null);
        jContentPane.add(jLabel3, null);
        jContentPane.add(getFuncGroups(), null);
        jContentPane.add(blockList, null);
        jContentPane.add(getJBtnOk(), null);
        jContentPane.add(getJBtnCancel(), null);

        return jContentPane;
    }

    private JComboBox getFuncGroups() {
        if (blockGroups == null) {
            blockGroups = new JComboBox<>();
            blockGroups.setBounds(110, 25, 200, 20);
            blockGroups.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // The list is cleared on every group change, so block names from an earlier
                    // group never pile up.
                    blockList.removeAllItems();

                    if (!blockList.isEnabled()) {
                        blockList.setEnabled(true);
                    }

                    String selItem = (String) blockGroups.getSelectedItem();
                    // Keys are compared by equals, and the loop stops at the first match. A null
                    // selection matches no key, which leaves the list empty but enabled.
                    for (String blockGroup : BlockDefinition.ALL_BLOCKS_HASHMAP.keySet()) {
                        if (!blockGroup.equals(selItem)) {
                            continue;
                        }

                        // Only the block names are shown, so getSelectedType returns a name, not a
                        // memento.
                        List<BlockMemento> blockList2 = BlockDefinition.ALL_BLOCKS_HASHMAP.get(blockGroup);
                        for (BlockMemento block : blockList2) {
                            blockList.addItem(block.getName());
                        }
                        break;
                    }

                    // uži tudi bloke ki so definirani v knji≈ænico.
                    for (String blockGroup : BlockDefinition2.ALL_BLOCKS_HASHMAP.keySet()) {
                        if (!blockGroup.equals(selItem)) {
                            continue;
                        }

                        List<LibBlockMemento> blockList2 = BlockDefinition2.ALL_BLOCKS_HASHMAP.get(blockGroup);
                        for (LibBlockMemento block : blockList2) {
                            blockList.addItem(block.getName());
                        }
                        break;
                    }
                }
            });

            // Adding the first group to the empty combo box selects it, which fires the listener
            // above. The block list is therefore filled with that group's blocks and enabled
            // before the dialog appears. If listBlocks is empty, the block list stays disabled.
            for (String listBlock : listBlocks) {
                blockGroups.addItem(listBlock);
            }
        }
        return blockGroups;
    }

    private JButton getJBtnOk() {
        if (jBtnOk == null) {
            jBtnOk = new JButton();
            jBtnOk.setBounds(80, 100, 75, 23);
            jBtnOk.setText(RootData.language.getString("button.text.ok"));
            // Pressing Enter anywhere in the dialog triggers OK.
            getRootPane().setDefaultButton(jBtnOk);

            jBtnOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // This falls back to the empty string when no group was ever selected or the
                    // chosen group has no blocks.
                    if (blockList.isEnabled() && blockList.getSelectedItem() != null) {
                        selectedItem = blockList.getSelectedItem().toString();

                    } else {
                        selectedItem = "";
                    }
                    setVisible(false);
                    dispose();
                }
            });
        }
        return jBtnOk;
    }

    private JButton getJBtnCancel() {
        if (jBtnCancel == null) {
            jBtnCancel = new JButton();
            jBtnCancel.setText(RootData.language.getString("button.text.cancel"));
            jBtnCancel.setBounds(180, 100, 75, 23);
            jBtnCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel stores the same empty string as an OK with nothing selected, so the
                    // value alone cannot tell these two cases apart.
                    selectedItem = "";
                    setVisible(false);
                    dispose();
                }
            });
        }
        return jBtnCancel;
    }

    /**
     * Returns a block name, the empty string, or null, depending on how the dialog was closed.
     */
    public String getSelectedType() {
        return selectedItem;
    }
}
