/*
 * Tray icon that shows a Swing JPopupMenu, rather than an AWT PopupMenu, when the right button is
 * released, and scales its image to fit the tray slot. Every constructor ends in init, which adds
 * a mouse listener. That listener reads the popUpMenu field when each event arrives, so a menu set
 * later through setJPopupMenu is used too. A press hides an open menu; the release then places and
 * shows it through showJPopupMenu. Balloon messages have simple HTML line breaks turned into plain
 * text.
 */
package com.velvefen.gui;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DBTrayIcon extends TrayIcon {
	private JPopupMenu popUpMenu;
	/**
	 * Read once when the class loads; later changes to the screen are not seen by the
	 * upper-half/lower-half test.
	 */
	private final static Dimension screenSize = Toolkit.getDefaultToolkit()
			.getScreenSize();
	private static PopupMenuListener popupListener = new PopupMenuListener() {
		public void popupMenuCanceled(PopupMenuEvent e) {	
		}
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {	
		}				
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		}
	};

	public DBTrayIcon(Image image, JFrame frame) {
		super(image);
		init(frame);
	}
	public DBTrayIcon(ImageIcon icon, JFrame frame) {
		super(icon.getImage());
		init(frame);
	}
	public DBTrayIcon(JPopupMenu popUpMenu, ImageIcon icon, String tooltip, JFrame frame) {
		super(icon.getImage(), tooltip);
		this.popUpMenu = popUpMenu;
		init(frame);
	}
	public DBTrayIcon(JPopupMenu popUpMenu, ImageIcon icon, JFrame frame) {
		super(icon.getImage());
		this.popUpMenu = popUpMenu;
		init(frame);
	}
	public DBTrayIcon(ImageIcon icon, String tooltip, JFrame frame) {
		super(icon.getImage(), tooltip);
		init(frame);
	}
	private void init(JFrame frame){
		setImageAutoSize(true);
		addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e) {
				if (popUpMenu != null){
					if (popUpMenu.isVisible()) {
						popUpMenu.setVisible(false);
					}
				}
			}			
			public void mouseReleased(MouseEvent e) {
                showJPopupMenu(e);
			}			
		});
	}
	protected void showJPopupMenu(MouseEvent e){
		if (e.getButton() == MouseEvent.BUTTON3 && popUpMenu != null) {
			Dimension size = popUpMenu.getPreferredSize();
			// open below the icon in the upper half of the screen, above it otherwise
			if (e.getYOnScreen()<screenSize.height/2) {
				// Example: on a 1080-pixel-high screen, a release at screen y 100 is above 540, so
				// the menu opens 5 pixels below the icon's height.
				showJPopupMenu(e.getX(), getSize().height + 5);
			} else {
				showJPopupMenu(e.getX(), e.getY() - size.height);
			}
		}
	}
	protected void showJPopupMenu(int x, int y) {
		popUpMenu.setLocation(x, y);
		// TrayIcon is not a Component, so the menu is made its own invoker.
		popUpMenu.setInvoker(popUpMenu);
		popUpMenu.setVisible(true);
	}

	public JPopupMenu getJPopupMenu() {
		return popUpMenu;
	}
	public void setJPopupMenu(JPopupMenu popupMenu) {
		if (this.popUpMenu != null){
			this.popUpMenu.removePopupMenuListener(popupListener);
		}
		this.popUpMenu = popupMenu;
		popupMenu.addPopupMenuListener(popupListener);
	}

	@Override
	public void displayMessage(String caption, String text, MessageType messageType) {
		// Only text that starts with <html> is changed: "<html>a<br>b" is sent as "a", a newline,
		// then "b".
		if (text.startsWith("<html>")){
			text = text.replace("<br>", "\n").replace("<html>", "");
		}
		super.displayMessage(caption, text, messageType);
	}

	
	public void setIcon(ImageIcon icon) {
		super.setImage(icon.getImage());
	}

}
