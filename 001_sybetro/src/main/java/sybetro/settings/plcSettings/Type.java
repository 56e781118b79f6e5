/*
 * Describes one type of a PLC device: its name, the protocol and comm type it requires, its
 * allowed processor codes and IO expander names, and its IO resources (digital input and output
 * counts, universal inputs, analog outputs, the tIns and rhIns lists, tasters and dimmer
 * channels). CommunicationSettings.update reads requiredProtocol and requiredCommType to force the
 * connection settings once a type is chosen. PlcSettings.getDeviceType finds a type by name inside
 * a device. getProcessorList turns processor byte codes into names the same way IoExpander does,
 * and equals and hashCode cover every field except ioExpNames.
 */
package sybetro.settings.plcSettings;

import com.velvefen.cmanufactureutility.devicedecriptor.DeviceDescriptorSegment;

import core.persist.Persistable;

import java.util.Objects;

import sybetro.project.universalInputs.UniversalInputList;
import sybetro.settings.plcSettings.io.AnalogOutputList;
import sybetro.settings.plcSettings.io.RHinsList;
import sybetro.settings.plcSettings.io.TInList;

public class Type implements Persistable {

    /**
     * Matched exactly, with case-sensitive String.equals, against the requested type name by
     * PlcSettings and CommunicationSettings.
     */
    private String name;
    /**
     * When non-null, CommunicationSettings.update copies it into the connection protocol and
     * clears protocolEnable; when null, update sets protocolEnable back to true.
     */
    private String requiredProtocol;
    /**
     * Only applied by update when requiredProtocol is also non-null; a comm type without a
     * required protocol is ignored there.
     */
    private String requiredCommType;
    private ProcessorList processors;
    /**
     * Not passed by either constructor and left out of equals and hashCode, so two types that
     * differ only in expander names are equal.
     */
    private IOExpNameList ioExpNames;
    private int digitalInputs;
    private int digitalOutputs;
    private UniversalInputList universalInputs;
    private AnalogOutputList analogOutputs;
    private TInList tIns;
    private RHinsList rhIns;
    private int tasters;
    private int dimmerChannels;

    public Type() {
    }

    /**
     * Leaves every IO count at 0 and every list other than processors null.
     */
    public Type(String name, String requiredProtocol, String requiredCommType, ProcessorList processors) {
        this.name = name;
        this.requiredProtocol = requiredProtocol;
        this.requiredCommType = requiredCommType;
        this.processors = processors;
    }

    /**
     * Sets every field except rhIns and ioExpNames, which stay null until their setters run.
     */
    public Type(String name, String requiredProtocol, String requiredCommType, ProcessorList processors, int digitalInputs, int digitalOutputs, UniversalInputList universalInputs, AnalogOutputList analogOutputs, TInList tIns, int tasters, int dimmerChannels) {
        this.name = name;
        this.requiredProtocol = requiredProtocol;
        this.requiredCommType = requiredCommType;
        this.processors = processors;
        this.digitalInputs = digitalInputs;
        this.digitalOutputs = digitalOutputs;
        this.universalInputs = universalInputs;
        this.analogOutputs = analogOutputs;
        this.tIns = tIns;
        this.tasters = tasters;
        this.dimmerChannels = dimmerChannels;
    }       
    
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the requiredProtocol
     */
    public String getRequiredProtocol() {
        return requiredProtocol;
    }

    /**
     * @param requiredProtocol the requiredProtocol to set
     */
    public void setRequiredProtocol(String requiredProtocol) {
        this.requiredProtocol = requiredProtocol;
    }

    /**
     * @return the commType
     */
    public String getRequiredCommType() {
        return requiredCommType;
    }

    /**
     * @param commType the commType to set
     */
    public void setRequiredCommType(String commType) {
        this.requiredCommType = commType;
    }

    /**
     * @return the processors
     */
    public ProcessorList getProcessors() {
        return processors;
    }

    /**
     * @param processors the processors to set
     */
    public void setProcessors(ProcessorList processors) {
        this.processors = processors;
    }

    /**
     * @return the ioExpNames
     */
    public IOExpNameList getIoExpNames() {
        return ioExpNames;
    }

    /**
     * @param ioExpanders the ioExpNames to set
     */
    public void setIoExpNames(IOExpNameList ioExpanders) {
        this.ioExpNames = ioExpanders;
    }

    public int getDigitalInputs() {
        return digitalInputs;
    }

    public void setDigitalInputs(int digitalInputs) {
        this.digitalInputs = digitalInputs;
    }

    public int getDigitalOutputs() {
        return digitalOutputs;
    }

    public void setDigitalOutputs(int digitalOutputs) {
        this.digitalOutputs = digitalOutputs;
    }

    public UniversalInputList getUniversalInputs() {
        return universalInputs;
    }

    public void setUniversalInputs(UniversalInputList universalInputs) {
        this.universalInputs = universalInputs;
    }

    public AnalogOutputList getAnalogOutputs() {
        return analogOutputs;
    }

    public void setAnalogOutputs(AnalogOutputList analogOutputs) {
        this.analogOutputs = analogOutputs;
    }

    public TInList getTIns() {
        return tIns;
    }

    public void settIns(TInList tIns) {
        this.tIns = tIns;
    }

    public RHinsList getRhIns() {
        return rhIns;
    }

    public void setRhIns(RHinsList rhIns) {
        this.rhIns = rhIns;
    }

    public int getTasters() {
        return tasters;
    }

    public void setTasters(int tasters) {
        this.tasters = tasters;
    }
    
    public int getDimmerChannels() {
        return dimmerChannels;
    }

    public void setDimmerChannels(int dimmerChannels) {
        this.dimmerChannels = dimmerChannels;
    }
    
    /**
     * Same mapping as IoExpander.getProcessorList: one chip type name per processor byte, in list
     * order, or an empty array when processors is null or empty.
     */
    public String[] getProcessorList() {
        if (processors != null && processors.size() > 0) {
            String[] processorList = new String[processors.size()];
            int i = 0;
            for (byte typeID : processors) {
                processorList[i] = DeviceDescriptorSegment.getDeviceChipTypeName(typeID);
                i++;
            }
            return processorList;
        } else {
            return new String[0];
        }
    }      

    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Starts at 7 and folds in twelve fields, multiplying by 41 each time; with a null name and a
     * null requiredProtocol, the first two steps give 287 and then 11767. ioExpNames is skipped,
     * matching equals.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + Objects.hashCode(this.name);
        hash = 41 * hash + Objects.hashCode(this.requiredProtocol);
        hash = 41 * hash + Objects.hashCode(this.requiredCommType);
        hash = 41 * hash + Objects.hashCode(this.processors);
        hash = 41 * hash + this.digitalInputs;
        hash = 41 * hash + this.digitalOutputs;
        hash = 41 * hash + Objects.hashCode(this.universalInputs);
        hash = 41 * hash + Objects.hashCode(this.analogOutputs);
        hash = 41 * hash + Objects.hashCode(this.tIns);
        hash = 41 * hash + Objects.hashCode(this.rhIns);
        hash = 41 * hash + this.tasters;
        hash = 41 * hash + this.dimmerChannels;
        return hash;
    }

    /**
     * Compares the four int fields first, then the eight references with null-safe Objects.equals;
     * the same twelve fields feed hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Type other = (Type) obj;
        if (this.digitalInputs != other.digitalInputs) {
            return false;
        }
        if (this.digitalOutputs != other.digitalOutputs) {
            return false;
        }
        if (this.tasters != other.tasters) {
            return false;
        }
        if (this.dimmerChannels != other.dimmerChannels) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.requiredProtocol, other.requiredProtocol)) {
            return false;
        }
        if (!Objects.equals(this.requiredCommType, other.requiredCommType)) {
            return false;
        }
        if (!Objects.equals(this.processors, other.processors)) {
            return false;
        }
        if (!Objects.equals(this.universalInputs, other.universalInputs)) {
            return false;
        }
        if (!Objects.equals(this.analogOutputs, other.analogOutputs)) {
            return false;
        }
        if (!Objects.equals(this.tIns, other.tIns)) {
            return false;
        }
        if (!Objects.equals(this.rhIns, other.rhIns)) {
            return false;
        }
        return true;
    }
    
    
}
