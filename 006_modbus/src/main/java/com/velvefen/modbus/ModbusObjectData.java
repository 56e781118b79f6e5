/*
 * Keeps an ordered list of monitored data units (registers and function blocks) whose summed sizes
 * may not pass 186 bytes. The three add methods run the same guards in the same order: lock check,
 * duplicate check by equals, size check, then addData, which appends, adds to the running size and
 * sets the dirty flag. lock() freezes adds and removes and clears the dirty flag, and update()
 * copies a MonitorResponse into the units by position and then unlocks. Values are read back by
 * register identity, by function block name or class and instance IDs, or by list index.
 */
package com.velvefen.modbus;

import com.velvefen.modbus.enums.ModbusObjectRegisterType;
import com.velvefen.modbus.exceptions.BadRegisterCode;
import com.velvefen.modbus.exceptions.MaximumDataReached;
import com.velvefen.modbus.exceptions.MonitoringStartedCantChangeData;
import com.velvefen.modbus.exceptions.NoSuchFunctionBlock;
import com.velvefen.modbus.exceptions.NoSuchRegister;
import com.velvefen.modbus.exceptions.RegisterAlreadyAdded;
import com.velvefen.modbus.services.object.MonitorResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModbusObjectData {
    
    /**
     * Budget for the summed getSize() of all units; a total of exactly 186 is still accepted
     * because checkMaximumData only rejects when the total would go above it.
     */
    private static final int MAXIMUM_SIZE_BYTES = 186;
    /**
     * Running total of the units' getSize(); addData adds to it and removeImpl subtracts from it,
     * so it always matches the list.
     */
    private int sizeBytes;

    /**
     * Order matters: update() pairs response value i with unit i.
     */
    private final List<ModbusObjectDataUnit> data = new ArrayList<>();
    /**
     * Set by lock() and cleared by update() through unlock(); while set, every add and remove
     * method except addData throws MonitoringStartedCantChangeData.
     */
    private boolean locked;
    /**
     * True once any unit is added or removed after the last lock(), which resets it.
     */
    private boolean dataDirty;

    public ModbusObjectData() {
        this.locked = false;
        this.sizeBytes = 0;
        this.dataDirty = false;
    }
    
    /**
     * Parses a code such as "MW10": the first two characters must equal an enum name exactly (MW),
     * and the rest is parsed as decimal (10). A non-numeric or empty rest, as in "MW" or "MWx",
     * makes Integer.parseInt throw NumberFormatException, not BadRegisterCode. The lock check runs
     * first, so a locked object throws MonitoringStartedCantChangeData even for a malformed code.
     */
    public boolean addRegister(String register) throws MaximumDataReached, MonitoringStartedCantChangeData, RegisterAlreadyAdded, BadRegisterCode {
        checkLocked();
        ModbusObjectRegisterType registerType = ModbusObjectRegisterType.getRegisterByString(extractTypeFromRegister(register));
        int registerNumber = Integer.parseInt(extractAddressFromRegister(register));
        ModbusObjectDataUnit dataUnit = new ModbusObjectDataRegister(registerType, registerNumber);
        // Duplicates are caught before size, so re-adding a present register reports
        // RegisterAlreadyAdded even when the budget is full.
        checkAlreadyAdded(dataUnit);
        checkMaximumData(dataUnit);
        return addData(dataUnit);
    }

    public boolean addRegister(ModbusObjectRegisterType registerType, int registerNumber) throws MaximumDataReached, MonitoringStartedCantChangeData, RegisterAlreadyAdded {
        checkLocked();
        ModbusObjectDataUnit dataUnit = new ModbusObjectDataRegister(registerType, registerNumber);
        checkAlreadyAdded(dataUnit);
        checkMaximumData(dataUnit);
        return addData(dataUnit);
    }
    
    public boolean addFB(String name, int classID, int instanceID, int size) throws MaximumDataReached, MonitoringStartedCantChangeData, RegisterAlreadyAdded {
        checkLocked();
        ModbusObjectDataUnit dataUnit = new ModbusObjectDataFunctionBlock(name, classID, instanceID, size);
        checkAlreadyAdded(dataUnit);
        checkMaximumData(dataUnit);
        return addData(dataUnit);
    }
    
    /**
     * Public and does none of the lock, duplicate or size checks, so direct callers can go past
     * the 186-byte budget. ArrayList.add always returns true, so size and dirty flag are always
     * updated.
     */
    public boolean addData(ModbusObjectDataUnit dataUnit) {
        boolean added = this.data.add(dataUnit);
        if (added) {
            sizeBytes += dataUnit.getSize();
            setDirty();
        }
        return added;
    }

    private void checkLocked() throws MonitoringStartedCantChangeData {
        if (locked) {
            throw new MonitoringStartedCantChangeData();
        }
    }

    /**
     * Example: with 180 bytes used, adding IL (size 9) gives 189 and throws, while MD (size 4)
     * gives 184 and is accepted.
     */
    private void checkMaximumData(ModbusObjectDataUnit dataUnit) throws MaximumDataReached {
        if (sizeBytes + dataUnit.getSize() > MAXIMUM_SIZE_BYTES) {
            throw new MaximumDataReached();
        }
    }

    /**
     * Needs response.getValues() to hold at least data.size() entries in list order, each wrapper
     * of the kind that matches its unit, or the get or the cast throws. Units of any other kind
     * are skipped. It ends by unlocking so the list can be edited again, and leaves the dirty flag
     * untouched.
     */
    public void update(MonitorResponse response) {
        for (int i = 0; i < data.size(); i++) {
            MonitorResponse.ValueWrapper valueWrapper = response.getValues().get(i);
            if (data.get(i) instanceof ModbusObjectDataRegister) {
                ModbusObjectDataRegister dataRegister = (ModbusObjectDataRegister) data.get(i);
                dataRegister.setValue(((MonitorResponse.ValueWrapperRegister) valueWrapper).getValue());
                dataRegister.setForced(((MonitorResponse.ValueWrapperRegister) valueWrapper).isForced());
            } else if(data.get(i) instanceof ModbusObjectDataFunctionBlock) {
                ModbusObjectDataFunctionBlock dataFunctionBlock = (ModbusObjectDataFunctionBlock) data.get(i);
                dataFunctionBlock.setValues(((MonitorResponse.ValueWrapperFuncBlock) valueWrapper).getBytes());
            }
        }
        unlock();
    }

    public List<ModbusObjectDataUnit> getData() {
        // A read-only view; later adds and removes show through it.
        return Collections.<ModbusObjectDataUnit>unmodifiableList(data);
    }
    
    /**
     * The probe matches on type code and number only, so it finds the stored entry whatever its
     * value. The stored Long stays null until update() sets it, and a null cannot unbox to the
     * long return.
     */
    public long getValue(ModbusObjectRegisterType registerType, int registerNumber) throws NoSuchRegister {
        ModbusObjectDataRegister dataRegister = new ModbusObjectDataRegister(registerType, registerNumber);
        checkRegisterExists(dataRegister);
        int index = data.indexOf(dataRegister);
        return ((ModbusObjectDataRegister) data.get(index)).getValue();
    }

    /**
     * Returns the first unit whose name equals the argument, cast to a function block; a
     * register's name is its type name plus number, such as "MW10". Returns null when nothing
     * matches.
     */
    public byte[] getValueFB(String name) throws NoSuchFunctionBlock {
        for (ModbusObjectDataUnit dataUnit : data) {
            if(dataUnit.getName().equals(name)) {
                return ((ModbusObjectDataFunctionBlock)dataUnit).getValues();
            }
        }
        return null;
    }
    
    /**
     * Only function blocks are checked; the first whose class and instance IDs both match wins,
     * and null means none did.
     */
    public byte[] getValueFB(int classID, int instanceID) throws NoSuchFunctionBlock {
        for (ModbusObjectDataUnit dataUnit : data) {
            if(dataUnit instanceof ModbusObjectDataFunctionBlock) {
                ModbusObjectDataFunctionBlock dataFB = (ModbusObjectDataFunctionBlock) dataUnit;
                if(dataFB.getClassID() == classID && dataFB.getInstanceID() == instanceID) {
                    return dataFB.getValues();
                }
            }
        }
        return null;
    }
    
    /**
     * A register gives its Long (null before any update), a function block gives its byte array,
     * and any other kind gives null; an index outside the list throws IndexOutOfBoundsException.
     */
    public Object getValue(int index) {
        ModbusObjectDataUnit dataUnit = data.get(index);
        if(dataUnit instanceof ModbusObjectDataRegister) {
            return ((ModbusObjectDataRegister)dataUnit).getValue();
        } else if(dataUnit instanceof ModbusObjectDataFunctionBlock) {
            return ((ModbusObjectDataFunctionBlock)dataUnit).getValues();
        }
        return null;
    }

    /**
     * The probe finds the stored register through equals on type code and number.
     */
    public boolean removeRegister(ModbusObjectRegisterType registerType, int registerNumber) throws MonitoringStartedCantChangeData {
        checkLocked();       
        ModbusObjectDataRegister dataUnit = new ModbusObjectDataRegister(registerType, registerNumber);
        return removeImpl(dataUnit);
    }
    
    public boolean removeFB(String name, int classID, int instanceID, int size) throws MonitoringStartedCantChangeData {
        checkLocked();
        ModbusObjectDataFunctionBlock dataUnit = new ModbusObjectDataFunctionBlock(name, classID, instanceID, size);
        return removeImpl(dataUnit);
    }
    
    /**
     * Subtracts the size of the stored unit, not the probe, then removes it by index and sets the
     * dirty flag; on a miss nothing changes and false is returned.
     */
    private boolean removeImpl(ModbusObjectDataUnit dataUnit) {
        int index = this.data.indexOf(dataUnit);
        if (index >= 0) {
            sizeBytes -= this.data.get(index).getSize();
            this.data.remove(index);
            setDirty();
            return true;
        } else {
            return false;
        }
    }
    
    private void setDirty() {
        this.dataDirty = true;
    }

    /**
     * Starts a monitoring cycle: adds and removes are blocked until update() runs, and the dirty
     * flag starts again from false.
     */
    public void lock() {
        this.locked = true;
        this.dataDirty = false;
    }

    /**
     * Package-private; in this file only update() calls it.
     */
    void unlock() {
        this.locked = false;
    }

    public boolean isDataDirty() {
        return dataDirty;
    }

    /**
     * Compares against type name plus number with no padding, so "MW10" matches register MW 10 but
     * "MW010" does not; function blocks are never matched.
     */
    public boolean containsDataUnit(String dataUnitString) {
        return data.stream()
                .filter(dataUnit -> dataUnit instanceof ModbusObjectDataRegister)
                .anyMatch((dataUnit) -> (dataUnitString.equals(
                        ((ModbusObjectDataRegister) dataUnit).getModbusObjectRegisterType().getName()
                        + ((ModbusObjectDataRegister) dataUnit).getRegisterNumber())));
    }

    private void checkAlreadyAdded(ModbusObjectDataUnit dataUnit) throws RegisterAlreadyAdded {
        if (data.contains(dataUnit)) {
            throw new RegisterAlreadyAdded();
        }
    }
    
    private void checkRegisterExists(ModbusObjectDataUnit dataUnit) throws NoSuchRegister {
        if (!data.contains(dataUnit)) {
            throw new NoSuchRegister();
        }
    }
    
    /**
     * "IX5" gives "IX"; a string shorter than two characters throws BadRegisterCode, and null is
     * not caught.
     */
    public static String extractTypeFromRegister(String register) throws BadRegisterCode {
        String result = "";
        //RegisterType is consisted of the first 2 characters
        try {
            result = register.substring(0, 2);
        } catch (StringIndexOutOfBoundsException e) {
            throw new BadRegisterCode();
        }
        return result;
    }

    /**
     * "IX5" gives "5"; a two-character string gives "", and a one-character string throws
     * BadRegisterCode.
     */
    public static String extractAddressFromRegister(String register) throws BadRegisterCode {
        String result = "";
        //RegisterType is consisted of the first 2 characters, the address follows it
        try {
            result = register.substring(2);
        } catch (StringIndexOutOfBoundsException e) {
            throw new BadRegisterCode();
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Class: ").append(this.getClass().getName());
        sb.append("{").append(data.toString()).append("}");
        return sb.toString();
    }

}
