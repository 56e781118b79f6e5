/*
 * Reads the controller's real-time clock over Modbus RTU and returns it as a Calendar or as a
 * formatted string. A static block registers seven SB registers once in one shared
 * ModbusObjectData. read() opens a communicator on the configured COM port, monitors those
 * registers at the configured PLC address, updates the shared data and copies each value into a
 * Calendar. Callers use the lazily created singleton, and read and readFormatted are synchronized
 * on it, so calls that share the register set run one at a time.
 */
package sybetro.online.synctime.view;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;
import com.velvefen.modbus.exceptions.MaximumDataReached;
import com.velvefen.modbus.exceptions.MonitoringStartedCantChangeData;
import com.velvefen.modbus.exceptions.RegisterAlreadyAdded;
import com.velvefen.modbus.services.object.MonitorResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.settings.Settings;

public class ReadDateTime {
    
    private static ReadDateTime instance;
    /**
     * Output is 24-hour time, the full weekday name in the default locale, then day.month.year
     * with a trailing dot.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss EEEE, dd.MM.yyyy.");
    
    /**
     * These numbers both build DATA and look values up in read(), so changing one here changes
     * both.
     */
    private static final int SYS_RTC_SECONDS_REGISTER_NUM = 20; // SB20
    private static final int SYS_RTC_MINUTES_REGISTER_NUM = 21; // SB21
    private static final int SYS_RTC_HOURS_REGISTER_NUM = 22; // SB22
    private static final int SYS_RTC_DAY_IN_WEAK_REGISTER_NUM = 23; // SB23
    private static final int SYS_RTC_DAY_IN_MONTH_REGISTER_NUM = 24; // SB24
    private static final int SYS_RTC_MONTH_REGISTER_NUM = 25; // SB25
    private static final int SYS_RTC_YEAR_REGISTER_NUM = 26; // SB26
    /**
     * Shared across every read; update() overwrites its values on each call.
     */
    private static final ModbusObjectData DATA;
    
    static {
        // If any addRegister throws, the exception is only logged and the adds after it in this
        // block are skipped.
        DATA = new ModbusObjectData();
        try {
            DATA.addRegister(ModbusObjectRegisterType.SB, SYS_RTC_SECONDS_REGISTER_NUM);
            DATA.addRegister(ModbusObjectRegisterType.SB, SYS_RTC_MINUTES_REGISTER_NUM);
            DATA.addRegister(ModbusObjectRegisterType.SB, SYS_RTC_HOURS_REGISTER_NUM);
            DATA.addRegister(ModbusObjectRegisterType.SB, SYS_RTC_DAY_IN_WEAK_REGISTER_NUM);
            DATA.addRegister(ModbusObjectRegisterType.SB, SYS_RTC_DAY_IN_MONTH_REGISTER_NUM);
            DATA.addRegister(ModbusObjectRegisterType.SB, SYS_RTC_MONTH_REGISTER_NUM);
            DATA.addRegister(ModbusObjectRegisterType.SB, SYS_RTC_YEAR_REGISTER_NUM);
        } catch (MaximumDataReached | MonitoringStartedCantChangeData | RegisterAlreadyAdded ex) {
            Logger.getLogger(ReadDateTime.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    //<editor-fold defaultstate="collapsed" desc="Public methods: getInstance, getDateTimeString">
    
    public static ReadDateTime getInstance() {
        // Created on the first call and returned on every later call.
        if (ReadDateTime.instance == null) {
            ReadDateTime.instance = new ReadDateTime();
        }
        return ReadDateTime.instance;
    }
    
    /**
     * Static, so it formats any Calendar, not only one produced by read().
     */
    public static String getDateTimeString(Calendar cal) {
        Date date = cal.getTime();
        return DATE_TIME_FORMAT.format(date);
    }
    
    //</editor-fold>
    
    private ReadDateTime() { }
    
    public synchronized Calendar read() throws Exception {
        
        // Settings are fetched on every call, so a changed port or PLC address applies to the next
        // read.
        String port = Settings.getSettings().getCommunicationSettings().getComPort();
        int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        
        try (ModbusCommunicator comm = ModbusCommunicator.createModbusRTUCommunicator(port)) {
            comm.open();
            
            MonitorResponse response = comm.monitor(plcAddress, DATA);
            comm.close();

            DATA.update(response);
            
            // The Calendar starts at the PC's current time and only seven fields are overwritten,
            // so milliseconds still come from the PC clock.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, (int) DATA.getValue(ModbusObjectRegisterType.SB, SYS_RTC_SECONDS_REGISTER_NUM));
            cal.set(Calendar.MINUTE, (int) DATA.getValue(ModbusObjectRegisterType.SB, SYS_RTC_MINUTES_REGISTER_NUM));
            cal.set(Calendar.HOUR_OF_DAY, (int) DATA.getValue(ModbusObjectRegisterType.SB, SYS_RTC_HOURS_REGISTER_NUM));
            // The register counts weekdays from 0, so 0 becomes 1 (Calendar.SUNDAY) and 6 becomes
            // 7 (SATURDAY); because DAY_OF_MONTH, MONTH and YEAR are set afterwards, Calendar
            // resolves the date from those fields.
            cal.set(Calendar.DAY_OF_WEEK, ((int) DATA.getValue(ModbusObjectRegisterType.SB, SYS_RTC_DAY_IN_WEAK_REGISTER_NUM)) + 1);
            cal.set(Calendar.DAY_OF_MONTH, (int) DATA.getValue(ModbusObjectRegisterType.SB, SYS_RTC_DAY_IN_MONTH_REGISTER_NUM));
            // Calendar months count from 0, so a register value of 1 becomes 0 (JANUARY) and 12
            // becomes 11.
            cal.set(Calendar.MONTH, ((int) DATA.getValue(ModbusObjectRegisterType.SB, SYS_RTC_MONTH_REGISTER_NUM)) - 1);
            // The register holds only the years after 2000.
            cal.set(Calendar.YEAR, 2000 + (int) DATA.getValue(ModbusObjectRegisterType.SB, SYS_RTC_YEAR_REGISTER_NUM));
            return cal;
            
        } catch(Exception ex) {
            // The message is printed, then the exception is rethrown so the caller can show its
            // own error.
            System.err.println(ex.getMessage());
            throw ex;
        }
        
    }

    public synchronized String readFormatted() throws Exception {
        return getDateTimeString(read());
    }
    
}
