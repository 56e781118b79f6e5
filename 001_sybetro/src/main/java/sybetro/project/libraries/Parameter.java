package sybetro.project.libraries;

/**
 * A parameter of a library C function, read from the doxygen XML.
 */
public class Parameter {

    private String name;
    private String type;
    private String description;

    public Parameter() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The declaration, e.g. "int count"; without a name just the type.
     */
    @Override
    public String toString() {
        return name == null ? type : type + " " + name;
    }
}
