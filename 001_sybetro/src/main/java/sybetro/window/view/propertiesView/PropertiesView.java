/*
 * Supplies the single properties panel shown as a dockable window. The instance is created lazily
 * on the first call to getPropertiesView. Its dock key is configured so the window can be closed
 * and auto-hides to the right edge, but cannot float or be maximized. getComponent returns the
 * panel itself.
 */
package sybetro.window.view.propertiesView;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingConstants;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import sybetro.RootData;

public final class PropertiesView extends JPanel implements Dockable {
	private static final long serialVersionUID = -2511180305767021210L;
	private static PropertiesView instance;

	/**
	 * The second argument is the localized title, read when the field is initialized, so
	 * RootData.language must be set before the first getPropertiesView call.
	 */
	private final DockKey dockKey = new DockKey("Property window",
			RootData.language.getString("propertywindow.title"));

	private PropertiesView() {
		super(new BorderLayout());

		this.dockKey.setNotification(true);
		this.dockKey.setFloatEnabled(false);
		this.dockKey.setMaximizeEnabled(false);
		this.dockKey.setCloseEnabled(true);
		this.dockKey.setAutoHideBorder(DockingConstants.HIDE_RIGHT);

		this.dockKey.setIcon(new ImageIcon(getClass().getResource(
				"/icons/properties.png")));

		// small margin
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

	}

	/**
	 * The constructor is private, so this is the only way to obtain the panel; every call after
	 * the first returns the same object.
	 */
	public static PropertiesView getPropertiesView() {

		if (instance == null)
			instance = new PropertiesView();

		return instance;
	}

	/**
	 * @see com.vlsolutions.swing.docking.Dockable#getDockKey()
	 */
	public DockKey getDockKey() {
		return this.dockKey;
	}

	/**
	 * @see com.vlsolutions.swing.docking.Dockable#getComponent()
	 */
	public Component getComponent() {
		return this;
	}

}
