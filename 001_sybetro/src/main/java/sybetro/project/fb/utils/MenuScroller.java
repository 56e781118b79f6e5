/*
 * Limits a JMenu's popup to a sliding window of its items. When the popup opens, its current
 * components are captured and a slice framed by the up and down items is shown; the slice moves on
 * clicks or on a timer while an arrow is armed. Closing or cancelling puts the full list back, so
 * the next opening captures the real items again rather than the arrows and the slice.
 */
package sybetro.project.fb.utils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Shows at most scrollCount items of a long menu at a time, with an up and a down item that
 * scroll while the pointer rests on them (every interval ms) or when clicked.
 */
public final class MenuScroller {

    private final JPopupMenu popup;
    private final int scrollCount;
    private final JMenuItem up = new JMenuItem("\u25B2");
    private final JMenuItem down = new JMenuItem("\u25BC");
    /**
     * Snapshot of the popup's components, taken each time it opens; first is the index of the
     * topmost item shown.
     */
    private Component[] items = new Component[0];
    private int first;

    private MenuScroller(JMenu menu, int scrollCount, int interval) {
        this.popup = menu.getPopupMenu();
        this.scrollCount = scrollCount;
        up.addActionListener(e -> scroll(-1));
        down.addActionListener(e -> scroll(1));
        hoverScroll(up, -1, interval);
        hoverScroll(down, 1, interval);
        popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                items = popup.getComponents();
                first = 0;
                refresh();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                restore();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                restore();
            }
        });
    }

    public static MenuScroller setScrollerFor(JMenu menu, int scrollCount, int interval) {
        return new MenuScroller(menu, scrollCount, interval);
    }

    private void hoverScroll(JMenuItem item, int step, int interval) {
        Timer timer = new Timer(interval, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                scroll(step);
            }
        });
        // The model fires on every state change, so the isRunning check keeps a repeated armed
        // event from restarting the timer, and any unarmed state stops it.
        item.getModel().addChangeListener(e -> {
            if (item.isArmed() && !timer.isRunning()) {
                timer.start();
            } else if (!item.isArmed()) {
                timer.stop();
            }
        });
    }

    private void scroll(int step) {
        // Clamps the window start to the range 0 through items.length - scrollCount: with 30 items
        // and scrollCount 10 it stays within 0 to 20, and a step past either end leaves first as
        // it is, so nothing is rebuilt.
        int next = Math.max(0, Math.min(items.length - scrollCount, first + step));
        if (next != first) {
            first = next;
            refresh();
        }
    }

    private void refresh() {
        popup.removeAll();
        // A menu that fits shows all its items and no arrows.
        if (items.length <= scrollCount) {
            for (Component item : items) {
                popup.add(item);
            }
        } else {
            // Each arrow is disabled at its end: with 30 items and 10 shown, up is off at first 0
            // and down is off at first 20.
            up.setEnabled(first > 0);
            down.setEnabled(first + scrollCount < items.length);
            popup.add(up);
            for (int i = first; i < first + scrollCount; i++) {
                popup.add(items[i]);
            }
            popup.add(down);
        }
        popup.pack();
        popup.revalidate();
        popup.repaint();
    }

    private void restore() {
        popup.removeAll();
        for (Component item : items) {
            popup.add(item);
        }
    }
}
