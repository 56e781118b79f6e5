/*
 * A list model of the active project's system libraries, bound to that project's configuration
 * when it is constructed. refreshListData() clears and reloads the model from the system library
 * list, leaves it empty when that list is null, and then notifies listeners.
 */
package sybetro.project.config.view;

import javax.swing.DefaultListModel;

import sybetro.RootData;
import sybetro.project.config.Configuration;
import sybetro.project.libraries.Library;

public class LibraryListModel extends DefaultListModel {

	private Configuration configuration;

	public LibraryListModel() {
		this.configuration = RootData.getRootData().getProjects()
				.getActiveProject().getConfiguration();
		refreshListData();
	}

	public final void refreshListData() {
		removeAllElements();
		if (this.configuration.getSystemLibraryList() != null) {
			for (Library l : this.configuration.getSystemLibraryList()) {
				addElement(l);
			}
		}

		fireContentsChanged(this, 0, getSize() - 1);
	}
}
