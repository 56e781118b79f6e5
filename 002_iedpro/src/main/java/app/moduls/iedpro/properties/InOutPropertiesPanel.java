/*
 * Builds an editable combo box of the offered names for one input or output box and writes the
 * chosen or typed name, plus the data type of a listed entry, into the box's In or Out. Each
 * action from the box goes through rename, which compares with the current name and type and only
 * on a difference sets them, repaints the editor and reports a modification. A value tree is added
 * below the name row only when a model is given and editing is off, and refreshValues reaches it.
 * The Delete key runs the given delete action anywhere inside the panel.
 */
package app.moduls.iedpro.properties;

import app.components.editor.cfcEditor.listener.ModificationListener;
import app.components.properties.JPropertyPanel;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableInOut;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * Names an input or output box: a symbol, constant, variable or function-block member picked from
 * the list, or a name typed in (an address or a literal), sets its name and C type. While
 * monitoring, the value tree is shown below.
 */
class InOutPropertiesPanel extends JPropertyPanel {

    private static final long serialVersionUID = 1L;
    private final ViewableInOut viewable;
    private final JLabel nameLabel = new JLabel("Name");
    private TreeTablePanel valuePanel;

    InOutPropertiesPanel(ViewableInOut viewable, List<InOutType> inOutValues, boolean editable, ModificationListener modificationListener,
            Action deleteAction, TreeTableModel inOut) {
        setLayout(new BorderLayout());
        this.viewable = viewable;
        // The list is copied into an array, so later changes to inOutValues do not show in the
        // box.
        JComboBox<Object> names = new JComboBox<>(inOutValues.toArray());
        names.setEditable(true);
        // Selected before the listener is added, so showing the current name triggers no rename.
        names.setSelectedItem(currentName());
        names.setEnabled(editable);
        names.addActionListener(e -> {
            // Committing typed text can raise both commands; the second call finds the name and
            // type unchanged, so rename returns false and nothing is reported twice.
            if (!"comboBoxEdited".equals(e.getActionCommand()) && !"comboBoxChanged".equals(e.getActionCommand())) {
                return;
            }
            Object selected = names.getSelectedItem();
            // A listed entry gives its own name and data type; typed text is trimmed and keeps the
            // old type (type null), e.g. " IX0 " becomes "IX0". A null selection becomes the empty
            // name.
            String name = selected instanceof InOutType ? ((InOutType) selected).getName() : selected == null ? "" : selected.toString().trim();
            String type = selected instanceof InOutType ? ((InOutType) selected).getDataType() : null;
            if (rename(name, type) && modificationListener != null) {
                modificationListener.onModification();
            }
        });
        JPanel top = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        top.add(nameLabel, c);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        top.add(names, c);
        add(top, BorderLayout.NORTH);
        // The value tree appears only in the non-editable state and only when a model was passed.
        if (inOut != null && !editable) {
            valuePanel = new TreeTablePanel(inOut);
            add(valuePanel, BorderLayout.CENTER);
        }
        if (deleteAction != null) {
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Delete work while the focus is in the combo
            // box or the value tree.
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
            getActionMap().put("delete", deleteAction);
        }
    }

    private String currentName() {
        // Any viewable that is not a ViewableIn is treated as a ViewableOut; another kind would
        // throw ClassCastException here and in rename.
        return viewable instanceof ViewableIn ? ((ViewableIn) viewable).getIn().getName() : ((ViewableOut) viewable).getOut().getName();
    }

    /**
     * @return true when the name or type changed.
     */
    private boolean rename(String name, String type) {
        String oldType = viewable instanceof ViewableIn ? ((ViewableIn) viewable).getIn().getTypeC() : ((ViewableOut) viewable).getOut().getTypeC();
        // Unchanged when the name matches and either no type came (typed text) or the type is
        // equal; e.g. picking the entry already shown returns false, so no modification is
        // reported.
        if (name.equals(currentName()) && (type == null || type.equals(oldType))) {
            return false;
        }
        if (viewable instanceof ViewableIn) {
            ((ViewableIn) viewable).getIn().setName(name);
            if (type != null) {
                ((ViewableIn) viewable).getIn().setTypeC(type);
            }
        } else {
            ((ViewableOut) viewable).getOut().setName(name);
            if (type != null) {
                ((ViewableOut) viewable).getOut().setTypeC(type);
            }
        }
        // Repaints so the box shows its new name; skipped when the viewable has no editor.
        if (viewable.getViewEditor() != null) {
            viewable.getViewEditor().repaint();
        }
        return true;
    }

    void refreshValues() {
        if (valuePanel != null) {
            valuePanel.refreshValues();
        }
    }

    @Override
    public void onLanguageChange() {
        super.onLanguageChange();
        // The label text is set again after the base class has handled the language switch.
        nameLabel.setText("Name");
    }
}
