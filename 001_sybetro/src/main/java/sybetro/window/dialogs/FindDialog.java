/*
 * Searches the active project through its findFBlocks call and lists each hit in a read-only
 * table; double-clicking a hit opens the module named in the row and selects the matching element
 * in its editor view. One dialog is kept in a static field: getFindDialog builds and shows it on
 * first use, and every close path (the Close button, Escape, the window's close box) clears that
 * field so the next call builds a fresh dialog. find checks the request text, fills the table
 * model and rowViewables in step from the returned map, and the mouse listener later reads the
 * same row index back from both.
 */
package sybetro.window.dialogs;

import app.components.editor.cfcEditor.Viewable;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.view.FBModuleView;
import sybetro.window.view.mainWindow.MainWindow;

import org.apache.commons.lang3.tuple.Pair;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FindDialog {

    private ButtonGroup buttonGroup1;
    private JCheckBox matchCase;
    private JCheckBox matchEntire;
    private JButton jBtnClose;
    private JButton jBtnSearch;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JTable table;
    private JTextField jTxtSearchString;
    private JRadioButton rGlobal;
    private JRadioButton rCurrent;
    private JLabel lblSearchResults = null;
    /**
     * Maps each found viewable to a pair whose left value is shown in the Location column and
     * right value in the Row column; replaced on every accepted search.
     */
    private Map<Viewable, Pair<String, String>> result;
    /**
     * Holds the three columns Entry, Location and Row; the Row column stays here after it is
     * removed from the table's view.
     */
    private DefaultTableModel model;
    /**
     * Holds the map key of each table row at that row's index, which lets the double-click handler
     * go from a row number back to the viewable.
     */
    private final List<Viewable> rowViewables = new ArrayList<>();
    /**
     * The one open dialog, or null after any close path; getFindDialog creates a new one when this
     * is null.
     */
    private static FindDialog findDialog;
    private final JDialog dialog = new JDialog(MainWindow.getMainWindow());

    /**
     * Builds the widgets, then shows the dialog; the dialog is not modal, so setVisible returns at
     * once and the window listener is attached after showing.
     */
    private FindDialog() {
        initComponents();
        dialog.setVisible(true);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Clearing the static field lets getFindDialog build a new dialog after the user
                // closes the window.
                findDialog = null;
            }
        });
    }

    /**
     * Returns the open dialog when there is one, otherwise builds and shows a new one; an existing
     * dialog is returned as it is, without being shown again or brought forward.
     */
    public static FindDialog getFindDialog() {
        if (findDialog == null)
            findDialog = new FindDialog();

        return findDialog;
    }

    /**
     * Creates every widget, wires the handlers and lays out the content pane with GroupLayout;
     * pack runs while all three table columns are still in the view, and the Row column is removed
     * from the view only after that.
     */
    private void initComponents() {

        dialog.setTitle(RootData.language.getString("findDialog.title"));

        buttonGroup1 = new ButtonGroup();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTxtSearchString = new JTextField();
        jBtnSearch = new JButton();
        jBtnClose = new JButton();
        jPanel2 = new JPanel();
        matchCase = new JCheckBox();
        matchEntire = new JCheckBox();
        jPanel3 = new JPanel();
        rCurrent = new JRadioButton();
        rGlobal = new JRadioButton();

        // Returning false for every cell keeps the table read-only, so a double-click reaches the
        // mouse listener below instead of opening a cell editor.
        model = new DefaultTableModel(
                new String[]{"Entry", "Location", "Row"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        table = new JTable();
        jScrollPane1 = new JScrollPane();
        lblSearchResults = new JLabel();
        buttonGroup1.add(rGlobal);
        buttonGroup1.add(rCurrent);
        // The global scope starts selected; the group keeps one of the two scope buttons selected,
        // and rGlobal's state is passed to findFBlocks as the scope flag.
        rGlobal.setSelected(true);
        // Closing through the window frame disposes the dialog, and the window listener added in
        // the constructor clears the static field.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setLocationByPlatform(true);


        jLabel1.setText(RootData.language.getString("label.find"));


        jLabel2.setText(RootData.language.getString("label.replace"));

        jBtnSearch.setText(RootData.language.getString("button.text.search"));
        jBtnSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Refills the table from the current text and options.
                find();
                table.getSelectionModel().setSelectionInterval(-1, -1);
            }
        });

        jBtnClose.setText(RootData.language.getString("button.text.close"));
        // Hides and disposes the dialog and clears the static field so the next getFindDialog call
        // starts from a new dialog.
        jBtnClose.addActionListener(e -> {
            dialog.setVisible(false);
            dialog.dispose();
            findDialog = null;
        });

        jPanel2.setBorder(BorderFactory.createTitledBorder(null, RootData.language.getString("panel.title.options"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                new Font("Tahoma", Font.BOLD, 11)));

        matchCase.setText(RootData.language.getString("checkbox.matchcase"));
        matchCase.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        matchCase.setMargin(new Insets(0, 0, 0, 0));

        matchEntire.setText(RootData.language.getString("checkbox.matchec"));
        matchEntire.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        matchEntire.setMargin(new Insets(0, 0, 0, 0));

        jPanel3.setBorder(BorderFactory.createTitledBorder(null, RootData.language.getString("panel.title.fb"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                new Font("Tahoma", Font.BOLD, 11)));

        rCurrent.setText(RootData.language.getString("label.current"));
        rCurrent.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rCurrent.setMargin(new Insets(0, 0, 0, 0));

        rGlobal.setText(RootData.language.getString("label.all"));
        rGlobal.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rGlobal.setMargin(new Insets(0, 0, 0, 0));

        jScrollPane1.setViewportView(table);

        // Escape anywhere in the focused dialog disposes it, because the stroke is registered with
        // WHEN_IN_FOCUSED_WINDOW whichever child has focus; dispose does not raise windowClosing,
        // so the field is cleared here as well.
        ActionListener exitListener = e -> {
            dialog.dispose();
            findDialog = null;
        };
        KeyStroke stroke = KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE,
                0);
        jScrollPane1.registerKeyboardAction(exitListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The model already declares three columns, so setColumnCount(3) leaves the column set
        // unchanged.
        table.setModel(model);
        model.setColumnCount(3);
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(rCurrent)
                                        .add(rGlobal))
                                .addContainerGap(48, Short.MAX_VALUE)));
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel3Layout.createSequentialGroup()
                                .add(rCurrent)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(rGlobal)));

        jPanel3.setLayout(jPanel3Layout);
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(matchCase)
                                        .add(matchEntire))
                                .addContainerGap(15, Short.MAX_VALUE)));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel2Layout.createSequentialGroup()
                                .add(matchCase)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(matchEntire)));
        jPanel2.setLayout(jPanel2Layout);

        GroupLayout layout = new GroupLayout(dialog.getContentPane());

        // Horizontally the scroll pane and result label span the width, while the search row and
        // the two option panels sit left of a fixed 33-pixel gap and the 80-pixel-wide Search and
        // Close buttons.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.TRAILING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(GroupLayout.LEADING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
                                        .add(layout.createSequentialGroup()
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(layout.createSequentialGroup()
                                                                .add(jLabel1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(jTxtSearchString, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE))
                                                        .add(layout.createSequentialGroup()
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                                .add(33, 33, 33)
                                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                                        .add(jBtnSearch, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        .add(jBtnClose, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                                        .add(GroupLayout.LEADING, lblSearchResults))
                                .addContainerGap()));
        // Vertically the search row comes first, then Close beside the two 60-pixel option panels,
        // then the table, which grows from its 183-pixel default to take spare height, and finally
        // the result label.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel1)
                                        .add(jTxtSearchString, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(jBtnSearch))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                        .add(layout.createSequentialGroup()
                                                .add(9, 9, 9)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jBtnClose)
                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .add(layout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(jPanel2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                        .add(jPanel3, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(lblSearchResults)));

        // Acts on double clicks only; the row under the pointer indexes the model and rowViewables
        // directly, which holds because no row sorter is set on the table, so view rows and model
        // rows agree.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent me) {
                JTable table = (JTable) me.getSource();
                Point p = me.getPoint();
                int row = table.rowAtPoint(p);
                if (me.getClickCount() == 2) {
                    // The Location value names the module to open; .jfb is appended to it before
                    // it is passed to openFB.
                    String fb = "" + model.getValueAt(row, 1);
                    // Name and index are read separately and both must match, so a block named
                    // "ADD" at index 3 is matched on "ADD" and "3". The Row column is read from
                    // the model because it is hidden in the view.
                    String entryName = "" + model.getValueAt(row, 0);
                    String entryIndex = "" + model.getValueAt(row, 2);
                    Viewable found = rowViewables.get(row);
                    Project pro = Projects.getProjects().getActiveProject();
                    FBModule openFB = Actions.openFB(pro, fb + ".jfb", false);

                    // When openFB returns null, nothing is selected.
                    if (openFB != null) {
                        FBModuleView fbView = openFB.getFunctionalBlockEditorTab();
                        // Only the list matching the kind of the found viewable is checked, with
                        // name and index taken from that list.
                        for (ViewableBlockObject vbo : fbView.getAllBlocks()) {
                            if (found instanceof ViewableBlockObject && entryName.equals(vbo.getBlockObject().getName())
                                    && entryIndex.equals("" + fbView.getFunctionBlock().getBlockObjects().indexOf(vbo))) {
                                fbView.selectViewable(vbo);
                            }
                        }
                        for (ViewableIn in : fbView.getFunctionBlock().getIns()) {
                            if (found instanceof ViewableIn && entryName.equals(in.getCommonBlockObject().getName())
                                    && entryIndex.equals("" + fbView.getFunctionBlock().getIns().indexOf(in))) {
                                fbView.selectViewable(in);
                            }
                        }
                        for (ViewableOut out : fbView.getFunctionBlock().getOuts()) {
                            if (found instanceof ViewableOut && entryName.equals(out.getCommonBlockObject().getName())
                                    && entryIndex.equals("" + fbView.getFunctionBlock().getOuts().indexOf(out))) {
                                fbView.selectViewable(out);
                            }
                        }
                    }
                }
            }
        });

        table.getColumnModel().getColumn(2).setMinWidth(20);
        // Enter anywhere in the dialog triggers Search.
        dialog.getRootPane().setDefaultButton(jBtnSearch);
        dialog.getContentPane().setLayout(layout);
        // pack sizes the dialog from the layout's preferred sizes, and setLocationRelativeTo(null)
        // then centres it on the screen.
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // Hides the Row column from the view while its values stay in the model, where the
        // double-click handler reads them as model column 2.
        table.removeColumn(table.getColumnModel().getColumn(2));
    }

    /**
     * Clears the table and rowViewables together, then tests the whole request against several
     * accepted forms; a match or an empty string runs the search, and any other text only beeps
     * and shows an error dialog.
     */
    private void find() {
        model.setRowCount(0);
        rowViewables.clear();
        String request = jTxtSearchString.getText();

        // String.matches must cover the whole text, and only the first pattern carries (?i). The
        // second pattern accepts text that starts with a word character followed by word
        // characters, dots or #, so a plain name such as ADD passes; ADD 1 fails every form
        // because of its space, while a quoted 'a b' passes through the last alternative of the
        // second pattern.
        if (request.matches("(?i)([IQMS][XBWDL](\\d{1,5})|(TIM|CNT|ENC|FLT|PID|PWM)([01]?\\d\\d?|2[0-4]\\d|25[0-5])|" +
                "((TIM([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([ROCSH]|(PB[0-3]|VB[0-3])|(PW[0-1]|VW[0-1])|(P|V)))|" +
                "CNT([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([UDSROCB]|(P|VW0))|ENC([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([EOURZCB]" +
                "|(A|VB[0-3])|VW[0-1]|V)|FLT([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([SO]|L|[IQ]W0)|" +
                "PID([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([SIROHLE]|TM|(KP|TI|TD|[IQ]W0|[IO]S|E[0-2]))|" +
                "PWM([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([SO]|(IW0|B))))") ||
                request.matches("((\\w[\\w\\.#]*)|((-?[0-9]+)|([0-9A-Fa-f]+H)" +
                        "|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))|('[^']*'))") ||
                request.matches("(TIM|CNT|ENC|FLT|PID|PWM)([01]?\\d\\d?|2[0-4]\\d|25[0-5])") ||
                request.matches("(TIM|CNT|ENC|FLT|PID|PWM)") ||
                request.equals("")) {

            // The scope flag and both match options are passed straight through; an empty request
            // is searched as well.
            result = RootData.getRootData().getProjects().getActiveProject().findFBlocks(
                    request, rGlobal.isSelected(), matchCase.isSelected(), matchEntire.isSelected());

            // Each entry adds one row and pushes its key onto rowViewables in the same pass,
            // keeping the two aligned; the Entry name comes from whichever of the three viewable
            // kinds the key is, and stays empty for any other kind.
            for (Map.Entry<Viewable, Pair<String, String>> entry : result.entrySet()) {
                String ime = "";
                if (entry.getKey() instanceof ViewableBlockObject)
                    ime = ((ViewableBlockObject) entry.getKey()).getBlockObject().getName();
                if (entry.getKey() instanceof ViewableIn)
                    ime = ((ViewableIn) entry.getKey()).getCommonBlockObject().getName();
                if (entry.getKey() instanceof ViewableOut)
                    ime = ((ViewableOut) entry.getKey()).getCommonBlockObject().getName();
                rowViewables.add(entry.getKey());
                model.addRow(new Object[]{ime, entry.getValue().getLeft(), entry.getValue().getRight()});
            }
            // An empty result shows the not-found text in red with an alert icon and beeps; the
            // icon load sits in a try because getResource returns null for a missing file, and the
            // ImageIcon constructor then throws.
            if (result.isEmpty()) {
                lblSearchResults.setText(RootData.language.getString("label.notfound"));
                lblSearchResults.setForeground(Color.RED);
                try {
                    lblSearchResults.setIcon(new ImageIcon(FindDialog.class.getResource("/icons/alert.gif")));
                } catch (Exception e) {
                    //ignored
                }
                Toolkit.getDefaultToolkit().beep();
            } else {
                // A non-empty result resets the colour and icon left by an earlier failed search
                // and puts the hit count into the found-count message.
                lblSearchResults.setForeground(Color.BLACK);
                try {
                    lblSearchResults.setIcon(null);
                } catch (Exception e) {
                    //ignored
                }
                lblSearchResults.setText(MessageFormat.format(RootData.language.getString("label.foundcnt"), String.valueOf(result.size())));
            }
        } else {
            Toolkit.getDefaultToolkit().beep(); //search request in wrong format
            Actions.showErrorDialog(RootData.language.getString("msg.err57"));
        }
    }
}
