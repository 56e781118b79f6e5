/*
 * Stores the main window's layout preferences: whether the status bar, the element bar and each
 * toolbar are visible, the window position and size, the interface language, whether to autosave
 * before compiling, and a path string. Every visibility setter assigns its field and then calls
 * fireChanged on the listener list. The bounds, language, autosave and path setters change their
 * fields silently, so listeners only hear about visibility changes.
 */
package sybetro.settings.mainWindowSettings;

import core.notification.ListenersList;
import core.persist.Persistable;

public class MainWindowSettings implements Persistable {
    /**
     * Listener list created with this object as its source; only the visibility setters notify it.
     */
    private final transient ListenersList l = new ListenersList(this);
	
	/**
	 * All of these start visible except the element bar.
	 */
	private boolean 
		isStatusBarVisible = true, 
		isElementBarVisible = false, 
		isFileToolBarVisible = true, 
		isEditToolBarVisible = true, 
		isToolsToolBarVisible = true, 
		isCompileToolBarVisible = true,
		isViewToolBarVisible = true, 
		isMonitorToolBarVisible = true;

	/**
	 * Window bounds start at -1 and keep that value until a setter stores another one.
	 */
	private int x = -1, y = -1, w = -1, h = -1;
        
	private String language;
	private boolean autosaveBeforeCompiling = true;
	private String sambaPath;

	public int getH() {
		return h;
	}
	public void setH(int h) {
		this.h = h;
	}
	public int getW() {
		return w;
	}
	public void setW(int w) {
		this.w = w;
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public boolean isStatusBarVisible() {
		return isStatusBarVisible;
	}
	/**
	 * The field is assigned before fireChanged so that a listener reading isStatusBarVisible
	 * during the notification sees the new value; the other visibility setters keep the same
	 * order.
	 */
	public void setStatusBarVisible(boolean b) {
		isStatusBarVisible = b;
                l.fireChanged();
	}
	public boolean isCompileToolBarVisible() {
		return isCompileToolBarVisible;
	}
	public void setCompileToolBarVisible(boolean isCompileToolBarVisible) {
		this.isCompileToolBarVisible = isCompileToolBarVisible;
                l.fireChanged();
	}
	public boolean isEditToolBarVisible() {
		return isEditToolBarVisible;
	}
	public void setEditToolBarVisible(boolean isEditToolBarVisible) {
		this.isEditToolBarVisible = isEditToolBarVisible;
                l.fireChanged();
	}
	public boolean isElementBarVisible() {
		return isElementBarVisible;
	}
	public void setElementBarVisible(boolean isElementBarVisible) {
		this.isElementBarVisible = isElementBarVisible;
                l.fireChanged();
	}
	public boolean isFileToolBarVisible() {
		return isFileToolBarVisible;
	}
	public void setFileToolBarVisible(boolean isFileToolBarVisible) {
		this.isFileToolBarVisible = isFileToolBarVisible;
                l.fireChanged();
	}
	public boolean isMonitorToolBarVisible() {
		return isMonitorToolBarVisible;
	}
	public void setMonitorToolBarVisible(boolean isMonitorToolBarVisible) {
		this.isMonitorToolBarVisible = isMonitorToolBarVisible;
                l.fireChanged();
	}
	public boolean isToolsToolBarVisible() {
		return isToolsToolBarVisible;
	}
	public void setToolsToolBarVisible(boolean isToolsToolBarVisible) {
		this.isToolsToolBarVisible = isToolsToolBarVisible;
                l.fireChanged();
	}
	public boolean isViewToolBarVisible() {
		return isViewToolBarVisible;
	}
	public void setViewToolBarVisible(boolean isViewToolBarVisible) {
		this.isViewToolBarVisible = isViewToolBarVisible;
                l.fireChanged();
	}

	public String getLanguage() {
            return language;
	}

	/**
	 * Unlike the visibility setters, this setter and the ones below fire no change notification.
	 */
	public void setLanguage(String language) {
            this.language = language;
	}
	public boolean isAutosaveBeforeCompiling() {
		return autosaveBeforeCompiling;
	}
	public void setAutosaveBeforeCompiling(boolean autosaveBeforeCompiling) {
		this.autosaveBeforeCompiling = autosaveBeforeCompiling;
	}
	public String getSambaPath() {
		return sambaPath;
	}
	public void setSambaPath(String sambaPath) {
		this.sambaPath = sambaPath;
	}
	
	
}
