/*
 * Most-recent-first list of project strings, capped by the configured recent-project count, that
 * notifies its listeners after each addition.
 */
package sybetro.settings.project.projectSettings;

import core.notification.ListenersList;

import java.util.ArrayList;

import sybetro.settings.Settings;

public class RecentProjects extends ArrayList {

	private static final long serialVersionUID = 6832791283030961713L;

	public static Class elemsType = String.class;

	
	private transient ListenersList listeners = new ListenersList(this);
	
	@SuppressWarnings("unchecked")
	private void fireChanged(){
		listeners.fireChanged();
	}

	/**
	 * Copies every element one slot toward the end, overwriting the last; slot 0 keeps its old
	 * value until replaced.
	 */
	private void shiftRight() {
		for (int i = size()-1; i > 0; i--) {
			set(i, get(i-1));
		}		
	}

	private void removeItem(int index) {
		remove(index);
	}

	/**
	 * With cap 3: [a,b,c] + d gives [d,a,b]; [a,b,c] + b removes b, pads to [a,c,""], shifts and
	 * yields [b,a,c].
	 */
	public void addItem(String item) {
		if (contains(item))
			removeItem(indexOf(item));
		// Pads with an empty slot only while under the cap, so at the cap the shift drops the
		// oldest entry.
		if (size() < Settings.getSettings().getProjectsSettings().getNumberOfRecentProjects())
			add("");
		shiftRight();
		set(0, item);
		fireChanged();
	}
	
	public String getItem(int index){
		return (String)get(index);
	}

}
