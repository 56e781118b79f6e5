/*
 * Provides a progress bar that stays hidden until started and paints its own caption over the bar.
 * startProgressBar resets the value to 0, shows the bar and sets the caption. setProgress updates
 * both value and caption, and stopProgressBar hides the bar. When built as indeterminate,
 * indeterminate mode is switched on only between start and stop.
 */
package sybetro.window.view.statusBar;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JProgressBar;

public class MyProgressBar extends JProgressBar {

	private static final long serialVersionUID = 4651176321089818398L;
	String text;
	boolean indeterminate;
	String proccessName;

	public MyProgressBar(int min, int max, boolean indeterminate) {
		super(min, max);
		this.indeterminate = indeterminate;
		this.text = "";
		this.setVisible(false);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.BLACK);
		// The caption is drawn after super.paint so it appears on top, with its baseline at a
		// fixed pixel position of 15, 11.
		g.drawString(text, 15, 11);
	}

	/**
	 * Stores the flag and passes it on to JProgressBar.
	 */
	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		super.setIndeterminate(indeterminate);
	}

	public void startProgressBar(String proccessName) {

		this.proccessName = proccessName;

		if (indeterminate)
			this.setIndeterminate(true);
		this.setValue(0);

		this.setVisible(true);

		setText(this.proccessName + "...(0%)");

	}

	public void setProgress(int percent) {
		setValue(percent);
		// For example, percent 40 with process name "Compiling" gives "Compiling...(40%)".
		setText(proccessName + "...(" + percent + "%)");
	}

	public void stopProgressBar() {
		if (indeterminate)
			this.setIndeterminate(false);

		this.setVisible(false);
	}

}
