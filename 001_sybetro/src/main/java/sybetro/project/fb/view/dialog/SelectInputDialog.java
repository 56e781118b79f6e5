/*
 * Panel for picking a symbol from the project's user symbols table: a list of symbol names, a text
 * field that mirrors the chosen name, and a combo box of operands. One static instance is built on
 * the first showDialog call and refilled from the given project on later calls; the panel is
 * returned, not displayed. Choosing a name by mouse click or key press copies it into the text
 * field, sets validText and rebuilds the combo model through findOperands.
 */
package sybetro.project.fb.view.dialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import sybetro.project.Project;
import sybetro.project.symbolsTable.SymbolsTable;
import sybetro.project.symbolsTable.SymbolsTableEntry;

public class SelectInputDialog extends JPanel {

  /**
   * Shared instance that showDialog returns after its first call.
   */
  private static SelectInputDialog dialog;
  private DefaultListModel listModel;
  private DefaultComboBoxModel comboBoxModel;
  /**
   * Set to true whenever the text field is filled from a list selection.
   */
  private boolean validText;
  private JComboBox comboOperand;
  private JScrollPane jScrollPane1;
  private JList listNames;
  private JTextField textName;

  private SelectInputDialog(Project project) {
    initComponents();
    init(project);
  }

  @SuppressWarnings("unchecked")
    private void initComponents() {

        comboOperand = new JComboBox<String>();
        jScrollPane1 = new JScrollPane();
        listNames = new JList<String>();
        textName = new JTextField();

        listNames.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                listNamesMouseClicked(evt);
            }
        });
        listNames.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                listNamesKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(listNames);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The text field keeps a fixed width of 242 beside the combo, which takes the remaining
        // width; the list spans the full width, starting at 349 and growing with the panel.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(textName, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(comboOperand, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        // The combo and the text field share one row whose group is not resizable. Below an
        // unrelated gap, the list starts 240 tall and takes any extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(comboOperand, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                                .addComponent(textName))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                                .addContainerGap())
        );
    }

    /**
     * A click that leaves no selection, as on an empty list, yields null and changes nothing.
     */
    private void listNamesMouseClicked(MouseEvent evt) {
        String listenerName = (String) listNames.getSelectedValue();
        if (listenerName != null) {
            textName.setText(listenerName);
            validText = true;
            findOperands(listenerName, findInputType(listenerName));
        }
    }

    private void listNamesKeyPressed(KeyEvent evt) {
        // With no selection, any key selects the first visible row without stepping. Otherwise Up
        // and Down move one row, held between 0 and size minus 1. With five rows and row 3
        // selected, Down gives 4, and a second Down stays at 4 because 4 < 4 is false.
        int selectedIndex = listNames.getSelectedIndex();
        if (selectedIndex == -1) {
            selectedIndex = listNames.getFirstVisibleIndex();
        } else {
            if (evt.getKeyCode() == KeyEvent.VK_UP) // UP
            {
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
            }

            if (evt.getKeyCode() == KeyEvent.VK_DOWN) // DOWN
            {
                if (selectedIndex < listModel.getSize() - 1) {
                    selectedIndex++;
                }
            }

        }

        // Consuming Up and Down keeps the list's own key bindings from moving the selection a
        // second time.
        if (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) {
            evt.consume();
        }
        // On an empty list getFirstVisibleIndex gives -1, which clears the selection, so the text
        // field receives null.
        listNames.setSelectedIndex(selectedIndex);
        listNames.ensureIndexIsVisible(selectedIndex);

        // Keys other than Up and Down also reach this point and refill the text field and combo
        // from the unchanged selection.
        this.textName.setText((String) listNames.getSelectedValue());
        this.validText = true;
        findOperands((String) listNames.getSelectedValue(), findInputType((String) listNames.getSelectedValue()));
    }


    /**
     * Rebuilds the list model from the table entries in index order, so a symbol present twice
     * appears twice. It also clears the text field and installs an empty combo model. It runs from
     * the constructor and again on each later showDialog.
     */
    private void init(Project project) {
        listModel = new DefaultListModel<String>();
        SymbolsTable symbolsTable = project.getUserSymbolsTable();
        for (int i = 0; i < symbolsTable.getEntryCount(); i++) {
            SymbolsTableEntry entry = symbolsTable.getEntry(i);
            listModel.addElement(entry.getSymbol());
        }
        listNames.setModel(listModel);
        textName.setText("");
        textName.setFocusable(true);

        comboBoxModel = new DefaultComboBoxModel<String>();
        comboOperand.setModel(comboBoxModel);
    }

    private Object findInputType(String name) {
        return null;
    }

    /**
     * Reuses the existing panel, so its list reflects the project passed on the latest call.
     */
    public static SelectInputDialog showDialog(Project project) {
        if (dialog == null) {
            dialog = new SelectInputDialog(project);
        } else {
            dialog.init(project);
        }
        return dialog;
    }

    private void updateListOfNames(String text) {
        boolean firstFound = true;
        int selectedIndex = 0;
        findOperands(text, null);
        listModel = new DefaultListModel();
        listNames.setModel(listModel);
        listNames.setSelectedIndex(selectedIndex);

    }

    private void findOperands(String symbolName, Object objectType) {
        comboBoxModel = new DefaultComboBoxModel<String>();
        List<String> listValidOperands = new ArrayList<String>();

        for (String validOperand : listValidOperands) {
            comboBoxModel.addElement(validOperand);
        }
        comboOperand.setModel(comboBoxModel);

    }

    private List<String> findElementOperands(String elementName) {
        List<String> listValidOperands;
        listValidOperands = new ArrayList<String>();
        int elementType = 0;
        return listValidOperands;
    }

    private List<String> findRingOperands() {
        List<String> listValidOperands;
        listValidOperands = new ArrayList<String>();
        listValidOperands.add("ok");
        listValidOperands.add("bus_all");
        listValidOperands.add("ext_all");

        listValidOperands.add("no_timeout");
        listValidOperands.add("no_eserr");

        listValidOperands.add("bus_br_l");
        listValidOperands.add("bus_br_r");

        listValidOperands.add("sh_crt_l");
        listValidOperands.add("sh_crt_r");

        listValidOperands.add("bus_gnd_l");
        listValidOperands.add("bus_gnd_r");

        listValidOperands.add("bus_com_l");
        listValidOperands.add("bus_com_r");

        listValidOperands.add("cfg_ok");

        return listValidOperands;
    }

}
