/*
 * Runs live monitoring of the active function block diagram against a controller over Modbus and
 * writes the values it reads back into the editor. initMonitor must run first to capture the
 * active project and FB. doMonitor is then called once per cycle with a communicator: it gathers
 * the diagram's physical I/O registers, block instances and variables into one ModbusObjectData,
 * sizes each block from its pin layout, sends one or several requests depending on the controller
 * series, and decodes the returned bytes into strings per pin, structure field and array element.
 * Failures drive a retry policy held in the errors, badChecksum and noResponse fields, and
 * doneMonitor restores the editor tabs when the session ends.
 */
package sybetro.online;

import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.BlockObjectLocal;
import app.moduls.iedpro.model.blockEditor.BlockObjectParameter;
import app.moduls.iedpro.model.blockEditor.Pin;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataFunctionBlock;
import com.velvefen.modbus.ModbusObjectDataRegister;
import com.velvefen.modbus.ModbusObjectDataUnit;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;
import com.velvefen.modbus.exceptions.BadChecksumException;
import com.velvefen.modbus.exceptions.BadRegisterCode;
import com.velvefen.modbus.exceptions.MaximumDataReached;
import com.velvefen.modbus.exceptions.ModbusException;
import com.velvefen.modbus.exceptions.MonitoringStartedCantChangeData;
import com.velvefen.modbus.exceptions.NoResponseException;
import com.velvefen.modbus.exceptions.RegisterAlreadyAdded;
import com.velvefen.modbus.services.object.MonitorResponse;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableState;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.online.communication.raw.exceptions.CommunicationException;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.constants.Constants;
import sybetro.project.datatypes.DataTypes;
import sybetro.project.datatypes.arrays.Array;
import sybetro.project.datatypes.enums.EnumFields;
import sybetro.project.datatypes.structures.Structure;
import sybetro.project.datatypes.structures.StructureField;
import sybetro.project.fb.FBManager;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.view.FBModuleView;
import sybetro.project.symbolsTable.SymbolsTable;
import sybetro.project.syntax.Expressions;
import sybetro.project.variables.VariableEntry;
import sybetro.utils.ByteUtils;
import sybetro.utils.StructUtils;
import sybetro.window.view.consoleView.EditorConsole;
import sybetro.window.view.mainWindow.MainWindow;

import jssc.SerialPortException;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One shared instance; its fields together with the static activeProject hold the state of a
 * single monitoring session, so a new session must start with initMonitor.
 */
public class MonitorManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorManager.class);
    private static final MonitorManager monitorManagerInstance = new MonitorManager();
    /**
     * handleNoResponse stops monitoring only once noResponse exceeds this, so with 3 the fifth
     * consecutive no-response failure ends the session after four retries.
     */
    private static final int MAX_NO_RESPONSE_RETRY_COUNT = 3;
    /**
     * Pause in milliseconds, passed to Thread.sleep between no-response retries.
     */
    private static final int COMM_WAIT_TIMEOUT = 300;

    /**
     * Set only by initMonitor; while it is null, doMonitor does nothing.
     */
    private FBModule activeFB;

    /**
     * Status text shown by getStatus, rebuilt by each cycle from a localized pattern and the error
     * count.
     */
    private String lastStatus = "";
    /**
     * Errors counted since the last initMonitor; each failure path adds one.
     */
    private int errors = 0;
    /**
     * True after one bad checksum; a second one before a no-response error clears it stops
     * monitoring.
     */
    private boolean badChecksum = false;
    /**
     * Consecutive no-response failures; reset by a successful cycle, by a first bad checksum or
     * when the retry limit is hit.
     */
    private int noResponse = 0;

    /**
     * Static although every other piece of session state is an instance field; initMonitor sets it
     * and getActiveProject returns it.
     */
    private static Project activeProject;
    /**
     * FB names that doneMonitor reopens after the monitoring tabs are closed; supplied through
     * setClosedFBs.
     */
    private List<String> closedFBs = new ArrayList<>();
    /**
     * Block paths recorded through addFBToList and queried by containsFBPath; doneMonitor replaces
     * it with an empty list.
     */
    private List<String> openedFBlocks = new ArrayList<>();
    /**
     * Tab that doneMonitor makes active again, if one was recorded.
     */
    private String openedTabBeforeMonitoring;

    /**
     * Returning monitor manager singleton
     */
    public static MonitorManager getMonitorManager() {
        return MonitorManager.monitorManagerInstance;
    }

    /**
     * Initialise monitoring
     */
    public synchronized void initMonitor() {
        // Reads the active project fresh for each session; later cycles and getActiveProject use
        // this stored value.
        activeProject = RootData.getRootData().getProjects().getActiveProject();
        activeFB = activeProject.getActiveFB();
        // With no active FB the session stays empty: doMonitor returns at once and the error count
        // keeps its previous value.
        if (activeFB == null) {
            return;
        }
        // Sorted before any cycle, because setCellsToMonitor derives the class and instance IDs of
        // variables from the groups returned by getTypesList.
        activeProject.getVariables().sortByTypes();
        // Switches the editor tab into monitoring mode before any value is pushed into it.
        activeFB.getFunctionalBlockEditorTab().setMonitoring(true);
        errors = 0;
    }

    /**
     * Clean after monitoring
     */
    synchronized void doneMonitor() {
        // clear fbView monitoring status
        if (activeFB != null) {
            // activeFB is not cleared here, so getActiveFB still returns the last monitored block
            // after the session ends.
            activeFB.getFunctionalBlockEditorTab().setMonitoring(false);
        }
        // Walks every dockable on the editor desktop so that each FBModuleView, not only the tab
        // of the active FB, leaves monitoring mode.
        DockableState[] dockables = MainWindow.getMainWindow().getTabbedEditor().desktop.getDockables();
        for (DockableState ds : dockables) {
            Dockable dockable = ds.getDockable();
            if (dockable instanceof FBModuleView) {
                ((FBModuleView) dockable).setMonitoring(false);
            }
        }
        if (activeProject != null) {
            // Monitoring tabs are closed before the FBs recorded in closedFBs are reopened and
            // before the earlier tab is activated, so the restored tab wins.
            Actions.closeAllFBsMonitoring(activeProject);
            for (String fbName : closedFBs) {
                Actions.openFB(activeProject, fbName, false);
            }
            // postavi ponovo je orginalni activni tab koji je bio prije online monitoringa
            if (openedTabBeforeMonitoring != null) {
                activeProject.setActiveTab(openedTabBeforeMonitoring);
            }
            // clear view list after exiting monitoring
            for (int i = 0; i < activeProject.getFunctionalBlocksCount(); i++) {
                FBModule fb = activeProject.getFunctionalBlock(i);
                fb.resetfbViewList();
            }
        }
        // Forgets every recorded path so containsFBPath answers false for all of them until new
        // ones are added.
        openedFBlocks = new ArrayList<>();
    }

    /**
     * Return monitoring status
     */
    public String getStatus() {
        // status01 after a cycle that got through, status02 with the error count after
        // communication, checksum or no-response errors; the paths through handleUnknownException
        // leave the previous text in place.
        return lastStatus;
    }

    /**
     * Do monitoring
     */
    synchronized void doMonitor(ModbusCommunicator communicator) {

        // nothing to monitor without an active FB
        if (activeFB == null) {
            // initMonitor found no active FB, so there is nothing to query.
            return;
        }

        // preuzimam sve registre iz aktivnog prozora:
        ModbusObjectData allData = new ModbusObjectData();
        // Runs outside the try below, so an exception while gathering units, such as the
        // IllegalStateException from getTypeAndInstanceForVariable, reaches the caller instead of
        // these handlers.
        setCellsToMonitor(allData);
        try {
            // ako imam adresa za monitoring u aktivnom prozoru 
            if (allData.getData().size() > 0) {
                LOGGER.debug("All data size: {}", allData.getData().size());
                // the active project may be null if monitoring was stopped meanwhile
                if (Projects.getProjects().getActiveProject() != null) {
                    // C2 controllers get the data in several smaller requests; CPU21 gets it in
                    // one; any other series sends nothing yet still records a successful status
                    // below.
                    if (Projects.getProjects().getActiveProject().isC2Series()) {
                        // split the data into requests that stay below 192 bytes
                        ModbusObjectData dataAdd = new ModbusObjectData();
                        ArrayList<ModbusObjectData> list = new ArrayList<>();
                        // Each request starts with 8 bytes of response overhead; every unit adds 4
                        // bytes to the request and its own size to the response.
                        int requestSize = 0, responseSize = 8, dataSize;
                        for (ModbusObjectDataUnit dataUnit : allData.getData()) {
                            // ako je fb smijestam broj ulaza i izlaza u njegovu velicinu
                            if (dataUnit instanceof ModbusObjectDataFunctionBlock) {
                                // A block unit was added with size 0 in setCellsToMonitor; its
                                // real size is set here before it counts toward the batch limit.
                                dataSize = getBlockResponseSize((ModbusObjectDataFunctionBlock) dataUnit);
                                ((ModbusObjectDataFunctionBlock) dataUnit).setSize(dataSize);
                            } else {
                                dataSize = dataUnit.getSize();
                            }
                            requestSize += 4;
                            responseSize += dataSize;
                            // When either running total reaches 192, the batch so far is closed
                            // and this unit opens a new one with totals reset to 4 and 8 plus its
                            // size. With units of 60 bytes the response totals are 68, 128 and
                            // 188, and the fourth unit gives 248, so three units form the first
                            // request and the fourth starts the second.
                            if (responseSize >= 192 || requestSize >= 192) {
                                list.add(dataAdd);
                                dataAdd = new ModbusObjectData();
                                requestSize = 0;
                                responseSize = 8;
                                requestSize += 4;
                                responseSize += dataSize;
                            }
                            dataAdd.addData(dataUnit);
                        }
                        // Adds the batch still open after the loop unless the list already holds
                        // it.
                        if (!list.contains(dataAdd)) {
                            list.add(dataAdd);
                        }
                        // Batches go out one at a time in order; each reply is stored in its batch
                        // and pushed to the editor before the next request, and an exception in
                        // any batch skips the remaining ones.
                        for (ModbusObjectData data : list) {
                            MonitorResponse response = Monitor.monitor(communicator, data);
                            data.update(response);
                            updateMonitorVariables(data);
                        }
                    } else if (Projects.getProjects().getActiveProject().isCPU21()) {
                        // Block sizes are still set for CPU21 so that the reply bytes can be split
                        // per unit, but no size limit is applied.
                        for (ModbusObjectDataUnit dataUnit : allData.getData()) {
                            // ako je fb smijestam broj ulaza i izlaza u njegovu velicinu
                            if (dataUnit instanceof ModbusObjectDataFunctionBlock) {
                                int dataSize = getBlockResponseSize((ModbusObjectDataFunctionBlock) dataUnit);
                                ((ModbusObjectDataFunctionBlock) dataUnit).setSize(dataSize);
                            }
                        }

                        MonitorResponse response = Monitor.monitor(communicator, allData);
                        allData.update(response);
                        updateMonitorVariables(allData);
                    }
                    // Reached after all requests of the cycle have been answered; clearing
                    // noResponse here ends any run of retries.
                    lastStatus = MessageFormat.format(RootData.language.getString("lmonitor.status01"), errors);
                    noResponse = 0;
                }
            }
        } catch (CommunicationException e) {
            // communication error
            LOGGER.error("Communication error", e);
            errors++;
            lastStatus = MessageFormat.format(RootData.language.getString("lmonitor.status02"), errors);
            OnlineStatus.getOnlineStatus().setMonitorActive(false);
            Actions.showErrorDialog(e.getMessage());
        } catch (BadChecksumException ex) {
            LOGGER.error("Bad checksum error", ex);
            errors++;
            lastStatus = MessageFormat.format(RootData.language.getString("lmonitor.status02"), errors);
            // The first checksum error only warns and lets the next cycle run; the second one in a
            // row stops monitoring and returns before refreshStatus.
            if (badChecksum) {
                badChecksum = false;
                EditorConsole.writeStdErrLn(RootData.language.getString("console.msg05") + ": " + ex.getMessage());
                OnlineStatus.getOnlineStatus().setMonitorActive(false);
                if (ex.getMessage() != null) {
                    Actions.showErrorDialog(ex.getMessage(), "Communication error");
                }
                return;
            } else {
                EditorConsole.writeWarningErr(RootData.language.getString("console.msg05") + ": " + ex.getMessage());
                EditorConsole.writeStdWarningLn("  -> Monitoring continues");
                badChecksum = true;
                noResponse = 0;
            }
        } catch (SerialPortException spex) {
            LOGGER.error("Caught serial port exception", spex.getMessage());
            // A serial port error with no earlier no-response failure is treated as fatal; during
            // a run of retries it counts as one more no-response failure.
            if (noResponse <= 0) {
                handleUnknownException(spex.getMessage());
                return;
            } else {
                handleNoResponse(new NoResponseException());
            }
        } catch (NoResponseException ex) {
            // Java takes the first matching catch, so the more specific handlers above run before
            // the general ModbusException and Exception handlers below.
            handleNoResponse(ex);
        } catch (ModbusException mbex) {
            // Prefers the detail message so the dialog shows the most specific text available.
            String message = mbex.getDetailMessage() != null ? mbex.getDetailMessage() : mbex.getMessage();
            handleUnknownException(message);
            return;
        } catch (Exception ex) {
            LOGGER.error("Unknown monitor error", ex);
            handleUnknownException(ex.getMessage());
            return;
        }
        OnlineStatus.getOnlineStatus().refreshStatus();
    }

    /**
     * Counts one failure and clears badChecksum. While noResponse is at most 3 it warns,
     * increments the counter and waits COMM_WAIT_TIMEOUT before returning to the caller's next
     * cycle; failures with noResponse at 0, 1, 2 and 3 retry and the fifth in a row stops
     * monitoring.
     */
    private void handleNoResponse(NoResponseException ex) {
        LOGGER.error("No response from device", ex);
        errors++;
        lastStatus = MessageFormat.format(RootData.language.getString("lmonitor.status02"), errors);
        badChecksum = false;
        if (noResponse > MAX_NO_RESPONSE_RETRY_COUNT) {
            EditorConsole.writeStdErrLn(RootData.language.getString("console.msg05") + ": " + ex.getMessage());
            OnlineStatus.getOnlineStatus().setMonitorActive(false);
            if (ex.getMessage() != null) {
                Actions.showErrorDialog(ex.getMessage(), "Communication error");
            }
            // Besides clearing the active flag, asks OnlineStatus to stop the monitor and resets
            // the counter so a later session starts from zero retries.
            OnlineStatus.getOnlineStatus().stopMonitor();
            noResponse = 0;
            return;
        } else {
            EditorConsole.writeWarningErr(RootData.language.getString("console.msg05") + ": " + ex.getMessage());
            EditorConsole.writeStdWarningLn("  -> Monitoring continues");
            noResponse++;
            try {
                Thread.sleep(COMM_WAIT_TIMEOUT);
            } catch (InterruptedException iex) {
                LOGGER.error("Thread sleep interrupted", iex);
            }
        }
    }

    /**
     * Ends monitoring for an error outside the retry policy: counts it, writes it to the console
     * and shows a dialog only when there is a message; lastStatus is not updated here.
     */
    private void handleUnknownException(String message) {
        errors++;
        EditorConsole.writeStdErrLn(RootData.language.getString("console.msg05") + ": " + message);
        OnlineStatus.getOnlineStatus().setMonitorActive(false);

        if (message != null) {
            Actions.showErrorDialog(message, "Communication error");
        }
    }

    /**
     * Response size of one block unit. A unit whose class and instance match a block in the editor
     * tab gets the struct size computed by calaculateBlockSize; a variable unit gets 32 when
     * isString matches its name, otherwise the size of its declared type, and 32 when the variable
     * or its type cannot be found.
     */
    private int getBlockResponseSize(ModbusObjectDataFunctionBlock dataFB) {
        int fbType = dataFB.getClassID();
        int instance = dataFB.getInstanceID();
        List<ViewableBlockObject> viewableBlocks = getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().getBlocks();
        Optional<ViewableBlockObject> optionalBlock = viewableBlocks.stream().filter(vb -> vb.getBlockObject().getTypeID() == fbType
                && vb.getBlockObject().getInstanceID() == instance).findFirst();
        if (optionalBlock.isPresent()) {
            ViewableBlockObject vb = optionalBlock.get();
            return calaculateBlockSize(vb);
        } else {
            if (isString(dataFB)) {
                return 32;
            }
            VariableEntry variableEntry = getMonitorManager().getActiveProject().getVariables().getEntryForName(dataFB.getName());
            if (variableEntry != null) {
                String cType = variableEntry.getType();
                if (cType != null) {
                    return StructUtils.getDataTypeSize(cType);
                }
            }
            return 32;
        }
    }

    /**
     * Returns true when the name of the unit equals the name of any input variable, output
     * variable, input pin, output pin or block in the active FB's editor tab, and false when there
     * is no active FB or tab.
     */
    private boolean isString(ModbusObjectDataFunctionBlock dataFB) {
        try {
            FBModule activeFB = RootData.getRootData().getProjects().getActiveProject().getActiveFB();

            if (activeFB != null && activeFB.getFunctionalBlockEditorTab() != null) {
                List<ViewableIn> inputVars = activeFB.getFunctionalBlockEditorTab().getInputVariables();
                for (ViewableIn v : inputVars) {
                    if (v.getIn().getName().equals(dataFB.getName())) {
                        return true;
                    }
                }
                List<ViewableOut> outputVars = activeFB.getFunctionalBlockEditorTab().getOutputVariables();
                for (ViewableOut v : outputVars) {
                    if (v.getOut().getName().equals(dataFB.getName())) {
                        return true;
                    }
                }
                List<ViewableIn> inputs = activeFB.getFunctionalBlockEditorTab().getInputs();
                for (ViewableIn v : inputs) {
                    if (v.getIn().getName().equals(dataFB.getName())) {
                        return true;
                    }
                }
                List<ViewableOut> outputs = activeFB.getFunctionalBlockEditorTab().getOutputs();
                for (ViewableOut v : outputs) {
                    if (v.getOut().getName().equals(dataFB.getName())) {
                        return true;
                    }
                }
                List<ViewableBlockObject> blocks = activeFB.getFunctionalBlockEditorTab().getBlocks();
                for (ViewableBlockObject v : blocks) {
                    if (v.getBlockObject().getName().equals(dataFB.getName())) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            System.out.println("DEBUG JOHNDOE 001: null je nesto");
            return false;
        }
    }

    /**
     * Update monitor variables in aktive functional block after dataRegister
     *
     * @param data
     */
    protected final void updateMonitorVariables(ModbusObjectData data) {
        // Register units are written by register name; block and variable units are decoded by
        // updateMonitorVariablesFB. The properties panel is refreshed once after all units.
        for (ModbusObjectDataUnit dataUnit : data.getData()) {

            if (dataUnit instanceof ModbusObjectDataRegister) {
                ModbusObjectDataRegister dataRegister = (ModbusObjectDataRegister) dataUnit;
                int ID = dataRegister.getModbusObjectRegisterType().getCode();
                boolean isForced = false;
                // Only register types whose codes lie in the IX to IL or QX to QL ranges carry a
                // forced flag; all others are shown as not forced.
                if ((ID >= ModbusObjectRegisterType.IX.getCode() && ID <= ModbusObjectRegisterType.IL.getCode())
                        || (ID >= ModbusObjectRegisterType.QX.getCode() && ID <= ModbusObjectRegisterType.QL.getCode())) {
                    isForced = dataRegister.isForced();
                }
                // Monitoring may have been switched off during this cycle, so values are written
                // only while it is still active.
                if (OnlineStatus.getOnlineStatus().isMonitorActive()) {
                    getMonitorManager().getActiveFB().getFunctionalBlockEditorTab()
                            .putInOutCurrentValue(dataRegister.getRegister(), convertUnsignedToSigned(dataRegister), isForced);
                }
            } else if (dataUnit instanceof ModbusObjectDataFunctionBlock) {
                updateMonitorVariablesFB((ModbusObjectDataFunctionBlock) dataUnit);
            }
        }
        if (OnlineStatus.getOnlineStatus().isMonitorActive()) {
            getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().refreshPropertiesPanel();
        }
    }

    /**
     * Reinterprets the raw register value as a signed number of the register's width; for a 1-byte
     * register 200 becomes -56.
     */
    private String convertUnsignedToSigned(ModbusObjectDataRegister dataRegister) {
        int size = dataRegister.getSizeBytes();
        long adaptedValue = 0;
        // Widths other than 1, 2, 4 and 8 leave adaptedValue at 0, so the shown value is "0".
        switch (size) {
            case 1:
                adaptedValue = adaptUnsignedValue(dataRegister.getValue(), Byte.MAX_VALUE);
                break;
            case 2:
                adaptedValue = adaptUnsignedValue(dataRegister.getValue(), Short.MAX_VALUE);
                break;
            case 4:
                adaptedValue = adaptUnsignedValue(dataRegister.getValue(), Integer.MAX_VALUE);
                break;
            case 8:
                adaptedValue = adaptUnsignedValue(dataRegister.getValue(), Long.MAX_VALUE);
                break;
        }
        return Long.toString(adaptedValue);
    }

    /**
     * Values above the signed maximum wrap by 2 times (maximum + 1): for 2 bytes, 65535 - 65536
     * gives -1. With Long.MAX_VALUE no long is larger, so 8-byte values come back unchanged.
     */
    private long adaptUnsignedValue(long original, long maximum) {
        if (original > maximum) {
            return original - (2 * (maximum + 1));
        }
        return original;
    }

    /**
     * Update monitor variables for FBs
     *
     * @param dataFB
     */
    private void updateMonitorVariablesFB(ModbusObjectDataFunctionBlock dataFB) {
        // A unit that matches a block by class and instance is decoded pin by pin with the same
        // member layout as calaculateBlockSize; any other unit is taken as a variable and decoded
        // from offset 0.
        int fbType = dataFB.getClassID();
        int instance = dataFB.getInstanceID();
        Project project = getMonitorManager().getActiveProject();
        List<ViewableBlockObject> viewableBlocks = getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().getBlocks();
        Optional<ViewableBlockObject> optionalBlock = viewableBlocks.stream().filter(vb -> vb.getBlockObject().getTypeID() == fbType
                && vb.getBlockObject().getInstanceID() == instance).findFirst();
        if (optionalBlock.isPresent()) {
            ViewableBlockObject vb = optionalBlock.get();
            BlockObject blockObject = vb.getBlockObject();
            // One slot per member. For a block with enable, 3 inputs including En, 2 outputs
            // including En0, 1 parameter and no locals: 3 + 1 + 1 + 0 + 0 = 5 slots for 2 inputs,
            // 1 output, 1 parameter and the trailing BIT. This relies on exactly one En input and
            // one En0 output when the block has enable.
            int totalSize = blockObject.getInList().size()
                    + (blockObject.getBlock().isHaveEnable() ? (blockObject.getOutList().size() - 1) : blockObject.getOutList().size())
                    + blockObject.getParameters().size()
                    + blockObject.getLocals().size()
                    + (blockObject.getBlock().isHaveEnable() ? 0 : 1);
            String[] structMembers = new String[totalSize];
            Pair<String, String>[] nameTypePairs = new Pair[totalSize];
            int k = 0;
            for (Pin in : blockObject.getInList()) {
                String name = in.getPinName();
                // With enable the En input is not a member here; its value comes from the trailing
                // BIT instead.
                if (blockObject.getBlock().isHaveEnable() && name.equals("En")) {
                    continue;
                }
                // A pin name with a bracket suffix turns into an inline array type, so pin "IN[4]"
                // of C type WORD becomes "WORD[4]".
                String type = name.contains("[") ? in.getInOut().getTypeC() + name.substring(name.indexOf('['), name.indexOf(']') + 1) : in.getInOut().getTypeC();
                structMembers[k] = type;
                nameTypePairs[k++] = Pair.of(name, type);
            }
            for (Pin out : blockObject.getOutList()) {
                String name = out.getPinName();
                if (blockObject.getBlock().isHaveEnable() && name.equals("En0")) {
                    continue;
                }
                String type = name.contains("[") ? out.getInOut().getTypeC() + name.substring(name.indexOf('['), name.indexOf(']') + 1) : out.getInOut().getTypeC();
                structMembers[k] = type;
                nameTypePairs[k++] = Pair.of(name, type);
            }
            for (BlockObjectParameter p : blockObject.getParameters()) {
                String name = p.getName();
                String type = name.contains("[") ? p.getTypeC() + name.substring(name.indexOf('['), name.indexOf(']') + 1) : p.getTypeC();
                structMembers[k] = type;
                nameTypePairs[k++] = Pair.of(name, type);
            }
            for (BlockObjectLocal l : blockObject.getLocals()) {
                String name = l.getName();
                String type = name.contains("[") ? l.getTypeC() + name.substring(name.indexOf('['), name.indexOf(']') + 1) : l.getTypeC();
                structMembers[k] = type;
                nameTypePairs[k++] = Pair.of(name, type);
            }
            // Every layout ends with a one-bit enable member named En; it must stay last so that
            // offsets match the size from calaculateBlockSize.
            structMembers[k] = "BIT";
            nameTypePairs[k++] = Pair.of("En", "BIT");
            // StructUtils.process yields each member's byte offset in the same order as
            // nameTypePairs, so index i links a name to its location.
            StructUtils.StructInfo struct = StructUtils.process(structMembers);
            byte[] fbData = dataFB.getValues();
            for (int i = 0; i < nameTypePairs.length; i++) {
                String name = nameTypePairs[i].getKey();
                String cType = nameTypePairs[i].getValue();
                int location = struct.locations[i];
                // Values are keyed as type ID, slash, instance ID, dash, pin name, for example
                // "12/3-IN"; nested fields and elements extend this key.
                String key = blockObject.getTypeID() + "/" + blockObject.getInstanceID() + "-" + name;
                // Named data types are tested on the full type string first; only types not known
                // to the project and carrying a bracket are treated as inline arrays.
                if (project.getDataTypes().isStructure(cType)) {
                    getValueForStruct(cType, key, fbData, location, true);
                } else if (project.getDataTypes().isArray(cType)) {
                    getValueForArray(cType, key, fbData, location, true);
                } else if (project.getDataTypes().isEnum(cType)) {
                    getValueForEnum(cType, key, fbData, location, true);
                } else if (cType.contains("[")) {
                    // "WORD[4]" gives a size of 4 and the element type WORD.
                    int size = Integer.parseInt(cType.substring(cType.indexOf('[') + 1, cType.indexOf(']')));
                    String arrayType = cType.substring(0, cType.indexOf("["));
                    getValueForUndefinedArray(arrayType, size, key, fbData, location, true);
                } else {
                    String value = getValue(cType, fbData, location);
                    getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().putFBCurrentValue(key, value);
                    // The enable value is also stored under the En0 key so the enable output pin
                    // shows the same value.
                    if (name.equals("En")) {
                        getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().putFBCurrentValue(key + "0", value);
                    }
                }
            }
        } else {
            // A unit without a matching block must be a project variable; when no variable has its
            // name the unit is skipped with a console warning.
            VariableEntry variableEntry = getMonitorManager().getActiveProject().getVariables().getEntryForName(dataFB.getName());
            if (variableEntry == null) {
                EditorConsole.writeWarningErr("Received null for variable entry ");
                return;
            }
            String cType = variableEntry.getType();
            byte[] varData = dataFB.getValues();
            // Variables are decoded from offset 0 of their own reply bytes and keyed by their
            // plain name, using the in/out value map rather than the block map.
            if (project.getDataTypes().isStructure(cType)) {
                getValueForStruct(cType, dataFB.getName(), varData, 0, false);
            } else if (project.getDataTypes().isArray(cType)) {
                getValueForArray(cType, dataFB.getName(), varData, 0, false);
            } else if (project.getDataTypes().isEnum(cType)) {
                getValueForEnum(cType, dataFB.getName(), varData, 0, false);
            } else {
                String value = getValue(cType, varData, 0);
                getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().putInOutCurrentValue(dataFB.getName(), value, false);
            }
        }
    }

    /**
     * Field offsets come from processing the structure's field types in declaration order, and
     * each is added to the structure's own location. Nested named types recurse with the key
     * extended by a slash and the field name, for example "12/3-cfg/speed".
     */
    private void getValueForStruct(String cType, String key, byte[] data, int location, boolean isFB) {
        DataTypes dataTypes = getMonitorManager().getActiveProject().getDataTypes();
        Structure struct = dataTypes.getStructure(cType);
        String[] fields = struct.getStructureFields().stream().map(f -> f.getType()).toArray(String[]::new);
        StructUtils.StructInfo structInfo = StructUtils.process(fields);
        for (int i = 0; i < struct.getStructureFields().size(); i++) {
            StructureField f = struct.getStructureFields().get(i);
            if (dataTypes.isStructure(f.getType())) {
                getValueForStruct(f.getType(), key + "/" + f.getName(), data, location + structInfo.locations[i], isFB);
            } else if (dataTypes.isArray(f.getType())) {
                getValueForArray(f.getType(), key + "/" + f.getName(), data, location + structInfo.locations[i], isFB);
            } else if (dataTypes.isEnum(f.getType())) {
                getValueForEnum(f.getType(), key + "/" + f.getName(), data, location + structInfo.locations[i], isFB);
            } else {
                String value = getValue(f.getType(), data, location + structInfo.locations[i]);
                if (isFB) {
                    getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().putFBCurrentValue(key + "/" + f.getName(), value);
                } else {
                    getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().putInOutCurrentValue(key + "/" + f.getName(), value, false);
                }
            }
        }
    }

    /**
     * Elements are laid out back to back: the element at flat position i starts at location + i
     * times the element size. Keys append one "/[n]" per dimension index as listed by
     * Array.getArrayMembers, so the first element of a two-dimensional array ends in "/[0]/[0]".
     */
    private void getValueForArray(String cType, String key, byte[] data, int location, boolean isFB) {
        DataTypes dataTypes = getMonitorManager().getActiveProject().getDataTypes();
        sybetro.project.datatypes.arrays.Array array = dataTypes.getArray(cType);
        String arrayType = array.getType();
        int arrayTypeSize = StructUtils.getDataTypeSize(arrayType);
        boolean isStruct = false;
        boolean isArray = false;
        boolean isEnum = false;
        if (dataTypes.isStructure(arrayType)) {
            isStruct = true;
        } else if (dataTypes.isArray(arrayType)) {
            isArray = true;
        } else if (dataTypes.isEnum(arrayType)) {
            isEnum = true;
        }
        List<List<Integer>> arrayMembers = Array.getArrayMembers(array);
        for (int i = 0; i < arrayMembers.size(); i++) {
            List<Integer> a = arrayMembers.get(i);
            StringBuilder memberKey = new StringBuilder(key);
            a.stream().forEach(index -> memberKey.append("/[").append(index).append("]"));
            int memberLocation = location + (i * arrayTypeSize);
            if (isStruct) {
                getValueForStruct(arrayType, memberKey.toString(), data, memberLocation, isFB);
            } else if (isArray) {
                getValueForArray(arrayType, memberKey.toString(), data, memberLocation, isFB);
            } else if (isEnum) {
                getValueForEnum(arrayType, memberKey.toString(), data, memberLocation, isFB);
            } else {
                String value = getValue(arrayType, data, memberLocation);
                if (isFB) {
                    getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().putFBCurrentValue(memberKey.toString(), value);
                } else {
                    getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().putInOutCurrentValue(memberKey.toString(), value, false);
                }
            }
        }
    }

    /**
     * Same walk as getValueForArray for an array declared only through a bracket suffix: one
     * dimension, indexes 0 to size - 1, each element at location + i times the element size.
     */
    private void getValueForUndefinedArray(String arrayType, int size, String key, byte[] data, int location, boolean isFB) {
        DataTypes dataTypes = getMonitorManager().getActiveProject().getDataTypes();
        int arrayTypeSize = StructUtils.getDataTypeSize(arrayType);
        boolean isStruct = false;
        boolean isArray = false;
        boolean isEnum = false;
        if (dataTypes.isStructure(arrayType)) {
            isStruct = true;
        } else if (dataTypes.isArray(arrayType)) {
            isArray = true;
        } else if (dataTypes.isEnum(arrayType)) {
            isEnum = true;
        }
        for (int i = 0; i < size; i++) {
            StringBuilder memberKey = new StringBuilder(key);
            memberKey.append("/[").append(i).append("]");
            int memberLocation = location + (i * arrayTypeSize);
            if (isStruct) {
                getValueForStruct(arrayType, memberKey.toString(), data, memberLocation, isFB);
            } else if (isArray) {
                getValueForArray(arrayType, memberKey.toString(), data, memberLocation, isFB);
            } else if (isEnum) {
                getValueForEnum(arrayType, memberKey.toString(), data, memberLocation, isFB);
            } else {
                String value = getValue(arrayType, data, memberLocation);
                if (isFB) {
                    getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().putFBCurrentValue(memberKey.toString(), value);
                } else {
                    getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().putInOutCurrentValue(memberKey.toString(), value, false);
                }
            }
        }
    }

    private void getValueForEnum(String cType, String key, byte[] data, int location, boolean isFB) {
        // Enums are read as one signed byte. Only values from 0 to fields.size() - 1 are replaced
        // by "Enum.field = n". Anything else, including bytes above 127, which read as negative,
        // stays the plain number.
        String value = getValue("BYTE", data, location);
        DataTypes dataTypes = getMonitorManager().getActiveProject().getDataTypes();
        sybetro.project.datatypes.enums.Enum e = dataTypes.getEnum(cType);
        try {
            EnumFields fields = e.getFields();
            int intValue = Integer.parseInt(value);
            if (intValue >= 0 && intValue < fields.size()) {
                value = e.getName() + "." + fields.get(intValue) + " = " + value;
            }
        } catch (NumberFormatException nfe) {
        }
        // The isFB flag chooses between the block value map and the in/out value map, matching the
        // caller at the top of the recursion.
        if (isFB) {
            getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().putFBCurrentValue(key, value);
        } else {
            getMonitorManager().getActiveFB().getFunctionalBlockEditorTab().putInOutCurrentValue(key, value, false);
        }
    }

    /**
     * Formats the value of a C type at the given byte offset. A bracket suffix turns the type into
     * a list of length elements printed as "[ a, b ]"; a length of -1 means a single scalar. Types
     * not handled by the switch give null.
     */
    private String getValue(String cType, byte[] array, int location) throws NumberFormatException {
        int length = -1;
        if (cType.equals("STRING")) {
            // string length up to the terminating zero, at most 32 bytes
            for (length = 0; length < 32 && location + length < array.length; length++) {
                if (array[location + length] == 0) {
                    break;
                }
            }
        } else if (cType.contains("[")) {
            length = Integer.parseInt(cType.substring(cType.indexOf('[') + 1, cType.indexOf(']')));
            cType = cType.substring(0, cType.indexOf("["));
        }
        String value = null;
        switch (cType) {
            case "BIT":
            case "BYTE":
            case "int8_t":
            case "uint8_t":
                if (length == -1) {
                    // Java bytes are signed, so a raw byte of 200 is shown as -56 here.
                    value = "" + array[location];
                } else {
                    value = "[ ";
                    for (int l = 0; l < length; l++) {
                        value += array[location + l];
                        if (l + 1 != length) {
                            value += ", ";
                        }
                    }
                    value += " ]";
                }
                break;
            case "WORD":
            case "int16_t":
            case "uint16_t":
                if (length == -1) {
                    // Reads two bytes at location with ByteUtils' low-high reader; array elements
                    // are taken 2 bytes apart.
                    value = "" + ByteUtils.get2BSignedIntLowHigh(array, location);
                } else {
                    value = "[ ";
                    for (int k = 0; k < length; k++) {
                        int index = location + (2 * k);
                        if (index >= array.length) {
                            break; // stop at the end of the received data
                        }
                        value += ByteUtils.get2BSignedIntLowHigh(array, location + (2 * k));
                        if (k + 1 != length) {
                            value += ", ";
                        }
                    }
                    value += " ]";
                }
                break;
            case "DWORD":
            case "int32_t":
            case "uint32_t":
                if (length == -1) {
                    value = "" + ByteUtils.get4BSignedIntLowHigh(array, location);
                } else {
                    value = "[ ";
                    for (int l = 0; l < length; l++) {
                        value += ByteUtils.get4BSignedIntLowHigh(array, location + (l * 4));
                        if (l + 1 != length) {
                            value += ", ";
                        }
                    }
                    value += " ]";
                }
                break;
            case "FLOAT":
                if (length == -1) {
                    value = "" + ByteUtils.get4BFloatLowHigh(array, location);
                } else {
                    value = "[ ";
                    for (int l = 0; l < length; l++) {
                        value += ByteUtils.get4BFloatLowHigh(array, location + (l * 4));
                        if (l + 1 != length) {
                            value += ", ";
                        }
                    }
                    value += " ]";
                }
                break;
            case "LWORD":
            case "int64_t":
            case "uint64_t":
                if (length == -1) {
                    value = "" + ByteUtils.get8BSignedLongLowHigh(array, location);
                } else {
                    value = "[ ";
                    for (int l = 0; l < length; l++) {
                        if (location + (l * 8) + 8 > array.length) {
                            break; // stop at the end of the received data
                        }
                        value += ByteUtils.get8BSignedLongLowHigh(array, location + (l * 8));
                        if (l + 1 != length) {
                            value += ", ";
                        }
                    }
                    value += " ]";
                }
                break;
            case "STRING":
                // Copies the length found by the scan above, so the zero terminator is not part of
                // the text; the bytes are decoded with the platform's default charset.
                byte[] b = new byte[length];
                System.arraycopy(array, location, b, 0, length);
                value = new String(b);
                break;
            case "VOID":
                long currValue;
                // Shows the 8 bytes at location as one hexadecimal number.
                currValue = ByteUtils.get8BSignedLongLowHigh(array, location);
                value = "0x" + Long.toHexString(currValue);
                break;
        }
        return value;
    }

    /**
     * Fills data with everything the active FB's editor tab shows: physical inputs and outputs as
     * registers, blocks with their class and instance, and in/out variables as block-type units.
     * Requires activeFB to be non-null, which doMonitor checks before calling.
     */
    private void setCellsToMonitor(ModbusObjectData data) {
        if (activeProject == null) {
            return;
        }
        Constants constants = activeProject.getUserConstants();
        SymbolsTable symbolsTable = activeProject.getUserSymbolsTable();
        List<List<VariableEntry>> typesList = activeProject.getVariables().getTypesList();

        List<ViewableIn> inputs = activeFB.getFunctionalBlockEditorTab().getInputs();
        List<ViewableOut> outputs = activeFB.getFunctionalBlockEditorTab().getOutputs();
        List<ViewableBlockObject> blocks = activeFB.getFunctionalBlockEditorTab().getBlocks();
        List<ViewableIn> inputVars = activeFB.getFunctionalBlockEditorTab().getInputVariables();
        List<ViewableOut> outputVars = activeFB.getFunctionalBlockEditorTab().getOutputVariables();

        // Inputs that name a constant or are not physical are skipped; the rest are resolved to
        // addresses through the symbols table, and addresses already present are not added twice.
        inputs.stream()
                .filter(in -> !constants.containsConstant(in.getIn().getName()))
                .filter(in -> in.isPhysicalIn())
                .map(in -> Expressions.replaceToAddresses(in.getIn().getName(), symbolsTable, constants, null))
                .filter(val -> !data.containsDataUnit(val))
                .forEach(val -> addRegister(data, val));
        outputs.stream()
                .filter(out -> out.isPhysicalOut())
                .map(out -> Expressions.replaceToAddresses(out.getOut().getName(), symbolsTable, constants, null))
                .filter(val -> !data.containsDataUnit(val))
                .forEach(val -> addRegister(data, val));
        // The 192-byte limit matches the request split in doMonitor; larger blocks are not
        // monitored and are flagged in the editor through addTooBigBlock.
        blocks.stream()
                .filter(vb -> {
                    if (calaculateBlockSize(vb) <= 192) {
                        return true;
                    }
                    FBModuleView fb = getMonitorManager().getActiveFB().getFunctionalBlockEditorTab();
                    fb.addTooBigBlock(vb);
                    return false;
                })
                .map(vb -> vb.getBlockObject()).forEach(block -> {
                    try {
                        // The unit name joins block name, type ID and instance ID with colons;
                        // size 0 is a placeholder that doMonitor replaces via
                        // getBlockResponseSize.
                        data.addFB(block.getBlockName() + ":" + block.getTypeID() + ":"
                                + block.getInstanceID(), block.getTypeID(), block.getInstanceID(), 0);
                    } catch (MaximumDataReached | MonitoringStartedCantChangeData | RegisterAlreadyAdded ex) {
                        LOGGER.error("An error occured", ex);
                    }
                });
        // Variable class IDs start just above the number of block types, so they cannot coincide
        // with a block's class ID.
        int blocksCount = FBManager.getInstance().getAllBlockTypes().size();
        inputVars.stream().forEach(v -> {
            Pair<Integer, Integer> pair = getTypeAndInstanceForVariable(typesList, v.getIn().getName(), blocksCount);
            try {
                data.addFB(v.getIn().getName(), pair.getLeft(), pair.getRight(), 0);
            } catch (MaximumDataReached | MonitoringStartedCantChangeData | RegisterAlreadyAdded ex) {
                LOGGER.error("An error occured", ex);
            }
        });
        outputVars.stream().forEach(v -> {
            Pair<Integer, Integer> pair = getTypeAndInstanceForVariable(typesList, v.getOut().getName(), blocksCount);
            try {
                data.addFB(v.getOut().getName(), pair.getLeft(), pair.getRight(), 0);
            } catch (MaximumDataReached | MonitoringStartedCantChangeData | RegisterAlreadyAdded ex) {
                LOGGER.error("An error occured", ex);
            }
        });
    }

    /**
     * Adds val as a register only when it matches the pattern below; anything else is ignored
     * without a message, and add failures are only logged.
     */
    public void addRegister(ModbusObjectData data, String val) {
        // Accepts an I, Q, M or S area with an X, B, W, D or L width and 1 to 5 digits, such as
        // "IW12", or a TIM, CNT, ENC, FLT, PID or PWM instance numbered 0 to 255, alone or with a
        // member suffix such as "TIM3.P" or "PID0.KP".
        String reg = "([IQMS][XBWDL](\\d{1,5})|(TIM|CNT|ENC|FLT|PID|PWM)([01]?\\d\\d?|2[0-4]\\d|25[0-5])|"
                + "((TIM([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([ROCSH]|(PB[0-3]|VB[0-3])|(PW[0-1]|VW[0-1])|(P|V)))|"
                + "CNT([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([UDSROCB]|(P|VW0))|"
                + "ENC([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([EOURZCB]|(A|VB[0-3])|VW[0-1]|V)|"
                + "FLT([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([SO]|L|[IQ]W0)|"
                + "PID([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([SIROHLE]|TM|(KP|TI|TD|[IQ]W0|[IO]S|E[0-2]))|"
                + "PWM([01]?\\d\\d?|2[0-4]\\d|25[0-5]).([SO]|(IW0|B))))";
        if (val.matches(reg)) {
            try {
                data.addRegister(val);
            } catch (BadRegisterCode | MaximumDataReached | MonitoringStartedCantChangeData | RegisterAlreadyAdded ex) {
                LOGGER.error("An error occured", ex);
            }
        }
    }

    /**
     * The class ID is blocksCount plus the index of the type group holding the variable and the
     * instance is its position in that group: with 40 block types, the third variable of group 1
     * gives (41, 2).
     */
    private Pair<Integer, Integer> getTypeAndInstanceForVariable(List<List<VariableEntry>> typesList, String variable, int blocksCount) {
        for (int i = 0; i < typesList.size(); i++) {
            List<VariableEntry> list = typesList.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getName().equals(variable)) {
                    return Pair.of(blocksCount + i, j);
                }
            }
        }
        // Thrown when no group holds the name; the caller's catch does not cover it.
        throw new IllegalStateException("Variable \"" + variable + "\" not found!");
    }

    /**
     * Return active FB
     */
    public synchronized FBModule getActiveFB() {
        return activeFB;
    }

    /**
     * Not synchronized, unlike getActiveFB; returns the project captured by the last initMonitor.
     */
    public Project getActiveProject() {
        return activeProject;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes by the caller show up in
     * doneMonitor.
     */
    public void setClosedFBs(List<String> closedFBs) {
        this.closedFBs = closedFBs;
    }

    /**
     * Compares with equals against every path recorded since the last doneMonitor.
     */
    public boolean containsFBPath(String blockPath) {
        for (String fb : openedFBlocks) {
            if (fb.equals(blockPath)) {
                return true;
            }
        }
        return false;
    }

    public void addFBToList(String blockName) {
        this.openedFBlocks.add(blockName);
    }

    public void removeFBFromList(String blockName) {
        // Removes only the first equal entry, so a path added twice stays listed once.
        this.openedFBlocks.remove(blockName);
    }

    /**
     * Postavi string aktivnog tab-a koji je otvoren prije online monitoringa
     */
    public void setOpenedTabBeforeMonitoring(String openedTabBeforeMonitoring) {
        this.openedTabBeforeMonitoring = openedTabBeforeMonitoring;
    }

    /**
     * Size in bytes of a block's data on the device: inputs, outputs, parameters and locals in
     * that order plus a trailing BIT, with En and En0 left out when the block has enable, laid out
     * by StructUtils.process. updateMonitorVariablesFB builds the same member list, so the two
     * must change together.
     */
    public static int calaculateBlockSize(ViewableBlockObject vb) {
        BlockObject blockObject = vb.getBlockObject();
        int totalSize = blockObject.getInList().size()
                + (blockObject.getBlock().isHaveEnable() ? (blockObject.getOutList().size() - 1) : blockObject.getOutList().size())
                + blockObject.getParameters().size()
                + blockObject.getLocals().size()
                + (blockObject.getBlock().isHaveEnable() ? 0 : 1);
        String[] structMembers = new String[totalSize];
        int k = 0;
        for (Pin in : blockObject.getInList()) {
            String name = in.getPinName();
            if (blockObject.getBlock().isHaveEnable() && name.equals("En")) {
                continue;
            }
            String type = name.contains("[") ? in.getInOut().getTypeC() + name.substring(name.indexOf('['), name.indexOf(']') + 1) : in.getInOut().getTypeC();
            structMembers[k++] = type;
        }
        for (Pin out : blockObject.getOutList()) {
            String name = out.getPinName();
            if (blockObject.getBlock().isHaveEnable() && name.equals("En0")) {
                continue;
            }
            String type = name.contains("[") ? out.getInOut().getTypeC() + name.substring(name.indexOf('['), name.indexOf(']') + 1) : out.getInOut().getTypeC();
            structMembers[k++] = type;
        }
        for (BlockObjectParameter p : blockObject.getParameters()) {
            String name = p.getName();
            String type = name.contains("[") ? p.getTypeC() + name.substring(name.indexOf('['), name.indexOf(']') + 1) : p.getTypeC();
            structMembers[k++] = type;
        }
        for (BlockObjectLocal l : blockObject.getLocals()) {
            String name = l.getName();
            String type = name.contains("[") ? l.getTypeC() + name.substring(name.indexOf('['), name.indexOf(']') + 1) : l.getTypeC();
            structMembers[k++] = type;
        }
        // The trailing enable bit is counted in every block's size, with or without enable.
        structMembers[k++] = "BIT";
        StructUtils.StructInfo struct = StructUtils.process(structMembers);
        return struct.size;
    }

    public boolean shouldReinitializeCommunicator() {
        // True after at least one no-response failure that has not yet been cleared by a
        // successful cycle, a bad checksum or resetCommunicatorReinit.
        return noResponse > 0;
    }

    public void resetCommunicatorReinit() {
        noResponse = 0;
    }
}
