/*
 * Shows the active module or function block, the display mode, the current selection, the monitor
 * status and a progress bar in one status bar. The constructor registers the bar as a listener on
 * the projects and the online status. onStateChanged then refreshes the matching labels by event
 * source and repaints. The progress methods delegate to a MyProgressBar, which stays hidden until
 * startProgressBar is called.
 */
package sybetro.window.view.statusBar;

import core.notification.ListenerUtils;
import core.notification.StateEvent;
import core.notification.StateListener;

import java.awt.Color;

import javax.swing.JLabel;

import sybetro.RootData;
import sybetro.online.MonitorManager;
import sybetro.online.OnlineStatus;
import sybetro.online.WatchWindowMonitor;
import sybetro.project.Project;
import sybetro.project.Projects;

import org.jdesktop.swingx.JXStatusBar;

public class FlatStatusBar extends JXStatusBar implements
		StateListener {

	public interface Progress {
		public void setPercent(int arg);
	}

	private static final long serialVersionUID = 8453076337874732540L;
	private final Projects projects = RootData.getRootData().getProjects();
	private final JLabel activeLadderNameLabel;
	private final JLabel displayStatusLabel;
	private final JLabel currentSelectionLabel;
	private final JLabel monitorLabel;
	private final MyProgressBar mpb;

	public FlatStatusBar() {
		super();

		this.activeLadderNameLabel = new JLabel();
		this.displayStatusLabel = new JLabel();
		this.displayStatusLabel.setHorizontalAlignment(JLabel.CENTER);
		this.currentSelectionLabel = new JLabel();
		this.currentSelectionLabel.setHorizontalAlignment(JLabel.CENTER);
		this.monitorLabel = new JLabel();
		this.monitorLabel.setHorizontalAlignment(JLabel.CENTER);

		// The range is 0 to 100 and the bar is not indeterminate. The value 25 is reset to 0 by
		// startProgressBar, and the bar starts hidden.
		this.mpb = new MyProgressBar(0, 100, false);
		mpb.setValue(25);

		// The first label takes all width left over. The others get fixed preferred widths of 140,
		// 80, 180 and 180 pixels.
		add(this.activeLadderNameLabel, Constraint.ResizeBehavior.FILL);
		add(this.displayStatusLabel, new Constraint(140));
		add(this.currentSelectionLabel, new Constraint(80));
		add(this.monitorLabel, new Constraint(180));
		add(mpb, new Constraint(180));

		// Without these registrations the labels stay empty, because they are filled only from
		// state events.
		ListenerUtils.addListener(this.projects, this);
		ListenerUtils.addListener(OnlineStatus.getOnlineStatus(), this);
	}

	public void startProgressBar(String proccessName) {
		mpb.startProgressBar(proccessName);
	}

	public void setProgress(int percent) {
		mpb.setProgress(percent);
	}

	public void stopProgressBar() {
		mpb.stopProgressBar();
	}

	@Override
	public void onStateChanged(StateEvent e) {
		// The source's class picks the refresh. Events from any other source only cause a repaint.
		if (e.getSource() instanceof Projects)
			onProjectsChanged();
		else if (e.getSource() instanceof OnlineStatus)
			onMonitorStatusChanged();
		this.repaint();
	}

	private void onProjectsChanged() {

		String activeProjectName = "<none>";
		String currentSelection = "";
		// The project at index 0 is treated as the active one. When it is null, every label falls
		// back to the defaults above.
		Project activeProject = this.projects.getProject(0);

		String activeModuleName = "<none>";
		String displayStatus = "";

		if (activeProject != null) {
			activeProjectName = activeProject.getProjectName();
			// For example, a project that shows symbols yields "Display: Symbols".
			displayStatus = "Display: "
					+ (activeProject.isDisplaySymbols() ? "Symbols"
							: "Addresses");

			if (activeProject.isDirty())
				activeProjectName += "*";

			// A module takes priority over a function block. Its selection is shown as "x : y",
			// for example "3 : 7".
			if (activeProject.getActiveModule() != null) {
				currentSelection = activeProject.getActiveModule()
						.getSelectedX()
						+ " : "
						+ activeProject.getActiveModule().getSelectedY();

				activeModuleName = activeProject.getActiveModule()
						.getModuleName();
				activeModuleName = "Module: " + activeModuleName;
			} else if (activeProject.getActiveFB() != null) {
				activeModuleName = activeProject.getActiveFB().getName();
				// This cuts the name at its last dot, so "Counter.fb" becomes "Functional Block:
				// Counter". A name with no dot makes lastIndexOf return -1, and substring then
				// throws StringIndexOutOfBoundsException.
				activeModuleName = "Functional Block: "
						+ activeModuleName.substring(0,
								activeModuleName.lastIndexOf('.'));
				currentSelection = "";
			}
		}

		this.activeLadderNameLabel.setText(activeModuleName);
		this.displayStatusLabel.setText(displayStatus);
		this.currentSelectionLabel.setText(currentSelection);

	}

	/**
	 * This sets the selection text directly. The next projects event overwrites it.
	 */
	public void setCurentSelection(int x, int y) {
		currentSelectionLabel.setText(x + " : " + y);
	}

	private void onMonitorStatusChanged() {

		// An active monitor takes precedence over the watch window monitor. The text turns black
		// only when the status starts with "Monitor active"; any other status shows in red.
		if (OnlineStatus.getOnlineStatus().isMonitorActive()) {
			this.monitorLabel.setText(MonitorManager.getMonitorManager()
					.getStatus());
			if (MonitorManager.getMonitorManager().getStatus()
					.startsWith("Monitor active"))
				this.monitorLabel.setForeground(Color.BLACK);
			else
				this.monitorLabel.setForeground(Color.RED);
		} else if (OnlineStatus.getOnlineStatus().isWatchMonitorActive()) {
			this.monitorLabel.setText(RootData.language
					.getString("statuslabel.monitoron"));

			this.monitorLabel.setText(WatchWindowMonitor.getWatchWindowMonitor()
					.getStatus());
			// The same colouring rule applies here with the prefix "Watch Window active".
			if (WatchWindowMonitor.getWatchWindowMonitor().getStatus()
					.startsWith("Watch Window active"))
				this.monitorLabel.setForeground(Color.BLACK);
			else
				this.monitorLabel.setForeground(Color.RED);

		} else {
			// When neither monitor is active, the label is cleared and its colour reset.
			this.monitorLabel.setForeground(Color.BLACK);
			this.monitorLabel.setText("");

		}

	}
}
