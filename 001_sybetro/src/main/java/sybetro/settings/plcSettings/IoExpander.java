/*
 * Describes an IO expander: its name, the processor type codes it may carry, its counts of digital
 * inputs and outputs, and its lists of universal inputs and analog outputs. getProcessorList turns
 * the stored byte codes into names through the device descriptor library. equals and hashCode both
 * cover all six fields, so two expanders match only when every field matches.
 * PlcSettings.getIOExpanderType finds an expander by name inside a device.
 */
package sybetro.settings.plcSettings;

import com.velvefen.cmanufactureutility.devicedecriptor.DeviceDescriptorSegment;

import core.persist.Persistable;

import java.util.Objects;

import sybetro.project.universalInputs.UniversalInputList;
import sybetro.settings.plcSettings.io.AnalogOutputList;

public class IoExpander implements Persistable {

    private String name;
    private ProcessorList processors;
    private int digitalInputs;
    private int digitalOutputs;
    private UniversalInputList universalInputs;
    private AnalogOutputList analogOutputs;

    /**
     * Meant for use with the setters; every field stays null or 0 until it is set. The
     * two-argument constructor likewise leaves both counts at 0 and both IO lists null.
     */
    public IoExpander() {
    }

    public IoExpander(String name, ProcessorList processors) {
        this.name = name;
        this.processors = processors;
    }

    public IoExpander(String name, ProcessorList processors, int digitalInputs, int digitalOutputs, UniversalInputList universalInputs, AnalogOutputList analogOutputs) {
        this.name = name;
        this.processors = processors;
        this.digitalInputs = digitalInputs;
        this.digitalOutputs = digitalOutputs;
        this.universalInputs = universalInputs;
        this.analogOutputs = analogOutputs;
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
    
    /**
     * Builds an array of the same length and order as processors, passing each byte code to
     * getDeviceChipTypeName; a list of two codes gives two names in that order. A null or empty
     * list gives an empty array, never null.
     */
    public String[] getProcessorList() {
        if (processors != null && processors.size() > 0) {
            String[] processorList = new String[processors.size()];
            int i = 0;
            // Each Byte element is unboxed to a byte before the lookup.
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
     * Starts at 5, then for each field multiplies by 67 and adds that field's hash; with a null
     * name the first step gives 67 * 5 + 0 = 335. Int overflow wraps around as usual in Java.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 67 * hash + Objects.hashCode(this.name);
        hash = 67 * hash + Objects.hashCode(this.processors);
        hash = 67 * hash + this.digitalInputs;
        hash = 67 * hash + this.digitalOutputs;
        hash = 67 * hash + Objects.hashCode(this.universalInputs);
        hash = 67 * hash + Objects.hashCode(this.analogOutputs);
        return hash;
    }

    /**
     * Compares the two int counts before the four references, which use null-safe Objects.equals;
     * the same six fields feed hashCode, keeping the two methods consistent.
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
        final IoExpander other = (IoExpander) obj;
        if (this.digitalInputs != other.digitalInputs) {
            return false;
        }
        if (this.digitalOutputs != other.digitalOutputs) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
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
        return true;
    }
    
    

}
