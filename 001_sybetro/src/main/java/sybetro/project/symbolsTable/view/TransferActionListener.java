package sybetro.project.symbolsTable.view;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Sends the cut, copy and paste menu items to the component that has the focus: the item's
 * action command names the action in that component's action map.
 */
public class TransferActionListener implements ActionListener, PropertyChangeListener {

    private JComponent focusOwner;

    public TransferActionListener() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        Object o = e.getNewValue();
        focusOwner = o instanceof JComponent ? (JComponent) o : null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (focusOwner == null) {
            return;
        }
        Action a = focusOwner.getActionMap().get(e.getActionCommand());
        if (a != null) {
            a.actionPerformed(new ActionEvent(focusOwner, ActionEvent.ACTION_PERFORMED, null));
        }
    }
}
