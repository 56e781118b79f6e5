package sybetro.project.parameters.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

import sybetro.project.parameters.Parameter;

/**
 * One <group> of the parameters XML: its name and its parameters and function blocks, in tree
 * order.
 */
@XmlAccessorType(XmlAccessType.NONE)
class Group {

    @XmlAttribute
    private String name;

    @XmlElements({
        @XmlElement(name = "parameter", type = Parameter.class),
        @XmlElement(name = "functionBlock", type = FunctionBlock.class)
    })
    private List<GroupMember> members;

    /** Empty constructor. Required by JAXB. */
    Group() {
    }

    Group(String name, List<GroupMember> members) {
        this.name = name;
        this.members = members;
    }
}
