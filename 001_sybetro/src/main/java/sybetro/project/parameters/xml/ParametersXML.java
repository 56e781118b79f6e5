package sybetro.project.parameters.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import sybetro.actions.Actions;
import sybetro.project.parameters.view.FunctionBlockTreeTableNode;
import sybetro.project.parameters.view.ParametersTreeTableNode;

/**
 * Represents the generated XML file with the parameters\settings of the
 * project, organized in groups.
 *
 */
@XmlRootElement(name = "parameters")
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder={"groups"})
public class ParametersXML {

    // Access type NONE maps only annotated members, so each Group in this list becomes one <group>
    // element under <parameters>.
    @XmlElement(name = "group")
    private List<Group> groups;

    /** Empty constructor. Required by JAXB. */
    private ParametersXML(){
    }

    /**
     * Constructor with all the attributes.
     *
     * @param groups - the groups of the parameters
     */
    private ParametersXML(List<Group> groups){
        this.groups = groups;
    }

    /**
     * Returns the groups of the parameters of the project
     * @return List<Group>
     */
    List<Group> getGroups(){
        return this.groups;
    }

    /**
     * Sets the groups of the parameters of the project
     * @param groups
     */
    void setGroups(List<Group> groups){
        this.groups = groups;
    }

    /**
     * Generates the ParametersXML based on the parameters table nodes and
     * write the file.
     *
     *
     * @param groupNodes the group nodes of the parameters table
     * @param xmlFile the target file where to write the XML
     * @return <code>true</code> if the method has completed successfully
     */
    public static boolean write(List<ParametersTreeTableNode> groupNodes, File xmlFile){

        // One Group per top-level node, kept in node order; an empty node list still writes a
        // <parameters> root with no groups.
        List<Group> groups = new ArrayList<Group>(groupNodes.size());
        for (ParametersTreeTableNode groupNode : groupNodes) {
            List<GroupMember> members = createGroupMembers(groupNode.getChildren());
            groups.add(new Group(groupNode.getName(), members));
        }

        ParametersXML parametersXML = new ParametersXML(groups);

        try {
            // Get the instance of JAXBContext
            JAXBContext context = JAXBContext.newInstance(parametersXML.getClass());

            Marshaller marshaller = context.createMarshaller();
            // Indented output, so the file stays readable and diffable.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(parametersXML, xmlFile);
            return true;
        } catch (JAXBException ex) {
            // Failures are only reported here; callers see nothing but the false result.
            ex.printStackTrace();
            Actions.showErrorDialog("<html>Error in exporting parameters to XML."
                    + "<br/>Error details: " + ex.getClass().getName()
                    + " > " + ex.getMessage());
        }
        return false;
    }

    // Recursive: function blocks nest their own members to any depth, mirroring the tree.
    private static List<GroupMember> createGroupMembers(List<ParametersTreeTableNode> children) {

        List<GroupMember> members = new ArrayList<GroupMember>(children.size());
        for (ParametersTreeTableNode node : children) {
            if (node.getParameter() != null)  {
                members.add(node.getParameter());
            } else {
                // Any child without a parameter must be a FunctionBlockTreeTableNode; another node
                // type throws ClassCastException.
                FunctionBlockTreeTableNode fbNode = (FunctionBlockTreeTableNode) node;
                members.add(new FunctionBlock(
                        fbNode.getFBName(), fbNode.getFBType(), fbNode.getFBInstance(),
                        createGroupMembers(node.getChildren())));
            }
        }

        return members;
    }
}
