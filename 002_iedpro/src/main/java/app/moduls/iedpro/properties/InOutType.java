package app.moduls.iedpro.properties;

/**
 * A name an input or output box can take: a symbol (with its address), constant, variable, or an
 * input, local, parameter or output of the function block, with its data type.
 */
public class InOutType {

    public enum Type {
        SYMBOL, CONSTANT, VARIABLE, INPUT, LOCAL, PARAMETER, OUTPUT
    }

    private final Type type;
    private final String name;
    private final String address;
    private final String dataType;

    public InOutType(Type type, String name, String address, String dataType) {
        this.type = type;
        this.name = name;
        this.address = address;
        this.dataType = dataType;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * @return the name, with the address of a symbol and the data type, e.g. "Start (IX0) BIT".
     */
    @Override
    public String toString() {
        return name + (address != null ? " (" + address + ")" : "") + (dataType != null ? " " + dataType : "");
    }
}
