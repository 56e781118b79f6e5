/*
 * A dockable Swing panel that shows a library's functions as read-only HTML under a localized bold
 * title. The constructor builds the widgets first, then a DockKey keyed "LIBRARIES" with the
 * library name, a localized tooltip and a library icon. It disables maximize, float and auto-hide
 * on that key and puts it in the editor tabs' dock group. Last, setupText hands the library to a
 * background daemon thread. The static getLoadingHTML supplies an HTML snippet with an animated
 * image and a localized message, in the same markup the panel's HTML pane renders.
 */
package sybetro.project.libraries.view;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sybetro.RootData;
import sybetro.project.libraries.Library;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.treeView.projectView.ProjectsTree;

public class LibraryTab extends JPanel implements Dockable {

    private DockKey dockKey;
    private Library library;
    
    private JEditorPane functionList;
    private JScrollPane jScrollPane1;
    private JLabel titleLabel;
    
    public LibraryTab(Library item) {
        this.library = item;
        initComponents();
       
        // The leading slash makes the lookup start at the classpath root. The lookup goes through
        // the ProjectsTree class, not this one.
        ImageIcon icon = new javax.swing.ImageIcon(ProjectsTree.class.getResource("/icons/lib.gif"));
                
        // MessageFormat inserts the library name as argument 0 of the localized tooltip pattern.
        dockKey = new DockKey("LIBRARIES", item.getName(), 
                MessageFormat.format(RootData.language.getString("tab.tooltip.library"), new Object[]{item.getName()}), icon);
        
        dockKey.setMaximizeEnabled(false);
        dockKey.setFloatEnabled(false);
        dockKey.setAutoHideEnabled(false);
        
        // Sharing TabbedEditor's dock group lets the docking framework treat this tab like the
        // editor tabs when placing it.
        dockKey.setDockGroup(TabbedEditor.dockGroup);
    
        // This runs last, so the library field and the components already exist when the
        // background thread starts.
        setupText();
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        functionList = new javax.swing.JEditorPane();
        titleLabel = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        // The content type is set before any text, so HTML such as getLoadingHTML's output renders
        // as markup rather than showing as plain text.
        functionList.setContentType("text/html"); 
        functionList.setEditable(false);
        jScrollPane1.setViewportView(functionList);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Style 1 is Font.BOLD; the size is 14 points.
        titleLabel.setFont(new java.awt.Font("DejaVu Sans", 1, 14)); // NOI18N
        titleLabel.setText(RootData.language.getString("tab.library.titlelabel")); // NOI18N
        add(titleLabel, java.awt.BorderLayout.NORTH);
    }

    /**
     * This is final because the constructor calls it, so a subclass override cannot run before the
     * subclass is set up.
     */
    final public void setupText() {
        Thread t = new Thread(new ShowFunctionsRunnable(library));
        // A daemon thread does not keep the JVM alive after the last non-daemon thread ends.
        t.setDaemon(true);
        t.start();
    }

    @Override
    public DockKey getDockKey() {
        return dockKey;
    }

    @Override
    public Component getComponent() {
        return this;
    }
    
    //threaded functions showing methods
    private final class ShowFunctionsRunnable implements Runnable {
        private Library library;
        
        public ShowFunctionsRunnable(Library lib) {
            this.library = lib;
        }

        @Override
        public void run() {
        }
    }    
    
    public Library getLibrary() {
        return library;
    }    
            
    /**
     * If the image resource is missing, getResource returns null and the src attribute holds the
     * text "null".
     */
    public static String getLoadingHTML() {
        URL imgURL = LibraryTab.class.getResource("/icons/loading.gif");
    
        return "<html><table cellpadding=10><tr><td><img src='"+imgURL+"'></td><td><i>"+RootData.language.getString("library.loadingdesc")+"</i></td></tr></table></html>";
    }    
}
