package com.velvefen.modbus.services.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing the response for the monitoring service defined in
 * {@link MonitorAck}.
 *
 */
public class MonitorResponse {

    /**
     * Entries keep insertion order. MonitorAck adds one per request unit, and null for unsupported
     * unit types.
     */
    private final List<ValueWrapper> values;

    /**
     * Constructs a new, empty MonitorResponse.
     */
    public MonitorResponse() {
        values = new ArrayList<>();
    }

    /**
     * Adds a register value to the response.
     *
     * @param forced True if the variable is currently forced.
     * @param value The register value.
     */
    public void add(boolean forced, long value) {
        values.add(new ValueWrapperRegister(forced, value));
    }

    /**
     * Adds a function block value to the response.
     *
     * @param bytes The data contained in the function block.
     */
    public void add(byte[] bytes) {
        values.add(new ValueWrapperFuncBlock(bytes));
    }

    /**
     * Retrieves the list of parsed values.
     *
     * @return List of ValueWrapper objects.
     */
    public List<ValueWrapper> getValues() {
        // Returns the live list, so changes made by the caller alter this response.
        return values;
    }

    /**
     * Adds a ValueWrapper to the response.
     *
     * @param value The wrapped value.
     */
    void add(ValueWrapper value) {
        // Used by MonitorAck. Null values are accepted and stored.
        values.add(value);
    }

    /**
     * Abstract base class for wrapping response values.
     */
    public static abstract class ValueWrapper {

    }

    /**
     * Wrapper for register values.
     */
    public static class ValueWrapperRegister extends ValueWrapper {

        private final boolean forced;
        /**
         * Holds raw unsigned bytes assembled into a long. An 8-byte value with the top bit set
         * reads as negative.
         */
        private final long value;

        /**
         * Constructs a new ValueWrapperRegister.
         *
         * @param forced True if the variable is forced.
         * @param value The register value.
         */
        public ValueWrapperRegister(boolean forced, long value) {
            this.forced = forced;
            this.value = value;
        }

        /**
         * Checks if the register is forced.
         *
         * @return True if forced.
         */
        public boolean isForced() {
            return forced;
        }

        /**
         * Retrieves the value of the register.
         *
         * @return The value.
         */
        public long getValue() {
            return value;
        }

    }

    /**
     * Wrapper for function block data.
     */
    public static class ValueWrapperFuncBlock extends ValueWrapper {

        private final byte[] bytes;

        /**
         * Constructs a new ValueWrapperFuncBlock.
         *
         * @param bytes The function block data.
         */
        public ValueWrapperFuncBlock(byte[] bytes) {
            // The array is stored as given, and getBytes returns that same array.
            this.bytes = bytes;
        }

        /**
         * Retrieves the function block data.
         *
         * @return The data.
         */
        public byte[] getBytes() {
            return bytes;
        }
    }
}
