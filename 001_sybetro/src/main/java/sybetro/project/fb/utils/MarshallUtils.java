/*
 * Converts FunctionBlock objects to and from XML files with JAXB. Writing produces indented XML.
 * Reading parses through a StAX reader and then names the block after the file. Each call builds
 * its own JAXBContext. Errors are logged at SEVERE instead of thrown, so a failed write is silent
 * to the caller and a failed read returns null.
 */
package sybetro.project.fb.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import sybetro.project.fb.FunctionBlock;

public class MarshallUtils {

    public static void xmlMarshall(FunctionBlock functionBlock, File xmlFile) {

        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(FunctionBlock.class);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            // output pretty printed
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            jaxbMarshaller.marshal(functionBlock, xmlFile);

        } catch (PropertyException ex) {
            // PropertyException extends JAXBException, so this handler must come before the
            // general one to compile.
            Logger.getLogger(MarshallUtils.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JAXBException ex) {
            Logger.getLogger(MarshallUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static FunctionBlock xmlUnmarshall(File xmlFile) {
        return xmlUnmarshallFromFile(xmlFile);
    }

    public static FunctionBlock xmlUnmarshallFromFile(File xmlFile) {
        // try-with-resources closes the file stream on every exit, including the error returns.
        try (InputStream xmlInput = new FileInputStream(xmlFile)) {
            JAXBContext jaxbContext = JAXBContext.newInstance(FunctionBlock.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

            // DTDs and external entities are not resolved
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(xmlInput);

            Object objectFromXML = jaxbUnmarshaller.unmarshal(xmlReader);
            // A root element that does not map to FunctionBlock fails this cast with an uncaught
            // ClassCastException.
            FunctionBlock functionBlock = (FunctionBlock) objectFromXML;
            
            String modelIOName = xmlFile.getName();
            // The name is cut at the first dot: "pump.fb.xml" gives "pump", a name without a dot
            // stays whole, and ".cfg" gives an empty name.
            int index = modelIOName.indexOf(".");
            if (index != -1) {
                modelIOName = modelIOName.substring(0, index);
            }

            functionBlock.setName(modelIOName);
            return functionBlock;
        } catch (JAXBException ex) {
            Logger.getLogger(MarshallUtils.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (XMLStreamException | IOException ex) {
            Logger.getLogger(MarshallUtils.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
