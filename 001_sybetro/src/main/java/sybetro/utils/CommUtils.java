/*
 * Lists serial ports and, on Windows, labels them from the USB listing of a device manager tool.
 * It also parses and sends forced register writes through a Modbus communicator. getCommPorts
 * wraps each port name in a CommPort, whose equality and hash use only the port name and whose
 * toString prefers the label. forceVariable parses text such as MW10=5 into an address and an
 * integer, checks it, then writes it under a lock on the communicator, using the PLC address from
 * settings.
 */
package sybetro.utils;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sybetro.RootData;
import sybetro.project.syntax.Syntax;
import sybetro.settings.Settings;

import jssc.SerialPortList;

public class CommUtils {
    public static CommPort[] getCommPorts(){
        String[] ports = null;

        try {
            ports = SerialPortList.getPortNames();
        } catch(Exception ex) {
            System.err.println("SybeTro Exception > Getting com ports: " + ex);
        }

        // An exception while listing leaves ports null, so both a failure and no ports give an
        // empty array.
        if(ports == null || ports.length == 0){
           return new CommPort[0];
        }

        CommPort[] commPorts = new CommPort[ports.length];
        for (int i = 0; i < commPorts.length; i++) {
            commPorts[i] = new CommPort(ports[i]);
        }
        
        // dodatečně nastaví popisky, které mimo jiné obsahují skutečné pojmenování
        // použitého USB portu. (Pokud je použit)
        if (RootData.WINDOWS) {
            // Runs the configured device manager path with the arguments find, " = " and USB\*;
            // output lines naming a port in parentheses supply its label.
            String commandS[] = {
                RootData.DEVICE_MANAGER_PATH,
                "find", " = ", "USB\\*"
            };

            try {
                ProcessBuilder pb = new ProcessBuilder(commandS);
                // Merges the error stream into the one being read, so a single reader drains all
                // output.
                pb.redirectErrorStream(true);
                Process process = pb.start();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                try {
                    // Closes the process's input at once, since nothing is sent to it.
                    process.getOutputStream().close();
                    String line;      

                    while((line = br.readLine()) != null){
                       for(int i = 0; i < ports.length; i++) {
                            // For a line ending in ": Serial Device (COM3)", substring from
                            // lastIndexOf(":") + 2 skips the colon and space, giving "Serial
                            // Device (COM3)" as the label.
                            if(line.contains("(" + ports[i] + ")")) {
                                line = line.substring(line.lastIndexOf(":") + 2);
                                commPorts[i].setDescription(line);
                                // Each line labels at most the first port it names; a later line
                                // naming the same port overwrites the earlier label.
                                break;
                            }
                       }
                    }
                } finally {
                    br.close();
                }
                // Waited on only after all output is read, so the tool cannot stall on a full
                // output pipe.
                process.waitFor();
            } catch (InterruptedException ex) {
                // On either exception the ports are still returned, carrying whatever labels were
                // set so far.
                Logger.getLogger(CommUtils.class.getName()).
                        log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(CommUtils.class.getName()).
                        log(Level.SEVERE, null, ex);
            }
        }


        
        return commPorts;
    }
    
    public static final class CommPort {
        
        private String port;
        private String description;

        public CommPort(String port) {
            this.port = port;
        }

        public CommPort(String port, String description) {
            this.port = port;
            this.description = description;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
        
        @Override
        public int hashCode() {
            int hash = 7;
            // Hashes only the port, matching equals, which ignores the description.
            hash = 71 * hash + (this.port != null ? this.port.hashCode() : 0);
            return hash;
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            // Compares exact classes; CommPort is final, so no subclass can be equal.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final CommPort other = (CommPort) obj;
            if ((this.port == null) ? (other.port != null) : !this.port.equals(other.port)) {
                return false;
            }
            return true;
        }
                
        @Override
        public String toString() {
            // Returns the label when one was set, otherwise the raw port name.
            return description == null ? port : description;
        }
        
    }
    
    
    
    /**
     * Parses an expression like {@code MW10=5} and forces the value.
     * Floating point values are rejected.
     */
    public static boolean forceVariable(String expression, 
                                        ModbusCommunicator communicator) throws Exception {
        // Group 1 is the whole address: I, Q, M or S, then X, B, W, D or L and one to five digits;
        // group 12 is the value: signed decimal, hex ending in H, hex after 0x, or a decimal
        // fraction. Bare hex such as FF fails the match.
        final String pattern = "(([IQMS]X(\\d{1,5}))|([IQMS]B(\\d{1,5}))|([IQMS]W(\\d{1,5}))|([IQMS]D(\\d{1,5}))|([IQMS]L(\\d{1,5})))="
                + "(((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$)))";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(expression);

        if (m.matches()) {
            String address = m.group(1);
            int valueInt;
            String value = m.group(12);
            // For QB2=1FH the H is stripped and "1F" parses as 31; hex beyond the int range throws
            // NumberFormatException out of this method.
            if (value.matches("[0-9A-Fa-f]+H")) {
                value = value.substring(0, value.length()-1);
                valueInt = Integer.parseInt(value, 16);

            } else if (value.matches("0x[0-9A-Fa-f]+")) {
                value = value.substring(2);
                valueInt = Integer.parseInt(value, 16);

            } else if (value.matches("[+-]?((\\d+(\\.\\d*))|(\\.\\d+))$")) {
                // Fractions such as 10.5 match the pattern but return false without writing.
                return false;
            } else {
                valueInt = Integer.parseInt(value);
            }

            // Bit addresses take only 0 or 1; IX3=2 returns false without writing.
            if (address.matches("([IQMS]X(\\d{1,5}))") && (valueInt != 0 && valueInt != 1)) {
                return false;
            }
            
            // The overload returns true or throws, so this branch returns true once the write has
            // gone out.
            if (forceVariable(address, valueInt, communicator))
                return true;
        }

        return false;
    }

    /**
     * Splits the variable into type and number through Syntax, maps the type to a Modbus register
     * type, and forces the value at the PLC address from settings.
     */
    public static boolean forceVariable(String variable,
            int value, ModbusCommunicator communicator) throws Exception {

        ModbusObjectRegisterType registerType 
                = ModbusObjectRegisterType.getRegisterByString(
                        Syntax.extractType(variable));
        // An address text that is not a number throws NumberFormatException to the caller.
        int registerNumber = Integer.parseInt(
                Syntax.extractAddress(variable));
        int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();

        // Locks the communicator so callers sharing the same instance do not interleave their
        // requests.
        synchronized (communicator) {
            communicator.forceValue(plcAddress, registerType, registerNumber, value);
        }
        
        return true;
    }
}
