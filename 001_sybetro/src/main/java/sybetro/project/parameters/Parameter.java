/*
 * One named parameter of a block, identified by path and name. It holds a parameter kind from
 * Type, a data-type name, display flags, optional bounds and step, a permission bit mask and a
 * Value. JAXB writes it as a "parameter" element. The access type is NONE, so only annotated
 * members are bound. The value and the mask are written only through the converted getters
 * getValueXML and getPermissionMaskXML. Equality and hashing cover every field and treat a missing
 * value the same as an empty one.
 */
package sybetro.project.parameters;

import core.persist.Persistable;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.parameters.xml.GroupMember;
import sybetro.project.symbolsTable.view.Value;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "parameter")
@XmlType(propOrder = {"valueXML", "paramType", "name", "path", "type", "displayName", "visible", "readOnly", "min", "max", "step", "permissionMaskXML"})
public class Parameter implements Persistable, Cloneable, GroupMember {
    
    // String constants for paramType.
    public static interface Type {
        
        public static final String INPUT = "INPUT";
        public static final String OUTPUT = "OUTPUT";
        public static final String LOCAL = "LOCAL";
        public static final String PARAMETER = "PARAMETER";
    }
    
    @XmlAttribute
    private String paramType;
    @XmlAttribute
    private String path;
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String displayName;
    @XmlAttribute    
    private String type;
    @XmlAttribute
    private boolean visible;
    @XmlAttribute
    private boolean readOnly;
    // Has no binding annotation, so it appears in XML only through getPermissionMaskXML.
    private int permissionMask;
    // Has no binding annotation, so it appears in XML only as the converted element from
    // getValueXML.
    private Value value;
    // min, max and step are Integer, so a missing bound stays null. The shorter constructor passes
    // null for all three.
    @XmlAttribute
    private Integer min;
    @XmlAttribute
    private Integer max;
    @XmlAttribute
    private Integer step;

    public Parameter() {
    }

    public Parameter(String paramType, String path, String name, String displayName, String type, boolean visible, boolean readOnly, Value value, int permissionMask) {
        this(paramType, path, name, displayName, type, visible, readOnly, value, null, null, null, permissionMask);
    }

    // paramType must be non-null, because contains is called on it.
    public Parameter(String paramType, String path, String name, String displayName, String type, boolean visible, boolean readOnly, Value value, Integer min, Integer max, Integer step, int permissionMask) {
        this.paramType = paramType;
        this.path = path;
        this.name = name;
        this.displayName = displayName;
        this.type = type;
        this.visible = visible;
        this.readOnly = readOnly;
        this.value = value;
        this.min = min;
        this.max = max;
        this.step = step;
        this.permissionMask = permissionMask;
        
        if(paramType.contains("PARAM") && value == null) System.out.println("");
    }
//properties

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public int getPermissionMask() {
        return permissionMask;
    }

    public void setPermissionMask(int permissionMask) {
        this.permissionMask = permissionMask;
    }
    
    
    //methods
    //converted properties
    @XmlElement(name = "value")
    public Value getValueXML() {
        // Returns null for a missing or empty value, so JAXB leaves the element out. A STRING type
        // gets quotes: abc becomes "abc". A structure or array type of the active project, or a
        // name containing "[", has newlines and tabs turned into spaces and is wrapped in braces:
        // "1\n2" becomes "{1 2}". Any other value is written unchanged. type must be non-null.
        if (value == null || value.getValue().isEmpty()) {
            return null;
        } else {
            // The data types come from whichever project is active at write time, not from a
            // project stored on this parameter. The project is used only if the type is not
            // STRING.
            Project project = Projects.getProjects().getActiveProject();
            String xmlValue = value.getValue();
            if (type.equals("STRING")) {
                xmlValue = "\"" + xmlValue + "\"";
            } else if (project.getDataTypes().getStructures().stream().anyMatch((s) -> (s.getName().equals(type)))) {
                xmlValue = "{" + xmlValue.replaceAll("\n", " ").replaceAll("\t", " ") + "}";
            } else if (project.getDataTypes().getArrays().stream().anyMatch((a) -> (a.getName().equals(type)))) {
                xmlValue = "{" + xmlValue.replaceAll("\n", " ").replaceAll("\t", " ") + "}";
            } else if (name.contains("[")) {
                xmlValue = "{" + xmlValue.replaceAll("\n", " ").replaceAll("\t", " ") + "}";
            }
            return new Value(xmlValue);
        }
    }

    // Left-pads the binary form to 32 digits. Example: mask 5 gives "101", which becomes 29 zeros
    // followed by "101". A negative mask is already 32 digits in two's complement, so no padding
    // is added.
    @XmlAttribute(name = "permissionMask")
    public String getPermissionMaskXML() {
        StringBuilder binaryString = new StringBuilder(Integer.toBinaryString(permissionMask));
        while (binaryString.length() < 32) {
            binaryString.insert(0, '0');
        }
        return binaryString.toString();
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 97 * hash + Objects.hashCode(this.paramType);
        hash = 97 * hash + Objects.hashCode(this.path);
        hash = 97 * hash + Objects.hashCode(this.name);
        hash = 97 * hash + Objects.hashCode(this.displayName);
        hash = 97 * hash + Objects.hashCode(this.type);
        hash = 97 * hash + (this.visible ? 1 : 0);
        hash = 97 * hash + (this.readOnly ? 1 : 0);
        hash = 97 * hash + this.permissionMask;
        // A missing value and an empty value both add 0 here. This matches equals, which treats
        // those two cases as equal.
        hash = 97 * hash + (this.value == null || this.value.getValue().isEmpty() ? 0 : Objects.hashCode(this.value));
        hash = 97 * hash + Objects.hashCode(this.min);
        hash = 97 * hash + Objects.hashCode(this.max);
        hash = 97 * hash + Objects.hashCode(this.step);
        return hash;
    }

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
        final Parameter other = (Parameter) obj;
        if (this.visible != other.visible) {
            return false;
        }
        if (this.readOnly != other.readOnly) {
            return false;
        }
        if (this.permissionMask != other.permissionMask) {
            return false;
        }
        if (!Objects.equals(this.paramType, other.paramType)) {
            return false;
        }
        if (!Objects.equals(this.path, other.path)) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.displayName, other.displayName)) {
            return false;
        }
        if (!Objects.equals(this.type, other.type)) {
            return false;
        }
        // a missing value and an empty value count as equal
        if (!Objects.equals(this.value, other.value) && (this.value != null || !other.value.getValue().isEmpty()) && (this.value == null || !this.value.getValue().isEmpty() || other.value != null)) {
            return false;
        }
        if (!Objects.equals(this.min, other.min)) {
            return false;
        }
        if (!Objects.equals(this.max, other.max)) {
            return false;
        }
        if (!Objects.equals(this.step, other.step)) {
            return false;
        }
        return true;
    }

    @Override
    public Parameter clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the copy shares the same Value and Integer objects
        // as this parameter.
        return (Parameter) super.clone();
    }

    
}
