/*
 * Works like its parent editor but lists the names read from BACnet_write_functions.h. Its own
 * static functions field hides the parent's, and because a subclass's initialization first
 * initializes its parent, the read header is parsed too.
 */
package sybetro.project.bacnet.view;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.RootData;
import sybetro.project.libraries.Function;
import sybetro.project.libraries.XPathUtils;

public class WriteFunctionsCellEditor extends ReadFunctionsCellEditor {

    private static String[] functions;

    static {
        File hFile = new File(RootData.getAppDir() + File.separator + "files" + File.separator + "UPGx256" + File.separator + "UPG_BACnet" + File.separator + "BACnet_write_functions.h"); //$NON-NLS-1$

        List<Function> aFunctions = null;

        try {
            aFunctions = XPathUtils.getFunctions(hFile);
        } catch (Exception ex) {
            Logger.getLogger(WriteFunctionsCellEditor.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (aFunctions != null) {
            functions = new String[aFunctions.size()];

            for (int i = 0; i < aFunctions.size(); i++) {
                functions[i] = aFunctions.get(i).getName();
            }
        } else {
            functions = null;
        }
    }

    public WriteFunctionsCellEditor() {
        // Passes the write-function names; if loading failed the list is null and the parent shows
        // an empty combo box.
        super(functions);
    }

}
