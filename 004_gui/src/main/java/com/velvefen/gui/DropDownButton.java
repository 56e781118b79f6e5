/*
 * Button that opens a popup menu below itself on each click. Every constructor runs init, which
 * reads the usable screen width once and adds an action listener. The listener reads the popUpMenu
 * field at click time, so a menu set through setPopUpMenu takes effect on the next click.
 */
package com.velvefen.gui;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class DropDownButton extends JButton{

	private JPopupMenu popUpMenu;
	
	public DropDownButton (){
		init();
	}
    public DropDownButton (JPopupMenu popUpMenu){
    	this.popUpMenu = popUpMenu;
		init();
	}
    public DropDownButton (JPopupMenu popUpMenu, Icon icon){
    	super(icon);
    	this.popUpMenu = popUpMenu;
		init();
	}
    public DropDownButton (JPopupMenu popUpMenu, String text){
    	super(text);
    	this.popUpMenu = popUpMenu;
		init();
	}
    public DropDownButton (JPopupMenu popUpMenu, String text, Icon icon){
    	super(text, icon);
    	this.popUpMenu = popUpMenu;
		init();
	}
    public DropDownButton(String text, Icon icon) {
    	super(text, icon);
		init();
	}
	public DropDownButton(String text) {
		super(text);
		init();
	}
	public DropDownButton(Icon icon) {
		super(icon);
		init();
	}		

	private void init(){		
		GraphicsEnvironment  graphicsEnv=GraphicsEnvironment.getLocalGraphicsEnvironment();		
		Rectangle r = graphicsEnv.getMaximumWindowBounds();
		// Right edge of the usable screen area, taken at construction; later changes to the screen
		// or taskbar are not picked up.
		final double maxX = r.getMaxX();
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				// align the menu to the right edge of the button if it would leave the screen
				if ((getLocationOnScreen().x+popUpMenu.getWidth())<maxX){
					popUpMenu.show(DropDownButton.this, 0, getHeight());
				}else{
					// Example: with maxX 1920, a button at screen x 1800 and a menu 200 wide give
					// 2000, which is not below 1920, so the menu starts at the button width minus
					// 200 and ends at the button's right edge.
					popUpMenu.show(DropDownButton.this, getWidth()-popUpMenu.getWidth(), getHeight());					
				}
			}
		});
	}
	public JPopupMenu getPopUpMenu() {
		return popUpMenu;
	}
	public void setPopUpMenu(JPopupMenu popUpMenu) {
		this.popUpMenu = popUpMenu;
	}
}
