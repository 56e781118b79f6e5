/*
 * Describes one watched operand: its address, whether it is shown by symbol, its display format,
 * its force state and the last live value. setAddress checks the text against the accepted operand
 * syntax. setSymbol turns a symbol into an address through the active project's symbol table.
 * setValue formats incoming data and writes it, with a force icon, into the matching row of the
 * main window's watch table. Only the value is transient.
 */
package sybetro.project.watchWindow;

import core.persist.Persistable;

import javax.swing.Icon;

import sybetro.RootData;
import sybetro.online.OnlineStatus;
import sybetro.window.view.mainWindow.MainWindow;
import sybetro.window.view.monitorView.WatchTableEditor;
import sybetro.window.view.monitorView.WatchTableModel;

public class WatchTableEntry implements Persistable {
    //Format options
    public static final int SHOW_UNSIGNED = 0;
    public static final int SHOW_SIGNED = 1 << 0;
    public static final int SHOW_HEX = 1 << 1;
    public static final int SHOW_BINARY = 1 << 2;
    public static final int SHOW_BOOLEAN = 1 << 3;
    
    //Force options
    public static final int FORCE_OFF = 0;
    public static final int FORCE_0 = 1;
    public static final int FORCE_1 = 1 << 1;
    public static final int FORCE_ANALOGUE = 1 << 2;
    
    private boolean showVariableAsSymbol = false;
    private int valueShowMode = SHOW_SIGNED;
    private int forcedMode = FORCE_OFF;
    private int forcedAnalogue;
    private String address;
    private transient String value;
    
    public WatchTableEntry() {
        
    }
    
    public String getAddress() {
        return address;
    }
    
    /**
     * The text must match in full. It may be a memory operand such as "MW12" (I, Q, M or S, a size
     * letter, up to five digits). It may also be a block such as "TIM3" with an index from 0 to
     * 255, or a block with its own dot suffix such as "TIM3.P". On success the display switches
     * back to the raw address; on failure the entry is left unchanged.
     */
    public boolean setAddress(String address) {
        //Test format by using regex
        if (address.matches("([IQMS][XBWDL](\\d{1,5})|(TIM|CNT|ENC|FLT|PID|PWM)([01]?\\d\\d?|2[0-4]\\d|25[0-5])|" +
            "((TIM([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([ROCSH]|(PB[0-3]|VB[0-3])|(PW[0-1]|VW[0-1])|(P|V)))|" +
            "CNT([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([UDSROCB]|(P|VW0))|" +
            "ENC([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([EOURZCB]|(A|VB[0-3])|VW[0-1]|V)|" +
            "FLT([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([SO]|L|[IQ]W0)|" +
            "PID([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([SIROHLE]|TM|(KP|TI|TD|[IQ]W0|[IO]S|E[0-2]))|" +
            "PWM([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([SO]|(IW0|B))))")) {
            this.address = address;
            setShowVariableAsSymbol(false);
            return true;
        }
        return false;
    }
    
    /**
     * The stored text is returned only while the watch monitor is active and a value has arrived;
     * otherwise the placeholder is returned.
     */
    public String getValue() {
        return OnlineStatus.getOnlineStatus().isWatchMonitorActive() && value != null ? value : "<no value>";
    }
    
    public void setValue(String value) {
        WatchTableEditor table = MainWindow.getMainWindow().getWatchWindowsEditor();
        WatchTableModel model = table.getWatchTableModel();
        // The selected row is read before the model refresh so it can be selected again at the
        // end.
        int index = table.getTable().getSelectedRow();
        String find = address;
        if(showVariableAsSymbol)
            find = RootData.getRootData().getProjects().getActiveProject().getUserSymbolsTable().getSymbolFromAddress(address);
        if (value != null && !value.equals("")) {
            // For bit operands the incoming number also carries the force state. "2" means forced
            // to 0 and is shown as "0". Any number of 4 or more means forced to 1 and is shown as
            // "1". Anything else clears forcing, so "1" stays "1".
            if (address.matches("([IQMS]X(\\d{1,5}))")) {
                if (value.equals("2")) {
                    forcedMode = FORCE_0;
                    value = "0";
                } else if (!value.equals("") && Integer.parseInt(value) >= 4) {
                    forcedMode = FORCE_1;
                    value = "1";
                } else
                    forcedMode = FORCE_OFF;
            }
            
            // The width comes from the size letter: B gives 8, W gives 16 and D gives 32. Bits, L
            // operands and block addresses all fall through to 64.
            int wordSize;
            if (address.matches("([IQMS]B(\\d{1,5}))"))
                wordSize = 8;
            else if (address.matches("([IQMS]W(\\d{1,5}))"))
                wordSize = 16;
            else if (address.matches("([IQMS]D(\\d{1,5}))"))
                wordSize = 32;
            else
                wordSize = 64;
            
            // For example, a word operand receiving "-1" shows "65535" when unsigned.
            switch (valueShowMode) {
                // Normalises the text, for example "007" becomes "7". A negative value is shown
                // as its unsigned equivalent for the operand width.
                case SHOW_UNSIGNED -> value = value.startsWith("-")
                        ? Long.toUnsignedString(Long.parseLong(value) & (wordSize == 64 ? -1L : (1L << wordSize) - 1))
                        : Long.parseUnsignedLong(value) + "";
                case SHOW_SIGNED -> {
                }
                // Pads to one hex digit per four bits, so "255" on a word becomes "0x00ff". Longer
                // text gets no padding.
                case SHOW_HEX -> {
                    value = Long.toHexString(Long.parseLong(value));
                    StringBuilder sb = new StringBuilder("0x");
                    int i = wordSize / 4 - value.length();
                    while (i-- > 0)
                        sb.append(0);
                    sb.append(value);
                    value = sb.toString();
                }
                // Pads to the full bit width and appends "b", so "5" on a byte becomes
                // "00000101b".
                case SHOW_BINARY -> {
                    value = Long.toBinaryString(Long.parseLong(value));
                    int i = wordSize - value.length();
                    StringBuilder sb = new StringBuilder();
                    while (i-- > 0)
                        sb.append(0);
                    sb.append(value);
                    sb.append("b");
                    value = sb.toString();
                }
                case SHOW_BOOLEAN -> value = Boolean.toString(value.equals("1"));
            }
        } else {
            // A null or empty value shows the placeholder and clears forcing.
            value = "<no value received>";
            this.forcedMode = FORCE_OFF;
        }
        this.value = value;
        
        // Rows are matched on column 0 against the symbol when the entry is shown by symbol,
        // otherwise against the address. Column 1 gets the text and column 2 the force icon, which
        // is null when no force state applies.
        for (int i = 0; i < model.getRowCount(); i++) {
            if (find.equals(model.getValueAt(i, 0))) {
                model.setValueAt(value, i, 1);
                Icon icon;
                if(forcedMode == FORCE_0)
                    icon = MainWindow.getMainWindow().getWatchWindowsEditor().getIcons().get("forceOff");
                else if(forcedMode == FORCE_1)
                    icon = MainWindow.getMainWindow().getWatchWindowsEditor().getIcons().get("forceOn");
                else if(forcedMode == FORCE_ANALOGUE)
                    icon = MainWindow.getMainWindow().getWatchWindowsEditor().getIcons().get("forceAnalogue");
                else
                    icon = null;
                model.setValueAt(icon, i, 2);
            }
        }
        
        model.fireTableDataChanged();
        
        if (index >= 0)
            table.getTable().setRowSelectionInterval(index, index);
        
    }
    
    /**
     * Resolved on each call through the active project, not through the watch table's project
     * field.
     */
    public String getSymbol() {
        return RootData.getRootData().getProjects().getActiveProject().getUserSymbolsTable().getSymbolFromAddress(address);
    }
    
    /**
     * Stores the address mapped to the symbol rather than the symbol itself, and marks the entry
     * to be shown by symbol. An unknown symbol leaves the entry unchanged.
     */
    public boolean setSymbol(String symbol) {
        if (RootData.getRootData().getProjects().getActiveProject().getUserSymbolsTable().containsSymbol(symbol)) {
            setShowVariableAsSymbol(true);
            address = RootData.getRootData().getProjects().getActiveProject().getUserSymbolsTable().getAddressFromSymbol(symbol);
            return true;
        } else
            return false;
    }
    
    public int getForcedAnalogue() {
        return forcedAnalogue;
    }
    
    public void setForcedAnalogue(int forcedAnalogue) {
        this.forcedAnalogue = forcedAnalogue;
    }
    
    public int getForcedMode() {
        return forcedMode;
    }
    
    public void setForcedMode(int forcedMode) {
        this.forcedMode = forcedMode;
    }
    
    public boolean isShowVariableAsSymbol() {
        return showVariableAsSymbol;
    }
    
    public void setShowVariableAsSymbol(boolean showVariableAsSymbol) {
        this.showVariableAsSymbol = showVariableAsSymbol;
    }
    
    public int getValueShowMode() {
        return valueShowMode;
    }
    
    public void setValueShowMode(int valueShowMode) {
        this.valueShowMode = valueShowMode;
    }
}
