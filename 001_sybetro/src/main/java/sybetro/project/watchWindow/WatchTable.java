/*
 * Holds a project's watch list and notifies listeners whenever it changes. Entries come from typed
 * text or ready objects. A candidate is rejected as a duplicate when its address or symbol matches
 * one already held. Each add through addEntry0 and each removal calls fireChange. Lookups scan the
 * list in order and return the first match.
 */
package sybetro.project.watchWindow;

import core.notification.ListenersList;
import core.persist.Persistable;

import sybetro.project.Project;

public class WatchTable implements Persistable {
    private final WatchTableList<WatchTableEntry> watchTableList;
    /**
     * Listeners and project are transient, so only the entry list is persisted.
     */
    private final transient ListenersList listeners = new ListenersList(this);
    public transient Project project;
    
    public WatchTable(Project project) {
        this.project = project;
        this.watchTableList = new WatchTableList<>();
    }
    
    public WatchTable() {
        this.watchTableList = new WatchTableList<>();
    }
    
    /**
     * Adds without any duplicate check, so callers that need uniqueness go through addEntry.
     */
    public void addEntry0(WatchTableEntry entry) {
        watchTableList.add(entry);
        fireChange();
    }
    
    /**
     * The text is tried first as an address and, only if that fails, as a symbol. Nothing is added
     * when the text already matches a held address or symbol, or is neither.
     */
    public void addEntry(String variable) {
        WatchTableEntry watchEntry = new WatchTableEntry();
        if (!containsAddress(variable) && !containsSymbol(variable) && (watchEntry.setAddress(variable) || watchEntry.setSymbol(variable)))
            addEntry(watchEntry);
    }
    
    public void fireChange() {
        listeners.fireChanged();
    }
    
    /**
     * An entry without a symbol passes the symbol check, because lookups skip null symbols.
     */
    public void addEntry(WatchTableEntry entry) {
        if (!containsAddress(entry.getAddress()) && !containsSymbol(entry.getSymbol()))
            addEntry0(entry);
    }
    
    public WatchTableEntry getEntry(int index) {
        return watchTableList.get(index);
    }
    
    public boolean containsSymbol(String symbol) {
        return getEntryForSymbol(symbol) != null;
    }
    
    public boolean containsAddress(String address) {
        return getEntryForAddress(address) != null;
    }
    
    public WatchTableEntry getEntryForSymbol(String symbol) {
        for (WatchTableEntry entry : watchTableList) {
            if (entry.getSymbol() != null && entry.getSymbol().equals(symbol))
                return entry;
        }
        return null;
    }
    
    public WatchTableEntry getEntryForAddress(String address) {
        for(WatchTableEntry entry : watchTableList) {
            if(entry.getAddress() != null && entry.getAddress().equals(address))
                return entry;
        }
        return null;
    }
    
    /**
     * An address match wins over a symbol match, and listeners are notified even when nothing
     * matched.
     */
    public void removeEntry(String originalValue) {
        if (getEntryForAddress(originalValue) != null)
            watchTableList.remove(getEntryForAddress(originalValue));
        else
            watchTableList.remove(getEntryForSymbol(originalValue));
        fireChange();
    }
    
    public int getWatchTableListSize() {
        return watchTableList.size();
    }
    
    public Project getProject() {
        return project;
    }
}
