package sybetro.online;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.exceptions.BadChecksumException;
import com.velvefen.modbus.services.object.MonitorResponse;

import sybetro.settings.Settings;

public class Monitor {
    /**
     * This variable remember that some monitoring is in progress.
     */
    public static boolean inProgress = false;
  
    /**
     * One history serves every caller of monitor. It always compares against the list from the
     * previous call, whoever made it.
     */
    private static final HistoryMonitoring history = new HistoryMonitoring();
    
    /**
     * Reset monitor before start new monitoring and reset this remember status.
     */
    public final static void reset() {
        inProgress = false;
        // The next compare then takes its list as the new baseline and returns false, so the next
        // monitor call sends a full request, not a repeat.
        HistoryMonitoring.needNew = true;
    }
    
    /**
     * Main method for monitoring with optimalization.
     * If there are same data, as in last way, lock last and repeat monitor response (very fast).
     * In another way do new, normal miss response (slower).
     * @param communicator communicator used for sending
     * @param data data to monitor
     * @return monitor response
     * @throws BadChecksumException
     * @throws Exception 
     */
    public static MonitorResponse monitor(ModbusCommunicator communicator, ModbusObjectData data)
            throws BadChecksumException, Exception {
        // get plc address from settings
        int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        // we monitoring
        inProgress = true;
        // storage for result
       MonitorResponse resp;

        // True only when data matches the previous call unit by unit. In that case data is locked
        // and the repeat request is sent instead of the full one.
        try {
        if (history.compare(data)) {
            // if it is comparing with last data, we can to just repeat
            // update locks
            data.lock();
            // monitor minimal
            resp = communicator.monitorRepeat(plcAddress, data);
        } else {
            // if it is normaly fully data, use normal monitor
            try {
                resp = communicator.monitor(plcAddress, data);
            } catch (Exception e) {
                HistoryMonitoring.needNew = true;
                throw e;
            }
        }
        } finally {
        // we done alredy
        inProgress = false;
        }
        
        // return result
        return resp;
    }
}
