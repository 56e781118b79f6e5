/*
 * Rebuilds objects by reflection from the XML that Writer produces. readObjectFromFile decodes a
 * UTF-8 file into a DOM and checks that the root element names the expected class. readPersistable
 * then creates an instance with its no-argument constructor and fills each field named by a child
 * element. Values are decoded by declared type: strings, primitives and wrappers through valueOf,
 * Persistable objects recursively, and collections whose class declares a static elemsType.
 * readCompositeObject does this for a directory holding one fieldName.xml per field, and uses a
 * new default instance when a file is absent.
 */
package core.persist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import sybetro.utils.ArrayUtils;
import sybetro.utils.FileUtils;
import sybetro.utils.Reflection;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Reader {

    /**
     * Linear scan by exact field name; the array holds Field objects typed as Object, so each one
     * is cast. When no name matches it returns null, which readPersistable treats as an error.
     */
    private static Field getFieldByName(Object fields[], String fieldName) {
        for (int i = 0; i < fields.length; i++) {
            Field field = (Field) fields[i];
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }//for
        return null;
    }//getFieldByName

    /**
     * The class needs an accessible no-argument constructor. The cast sits inside the try, so a
     * class that is not Persistable gets its own message, and any other newInstance failure
     * becomes a RuntimeException naming only the class.
     */
    private static Persistable readPersistable(Class classobj, Node node) {
        Persistable persistable = null;
        try {
            persistable = (Persistable) classobj.newInstance();
        } catch (ClassCastException e) {
            throw new RuntimeException(classobj.getName() + " is not persistable");
        } catch (Exception e) {
            throw new RuntimeException("error loading class " + classobj.getName());
        }

        NodeList childNodes = node.getChildNodes();
        // The set of fields comes from the same getFieldsNot call with the STATIC and TRANSIENT
        // mask that Writer.writePersistable uses, so reading and writing agree on which fields
        // exist.
        Object[] fields = Reflection.getFieldsNot(persistable, Modifier.STATIC | Modifier.TRANSIENT);

        if (childNodes != null) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                // Only element children count; whitespace text between elements, such as Writer's
                // indentation, is passed over.
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    String fieldName = childNode.getNodeName();
                    Field field = getFieldByName(fields, fieldName);
                    if (field != null) {
                        Class fieldType = field.getType();
                        // The branch is chosen from the declared field type, not from the element.
                        // For example, a field declared int with <count>5</count> goes through
                        // readPrimitiveField and Integer.valueOf("5"). A field of any other type
                        // that is neither Persistable nor a Collection keeps its constructor
                        // value.
                        if (fieldType.isPrimitive() || ArrayUtils.contains(Writer.primitiveClasses, fieldType)) {
                            Object fieldValue = readPrimitiveField(fieldType, childNode);
                            Reflection.setFieldValue(persistable, field, fieldValue);
                        } else if (Persistable.class.isAssignableFrom(fieldType)) {
                            Persistable fieldValue = readPersistable(fieldType, childNode);
                            Reflection.setFieldValue(persistable, field, fieldValue);
                        } else if (Collection.class.isAssignableFrom(fieldType)) {
                            Collection fieldValue = readCollection(fieldType, childNode);
                            Reflection.setFieldValue(persistable, field, fieldValue);
                        }
                    } else {
                        // Unknown element names are fatal, so renaming or removing a field stops
                        // files written before that change from loading.
                        throw new RuntimeException("Field " + fieldName + " does not exist in class " + classobj);
                    }
                }
            }
        }
        return persistable;
    }//readPersistable

    /**
     * Maps each of the eight primitive types to its wrapper so that valueOf can be found on it;
     * wrapper classes and String come back unchanged.
     */
    private static Class getWrapperOfPrimitiveClass(Class primitiveClass) {
        if (primitiveClass == Integer.TYPE) {
            return Integer.class;
        } else if (primitiveClass == Byte.TYPE) {
            return Byte.class;
        } else if (primitiveClass == Character.TYPE) {
            return Character.class;
        } else if (primitiveClass == Boolean.TYPE) {
            return Boolean.class;
        } else if (primitiveClass == Short.TYPE) {
            return Short.class;
        } else if (primitiveClass == Long.TYPE) {
            return Long.class;
        } else if (primitiveClass == Float.TYPE) {
            return Float.class;
        } else if (primitiveClass == Double.TYPE) {
            return Double.class;
        } else {
            return primitiveClass;
        }
    }//getWrapperOfPrimitiveClass

    /**
     * Builds the value from the first text child only. An element with no text yields null: for
     * example, <name></name>, which Writer emits for an empty string, reads back as null.
     */
    private static Object readPrimitiveField(Class primitiveClass, Node node) {
        Object fieldValue;

        NodeList childNodes = node.getChildNodes();
        if (childNodes != null) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeType() == Node.TEXT_NODE) {
                    String fieldValueStr = childNode.getNodeValue();
                    fieldValue = fieldValueStr;

                    Method valueOfMethod = null;
                    primitiveClass = getWrapperOfPrimitiveClass(primitiveClass);

                    // Character has no valueOf(String), so the first character of the text is used
                    // and any further characters are ignored.
                    if (primitiveClass.equals(Character.class)) {
                        fieldValue = Character.valueOf(fieldValueStr.charAt(0));
                    } else if (!primitiveClass.equals(String.class)) {
                        try {
                            // The other wrappers parse the text through their own valueOf(String):
                            // Boolean.valueOf("true") gives TRUE and Integer.valueOf("12") gives
                            // 12. Text that does not parse, such as "1.5" for an int, surfaces as
                            // a RuntimeException wrapping the invocation error.
                            valueOfMethod = primitiveClass.getMethod("valueOf", new Class[]{String.class});
                            if (valueOfMethod != null) {
                                fieldValue = valueOfMethod.invoke(null, new Object[]{fieldValueStr});
                            }
                        } catch (Exception e) {
                            throw new RuntimeException("Error while calling .valueOf() method: " + e);
                        }
                    }
                    return fieldValue;
                }
            }
        }
        return null;
    }//readPrimitiveField

    /**
     * The collection class must declare its own static field named elemsType that holds the
     * element class. getDeclaredField does not search superclasses, and reading an instance field
     * with a null target throws the NullPointerException reported below as "should be declared
     * static".
     */
    private static Collection readCollection(Class collectionClassObj, Node node) {
        Field elementsTypeField = null;
        Class elementsType;
        try {
            elementsTypeField = collectionClassObj.getDeclaredField("elemsType");
            elementsType = null;
        } catch (Exception e) {
            throw new RuntimeException("Collection " + collectionClassObj.getName()
                    + " does not contain field elemsType");
        }
        Collection collection;
        try {
            elementsType = (Class) elementsTypeField.get(null);
            collection = null;
        } catch (NullPointerException e) {
            throw new RuntimeException("Field " + elementsTypeField + " in class " + collectionClassObj
                    + " should be declared static");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Error accessing " + elementsTypeField.getName() + " field");
        }
        try {
            // The collection is created through its no-argument constructor and is filled from the
            // child elements in document order.
            collection = (Collection) collectionClassObj.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("error loading class " + collectionClassObj.getName());
        }

        NodeList childNodes = node.getChildNodes();
        if (childNodes != null) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    String elementsTypeName = childNode.getNodeName();
                    // Every child element must be named after elemsType passed through
                    // FileUtils.stripPackage, which is also the tag Writer gives each element; any
                    // other name aborts the read.
                    String elementsRealTypeName = FileUtils.stripPackage(elementsType.getName());
                    if (elementsTypeName.equals(elementsRealTypeName)) {
                        Object collectionElemValue;
                        // An element whose type is none of these three kinds matches by name but
                        // is not added.
                        if (ArrayUtils.contains(Writer.primitiveClasses, elementsType)) {
                            collectionElemValue = readPrimitiveField(elementsType, childNode);
                            collection.add(collectionElemValue);
                        } else if (Persistable.class.isAssignableFrom(elementsType)) {
                            collectionElemValue = readPersistable(elementsType, childNode);
                            collection.add(collectionElemValue);
                        } else if (Collection.class.isAssignableFrom(elementsType)) {
                            collectionElemValue = readCollection(elementsType, childNode);
                            collection.add(collectionElemValue);
                        }
                    } else {
                        throw new RuntimeException(elementsTypeName + " is not allowed class for elements of collection "
                                + collectionClassObj);
                    }
                }
            }
        }

        return collection;
    }

    /**
     * The whole stream is parsed into a DOM before any object is built, so a malformed file fails
     * with SAXException and nothing is created.
     */
    private static Persistable readObjectFromStream(Class classobj, InputSource is) throws IOException, SAXException {
        Document doc = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // files written by Writer never contain a DOCTYPE, so refuse DTDs and external entities
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder parser = factory.newDocumentBuilder();
            doc = parser.parse(is);
        } catch (javax.xml.parsers.FactoryConfigurationError e) {
            throw new RuntimeException("Could not locate a factory class");
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new RuntimeException("Could not locate a JAXP parser");
        }
        // Writer puts only the XML declaration before the root element, and the declaration is not
        // a DOM node, so the first child is the root. A leading comment or processing instruction
        // would be compared instead and fail the check.
        Node rootNode = doc.getFirstChild();
        // The expected name is taken from Class.toString(), which starts with "class " or
        // "interface ", and is then passed through stripPackage.
        String className = FileUtils.stripPackage(classobj.toString());
        if (rootNode.getNodeName().equals(className)) {
            return readPersistable(classobj, rootNode);
        } else {
            throw new RuntimeException("Root element " + rootNode.getNodeName() + " does not match " + classobj);
        }
    }//readObjectFromStream

    /**
     * The text is decoded as UTF-8, the encoding Writer uses; the file stream is closed in finally
     * whether parsing succeeds or throws.
     */
    public static Persistable readObjectFromFile(Class classobj, File file) throws IOException, SAXException {
        FileInputStream in = new FileInputStream(file);
        try {
            InputSource is
                    = new InputSource(new BufferedReader(new InputStreamReader(in, "UTF-8")));
            return readObjectFromStream(classobj, is);
        } finally {
            in.close();
        }
    }//readObjectFromFile

    /**
     * Counterpart of Writer.writeCompositeObject: each field of an existing composite is read from
     * dir/<fieldName>.xml and assigned in place.
     */
    public static void readCompositeObject(Object composite, File dir)
            throws IOException, SAXException {
        Class classobj = composite.getClass();
        Object fields[] = Reflection.getFieldsNot(composite, Modifier.STATIC | Modifier.TRANSIENT);
        for (int i = 0; i < fields.length; i++) {
            Field field = (Field) fields[i];
            String fieldNameXML = field.getName() + ".xml";
            Class fieldType = field.getType();
            // Every field returned by the lookup must be Persistable; one field of another type
            // aborts the load, possibly after earlier fields have already been replaced.
            if (!Persistable.class.isAssignableFrom(fieldType)) {
                throw new RuntimeException("Field " + field.getName() + " in " + composite.getClass()
                        + " does not implement Persistable");
            }
            Persistable fieldValue;
            File xmlFile = new File(dir.getPath() + "/" + fieldNameXML);
            // A missing file is not an error. The field gets a new default instance instead, so a
            // field added later still loads from an older directory.
            if (xmlFile.exists()) {
                fieldValue = readObjectFromFile(fieldType, xmlFile);
            } else {
                try {
                    fieldValue = (Persistable) fieldType.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("error loading class " + classobj.getName());
                }
            }
            Reflection.setFieldValue(composite, field, fieldValue);
        }
    }//readCompositeObject
    
}//class
