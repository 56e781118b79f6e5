package sybetro.project.parameters.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

import sybetro.project.parameters.Parameter;

/**
 * A function block inside a group of the parameters XML, with its type and instance numbers and
 * its own parameters and nested blocks.
 */
@XmlAccessorType(XmlAccessType.NONE)
class FunctionBlock implements GroupMember {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private int type;
    @XmlAttribute
    private int instance;

    @XmlElements({
        @XmlElement(name = "parameter", type = Parameter.class),
        @XmlElement(name = "functionBlock", type = FunctionBlock.class)
    })
    private List<GroupMember> members;

    /** Empty constructor. Required by JAXB. */
    FunctionBlock() {
    }

    FunctionBlock(String name, int type, int instance, List<GroupMember> members) {
        this.name = name;
        this.type = type;
        this.instance = instance;
        this.members = members;
    }
}
