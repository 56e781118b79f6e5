package sybetro.project.universalInputs;

import core.persist.Persistable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JOptionPane;

import sybetro.project.Project;
import sybetro.project.universalInputs.view.UniversalInputsTab;
import sybetro.settings.Settings;
import sybetro.settings.plcSettings.IoExpander;
import sybetro.settings.plcSettings.Type;

/**
 * Class of universal inputs.
 */
public class UniversalInputs implements Persistable {

	//	===================================================================
	//	Fields, Constants
	//	===================================================================

	public transient Project project;
	private transient boolean isTabVisible = false;
	private transient UniversalInputsTab universalInputsTab;
	/**
	 * Key "" is the base device; other keys are IO expander names.
	 */
	private HashMap<String, UniversalInputList> universalInputs;
	private SavedInputTypes inputTypes;

	//	===================================================================
	//	Constructors
	//	===================================================================

	/**
	 * Constructor.
	 */
	public UniversalInputs() {
	}

	/**
	 * Constructor.
	 * @param project The owning project.
	 */
	public UniversalInputs(Project project) {
		this.project = project;
	}


	//	===================================================================
	//	Getters and Setters
	//	===================================================================

	/**
	 * Reinitialize universal inputs.
	 * @param configChanged Whether the actual configuration has been changed. (if false the Universal Inputs option pane will remember the previously set table settings).
	 */
	public void reInit(boolean configChanged) {
		
		// Rebuilt from scratch on every call, so inputs of removed expanders do not linger.
		universalInputs = new HashMap<>();
		
		Type deviceType = Settings.getSettings().getPlcSettings().getDeviceType(project.getConfiguration().getPLCDevice(), project.getConfiguration().getDeviceType());
		
		// An unknown device only warns; the map stays empty and the tab is still reinitialised.
		if(deviceType == null){
			JOptionPane.showMessageDialog(null, "<html>Device " + project.getConfiguration().getDeviceType() + " does not exists in configuration!<br/>Check Plc Settings.", "Warning", JOptionPane.WARNING_MESSAGE);
		}else{
			//Add universal inputs for base device.
			if(deviceType.getUniversalInputs() != null && !deviceType.getUniversalInputs().isEmpty()){
				universalInputs.put("", deviceType.getUniversalInputs());
			}
			
			//Add universal inputs for IO expanders
			if(deviceType.getIoExpNames() != null){
				for(String ioExpName : deviceType.getIoExpNames()){
					IoExpander ioExpander = Settings.getSettings().getPlcSettings().getIOExpanderType(project.getConfiguration().getPLCDevice(), ioExpName);
					if(ioExpander.getUniversalInputs() != null && !ioExpander.getUniversalInputs().isEmpty()){
						// Expanders without universal inputs get no entry; a repeated name
						// overwrites the earlier one.
						universalInputs.put(ioExpName, ioExpander.getUniversalInputs());
					}
				}
			}
		}
		
		// Only a configuration change drops the saved input types; otherwise the previous choices
		// are handed back to the tab.
		if(configChanged){
			inputTypes = new SavedInputTypes();
		}
		
		if(universalInputsTab == null){
			universalInputsTab = new UniversalInputsTab(this);
		}
		
		// Types and inputs must be set before reInit, and the types are read back afterwards so
		// this object holds what the tab ended with.
		universalInputsTab.setInputTypes(inputTypes);
		universalInputsTab.setUniversalInputs(getUniversalInputs());
		universalInputsTab.reInit();
		
		inputTypes = universalInputsTab.getInputTypes();
	}
	
	/**
	 * Saves universal inputs
	 * @return Whether the saving succeeded.
	 */
	public boolean save(){
		// Needs the tab to exist, via reInit, setIsTabVisible(true) or getUniversalInputsTab;
		// otherwise this throws NullPointerException.
		boolean save = universalInputsTab.save(false);
		inputTypes = universalInputsTab.getInputTypes();
		return save;
	}
	
	public boolean isTabVisible() {
		return isTabVisible;
	}

	public void setIsTabVisible(boolean isTabVisible) {
		this.isTabVisible = isTabVisible;
		
		//Init the tab for selection and editation of universal inputs only if it is visible!
		if(isTabVisible){
			// The tab is only built and refreshed when shown; hiding it leaves it as it is.
			if(universalInputsTab == null){
				universalInputsTab = new UniversalInputsTab(this);
			}
			universalInputsTab.reInit();
		}
	}
	
	public UniversalInputsTab getUniversalInputsTab() {
		if(universalInputsTab == null){
			// A tab created here gets a full reInit that keeps the saved input types.
			universalInputsTab = new UniversalInputsTab(this);
			reInit(false);
		}
		return universalInputsTab;
	}

	public HashMap<String, UniversalInputList> getUniversalInputs() {
		return universalInputs;
	}

	public void setUniversalInputs(HashMap<String, UniversalInputList> universalInputs) {
		this.universalInputs = universalInputs;
	}

	/**
	 * Exports universal inputs for PLC Device; currently produces empty code.
	 * @param file The target file.
	 * @return code
	 * @throws IOException
	 */
	public String exportToFileDevice(File file) throws IOException {
		
		StringBuilder buffer = new StringBuilder();
		
		return buffer.toString();
	}

	public int size(){
		// Throws NullPointerException before the first reInit or setUniversalInputs, while the map
		// is still null.
		return universalInputs.size();
	}

	public SavedInputTypes getInputTypes() {
		return inputTypes;
	}

	public void setInputTypes(SavedInputTypes inputTypes) {
		this.inputTypes = inputTypes;
	}
}
