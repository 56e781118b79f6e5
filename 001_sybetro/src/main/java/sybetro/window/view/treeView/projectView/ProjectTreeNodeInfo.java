package sybetro.window.view.treeView.projectView;

/**
 * Contain data for Project tree leaf.
 * Contain object name and object type.
 * 
 */
public class ProjectTreeNodeInfo {
	private String objectName;
	private String objectType;
	private String objectIcon;
	private boolean objectActiv;
	private String showLadderString;
	/** The content of the leaf is opened. */
	private boolean objectOpen;
	/** Leaf exist. */
	private boolean isExist;

	/**
	 * Constructor.
	 * 
	 * @param objectName
	 *            the leaf name.
	 * @param objectType
	 *            the leaf type.
	 * @param objectActiv
	 *            if active objectActive = true.
	 * @param showLadderString
	 *            
	 * @param objectOpen
	 *            if opened objectOpen = true.
	 */
	public ProjectTreeNodeInfo(String objectName, String objectType, boolean objectActiv,
			String showLadderString, boolean objectOpen) {
		// This form sets no icon, so getIcon returns null for it; isExist is true.
		this.objectName = objectName;
		this.objectType = objectType;	
		this.objectActiv = objectActiv;
		this.showLadderString = showLadderString;			
		this.objectOpen = objectOpen;
		isExist = true;
		new ProjectTreeNodeInfo(objectName, objectType, "", objectActiv, showLadderString, objectOpen);
	}
	
	/**
	 * The only form that sets isExist from the caller; objectIcon stays null.
	 */
	public ProjectTreeNodeInfo(String objectName, String objectType, boolean objectActiv,
			String showModuleString, boolean objectOpen, boolean isExist) {
		this.objectName = objectName;
		this.objectType = objectType;	
		this.objectActiv = objectActiv;
		this.showLadderString = showModuleString;			
		this.objectOpen = objectOpen;
		this.isExist = isExist;
	}

	/**
	 * Sets the icon; isExist is always true here.
	 */
	public ProjectTreeNodeInfo(String objectName, String objectType, String objectIcon, boolean objectActiv,
			String showLadderString, boolean objectOpen) {
		this.objectName = objectName;
		this.objectType = objectType;	
		this.objectIcon = objectIcon;
		this.objectActiv = objectActiv;
		this.showLadderString = showLadderString;			
		this.objectOpen = objectOpen;
		isExist = true;
	}
	
	/**
	 * Returns leaf type.
	 * 
	 * @return leaf type.
	 */
	public String getType() {
		return this.objectType;
	}

	/**
	 * Returns leaf name.
	 * 
	 * @return leaf name.
	 */
	public String getName() {
		return this.objectName;
	}

	/**
	 * toString returns this field, so renaming also changes the text the tree shows.
	 */
	public void setName(String name) {
		this.objectName = name;
	}

	public String getIcon() {
		return this.objectIcon;
	}

	/**
	 * Returns the leaf name. To use the leaf name.
	 * 
	 * @return leaf name.
	 */
	@Override
	public String toString() {
		// A JTree shows this value as the node label by default.
		return this.objectName;
	}

	/**
	 * Checks if the leaf is active.
	 * 
	 * @return The return value is a state the active leaf: true -> active, false
	 *         -> inactive
	 */
	public boolean isActive() {
		return this.objectActiv;
	}

	/**
	 * Checks if a leaf is opened.
	 * 
	 * @return The return value is a state the open leaf: true -> is open, false
	 *         -> close
	 */
	public boolean isOpen() {
		return this.objectOpen;
	}
	
	/**
	 * Check if leaf exist.
	 * 
	 * @return true or false.
	 */
	public boolean isExist(){
		return isExist;
	}

}
