/*
 * Holds a project's build and device settings together with its system and user library lists, and
 * refreshes the views that depend on them when they change. The project link and the configuration
 * tab are marked transient and are set up at runtime. Both save() and removeLibrary() reach
 * through them into other views. The tab is created lazily by getConfigurationTab() or
 * setIsTabVisible(true). removeLibrary forwards a removal to the tab only while the visible flag
 * is set.
 */
package sybetro.project.config;

import core.persist.Persistable;

import sybetro.RootData;
import sybetro.project.Project;
import sybetro.project.config.view.ConfigurationTab;
import sybetro.project.fb.FBModule;
import sybetro.project.libraries.Library;

public class Configuration implements Persistable {

	/**
	 * Only the Project constructor sets this; the no-argument constructor leaves it null. It must
	 * be assigned before save() is called, because save() dereferences it.
	 */
	public transient Project project;
	private String PLCDevice="C2 Series";
	private String deviceType="C2.FCC.02";
	private String processorType="AT91SAM3S4";
	private String protocol="COM";
	private String comPort;
	private String IP="";
	private int baudRate=8;
	private String comType="8E1";
	private int PLCAddress=1;
	private int sendTime=2;
	private String description="No description";
        private String version="1.0";
	private String compilerPath="";
        private String cOptions="";
	private String lOptions="";
	private SystemLibraryList systemLibraryList;
	private UsersLibraryList usersLibraryList;
	
	/**
	 * Gates whether removeLibrary forwards removals to configurationTab; it is toggled only
	 * through setIsTabVisible.
	 */
	private transient boolean isTabVisible=false;
	private transient ConfigurationTab configurationTab;
	
	public Configuration() {
	}

	public Configuration(Project project) {
		this.project = project;
	}

	/**
	 * Overwrites the editable settings and then rebuilds the dependent views. The symbol and
	 * constant models are rebuilt on every call, but universal inputs are reinitialized only when
	 * the device type actually changes. For example, going from "C2.FCC.02" to any other string
	 * sets reInitUI to true.
	 */
	public void save(String PLCDevice, String deviceType, String processorType,
			String compilerPath, String cOptions, String lOptions,
			String version, String description) {
		boolean reInitUI = false;
		if (!this.deviceType.equals(deviceType)) {
			reInitUI = true; 
		}
		this.PLCDevice = PLCDevice;
		this.deviceType = deviceType;
		this.processorType = processorType;
		this.compilerPath = compilerPath;
		this.cOptions = cOptions;
		this.lOptions = lOptions;
                this.version = version;
		this.description = description;
		this.project.getSystemSymbolsTable().getSymbolsTab().reinitModel();
		this.project.getSystemConstants().getConstantsTab().reinitModel();
		if (reInitUI) {
			this.project.getUniversalInputs().reInit(true);
		}
		// Runs last, so the compiler path update receives the processorType just stored.
		RootData.getRootData().updateAtmelCompilerPath(processorType);
	}

	public String getPLCDevice() {
		return PLCDevice;
	}

	public void setPLCDevice(String PLCDevice) {
		this.PLCDevice = PLCDevice;
	}
	
	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getProcessorType() {
		return processorType;
	}

	public void setProcessorType(String processorType) {
		this.processorType = processorType;
	}

	public boolean isTabVisible() {
		return isTabVisible;
	}

	/**
	 * Setting true builds the tab on first use and reinitializes it on every call. Setting false
	 * only clears the flag and keeps the existing tab object.
	 */
	public void setIsTabVisible(boolean isTabVisible) {
		this.isTabVisible = isTabVisible;
		if(isTabVisible){
			if(configurationTab==null){
				this.configurationTab=new ConfigurationTab(this);
			}
			this.configurationTab.reInit();
		}
	}
	
	public String getCOptions() {
		return cOptions;
	}

	public void setCOptions(String cOptions) {
		this.cOptions = cOptions;
	}

	public String getCompilerPath() {
		return compilerPath;
	}

	public void setCompilerPath(String compilerPath) {
		this.compilerPath = compilerPath;
	}

	public String getLOptions() {
		return lOptions;
	}

	public void setLOptions(String lOptions) {
		this.lOptions = lOptions;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Creates the tab on demand without touching isTabVisible.
	 */
	public ConfigurationTab getConfigurationTab() {
		if(configurationTab==null){
			this.configurationTab=new ConfigurationTab(this);
		}
		return configurationTab;
	}

	@Override
	public String toString() {
		return  "Configuration{project="+project+", "+"PLCDevice="+PLCDevice+"" +
				", "+"deviceType="+deviceType+", "+"compilerPath="+compilerPath+
				", "+"cOptions="+cOptions+", "+"lOptions="+lOptions+", "
				+ "systemLibraryList="+systemLibraryList
				+ ", usersLibraryList="+usersLibraryList
				+ ", isTabVisible="+isTabVisible
				+ ", configurationTab="+configurationTab+'}';
	}

	public SystemLibraryList getSystemLibraryList() {
		return systemLibraryList;
	}

	public void setSystemLibraryList(SystemLibraryList systemLibraryList) {
		this.systemLibraryList = systemLibraryList;
	}

	public UsersLibraryList getUsersLibraryList() {
		return usersLibraryList;
	}

	public void setUsersLibraryList(UsersLibraryList usersLibraryList) {
		this.usersLibraryList = usersLibraryList;
	}
	
	/**
	 * Adds the module to the first user library whose name equals lib. If no name matches, nothing
	 * happens. It iterates usersLibraryList directly, so that list must be set.
	 */
	public void addModulIntoUserLib(String lib, FBModule fbModule) {
		for (Library userLib : this.usersLibraryList) {
			if (userLib.getName().equals(lib)) {
				userLib.addFbModule(fbModule);
				break;
			}
		}
	}

	/**
	 * Picks the list by library.isSystemLib() and returns the ArrayList.remove result, which is
	 * true only when an equal element was present. The tab is notified only while isTabVisible is
	 * true, relying on setIsTabVisible(true) having created it.
	 */
	public boolean removeLibrary(Library library) {
		boolean result;
		if (library.isSystemLib()) {
			result = this.systemLibraryList.remove(library);
		} else {
			result = this.usersLibraryList.remove(library);
		}		
		if (this.isTabVisible) {
			this.configurationTab.removeLibrary(library);			
		}		
		return result;
	}	
}
