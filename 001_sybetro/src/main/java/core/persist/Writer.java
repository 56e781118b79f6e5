/*
 * Serializes Persistable objects by reflection into the indented XML that Reader parses.
 * writeObjectToFile opens a UTF-8 file, and writeObjectToStream writes the declaration and a root
 * element named after the class (through FileUtils.stripPackage). writePersistable then recurses
 * through the fields: scalar values that differ from a new instance's defaults become text
 * elements, Persistable values become nested elements, and collections list their elements tagged
 * by elemsType. All methods share one static indent string, which each nested write raises and
 * lowers in pairs. writeCompositeObject stores each Persistable field of a container in its own
 * file in one directory.
 */
package core.persist;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import sybetro.utils.ArrayUtils;
import sybetro.utils.FileUtils;
import sybetro.utils.Reflection;

public class Writer {
    /**
     * Types written as plain element text. Reader checks the same array and parses these types
     * through valueOf(String), so a type added here needs that method for reading to work.
     */
    static Class primitiveClasses[] = {
        String.class,
        Integer.class,
        Byte.class,
        Character.class,
        Boolean.class,
        Short.class,
        Long.class,
        Float.class,
        Double.class
    };//primitiveClasses

    /**
     * The current indent, shared by every write. Each incIndent adds two spaces and must be
     * matched by a decIndent, so the string is empty again after a complete write.
     */
    private static String indentStr = "";

    private static void incIndent() {
        indentStr += "  ";
    }//incIndent

    private static void decIndent() {
        // With fewer than two characters left, substring gets a negative end index and throws, so
        // this must only follow an incIndent.
        indentStr = indentStr.substring(0, indentStr.length() - 2);
    }//decIndent

    private static String tag(String s) {
        return indentStr + "<" + s + ">";
    }//tag

    /**
     * Closing tags carry no indent and end the line; callers print indentStr first when a closing
     * tag goes on a line of its own.
     */
    private static String ctag(String s) {
        return "</" + s + ">" + "\n";
    }//ctag

    /**
     * Escapes only the three characters that would break element text: "a<b & c" becomes "a&lt;b
     * &amp; c". Quotes pass through unchanged, which is valid outside attributes.
     */
    private static String XMLEncodeString(String s) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            switch (s.charAt(i)) {
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '&':
                    result.append("&amp;");
                    break;
                default:
                    result.append(s.charAt(i));
                    break;
            }//switch
        }//for
        return result.toString();
    }//XMLEncodeString

    /**
     * A new instance from the no-argument constructor supplies each field's default, so only
     * scalar values that differ from it are written. For example, an int field that is 0 in both
     * is omitted, and Reader then leaves the constructor's 0.
     */
    private static void writePersistable(Persistable persistable, PrintWriter pw) {

        Object fields[] = Reflection.getFieldsNot(persistable, Modifier.STATIC | Modifier.TRANSIENT);
        Object emptyObject = null;
        try {
            emptyObject = persistable.getClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Persistable object " + persistable.getClass()
                    + " does not have default constructor");
        }
        for (Object fieldObj : fields) {
            Field field = (Field) fieldObj;
            Class fieldType = field.getType();
            Object fieldValue = Reflection.getFieldValue(persistable, field);
            // A null field produces no element, so Reader keeps whatever the constructor assigned;
            // a field set to null whose constructor gives it a value does not read back as null.
            if (fieldValue != null) {
                if (fieldType.isPrimitive() || ArrayUtils.contains(primitiveClasses, fieldType)) {

                    if (emptyObject != null) {
                        int modifiers = Modifier.STATIC | Modifier.TRANSIENT;
                        // Reads the same-named field from the default instance for the comparison.
                        Object defValue = Reflection.getFieldValue(emptyObject, field.getName(), fieldType, modifiers);
                        if (!fieldValue.equals(defValue)) {
                            pw.print(tag(field.getName()));
                            String stringOut = XMLEncodeString(fieldValue.toString());
                            pw.print(stringOut);
                            pw.print(ctag(field.getName()));
                        }
                    }
                } else if (fieldValue instanceof Persistable) {
                    // The opening tag is followed by a line break, the children one level deeper,
                    // and then the closing tag at this field's own indent.
                    pw.print(tag(field.getName()));
                    incIndent();
                    pw.print("\n");
                    writePersistable((Persistable) fieldValue, pw);
                    decIndent();
                    pw.print(indentStr + ctag(field.getName()));
                } else if (Collection.class.isAssignableFrom(fieldType)) {
                    pw.print(tag(field.getName()) + "\n");
                    incIndent();
                    writeCollection((Collection) fieldValue, pw);
                    decIndent();
                    pw.print(indentStr + ctag(field.getName()));
                } else if (fieldType.isArray()) {
                    pw.print(tag(field.getName()) + "\n");
                    incIndent();
                    writeArray(fieldValue, pw);
                    decIndent();
                    pw.print(indentStr + ctag(field.getName()));
                }
            }
        }
    }//writePersistable

    /**
     * Applies the same elemsType rule as Reader.readCollection: a static field declared on the
     * collection's own class, checked before any element is printed.
     */
    private static void writeCollection(Collection collection, PrintWriter pw) {
        Field elementsTypeField = null;
        Class elementsType;
        try {
            elementsTypeField = collection.getClass().getDeclaredField("elemsType");
            elementsType = null;
        } catch (Exception e) {
            throw new RuntimeException("Class " + collection.getClass().getName()
                    + " does not contain field \"elemsType\"");
        }

        try {
            elementsType = (Class) elementsTypeField.get(null);
        } catch (NullPointerException e) {
            throw new RuntimeException("Field " + elementsTypeField + " in class " + collection.getClass()
                    + " should be declared static");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Error accessing " + elementsTypeField.getName() + " field");
        }

        for (Iterator e = collection.iterator(); e.hasNext();) {
            Object collectionElem = e.next();
            // Null elements are skipped, so a list [a, null, b] is written, and read back, as [a,
            // b].
            if (collectionElem != null) {
                Class elemClass = collectionElem.getClass();
                // The element's exact runtime class must equal elemsType; an instance of a
                // subclass throws even though it is assignable.
                if (elementsType.equals(elemClass)) {
                    String elemName = FileUtils.stripPackage(elemClass.getName());
                    pw.print(tag(elemName));
                    incIndent();
                    // Scalar elements are printed inline, so their opening and closing tags share
                    // one line.
                    if (ArrayUtils.contains(primitiveClasses, elemClass)) {
                        pw.print(XMLEncodeString(collectionElem.toString()));
                    } else if (collectionElem instanceof Persistable) {
                        pw.print("\n");
                        writePersistable((Persistable) collectionElem, pw);
                        // ctag adds no indent, so the indent drops one level to print before the
                        // closing tag and is then raised again for the decIndent below. For
                        // example, starting at 4 spaces, the children print at 6, the closing tag
                        // at 4, and the indent ends at 4.
                        decIndent();
                        pw.print(indentStr);
                        incIndent();
                    } else if (Collection.class.isAssignableFrom(elemClass)) {
                        pw.print("\n");
                        writeCollection((Collection) collectionElem, pw);
                        decIndent();
                        pw.print(indentStr);
                        incIndent();
                    } else if (elemClass.isArray()) {

                    }
                    decIndent();
                    pw.print(ctag(elemName));
                } else {
                    throw new RuntimeException("Collection " + collection.getClass().getName()
                            + " cannot contain " + elemClass + " objects");
                }
            }//if
        }//for
    }//writeCollection

    private static void writeArray(Object array, PrintWriter pw) {

    }//writeArray

    /**
     * Calls Reflection.invokeMethod with the name beforeWrite before the fields are read, so
     * whatever that call sets is what gets written.
     */
    private static void writeObjectToStream(Persistable persistable, java.io.Writer out) {
        PrintWriter pw = new PrintWriter(new BufferedWriter(out));
        pw.println("<?xml version=\"1.0\"?>");
        Reflection.invokeMethod(persistable, "beforeWrite");
        // The root tag name is the one Reader.readObjectFromStream checks the root element
        // against.
        pw.print(tag(FileUtils.stripPackage(persistable.getClass().getName())) + "\n");
        incIndent();
        writePersistable(persistable, pw);
        pw.print(ctag(FileUtils.stripPackage(persistable.getClass().getName())));
        decIndent();
        // Flushes without closing, which leaves closing the underlying writer to the caller, as
        // writeObjectToFile does.
        pw.flush();
    }//writeObjectToStream

    public static void writeObjectToFile(Persistable persistable, File file)
            throws IOException {
        // The file needs a parent path: for a bare name getParent returns null, and new File(null)
        // throws a NullPointerException.
        File dir = new File(file.getParent());
        FileUtils.createDirIfNotExists(dir);

        // UTF-8 matches the decoding in Reader.readObjectFromFile.
        PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8")));
        try {
            writeObjectToStream(persistable, pw);
        } finally {
            pw.close();
        }
    }//writeObjectToFile
    
    /**
     * Writes each non-null Persistable field to dir/<fieldName>.xml, the names
     * Reader.readCompositeObject looks for, then passes the list of names written to
     * FileUtils.renameUnusedFiles for that directory. The lookup here excludes only static fields,
     * while the reader also excludes transient ones, and values that are not Persistable are
     * skipped rather than rejected.
     */
    public static void writeCompositeObject(Object composite, File dir)
            throws IOException {
        ArrayList writtenFiles = new ArrayList();
        Object fields[] = Reflection.getFieldsNot(composite, Modifier.STATIC);
        Reflection.invokeMethod(composite, "beforeWrite");
        for (int i = 0; i < fields.length; i++) {
            Field field = (Field) fields[i];
            String fieldNameXML = field.getName() + ".xml";
            Object fieldValue = Reflection.getFieldValue(composite, field);
            if (fieldValue != null) {
                if (fieldValue instanceof Persistable) {
                    writeObjectToFile((Persistable) fieldValue, new File(dir.getPath() + "/" + fieldNameXML));
                    writtenFiles.add(fieldNameXML);
                }//if
            }//if
        }//for
        FileUtils.renameUnusedFiles(dir.getPath(), writtenFiles);
    }//writeCompositeObject
    
    /**
     * Writes the single file for the field whose value is the very same object as aFieldValue
     * (compared with ==, not equals); if no Persistable field holds it, nothing is written. Unlike
     * writeCompositeObject, it invokes no beforeWrite on the composite and leaves other files
     * untouched.
     */
    public static void writeFieldOfCompositeObject(Object composite, Object aFieldValue, String dirPath)
            throws IOException {
        if (aFieldValue == null) {
            throw new IllegalArgumentException();
        }
        Object fields[] = Reflection.getFieldsNot(composite, Modifier.STATIC);
        for (int i = 0; i < fields.length; i++) {
            Field field = (Field) fields[i];
            Object fieldValue = Reflection.getFieldValue(composite, field);
            if (fieldValue != null) {
                if (fieldValue instanceof Persistable) {
                    if (fieldValue == aFieldValue) {
                        String filePath = dirPath + "/" + field.getName() + ".xml";
                        writeObjectToFile((Persistable) fieldValue, new File(filePath));
                        return;
                    }
                }//if
            }//if
        }//for
    }
    
}//class
