/*
 * Reads the current values of the active project's watch table from the PLC on each monitor cycle
 * while only the watch monitor runs. doMonitor builds one ModbusObjectData from the table
 * addresses and sends it through Monitor.monitor, as 192-byte chunks for C2 series projects or in
 * one request for CPU21 projects. It then writes the returned values back into the table entries
 * and stores a status text that getStatus hands out. An unexpected failure switches the watch
 * monitor off through OnlineStatus.
 */
package sybetro.online;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataRegister;
import com.velvefen.modbus.ModbusObjectDataUnit;
import com.velvefen.modbus.exceptions.BadRegisterCode;
import com.velvefen.modbus.exceptions.MaximumDataReached;
import com.velvefen.modbus.exceptions.MonitoringStartedCantChangeData;
import com.velvefen.modbus.exceptions.RegisterAlreadyAdded;
import com.velvefen.modbus.services.object.MonitorResponse;

import java.net.ConnectException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.RootData;
import sybetro.online.communication.raw.exceptions.CommunicationException;
import sybetro.project.Projects;
import sybetro.project.watchWindow.WatchTable;
import sybetro.window.view.consoleView.EditorConsole;

public class WatchWindowMonitor {

  /**
   * Created eagerly, so getWatchWindowMonitor never returns null.
   */
  private static WatchWindowMonitor instance = new WatchWindowMonitor();

  /**
   * Stays empty until the first cycle with at least one watch address.
   */
  private String lastStatus = "";
    
  /**
   * Counts only cycles that ended in the general exception branch, since connection and
   * communication errors leave it unchanged; initMonitor sets it back to zero.
   */
  private int errors = 0;

  /**
   * @return instance of the WatchWindowMonitor.
   */
  public static WatchWindowMonitor getWatchWindowMonitor() {
    return instance;
  }
  
  public void initMonitor() {
    errors = 0;
  }

  public String getStatus() {
    return lastStatus;
  }
  
  /**
   * This method is called from MonitorThread on each monitor cycle to read the watch table
   * values from the PLC.
   */
  synchronized void doMonitor(ModbusCommunicator communicator) {
    // create monitor commands
    ModbusObjectData allData = new ModbusObjectData();
    setValuesToMonitor(allData);

    try {
      // With an empty watch table nothing is sent and the status keeps its old text, but
      // refreshStatus below still runs.
      if (allData.getData().size() > 0) {
        // split data into messages of at most 192 bytes of request and response
        ModbusObjectData dataAdd = new ModbusObjectData();
        ArrayList<ModbusObjectData> list = new ArrayList<>();

        // Each unit costs 4 request bytes and its own size in response bytes, on top of 8 fixed
        // response bytes. For example, with 4-byte units the 47th unit would bring the response to
        // 196, so every chunk holds 46 units.
        int requestSize = 0;
        int responseSize = 8;

        for (ModbusObjectDataUnit unit : allData.getData()) {
          int dataSize = unit.getSize();
          requestSize += 4;
          responseSize += dataSize;
          if (responseSize > 192 || requestSize > 192) {
            list.add(dataAdd);
            dataAdd = new ModbusObjectData();
            // The unit that overflowed is counted again as the first unit of the new chunk.
            requestSize = 0;
            responseSize = 8;
            requestSize += 4;
            responseSize += dataSize;
          }
          dataAdd.addData(unit);
        }

        // add the last part
        if (!list.contains(dataAdd)) {
          list.add(dataAdd);
        }

        // Only these two project types send anything, and C2 series sends the chunks one after
        // another; for any other project the status is still set to the success message.
        if (Projects.getProjects().getActiveProject() != null
            && Projects.getProjects().getActiveProject().isC2Series()) {
          for (ModbusObjectData data : list) {
            MonitorResponse response = Monitor.monitor(communicator, data);
            // Copies the response values into the chunk's units before they are read back into the
            // table.
            data.update(response);
            updateWatchMonitorVariables(data);
          }
        } else if (Projects.getProjects().getActiveProject() != null
            && Projects.getProjects().getActiveProject().isCPU21()) {
          MonitorResponse response = Monitor.monitor(communicator, allData);
          allData.update(response);
          updateWatchMonitorVariables(allData);
        }

        lastStatus = MessageFormat.format(RootData.language.getString("lmonitor.msg06"), errors);
      }
    } catch (ConnectException exc) {
      // set status to the status
      lastStatus = MessageFormat.format(RootData.language.getString("lmonitor.status02"), errors);
    } catch (CommunicationException e) {
      lastStatus = MessageFormat.format(RootData.language.getString("lmonitor.status02"), errors);
    } catch (Exception ex) {
      // Switching the watch monitor off makes MonitorThread react to the change, and the early
      // return skips the status refresh for this cycle.
      errors++;
      EditorConsole.writeStdErrLn(RootData.language.getString("console.msg03"));
      OnlineStatus.getOnlineStatus().setWatchMonitorActive(false);
      
  	    System.out.println("DO Monitor u WatchWindowMonitor za C2 Series " + ex);
      return;
    }

    // refresh icon on main screen
    OnlineStatus.getOnlineStatus().refreshStatus();
  }
  
  /**
   * Adds each watch address at most once; an address that cannot be registered is logged and left
   * out of the request.
   */
  private void setValuesToMonitor(ModbusObjectData data) {

    if (RootData.getRootData().getProjects().getActiveProject() == null) {
      return;
    }
    
    WatchTable table =
        RootData.getRootData().getProjects().getActiveProject().getWatchTable(); 

    for (int i = 0; i < table.getWatchTableListSize(); i++) {
      String val = table.getEntry(i).getAddress();
      if (!data.containsDataUnit(val)) {
        try {
          data.addRegister(val);
        } catch (MaximumDataReached | MonitoringStartedCantChangeData | RegisterAlreadyAdded | BadRegisterCode ex) {
          Logger.getLogger(WatchWindowMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    }
  }
  
  /**
   * Only register units are written back; a forced bit value is stored as a code instead of the
   * plain value.
   */
  private void updateWatchMonitorVariables(ModbusObjectData data) {
    
    if (RootData.getRootData().getProjects().getActiveProject() == null) {
      return;
    }
    WatchTable table =
        RootData.getRootData().getProjects().getActiveProject().getWatchTable();
    
    for (ModbusObjectDataUnit dataUnit : data.getData()) {
      if (dataUnit instanceof ModbusObjectDataRegister) {
        ModbusObjectDataRegister dataRegister = (ModbusObjectDataRegister) dataUnit;
        try {
          // Units without a matching watch table entry are ignored.
          // A forced bit goes to the entry as it reads the force: "2" forced to 0, "4" forced to 1.
          if(table.getEntryForAddress(dataRegister.getRegister()) != null)
            table.getEntryForAddress(dataRegister.getRegister()).setValue(dataRegister.isForced()
                && dataRegister.getModbusObjectRegisterType().isBitValue() ? (dataRegister.getValue() == 0 ? "2" : "4") : dataRegister.getValue() + "");
        } catch (IllegalStateException | IllegalArgumentException ex) {
          // value could not be read, clear it
          table.getEntryForAddress(dataRegister.getRegister()).setValue(null);
        }
      }
    }
  }
}
