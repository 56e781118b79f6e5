/*
 * Edits one function block module in a dockable Swing panel that holds a block-diagram canvas, a
 * C-function editor and four definition tables. In the C editor, a read-only pane wraps the
 * editable body in a generated typedef and prototype. reInit loads the block from its XML file or
 * creates an empty one, fills the tables and drops the tabs that do not apply. Edits from the
 * tables, the text and the canvas all pass through modify, which marks the module dirty.
 * marshallXml validates the tables, copies them and the canvas viewables and relations into the
 * block, and writes the file. While loading, the reinit and readingXml flags suppress
 * dirty-marking, property display and saving.
 */
package sybetro.project.fb.view;

import app.components.editor.cfcEditor.CFCEditorComponent;
import app.components.editor.cfcEditor.Viewable;
import app.components.editor.cfcEditor.ViewableElement;
import app.components.editor.cfcEditor.ViewableLink;
import app.components.editor.cfcEditor.listener.AddRemoveViewableListener;
import app.components.editor.cfcEditor.listener.ModificationListener;
import app.components.editor.cfcEditor.listener.ZoomListener;
import app.components.properties.BlockObjectPropertiesView;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;
import app.moduls.iedpro.model.blockEditor.BlockMemento;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.BlockObjectLocal;
import app.moduls.iedpro.model.blockEditor.BlockParameter;
import app.moduls.iedpro.model.blockEditor.BlockParameterMemento;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.LocalMemento;
import app.moduls.iedpro.model.blockEditor.OutMemento;
import app.moduls.iedpro.properties.InOutType;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableActionCustomizer;
import com.vlsolutions.swing.docking.DockableState;
import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.docking.TabbedContainerActions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.undo.UndoManager;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.actions.SwingActions;
import sybetro.gui.components.SpecialTab;
import sybetro.online.OnlineStatus;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.editors.view.SyntaxTextArea;
import sybetro.project.fb.FBManager;
import sybetro.project.fb.FBModule;
import sybetro.project.fb.FunctionBlock;
import sybetro.project.fb.FunctionBlockEditor;
import sybetro.project.fb.blockEditor.BlockEditor;
import sybetro.project.fb.blockEditor.listeners.DoubleClickListener;
import sybetro.project.fb.blockEditor.listeners.MouseOverInputListener;
import sybetro.project.fb.blockEditor.listeners.PropertiesObjectListener;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.fb.utils.FBUtils;
import sybetro.project.fb.utils.MarshallUtils;
import sybetro.project.fb.view.properties.InOutTreeTableModel;
import sybetro.project.fb.view.properties.InputsTreeTableModel;
import sybetro.project.fb.view.properties.LocalsTreeTableModel;
import sybetro.project.fb.view.properties.OutputsTreeTableModel;
import sybetro.project.fb.view.properties.ParamsTreeTableModel;
import sybetro.project.fb.view.properties.ValueHandler;
import sybetro.project.parameters.Group;
import sybetro.project.parameters.view.ParametersTab;
import sybetro.project.symbolsTable.view.SymbolsTab;
import sybetro.project.symbolsTable.view.Value;
import sybetro.project.tableUtils.InitValueCellEditor;
import sybetro.project.tableUtils.RowNumberTable;
import sybetro.project.tableUtils.TypeCellEditor;
import sybetro.window.view.consoleView.EditorConsole;
import sybetro.window.view.editorView.TabbedEditor;
import sybetro.window.view.mainWindow.MainWindow;
import sybetro.window.view.propertiesView.PropertiesView;
import sybetro.window.view.treeView.projectView.ProjectsTree;

import org.apache.commons.lang3.tuple.Pair;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Editor of function blocks.
 * In Monitoring Mode this is also View of Function Block instantiated in program or used in another FB
 */
public class FBModuleView extends JPanel implements Dockable, SpecialTab, DoubleClickListener, ModificationListener, AddRemoveViewableListener, PropertiesObjectListener, ZoomListener, MouseOverInputListener {

    private static final Logger LOG = Logger.getLogger(FBModuleView.class.getName());

    /**
     * Tab title key. It carries the block path in monitoring mode and the module's display name
     * otherwise. updateTabName later renames it, adding a trailing "*" while the module is dirty.
     */
    private final DockKey dockKey;
    private final Project project;
    /**
     * Module being edited. It supplies the XML file, the dirty flag and the C/graphical choice
     * (isFb_C) that most methods branch on.
     */
    private final FBModule fbModule;
    /**
     * Canvas for the diagram. initBlockEditor looks it up through the manager model, and it is
     * shown in the "Design" tab's scroll pane.
     */
    private BlockEditor blockEditor;
    /**
     * Instance from FBManager.getInstance(); initComponentMenager installs a new model on it when
     * this view is built. The properties controller, symbols and constants are all reached through
     * it.
     */
    private FBManager fbManager;
    /**
     * Wraps blockEditor and the manager model. Canvas queries, selection, clipboard and zoom go
     * through its context.
     */
    private FunctionBlockEditor fbEditor;
    /**
     * Null until reInit loads it from the file or creates a new one. setValuesInTables,
     * saveValuesFromTables and the typedef builder read it without a null check.
     */
    private FunctionBlock functionBlock;
    /**
     * The four table models are cast from the tables built in initComponents, inside
     * addTablesOnDefinition, and stay null before init runs. Their column order is what
     * saveValuesFromTables reads by index.
     */
    private DefaultTableModel inputsModel;
    private DefaultTableModel outputsModel;
    private DefaultTableModel parametarsModel;
    private DefaultTableModel localsModel;
    /**
     * Flavor that the canvas transfer handler reports as importable.
     */
    public static final java.awt.datatransfer.DataFlavor BLOCK_DATA_FLAVOR = new DataFlavor(CommonBlockObject.class, "BlockDataFlavor");

    /**
     * Marks that the block editor is being filled from the block file
     */
    private boolean readingXml = false;

    /**
     * Marks that the editor is initializing or applying block definition
     */
    private boolean reinit = false;
    /**
     * Set after the first reInit so that reorderTabbedPane removes tabs only once; any later
     * reInit call would otherwise remove tabs by index again.
     */
    private boolean tabsSorted = false;
    private BlockObjectPropertiesView blockObjectPropertyView;
    /**
     * Read-only view of the typedef, prototype and function body, rebuilt by updateTaxtAreaFixed.
     */
    private final RSyntaxTextArea textAreaFixed = new RSyntaxTextArea(17, 60);
    /**
     * Editable C function body. Its document edits feed cfbUndoManager and call modify.
     */
    private final SyntaxTextArea textAreaFunction = new SyntaxTextArea(17, 60);

    /**
     * Holds at most 100 edits, and only edits of textAreaFunction; canvas and table edits are not
     * recorded here.
     */
    private UndoManager cfbUndoManager;

    /**
     * This block's own instance in its parent diagram. Its type and instance IDs prefix live-value
     * keys in monitoring, and getBlocks appends it unless blockPath is "MAIN_FB". refreshView
     * re-reads it from the module.
     */
    private ViewableBlockObject thisViewableBlockObject;
    /**
     * "MAIN_FB" for the main block. For nested views opened while monitoring, it is the parent
     * path plus "/" plus the instance's unique name, as built in onDoubleClick.
     */
    private final String blockPath;
    /**
     * Handed to the properties controller in propertiesAction, for editing initial values there.
     */
    private final InitValueCellEditor initValueCellEditor;
    /**
     * Delete-key action handed to the properties controller with every selection it shows.
     */
    private final SwingActions.deleteActionClass deleteAction;
    /**
     * The three predicates test whether an InOutType's data type names a structure, an array or an
     * enum of the active project. They are passed on to the properties controller.
     */
    private final Predicate<InOutType> isStruct;
    private final Predicate<InOutType> isArray;
    private final Predicate<InOutType> isEnum;
    /**
     * Blocks marked too large by addTooBigBlock during monitoring; setMonitoring(false) restores
     * and empties them.
     */
    private List<ViewableBlockObject> tooBigVbsList = new ArrayList<>();
    /**
     * Static, so every view shares this list and overwrites it through getFBNames.
     */
    public static List<String> allNames = new ArrayList<String>();

    /**
     * initComponents must run first, because init attaches listeners, editors and models to the
     * tables and panes it creates. project is read before init because initBlockEditor reads
     * project.displaySymbols, and fbModule is assigned before the DockKey is built from its name.
     * While initComponents runs, fbModule is still null, which tabbedPaneStateChanged checks for.
     */
    public FBModuleView(FBModule functionalBlockModule, String blockPath, ViewableBlockObject thisViewableBlockObject) {
        initComponents();
        this.fbModule = functionalBlockModule;
        this.blockPath = blockPath;
        this.thisViewableBlockObject = thisViewableBlockObject;
        project = RootData.getRootData().getProjects().getActiveProject();
        // The title is chosen from the monitoring state at construction. Views of the same module
        // opened for different instances therefore carry different titles, since their paths
        // differ.
        if (OnlineStatus.getOnlineStatus().isMonitorActive()) {            
            dockKey = new DockKey(blockPath);
        } else {            
            dockKey = new DockKey(fbModule.getDisplayName());
        }
        dockKey.setMaximizeEnabled(false);
        dockKey.setFloatEnabled(false);
        dockKey.setAutoHideEnabled(false);
        // Joins the editor dock group, so the view docks among the other editor tabs.
        dockKey.setDockGroup(TabbedEditor.dockGroup);        
        // C-coded blocks get a different tab icon from diagram blocks.
        if (fbModule.isFb_C())
        {
            dockKey.setIcon(new ImageIcon(ProjectsTree.class.getResource("/icons/block-c.png")));
        } else {
            dockKey.setIcon(new ImageIcon(ProjectsTree.class.getResource("/icons/block.png")));
        }
        init();
        // Adds "close all", "close all others" and "save module" entries to this tab's popup menu.
        DockableActionCustomizer customizer = new DockableActionCustomizer() {
            @Override
            public void visitTabSelectorPopUp(JPopupMenu popUpMenu, Dockable dockable) {
                popUpMenu.add(new JMenuItem(MainWindow.getMainWindow().closeAllAction));
                Action closeAllOtherInTab = TabbedContainerActions.createCloseAllOtherAction(FBModuleView.this, MainWindow.getMainWindow().getCentralView().desktop);
                popUpMenu.add(new JMenuItem(closeAllOtherInTab));
                //action: save module
                popUpMenu.addSeparator();
                popUpMenu.add(new JMenuItem(MainWindow.getMainWindow().saveModuleAction));
            }
        };
        customizer.setTabSelectorPopUpCustomizer(true);
        dockKey.setActionCustomizer(customizer);

        // The undo manager is created after init, so the setText("") in initCEditor is not
        // recorded. Each later edit of the function body is recorded, up to 100.
        cfbUndoManager = new UndoManager();
        cfbUndoManager.setLimit(100);
        textAreaFunction.getDocument().addUndoableEditListener(e -> cfbUndoManager.addEdit(e.getEdit()));
        deleteAction = new SwingActions.deleteActionClass("Delete", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        initValueCellEditor = new InitValueCellEditor(0, 1, String.class);

        //kreiranje predicata
        isStruct = v -> project.getDataTypes().getStructures().stream().anyMatch(s -> s.getName().equals(v.getDataType()));
        // Each predicate re-reads the project's data types whenever it is tested, so types defined
        // after this view opens are still recognised.
        isArray = v -> project.getDataTypes().getArrays().stream().anyMatch(a -> a.getName().equals(v.getDataType()));
        isEnum = v -> project.getDataTypes().getEnums().stream().anyMatch(e -> e.getName().equals(v.getDataType()));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tabbedPane = new javax.swing.JTabbedPane();
        scrollPanel = new javax.swing.JScrollPane();
        panelC = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        defPanel = new javax.swing.JPanel();
        defTabbedPane = new javax.swing.JTabbedPane();
        inputsScrollPane = new javax.swing.JScrollPane();
        inputsTable = new javax.swing.JTable();
        outputsScrollPane = new javax.swing.JScrollPane();
        outputsTable = new javax.swing.JTable();
        parametersScrollPane = new javax.swing.JScrollPane();
        parametersTable = new javax.swing.JTable();
        localsScrollPane = new javax.swing.JScrollPane();
        localsTable = new javax.swing.JTable();
        toolbar = new javax.swing.JToolBar();
        insertDug = new javax.swing.JButton();
        removeDug = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        checkForErrorsDug = new javax.swing.JButton();
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));

        setLayout(new java.awt.BorderLayout());

        // Tabs sit at the bottom. The order in which they are added below (Design at 0, C function
        // at 1, Definition at 2) is what reorderTabbedPane removes by index.
        tabbedPane.setTabPlacement(javax.swing.JTabbedPane.BOTTOM);
        tabbedPane.setName("TabbedPane"); // NOI18N
        // Adding the first tab fires this listener while the constructor's fields are still unset;
        // the null check in tabbedPaneStateChanged covers that case.
        tabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabbedPaneStateChanged(evt);
            }
        });

        // Both scroll bars are switched off, so this pane never scrolls the canvas.
        scrollPanel.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPanel.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPanel.setHorizontalScrollBar(null);
        scrollPanel.setName("Design"); // NOI18N
        tabbedPane.addTab("Design", scrollPanel);

        panelC.setName("C function"); // NOI18N
        panelC.setLayout(new java.awt.BorderLayout());

        // Placeholder panel sized 657 by 457. initCEditor later adds the split pane to the same
        // CENTER position of panelC.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 657, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 457, Short.MAX_VALUE)
        );

        panelC.add(jPanel1, java.awt.BorderLayout.CENTER);

        tabbedPane.addTab("C function", panelC);

        defPanel.setLayout(new java.awt.BorderLayout());

        // Definition tabs sit on the left in the order Inputs 0, Outputs 1, Parameters 2, Locals
        // 3. The insert and remove switches depend on this order.
        defTabbedPane.setTabPlacement(javax.swing.JTabbedPane.LEFT);
        defTabbedPane.setFocusCycleRoot(true);

        inputsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                " Inputs", "Type"
            }
        ));
        inputsTable.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        inputsScrollPane.setViewportView(inputsTable);

        defTabbedPane.addTab("Inputs", inputsScrollPane);

        outputsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                " Outputs", "Type"
            }
        ));
        outputsScrollPane.setViewportView(outputsTable);

        defTabbedPane.addTab("Outputs", outputsScrollPane);

        // Six columns, read by index in saveValuesFromTables: name, type, initial value, min, max
        // and increment.
        parametersTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Parameters", "Type", "Init Value", "Min", "Max", "Inc"
            }
        ));
        parametersScrollPane.setViewportView(parametersTable);

        defTabbedPane.addTab("Parameters", parametersScrollPane);

        // The third column holds the initial value, which checkNameValidity requires for every
        // local.
        localsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                " Locals", "Type", "Init value"
            }
        ));
        localsScrollPane.setViewportView(localsTable);

        defTabbedPane.addTab("Locals", localsScrollPane);

        defPanel.add(defTabbedPane, java.awt.BorderLayout.CENTER);

        toolbar.setFloatable(false);
        toolbar.setRollover(true);

        insertDug.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/add.png"))); // NOI18N
        insertDug.setToolTipText(RootData.language.getString("button.tooltip.insert")); // NOI18N
        insertDug.setFocusable(false);
        insertDug.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        insertDug.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        insertDug.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                insertDugActionPerformed(evt);
            }
        });
        toolbar.add(insertDug);

        removeDug.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/remove.png"))); // NOI18N
        removeDug.setToolTipText(RootData.language.getString("button.tooltip.remove")); // NOI18N
        // Enabled only by the table selection listeners, while a row is selected.
        removeDug.setEnabled(false);
        removeDug.setFocusable(false);
        removeDug.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        removeDug.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        removeDug.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeDugActionPerformed(evt);
            }
        });
        toolbar.add(removeDug);

        jSeparator1.setSeparatorSize(new java.awt.Dimension(1, 20));
        toolbar.add(jSeparator1);

        checkForErrorsDug.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/check.gif"))); // NOI18N
        checkForErrorsDug.setToolTipText(RootData.language.getString("button.tooltip.check")); // NOI18N
        checkForErrorsDug.setFocusable(false);
        checkForErrorsDug.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        checkForErrorsDug.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        checkForErrorsDug.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkForErrorsDugActionPerformed(evt);
            }
        });
        toolbar.add(checkForErrorsDug);
        toolbar.add(filler1);

        defPanel.add(toolbar, java.awt.BorderLayout.NORTH);

        tabbedPane.addTab("Definition", defPanel);

        add(tabbedPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Showing index 0 on a graphical block (Design) redisplays the properties of the single
     * selected viewable. Any other tab, or a multiple or empty selection, clears the properties
     * panel. For a C block, index 0 is the C function tab, hence the isFb_C check.
     */
    private void tabbedPaneStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_tabbedPaneStateChanged
        // Null while initComponents adds the first tab during construction.
        if (fbModule != null) {
            if (tabbedPane.getSelectedIndex() == 0 && !fbModule.isFb_C()) {
                List<Viewable> selectedViewables = fbEditor.getSelectedViewables();
                if (selectedViewables.size() == 1) {
                    propertiesAction(selectedViewables.get(0));
                } else {
                    fbManager.getModel().getBlockObjectPropertiesController().clear();
                }
            } else {
                fbManager.getModel().getBlockObjectPropertiesController().clear();
            }
        }
    }//GEN-LAST:event_tabbedPaneStateChanged

    /**
     * Adds a blank row to whichever definition tab is shown. Only two values are given, and
     * DefaultTableModel pads the rest with null. A new parameter row therefore has null initial
     * value, min, max and increment, and a new local has a null initial value, which
     * checkNameValidity treats as empty.
     */
    private void insertDugActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_insertDugActionPerformed
        // Marks dirty up front; the row change then also fires the table model listener, which
        // calls modify again.
        modify();
        int selectedTab = defTabbedPane.getSelectedIndex();
        switch (selectedTab) {
            case 0:
                inputsModel.addRow(new Object[]{"", ""});
                break;
            case 1:
                outputsModel.addRow(new Object[]{"", ""});
                break;
            case 2:
                parametarsModel.addRow(new Object[]{"", ""});
                break;
            case 3:
                localsModel.addRow(new Object[]{"", ""});
                break;
            default:
                break;
        }
    }//GEN-LAST:event_insertDugActionPerformed

    /**
     * Removes the selected rows of the definition table that is shown, using the same tab indices
     * as the insert button.
     */
    private void removeDugActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeDugActionPerformed
        modify();
        int selectedTab = defTabbedPane.getSelectedIndex();
        switch (selectedTab) {
            case 0:
                removeTableRow(inputsTable, inputsModel);
                break;
            case 1:
                removeTableRow(outputsTable, outputsModel);
                break;
            case 2:
                removeTableRow(parametersTable, parametarsModel);
                break;
            case 3:
                removeTableRow(localsTable, localsModel);
                break;
            default:
                break;
        }
    }//GEN-LAST:event_removeDugActionPerformed

    /**
     * Passing true makes a check that finds no problem end with a "No errors!" message.
     */
    private void checkForErrorsDugActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkForErrorsDugActionPerformed
        checkNameValidity(true);
    }//GEN-LAST:event_checkForErrorsDugActionPerformed

    /**
     * A new manager model is created first. Listeners then go on the tables, and the canvas and
     * properties components are registered and appendContext is called, all before initBlockEditor
     * looks up the canvas. The tables get their cell editors and row headers, the C panes are
     * built, and the Design scroll pane receives the canvas last.
     */
    private void init() {
        initComponentMenager();
        addRemoveButtonTableListeners();
        addTableModelListener();
        fbManager.addComponent(new CFCEditorComponent());
        // The properties view is a shared instance; every view built adds it to the main window's
        // properties panel.
        blockObjectPropertyView = BlockObjectPropertiesView.getInstance();
        MainWindow.getMainWindow().propertiesView.add(blockObjectPropertyView, BorderLayout.CENTER);
        fbManager.addComponent(blockObjectPropertyView);
        fbManager.appendContext();
        initBlockEditor();
        addTablesOnDefinition();
        initCEditor();
        scrollPanel.setViewportView(blockEditor);
    }

    private void initComponentMenager() {
        this.fbManager = FBManager.getInstance();
        fbManager.setNewModel();
    }

    /**
     * The canvas comes from the model's block-editor controller, for the manager's main block. Its
     * transfer handler reports block-flavored drags as importable, but importData returns false,
     * so the handler itself never inserts anything. setListeners(this) routes double-click,
     * modification, add/remove, properties, zoom and mouse-over callbacks back to this view.
     */
    private void initBlockEditor() {
        this.blockEditor = fbManager.getModel().getBlockEditorController().findBlockEditor(fbManager.getMainBlock());
        this.blockEditor.setTransferHandler(new TransferHandler(null) {
            @Override
            public boolean canImport(TransferSupport support) {
                return support.isDataFlavorSupported(BLOCK_DATA_FLAVOR);
            }

            @Override
            public boolean importData(TransferSupport support) {
                return false;
            }

        });
        blockEditor.setFocusable(true);
        fbEditor = new FunctionBlockEditor(blockEditor, fbManager.getModel());
        // Shows symbols or raw addresses according to the project setting; updateShowAddressSymbol
        // reapplies it.
        fbEditor.getContext().setDisplaySymbols(project.displaySymbols);
        fbEditor.setListeners(this);
    }

    /**
     * Enables the remove button while a row of a definition table is selected.
     */
    public void addRemoveButtonTableListeners() {

        // Each table drives the remove button from its own selection, so the button reflects
        // whichever table's selection changed last.
        inputsTable.getSelectionModel().addListSelectionListener(new ListSelectionListenerImpl());
        outputsTable.getSelectionModel().addListSelectionListener((ListSelectionEvent lse) -> {
            removeDug.setEnabled(outputsTable.getSelectedRowCount() >= 1);
        });
        parametersTable.getSelectionModel().addListSelectionListener((ListSelectionEvent lse) -> {
            removeDug.setEnabled(parametersTable.getSelectedRowCount() >= 1);
        });
        localsTable.getSelectionModel().addListSelectionListener((ListSelectionEvent lse) -> {
            removeDug.setEnabled(localsTable.getSelectedRowCount() >= 1);
        });
    }

    /**
     * Any insert, delete or cell change in a table marks the module dirty. Rows filled by
     * setValuesInTables during reInit are ignored, because modify returns early while reinit is
     * set.
     */
    public void addTableModelListener() {
        inputsTable.getModel().addTableModelListener(e -> {
            modify();
        });
        outputsTable.getModel().addTableModelListener(e -> {
            modify();
        });
        parametersTable.getModel().addTableModelListener(e -> {
            modify();
        });
        localsTable.getModel().addTableModelListener(e -> {
            modify();
        });
    }

    /**
     * readingXml is set while the canvas and the function text are filled. During that time
     * marshallXml refuses to save, and onAddRemoveViewable neither marks the module dirty nor
     * opens properties for the loaded viewables.
     */
    private void updateBlockEditorFromXml(FunctionBlock functionBlock) {
        readingXml = true;
        fbEditor.updateBlockEditor(functionBlock, blockPath);
        textAreaFunction.setText(functionBlock.getFunctionExpression());
        // The fixed pane is rebuilt here only when the loaded block carries a typedef.
        if (functionBlock.getTypedef() != null) {            
            updateTaxtAreaFixed();
        }
        readingXml = false;
    }

    /**
     * Same rule as the lambdas above, applied to the inputs table.
     */
    private class ListSelectionListenerImpl implements ListSelectionListener {
        public ListSelectionListenerImpl() {
        }

        @Override
        public void valueChanged(ListSelectionEvent lse) {
            removeDug.setEnabled(inputsTable.getSelectedRowCount() >= 1);
        }   
    }
    
    /**
     * The casts hold because initComponents gave each table a DefaultTableModel. Column 1 of every
     * table uses TypeCellEditor. Each scroll pane gets a RowNumberTable as its row header, with
     * that table's header placed in the upper-left corner above the row numbers.
     */
    private void addTablesOnDefinition() {
        inputsModel = (DefaultTableModel) inputsTable.getModel();
        outputsModel = (DefaultTableModel) outputsTable.getModel();
        parametarsModel = (DefaultTableModel) parametersTable.getModel();
        localsModel = (DefaultTableModel) localsTable.getModel();
        //Type column is edited with the type cell editor
        inputsTable.getColumnModel().getColumn(1).setCellEditor(new TypeCellEditor());
        outputsTable.getColumnModel().getColumn(1).setCellEditor(new TypeCellEditor());
        parametersTable.getColumnModel().getColumn(1).setCellEditor(new TypeCellEditor());
        localsTable.getColumnModel().getColumn(1).setCellEditor(new TypeCellEditor());

        JTable rowtableIn = new RowNumberTable(inputsTable);
        inputsScrollPane.setRowHeaderView(rowtableIn);
        inputsScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowtableIn.getTableHeader());
        inputsScrollPane.setViewportView(inputsTable);
        JTable rowTableOut = new RowNumberTable(outputsTable);
        outputsScrollPane.setRowHeaderView(rowTableOut);
        outputsScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowTableOut.getTableHeader());
        outputsScrollPane.setViewportView(outputsTable);
        JTable rowTablePara = new RowNumberTable(parametersTable);
        parametersScrollPane.setRowHeaderView(rowTablePara);
        parametersScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowTablePara.getTableHeader());
        parametersScrollPane.setViewportView(parametersTable);
        JTable rowTableLocal = new RowNumberTable(localsTable);
        localsScrollPane.setRowHeaderView(rowTableLocal);
        localsScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowTableLocal.getTableHeader());
        localsScrollPane.setViewportView(localsTable);
    }

    /**
     * getSelectedRows is ascending, and each removal shifts later rows up by one, so rows[i] - i
     * addresses the originally selected row. Example: the selection {2, 4, 5} removes row 2, then
     * row 4 - 1 = 3, then row 5 - 2 = 3.
     */
    public void removeTableRow(JTable table, DefaultTableModel model) {
        int[] rows = table.getSelectedRows();
        if (rows.length > 0) {
            int row = rows[0];
            for (int i = 0; i < rows.length; i++) {
                model.removeRow(rows[i] - i);
            }
            // Afterwards the row at the first removed index is selected, clamped to the new last
            // row. With 5 rows and {3, 4} removed, 3 rows remain and row 3 becomes 2. A table that
            // is now empty gets no selection.
            if (table.getRowCount() <= row) {
                row = table.getRowCount() - 1;
            }
            if (table.getRowCount() > 0) {
                table.addRowSelectionInterval(row, row);
            }

        }
    }

    /**
     * Each table is emptied with setRowCount(0) and refilled from the block's function IO in
     * stored order. Parameters go in as name, type, value, min, max, inc, matching the column
     * order that saveValuesFromTables reads. When there is no function IO, the tables are left as
     * they were.
     */
    public void setValuesInTables() {
        if (functionBlock.getFunctionIO() != null) {
            List<InMemento> ins = functionBlock.getFunctionIO().getFunctionIns();
            inputsModel.setRowCount(0);
            for (InMemento in : ins) {
                inputsModel.addRow(new String[]{
                    in.getName(), in.getTypeC()
                });
            }
            List<OutMemento> outs = functionBlock.getFunctionIO().getFunctionOuts();
            outputsModel.setRowCount(0);
            for (OutMemento out : outs) {
                outputsModel.addRow(new String[]{
                    out.getName(), out.getTypeC()
                });
            }
            List<BlockParameterMemento> params = functionBlock.getFunctionIO().getFunctionParams();
            parametarsModel.setRowCount(0);
            for (BlockParameterMemento param : params) {
                parametarsModel.addRow(new String[]{
                    param.getName(), param.getTypeC(), param.getValue(), param.getMin(), param.getMax(), param.getInc()
                });
            }
            List<LocalMemento> locals = functionBlock.getFunctionIO().getFunctionLocals();
            localsModel.setRowCount(0);
            for (LocalMemento local : locals) {
                localsModel.addRow(new String[]{
                    local.getName(), local.getTypeC(), local.getInitValue()
                });
            }
        }
    }

    /**
     * Builds the C header from functionBlock's name/type pairs, not from the tables. Inputs,
     * outputs, parameters and then locals become struct fields, and a pair with a null or empty
     * name or type is skipped. Example: block "PID" with one input x of type int gives "typedef
     * struct {\n\tint x;\n} __PID;\n\n" and the prototype "static void f_PID(__PID *PID)".
     */
    private void updateTypedefStruct() {
        StringBuilder code = new StringBuilder();
        String fbName = fbModule.getDisplayName();

        //updates typedef
        code.append("typedef struct {\n");
        for (Pair<String, String> pair : functionBlock.getFunctionInputNames()) {
            String name = pair.getKey();
            String type = pair.getValue();
            if (type != null && name != null && !name.equals("") && !type.equals("")) {
                code.append(MessageFormat.format("\t{0} {1};\n", type, name));
            }
        }
        for (Pair<String, String> pair : functionBlock.getFunctionOutNames()) {
            String name = pair.getKey();
            String type = pair.getValue();
            if (type != null && name != null && !name.equals("") && !type.equals("")) {
                code.append(MessageFormat.format("\t{0} {1};\n", type, name));
            }
        }
        for (Pair<String, String> pair : functionBlock.getFunctionParamNames()) {
            String name = pair.getKey();
            String type = pair.getValue();
            if (type != null && name != null && !name.equals("") && !type.equals("")) {
                code.append(MessageFormat.format("\t{0} {1};\n", type, name));
            }
        }
        for (Pair<String, String> pair : functionBlock.getFunctionLocalNames()) {
            String name = pair.getKey();
            String type = pair.getValue();
            if (type != null && name != null && !name.equals("") && !type.equals("")) {
                code.append(MessageFormat.format("\t{0} {1};\n", type, name));
            }
        }
        code.append(MessageFormat.format("} __{0};\n\n", fbName, fbName));
        functionBlock.setTypedef(code.toString());

        //update function declaration
        StringBuilder functionCall = new StringBuilder();
        functionCall.append(MessageFormat.format("static void f_{0}(", fbName));
        functionCall.append(MessageFormat.format("__{0} *{1})", fbName, fbName));
        functionBlock.setFunctionPrototype(functionCall.toString());
    }

    /**
     * A non-null editor means a cell is being edited. It is committed when it holds a value, so
     * the table model sees the typed text, and cancelled otherwise.
     */
    private void cancelCellEditing(CellEditor editor) {
        if (editor != null) {
            if (editor.getCellEditorValue() != null) {
                editor.stopCellEditing();
            } else {
                editor.cancelCellEditing();
            }
        }
    }

    /**
     * The upper pane is read-only, with C highlighting and folding. The lower pane is the editable
     * body, and every insert, remove or attribute change there calls modify. The vertical split
     * starts 150 pixels from the top.
     */
    private void initCEditor() {
        textAreaFixed.setText("");
        textAreaFixed.setSyntaxEditingStyle("text/c"); //sintax highlighting
        textAreaFixed.setCodeFoldingEnabled(true);
        textAreaFixed.setAntiAliasingEnabled(true);
        textAreaFixed.setEditable(false);
        textAreaFixed.setEnabled(true);

        textAreaFixed.setAutoscrolls(true);
        RTextScrollPane paneFixed = new RTextScrollPane(textAreaFixed);
        paneFixed.setFoldIndicatorEnabled(true);

        textAreaFunction.setText("");
        textAreaFunction.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                modify();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                modify();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                modify();
            }
        });

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                paneFixed, textAreaFunction);
        splitPane.setDividerLocation(150);
        splitPane.setDividerSize(7);

        panelC.add(splitPane, BorderLayout.CENTER);

    }

    /**
     * Rebuilds the view from the module. reinit stays set throughout, so modify and
     * propertiesAction ignore the table, text and canvas updates this causes. A file that fails to
     * parse is reported on the console and leaves functionBlock null, which then yields a new
     * empty block. A missing file keeps any block loaded by an earlier call. Tabs are pruned
     * before tabsSorted is set, and C blocks get their typedef and fixed text regenerated.
     */
    @Override
    public void reInit() {
        reinit = true;
        fbEditor.getContext().clearEditor();

        //it is reading local values and add to rest of them
        if (fbModule.isFileExist()) {
            functionBlock = MarshallUtils.xmlUnmarshall(fbModule.getFile());
            if (functionBlock != null) {
                updateBlockEditorFromXml(functionBlock);
                fbManager.setCurrentFbName(functionBlock.getName());
            } else {
                EditorConsole.writeStdErrLn("Error in reading file " + fbModule.getFile().getAbsolutePath());
            }
        }
        if (functionBlock == null) {
            functionBlock = new FunctionBlock(fbModule.getName(), fbModule.isFb_C());
        }
        reorderTabbedPane();
        setValuesInTables();
        tabsSorted = true;
        fbEditor.getContext().setFunctionBlock(functionBlock);

        if (fbModule.isFb_C()) {
            updateTypedefStruct();
            updateTaxtAreaFixed();
        }

        updateTabName();
        reinit = false;
    }

    /**
     * Runs once per view. MAIN_FB and monitoring views keep only Design: with 3 tabs, i = 0
     * removes index 1 leaving 2 tabs, i = 1 removes index 1 leaving 1, and at i = 2 the count of 1
     * ends the loop. A C block drops Design, so C function moves to index 0. Any other block drops
     * C function, keeping Design at 0 and Definition at 1.
     */
    private void reorderTabbedPane() {
        if (!tabsSorted) {
            if (functionBlock.getName().equals("MAIN_FB") || OnlineStatus.getOnlineStatus().isMonitorActive()) {
                for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                    tabbedPane.removeTabAt(1);
                }
            } else {
                if (fbModule.isFb_C()) {
                    tabbedPane.remove(tabbedPane.getComponentAt(0));
                } else {
                    tabbedPane.remove(tabbedPane.getComponentAt(1));
                }
            }
        }
    }

    public void reload() {
    }

    /**
     * The properties panel is cleared unless the refresh follows a name edit made in that panel.
     * Symbols and constants are reset from the project, and the monitoring flag is copied from the
     * online status. This block's own instance is re-read from the module by path before the
     * canvas types and instances are updated.
     */
    public void refreshView(boolean updatedNameFromProperties) {
        if (updatedNameFromProperties == false) {
            fbManager.getModel().getBlockObjectPropertiesController().clear();
        }
        if (functionBlock != null) {
            fbManager.setCurrentFbName(functionBlock.getName());
        }        
        fbManager.resetSymbols(project);
        fbManager.resetConstants(project);
        fbEditor.getContext().setMonitoring(OnlineStatus.getOnlineStatus().isMonitorActive());
        thisViewableBlockObject = fbModule.getViewableBlockObject(blockPath);
        fbEditor.updateTypeAndInstances(functionBlock, blockPath);
        fbEditor.setListenerForChangeType();
    }

    /**
     * Returns whether marshallXml wrote the file.
     */
    @Override
    public boolean save(boolean saveProject) {
        return marshallXml();
    }

    public void save() {
        save(true);
    }

    /**
     * Returns false without writing while the file is being read, or when a table fails
     * validation. Otherwise the tables and canvas go into functionBlock and the file is written; a
     * failure to create the file is only logged, and marshalling is still attempted.
     * setDirty(false) comes after saveValuesFromTables, because that method's modify calls mark
     * the module dirty again.
     */
    public boolean marshallXml() {
        if (!readingXml) {
            boolean errors = saveValuesFromTables();
            if (!errors) {
                functionBlock.updateViewables(fbEditor.getViewables(), fbEditor.getContext().getBlock().getBlocksAndOuts());
                // re-create the relations links
                fbEditor.getContext().revalidateAllLink();
                functionBlock.setRelations(fbEditor.getContext().getRelations());
                if (fbModule.isFb_C()) {
                    functionBlock.setFunctionExpression(textAreaFunction.getText());
                }
                if (!fbModule.getFile().exists()) {
                    try {
                        fbModule.getFile().createNewFile();
                    } catch (IOException ex) {
                        Logger.getLogger(FBModuleView.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                MarshallUtils.xmlMarshall(functionBlock, fbModule.getFile());
                BlockDefinition.getInstance().fbModified(functionBlock);
                BlockDefinition.getInstance().reDefineAllCustomBlocks(project, fbModule.getDisplayName(), false);   //redefine Blocks after I/O update to refresh information in combobox
                fbModule.setDirty(false);
                updateTabName();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true when validation failed, leaving functionBlock untouched. Otherwise it clears
     * the block's function IO and refills it row by row from the four tables. Cells are cast to
     * String, and a cell left unedited after the insert button stays null.
     */
    private boolean saveValuesFromTables() {
        // Read before clearAll. Row i of the table is compared with the entry at the same position
        // to detect a changed initial value.
        List<BlockParameterMemento> params = functionBlock.getFunctionIO().getFunctionParams();

        boolean invalid = checkNameValidity(false);
        if (!invalid) {
            functionBlock.getFunctionIO().clearAll();
            Vector dataVector = inputsModel.getDataVector();
            for (int i = 0; i < dataVector.size(); i++) {
                Vector row = (Vector) dataVector.get(i);
                String name = (String) row.get(0);
                String type = (String) row.get(1);
                functionBlock.getFunctionIO().addFunctionIn(name, type);
                modify();
            }

            dataVector = outputsModel.getDataVector();
            for (int i = 0; i < dataVector.size(); i++) {
                Vector row = (Vector) dataVector.get(i);
                String name = (String) row.get(0);
                String type = (String) row.get(1);
                functionBlock.getFunctionIO().addFunctionOut(name, type);
                modify();
            }

            dataVector = parametarsModel.getDataVector();
            for (int i = 0; i < dataVector.size(); i++) {
                Vector row = (Vector) dataVector.get(i);
                String name = (String) row.get(0);
                String type = (String) row.get(1);
                String initValue = "";
                // A non-empty initial value that differs from the stored one at the same row is
                // also pushed into the project's parameters tab via resetParameterInitValue. An
                // empty cell is stored as "".
                if (row.get(2) != null && !row.get(2).equals("")) {
                    if (i < params.size() && !params.get(i).getValue().equals((String) row.get(2))) {
                        resetParameterInitValue((String) row.get(0), (String) row.get(2));
                    }
                    initValue = (String) row.get(2);
                }
                String min = (String) row.get(3);
                String max = (String) row.get(4);
                String inc = (String) row.get(5);
                // The arguments go in as initial value, inc, min, max, which is a different order
                // from the table columns (min, max, inc).
                functionBlock.getFunctionIO().addFunctionParam(name, type, initValue, inc, min, max);
                modify();
            }

            dataVector = localsModel.getDataVector();
            for (int i = 0; i < dataVector.size(); i++) {
                Vector row = (Vector) dataVector.get(i);
                String name = (String) row.get(0);
                String type = (String) row.get(1);
                String initValue = "";
                if (row.get(2) != null && !row.get(2).equals("")) {
                    initValue = (String) row.get(2);
                }
                functionBlock.getFunctionIO().addFunctionLocal(name, type, initValue);
                modify();
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean isChanged(boolean stopCellEditing) {
        return fbModule.isDirty();
    }

    /**
     * A dirty module gets a trailing "*", so "PID" shows as "PID*" until the next save.
     */
    @Override
    public void updateTabName() {
        if (OnlineStatus.getOnlineStatus().isMonitorActive()) {
            getDockKey().setName(blockPath + (fbModule.isDirty() ? "*" : ""));
        } else {
            getDockKey().setName(fbModule.getDisplayName() + (fbModule.isDirty() ? "*" : ""));
        }
    }

    /**
     * Only graphical blocks open nested blocks, from the file named after the block type plus
     * ".jfb". In monitoring, the child view also gets the path extended by the instance's unique
     * name, together with the clicked viewable; for example, "MAIN_FB" and "PID_1" give
     * "MAIN_FB/PID_1".
     */
    @Override
    public void onDoubleClick(ViewableBlockObject vBlockObject) {
        String blockName = vBlockObject.getBlockObject().getBlockName();
        String uniqueName = vBlockObject.getBlockObject().getName();

        if (!fbModule.isFb_C()) {
            if (!OnlineStatus.getOnlineStatus().isMonitorActive()) {
                Actions.openFB(project, blockName + "." + "jfb", true);
            } else {
                Actions.openFB(project, blockName + "." + "jfb", blockPath + "/" + uniqueName, vBlockObject);
            }
        }

    }

    /**
     * Brings up the properties panel. It is docked to the right of the central view when it has no
     * state or is closed, and pinned when it is auto-hidden. An already visible panel is left as
     * it is.
     */
    @Override
    public void onDoubleClick() {
        PropertiesView propertiesView = PropertiesView.getPropertiesView();
        propertiesView.setPreferredSize(new Dimension(250, 250));
        DockableState propertiesState = MainWindow.getMainWindow().desktop.getDockableState(propertiesView);
        if (propertiesState == null || propertiesState.isClosed()) {
            MainWindow.getMainWindow().desktop.split(MainWindow.getMainWindow().getCentralView(), propertiesView, DockingConstants.SPLIT_RIGHT);
        } else if (propertiesState.isHidden()) {
            MainWindow.getMainWindow().desktop.setAutoHide(propertiesView, false);
        }
    }

    /**
     * Keeps Project.isDrecUsed in step with blocks whose description is "DREC": removing such a
     * block clears the flag and adding one sets it. The removal path checks each step of the chain
     * for null. The addition path expects the added block object to have a block with a
     * description.
     */
    @Override
    public void onAddRemoveViewable(boolean isRemoved, Viewable addedViewable, List<Viewable> listRemovedViewables) {
        //tracks whether a DREC block is used
        if (isRemoved) {
            for (Viewable removedViewable : listRemovedViewables) {
                if (removedViewable instanceof ViewableBlockObject) {
                    BlockObject bo = ((ViewableBlockObject) removedViewable).getBlockObject();
                    if (bo != null && bo.getBlock() != null
                            && bo.getBlock().getDescription() != null
                            && ((ViewableBlockObject) removedViewable).getBlockObject().getBlock().getDescription().equals("DREC")) {
                        Project.isDrecUsed = false;
                    }
                }
            }
        } else {
            if (addedViewable instanceof ViewableBlockObject) {
                if (((ViewableBlockObject) addedViewable).getBlockObject().getBlock().getDescription().equals("DREC")) {
                    Project.isDrecUsed = true;
                }
            }
        }

        // Outside loading, any add or remove marks the module dirty. After an addition, the
        // properties shown are those of the last element in the editor's viewable list, which is
        // not necessarily addedViewable, unless that element is a link.
        if (!readingXml && !reinit) {
            modify();
            if (fbEditor.getViewables().size() > 0 && !isRemoved) {
                Viewable viewable = fbEditor.getViewables().get(fbEditor.getViewables().size() - 1);
                if (!(viewable instanceof ViewableLink)) {
                    propertiesAction(viewable);
                }
            }
        }
    }

    /**
     * Shows one viewable in the properties panel. Nothing is shown during reinit, for a null
     * viewable (which clears the panel), or unless exactly one viewable is selected. The cast to
     * ViewableElement below expects every viewable reaching it to be one. Pins get a list of names
     * they can be bound to; function block instances get tree models for their inputs, outputs,
     * locals and parameters.
     */
    @Override
    public void propertiesAction(Viewable viewable) {
        if (reinit) {
            return;
        }

        if (viewable == null) {
            fbManager.getModel().getBlockObjectPropertiesController().clear();
            return;
        }

        if (fbEditor.getContext().getSelectedViewables().size() != 1) {
        } else {            
            boolean notMainFB = !blockPath.equals("MAIN_FB");

            CommonBlockObject currentObject = ((ViewableElement) viewable).getCommonBlockObject();
            List<InOutType> inOutValues = new ArrayList<>();
            Project activeProject = Projects.getProjects().getActiveProject();
            InOutTreeTableModel inOutTreeTableModel;
            InputsTreeTableModel inputsTreeTableModel;
            OutputsTreeTableModel outputsTreeTableModel;
            LocalsTreeTableModel localsTreeTableModel;
            ParamsTreeTableModel paramsTreeTableModel;
            // An input pin may take project symbols, constants and variables, plus this block's
            // own inputs, locals, parameters and outputs. An output pin, handled below, gets only
            // symbols, variables, locals and outputs.
            if (viewable instanceof ViewableIn) {
                if (activeProject.getUserSymbolsTable() != null) {
                    activeProject.getUserSymbolsTable().getEntries().stream()
                            .forEach(entry -> inOutValues.add(new InOutType(InOutType.Type.SYMBOL, entry.getSymbol(),
                                    entry.getAddress(), getTypeByAddress(entry.getAddress()))));
                }

                if (activeProject.getUserConstants() != null) {
                    activeProject.getUserConstants().getEntries().stream()
                            .forEach(entry -> inOutValues.add(new InOutType(InOutType.Type.CONSTANT, entry.getName(),
                                    null, entry.getType())));
                }
                if (activeProject.getVariables() != null) {
                    activeProject.getVariables().getEntries().stream()
                            .forEach(entry -> inOutValues.add(new InOutType(InOutType.Type.VARIABLE, entry.getName(),
                                    null, entry.getType())));
                }
                functionBlock.getFunctionIO().getFunctionIns().stream()
                        .forEach(input -> inOutValues.add(new InOutType(InOutType.Type.INPUT, input.getName(),
                                null, input.getTypeC())));
                functionBlock.getFunctionIO().getFunctionLocals().stream()
                        .forEach(local -> inOutValues.add(new InOutType(InOutType.Type.LOCAL, local.getName(),
                                null, local.getTypeC())));
                functionBlock.getFunctionIO().getFunctionParams().stream()
                        .forEach(param -> inOutValues.add(new InOutType(InOutType.Type.PARAMETER, param.getName(),
                                null, param.getTypeC())));
                functionBlock.getFunctionIO().getFunctionOuts().stream()
                        .forEach(output -> inOutValues.add(new InOutType(InOutType.Type.OUTPUT, output.getName(),
                                null, output.getTypeC())));

                ViewableIn vIn = (ViewableIn) viewable;
                ValueHandler valueHandler;
                // A pin inside the function block reads live values under this block instance's
                // key, "<typeID>/<instanceID>-<name>"; type 3, instance 7 and name x give "3/7-x".
                // A physical pin reads its in/out value instead, and gets "" when none exists.
                if (!vIn.isPhysicalIn()) {
                    valueHandler = (key) -> {
                        return vIn.getViewEditor().getFBCurrentValue(thisViewableBlockObject.getBlockObject().getTypeID()
                                + "/" + thisViewableBlockObject.getBlockObject().getInstanceID() + "-" + key);
                    };
                    inOutTreeTableModel = new InOutTreeTableModel(vIn.getIn().getName(), vIn.getIn().getTypeC(), valueHandler);
                } else {
                    valueHandler = (key) -> {
                        Pair<Boolean, String> currentValue = vIn.getViewEditor().getInOutCurrentValue(key);
                        return currentValue != null ? currentValue.getValue() : "";
                    };
                    inOutTreeTableModel = new InOutTreeTableModel(vIn.getIn().getName(), vIn.getIn().getTypeC(), valueHandler);
                }
                inputsTreeTableModel = null;
                outputsTreeTableModel = null;
                localsTreeTableModel = null;
                paramsTreeTableModel = null;
            } else if (viewable instanceof ViewableOut) {
                if (activeProject.getUserSymbolsTable() != null) {
                    activeProject.getUserSymbolsTable().getEntries().stream()
                            .forEach(entry -> inOutValues.add(new InOutType(InOutType.Type.SYMBOL, entry.getSymbol(),
                                    entry.getAddress(), getTypeByAddress(entry.getAddress()))));
                }
                if (activeProject.getVariables() != null) {
                    activeProject.getVariables().getEntries().stream()
                            .forEach(entry -> inOutValues.add(new InOutType(InOutType.Type.VARIABLE, entry.getName(),
                                    null, entry.getType())));
                }
                functionBlock.getFunctionIO().getFunctionLocals().stream()
                        .forEach(param -> inOutValues.add(new InOutType(InOutType.Type.LOCAL, param.getName(),
                                null, param.getTypeC())));
                functionBlock.getFunctionIO().getFunctionOuts().stream()
                        .forEach(output -> inOutValues.add(new InOutType(InOutType.Type.OUTPUT, output.getName(),
                                null, output.getTypeC())));
                ValueHandler valueHandler;
                ViewableOut vOut = (ViewableOut) viewable;
                if (!vOut.isPhysicalOut()) {
                    valueHandler = (key) -> {
                        return vOut.getViewEditor().getFBCurrentValue(thisViewableBlockObject.getBlockObject().getTypeID()
                                + "/" + thisViewableBlockObject.getBlockObject().getInstanceID() + "-" + key);
                    };
                    inOutTreeTableModel = new InOutTreeTableModel(vOut.getOut().getName(), vOut.getOut().getTypeC(), valueHandler);
                } else {
                    valueHandler = (key) -> {
                        Pair<Boolean, String> currentValue = vOut.getViewEditor().getInOutCurrentValue(key);
                        return currentValue != null ? currentValue.getValue() : "";
                    };
                    inOutTreeTableModel = new InOutTreeTableModel(vOut.getOut().getName(), vOut.getOut().getTypeC(), valueHandler);
                }
                inputsTreeTableModel = null;
                outputsTreeTableModel = null;
                localsTreeTableModel = null;
                paramsTreeTableModel = null;
            } else if (viewable instanceof ViewableBlockObject) {
                ViewableBlockObject block = (ViewableBlockObject) viewable;
                // Locals and parameters are first brought in line with the current block
                // definition. Each tree model then reads values keyed by the selected block's own
                // type and instance IDs.
                updateLocalAndParameters(block);
                ValueHandler valueHandler;
                valueHandler = (key) -> {
                    return block.getViewEditor().getFBCurrentValue(block.getBlockObject().getTypeID()
                            + "/" + block.getBlockObject().getInstanceID() + "-" + key);
                };
                inputsTreeTableModel = new InputsTreeTableModel(block.getBlockObject().getBlock().getIns(), valueHandler);
                outputsTreeTableModel = new OutputsTreeTableModel(block.getBlockObject().getBlock().getOuts(), valueHandler);
                localsTreeTableModel = new LocalsTreeTableModel(block.getBlockObject().getLocals(), valueHandler);
                paramsTreeTableModel = new ParamsTreeTableModel(block.getBlockObject().getParameters(), this, valueHandler);
                inOutTreeTableModel = null;
            } else {
                inputsTreeTableModel = null;
                outputsTreeTableModel = null;
                localsTreeTableModel = null;
                paramsTreeTableModel = null;
                inOutTreeTableModel = null;
            }

            // The properties are shown after the current event finishes. Editing is allowed only
            // while monitoring is off.
            SwingUtilities.invokeLater(()
                    -> fbManager.getModel().getBlockObjectPropertiesController().showSelected(viewable, currentObject, inOutValues,
                            !OnlineStatus.getOnlineStatus().isMonitorActive(), this, deleteAction, inputsTreeTableModel, outputsTreeTableModel,
                            localsTreeTableModel, paramsTreeTableModel, initValueCellEditor, inOutTreeTableModel, isStruct, isArray, isEnum)
            );
        }
    }

    /**
     * Refreshes the panel only while something on the canvas is selected.
     */
    public void refreshPropertiesPanel() {
        if (!fbEditor.getContext().getSelectedViewables().isEmpty())
            fbManager.getModel().getBlockObjectPropertiesController().refreshPropertiesPanel();
    }

    /**
     * Ignored during reinit. Marks the module dirty and updates the tab title. For a loaded C
     * block, the typedef and the fixed pane are also rebuilt on each change of the function body.
     */
    private void modify() {
        if (reinit) {
            return;
        }

        fbModule.setDirty(true);
        updateTabName();
        if (functionBlock != null) {
            if (fbModule.isFb_C()) {
                updateTypedefStruct();
                updateTaxtAreaFixed();
            }            
        }        
    }

    @Override
    public String onMouseOver(String inputName) {
        return null;
    }

    @Override
    public void onZoom() {
    }

    @Override
    public void onModification() {
        modify();
    }

    /**
     * A newly created block refreshes the view and clears the properties panel.
     */
    @Override
    public void onBlockCreation() {
        refreshView(false);
    }

    /**
     * Wraps the current body in the typedef and prototype, in this order: typedef, newline,
     * prototype, " {", newline, body, newline, "}".
     */
    private void updateTaxtAreaFixed() {
        textAreaFixed.setText(functionBlock.getTypedef() + "\n" + functionBlock.getFunctionPrototype()
                + " {\n" + textAreaFunction.getText() + "\n}\n");
    }

    /**
     * Leaving monitoring restores every block marked by addTooBigBlock: its large flag is cleared,
     * its description is reset to its block name, and the list is emptied.
     */
    public void setMonitoring(boolean monitoring) {
        fbManager.getModel().getBlockObjectPropertiesController().refeshView();
        fbEditor.getContext().setMonitoring(monitoring);

        if (monitoring == false) {
            for (ViewableBlockObject vb : tooBigVbsList) {
                vb.getBlockObject().getBlock().setLargeBlock(false);
                vb.getBlockObject().getBlock().setDescription(vb.getBlockObject().getBlock().getName());
            }
            tooBigVbsList.clear();
        }
    }

    /**
     * Forwards one live value, by address, to the canvas context for display.
     */
    public void putFBCurrentValue(String adr, String val) {
        fbEditor.getContext().putFBCurrentValue(adr, val);
    }

    public void putInOutCurrentValue(String adr, String val, boolean change) {
        fbEditor.getContext().putInOutCurrentValue(adr, val, change);
    }

    //<editor-fold defaultstate="collapsed" desc="Getters and setters">
    private String getTypeByAddress(String address) {
        // Maps a direct address to a data size by the letter after the area letter (I, Q, M or S),
        // which must be followed by one to five digits. "QX3" gives BIT, "IW12" gives WORD and
        // "MD100" gives DWORD. Anything else, including six digits as in "IW123456", gives null.
        String type = null;
        if (address.matches("([IQMS]X(\\d{1,5}))")) {
            type = "BIT";
        } else if (address.matches("([IQMS]B(\\d{1,5}))")) {
            type = "BYTE";
        } else if (address.matches("([IQMS]W(\\d{1,5}))")) {
            type = "WORD";
        } else if (address.matches("([IQMS]D(\\d{1,5}))")) {
            type = "DWORD";
        } else if (address.matches("([IQMS]L(\\d{1,5}))")) {
            type = "LWORD";
        }
        return type;
    }

    @Override
    public DockKey getDockKey() {
        return dockKey;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    public FunctionBlock getFunctionBlock() {
        return functionBlock;
    }

    public DefaultTableModel getParametarsModel() {
        return parametarsModel;
    }

    public FBModule getModel() {
        return fbModule;
    }

    public String getBlockPath() {
        return blockPath;
    }

    /**
     * Copies the model into a new array cell by cell; the result does not change with later table
     * edits.
     */
    public Object[][] getTableData(DefaultTableModel tableModel) {
        int nRow = tableModel.getRowCount();
        int nCol = tableModel.getColumnCount();
        Object[][] tableData = new Object[nRow][nCol];
        for (int i = 0; i < nRow; i++) {
            for (int j = 0; j < nCol; j++) {
                tableData[i][j] = tableModel.getValueAt(i, j);
            }
        }
        return tableData;
    }

    /**
     * Returns the canvas input pins that are not project variables. For non-physical pins in any
     * view other than MAIN_FB, the parent block's type and instance IDs are stored on the pin, but
     * only when the name is not a literal or a symbolic constant. The first pattern matches
     * integers such as "-12", hex such as "1FH" or "0x1F", and decimals such as "3.5" or ".5". The
     * second matches durations such as "1h30m" or "500ms". The peek runs when collect consumes the
     * stream.
     */
    public List<ViewableIn> getInputs() {
        boolean notMainFB = !blockPath.equals("MAIN_FB");
        return fbEditor.getContext().getViewables().stream()
                .filter(v -> v instanceof ViewableIn)
                .map(v -> (ViewableIn) v)
                // Exclude variables used as BlockIns
                .filter(v -> !project.getVariables().containsVariable(v.getIn().getName()))
                // Store parent block type and instance ID:
                .peek(v -> {
                    if (!v.isPhysicalIn() && notMainFB &&
                            !v.getIn().getName().matches("((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$))")
                            && !v.getIn().getName().matches("(?<hours>[0-9]+h)?(?<minutes>[0-9]+m)?(?<seconds>[0-9]+s)?(?<milliseconds>[0-9]+ms)?")
                            && Actions.isSymbolConstant(v.getIn().getName()) == null) {
                        v.setParentBlockTypeAndInstanceID(thisViewableBlockObject.getBlockObject().getTypeID(),
                                thisViewableBlockObject.getBlockObject().getInstanceID());
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * Same as getInputs, for output pins, but without the literal and constant checks.
     */
    public List<ViewableOut> getOutputs() {
        boolean notMainFB = !blockPath.equals("MAIN_FB");
        return fbEditor.getContext().getViewables().stream()
                .filter(v -> v instanceof ViewableOut)
                .map(v -> (ViewableOut) v)
                // Exclude variables used as BlockOuts
                .filter(v -> !project.getVariables().containsVariable(v.getOut().getName()))
                // Store parent block type and instance ID:
                .peek(v -> {
                    if (!v.isPhysicalOut() && notMainFB) {
                        v.setParentBlockTypeAndInstanceID(thisViewableBlockObject.getBlockObject().getTypeID(),
                                thisViewableBlockObject.getBlockObject().getInstanceID());
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * Returns list of all blocks in this function blocks excluding those belonging to inline libs.
     */
    public List<ViewableBlockObject> getBlocks() {
        // Beyond the rule in the doc comment, this block's own instance is appended unless
        // blockPath is "MAIN_FB", so the list is not limited to the diagram's contents.
        List<ViewableBlockObject> blocks = fbEditor.getContext().getViewables().stream()
                .filter(v -> v instanceof ViewableBlockObject)
                .map(v -> (ViewableBlockObject) v)
                .filter(v -> v.getBlockObject().getBlock().notInlineLibrary())
                .collect(Collectors.toList());
        if (!blockPath.equals("MAIN_FB")) {
            blocks.add(thisViewableBlockObject);
        }
        return blocks;
    }

    /**
     * Same as getBlocks, but inline-library blocks are kept.
     */
    public List<ViewableBlockObject> getAllBlocks() {
        List<ViewableBlockObject> blocks = fbEditor.getContext().getViewables().stream()
                .filter(v -> v instanceof ViewableBlockObject)
                .map(v -> (ViewableBlockObject) v)
                .collect(Collectors.toList());
        if (!blockPath.equals("MAIN_FB")) {
            blocks.add(thisViewableBlockObject);
        }
        return blocks;
    }

    /**
     * The complement of getInputs: only pins named after project variables, and no parent IDs are
     * set on them.
     */
    public List<ViewableIn> getInputVariables() {
        return fbEditor.getContext().getViewables().stream()
                .filter(v -> v instanceof ViewableIn)
                .map(v -> (ViewableIn) v)
                // Use only variables as BlockIns
                .filter(v -> project.getVariables().containsVariable(v.getIn().getName()))
                .collect(Collectors.toList());
    }

    /**
     * The complement of getOutputs: only output pins named after project variables.
     */
    public List<ViewableOut> getOutputVariables() {
        return fbEditor.getContext().getViewables().stream()
                .filter(v -> v instanceof ViewableOut)
                .map(v -> (ViewableOut) v)
                // Use only variables as BlockOuts
                .filter(v -> project.getVariables().containsVariable(v.getOut().getName()))
                .collect(Collectors.toList());
    }

    /**
     * Each name loses its last four characters, the ".jfb" extension, so "PID.jfb" becomes "PID".
     * The static allNames list, which all views share, is emptied and refilled on each call.
     */
    public List<String> getFBNames() {
        // Returns the shared list itself, so a caller holding it sees it refilled by any later
        // call from any view. Every name must be at least four characters long for the substring
        // to succeed.
        allNames.clear();
        for (int i = 0; i < project.getFunctionalBlocksCount(); i++) {
            allNames.add(project.getFunctionalBlock(i).getName().substring(0, (project.getFunctionalBlock(i).getName().length() - 4)));
        }
        return allNames;
    }

    /**
     * Only the first selected viewable is considered. Returns null when it is not an input pin or
     * when nothing is selected.
     */
    public ViewableIn getSelectedIn() {
        List<Viewable> selectedViewables = fbEditor.getSelectedViewables();
        return !selectedViewables.isEmpty() && selectedViewables.get(0) instanceof ViewableIn
                ? (ViewableIn) selectedViewables.get(0) : null;
    }

    public ViewableOut getSelectedOut() {
        List<Viewable> selectedViewables = fbEditor.getSelectedViewables();
        return !selectedViewables.isEmpty() && selectedViewables.get(0) instanceof ViewableOut
                ? (ViewableOut) selectedViewables.get(0) : null;
    }

    /**
     * The module keeps one active view. Only non-main blocks register here, and only while
     * monitoring; isActive compares by identity and returns false in every other case.
     */
    public void setActive() {
        if (!fbModule.getDisplayName().equals("MAIN_FB") && OnlineStatus.getOnlineStatus().isMonitorActive()) {
            fbModule.setActiveView(this);
        }
    }

    public boolean isActive() {
        if (!fbModule.getDisplayName().equals("MAIN_FB") && OnlineStatus.getOnlineStatus().isMonitorActive()) {
            return fbModule.getActiveView() == this;
        }
        return false;
    }

    /**
     * Marks the block's definition as large and replaces its description for display. The block is
     * recorded so that setMonitoring(false) can undo both changes.
     */
    public void addTooBigBlock(ViewableBlockObject vb) {
        vb.getBlockObject().getBlock().setLargeBlock(true);
        vb.getBlockObject().getBlock().setDescription("Block too large!");
        tooBigVbsList.add(vb);
    }

    /**
     * The determine methods map a 1-based position over the concatenated inputs, outputs,
     * parameters and locals to its table. With 2 inputs, 3 outputs, 1 parameter and 2 locals, rows
     * 1-2 are inputs, 3-5 outputs, 6 parameters and 7-8 locals; row 9 gives null.
     */
    public JScrollPane determinePane(int row, int in, int out, int param, int local) {
        if (row <= in) {
            return inputsScrollPane;
        } else if (row <= in + out) {
            return outputsScrollPane;
        } else if (row <= in + out + param) {
            return parametersScrollPane;
        } else if (row <= in + out + param + local) {
            return localsScrollPane;
        }
        return null;
    }

    public String determineTableName(int row, int in, int out, int param, int local) {
        if (row <= in) {
            return "Inputs";
        } else if (row <= in + out) {
            return "Outputs";
        } else if (row <= in + out + param) {
            return "Parameters";
        } else if (row <= in + out + param + local) {
            return "Locals";
        }
        return null;
    }

    public JTable determineTable(int row, int in, int out, int param, int local) {
        if (row <= in) {
            return inputsTable;
        } else if (row <= in + out) {
            return outputsTable;
        } else if (row <= in + out + param) {
            return parametersTable;
        } else if (row <= in + out + param + local) {
            return localsTable;
        }
        return null;
    }

    /**
     * Gives the 0-based index inside the matching table by counting down through each table's
     * size. With 2 inputs and 3 outputs, row 4 leaves the input loop as 2 and reaches 0 at the
     * second output, returning 1. A row past all the tables returns 0.
     */
    public int determineRow(int row, int in, int out, int param, int local) {
        int exactRow = 0;
        for (int i = 0; i < in; i++) {
            exactRow++;
            row--;
            if (row == 0) {
                return exactRow - 1;
            }
        }
        exactRow = 0;
        for (int i = 0; i < out; i++) {
            exactRow++;
            row--;
            if (row == 0) {
                return exactRow - 1;
            }
        }
        exactRow = 0;
        for (int i = 0; i < param; i++) {
            exactRow++;
            row--;
            if (row == 0) {
                return exactRow - 1;
            }
        }
        exactRow = 0;
        for (int i = 0; i < local; i++) {
            exactRow++;
            row--;
            if (row == 0) {
                return exactRow - 1;
            }
        }
        exactRow = 0;
        return exactRow;
    }

    /**
     * Return true if exists form data problem
     *
     */
    private boolean checkNameValidity(boolean notSave) {
        // Checks rows in the order inputs, outputs, parameters, locals and stops at the first
        // problem. It then shows a dialog, switches to the offending definition tab and selects
        // the row before returning true. The checks run in this order: no blank in the name, a
        // name matching the symbol format, no clash with user or system constants or symbols, not
        // En or En0, name and type given together, no duplicate across all four tables, no address
        // as a name, and a value for each local.
        int row = 0;
        String name = "";
        String type = "";
        String tableName = "";
        List<String> namesToCheck = new ArrayList<>();

        // all cell editors
        CellEditor inCellEdit = inputsTable.getCellEditor();
        CellEditor outCellEditor = outputsTable.getCellEditor();
        CellEditor paramCellEditor = parametersTable.getCellEditor();
        CellEditor localsCellEdit = localsTable.getCellEditor();

        // finishing currently editing cells so the table models hold the
        // entered values; editing is canceled only when the editor has no value
        cancelCellEditing(inCellEdit);
        cancelCellEditing(outCellEditor);
        cancelCellEditing(paramCellEditor);
        cancelCellEditing(localsCellEdit);

        // using Vector for easily adding content of all table model
        Vector allData = new Vector<Vector<Vector>>();
        // Running totals give each table's size: 2 inputs then 3 outputs make allData 5 rows long,
        // so outputSize is 5 - 2 = 3.
        allData.addAll(inputsModel.getDataVector());
        int inputSize = allData.size();

        allData.addAll(outputsModel.getDataVector());
        int outputSize = allData.size() - inputSize;

        allData.addAll(parametarsModel.getDataVector());
        int paramSize = allData.size() - outputSize - inputSize;

        allData.addAll(localsModel.getDataVector());
        int localSize = allData.size() - outputSize - inputSize - paramSize;

        // The message is HTML, so the dialog renders the <br/> line breaks and the bold En names.
        String errorMesage = "<html>Error in function block " + fbModule.getDisplayName() + ":<br/> In table ";
        /**
         * checking each data in all tables if it follows the rules
         */
        for (int i = 0; i < allData.size(); i++) {
            // Positions are passed as i + 1 because the determine methods count from 1.
            JScrollPane scrollPane = determinePane(i + 1, inputSize, outputSize, paramSize, localSize);
            tableName = determineTableName(i + 1, inputSize, outputSize, paramSize, localSize);
            JTable table = determineTable(i + 1, inputSize, outputSize, paramSize, localSize);
            row = determineRow(i + 1, inputSize, outputSize, paramSize, localSize);

            Vector rowVector = (Vector) allData.get(i);
            name = (String) rowVector.get(0);
            type = (String) rowVector.get(1);

            // if name has a blank char
            if (name != null && !name.equals("") && name.contains(" ")) {
                Actions.showErrorDialog(errorMesage + tableName + ", row: "
                        + (row + 1) + "<br/> Name must not contain blank character.</html>");
                defTabbedPane.setSelectedComponent(scrollPane);
                table.setRowSelectionInterval(row, row);
                return true;
            }
            // if name does not match the rule
            if (!SymbolsTab.symNameFormat.matcher(name).matches()) {
                Actions.showErrorDialog(errorMesage + tableName + ", row: "
                        + (row + 1) + "<br/> Invalid name.</html>");
                defTabbedPane.setSelectedComponent(scrollPane);
                table.setRowSelectionInterval(row, row);
                return true;
            }

            if (Projects.getProjects().getActiveProject().getUserConstants().contains(name)) {
                // These messages come from the language bundle and carry only the row number, not
                // the table name.
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err13"), row + 1));
                defTabbedPane.setSelectedComponent(scrollPane);
                table.setRowSelectionInterval(row, row);
                return true;
            } else if (Projects.getProjects().getActiveProject().getUserSymbolsTable().containsSymbol(name)) {
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err14"), row + 1));
                defTabbedPane.setSelectedComponent(scrollPane);
                table.setRowSelectionInterval(row, row);
                return true;
            } else if (Projects.getProjects().getActiveProject().getSystemConstants().contains(name)) {
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err15"), row + 1));
                defTabbedPane.setSelectedComponent(scrollPane);
                table.setRowSelectionInterval(row, row);
                return true;
            } else if (Projects.getProjects().getActiveProject().getSystemSymbolsTable().containsSymbol(name)) {
                Actions.showErrorDialog(String.format(RootData.language.getString("symbols.err16"), row + 1));
                defTabbedPane.setSelectedComponent(scrollPane);
                table.setRowSelectionInterval(row, row);
                return true;
            } else if (name != null && !name.equals("") && (name.equals("En") || name.equals("En0"))) {
                Actions.showErrorDialog(errorMesage + tableName + ", row: "
                        + (row + 1) + "<br/> Block already contains <b>En</b> and <b>En0</b>.<br/>"
                        + "They can be seen by activating the execution control.</html>");
                defTabbedPane.setSelectedComponent(scrollPane);
                table.setRowSelectionInterval(row, row);
                return true;
            } else if (((name != null && !name.equals("") || type != null && !type.equals("")) && (name == null || name.equals("") || type == null || type.equals("")))) {
                Actions.showErrorDialog(errorMesage + tableName + ", row: "
                        + (row + 1) + "<br/> You must enter both the name and type.</html>");
                defTabbedPane.setSelectedComponent(scrollPane);
                table.setRowSelectionInterval(row, row);
                return true;
            } // if name already exists; should not exist duplication of names
            else if (name != null && !name.equals("") && !FBUtils.isAddress(name)) {
                if (namesToCheck.contains(name)) {
                    Actions.showErrorDialog(errorMesage + tableName + ", row: " + (row + 1)
                            + "<br/> Duplicated name ''" + name + "''.</html>");
                    defTabbedPane.setSelectedComponent(scrollPane);
                    table.setRowSelectionInterval(row, row);
                    return true;
                }
                namesToCheck.add(name);
            } else if (FBUtils.isAddress(name)) {
                Actions.showErrorDialog(errorMesage + tableName + ", row: " + (row + 1)
                        + "<br/> You must not use the address for the name.</html>");
                defTabbedPane.setSelectedComponent(scrollPane);
                table.setRowSelectionInterval(row, row);
                return true;
            }
            // cheching value for locals, values are in column 2
            if (rowVector.size() > 2) {
                String value = (String) rowVector.get(2);
                if ((value == null || value.isEmpty())
                        && tableName.equals("Locals")) {
                    Actions.showErrorDialog(errorMesage + tableName + ", row: " + (row + 1)
                            + "<br/> Value must not be empty.</html>");
                    defTabbedPane.setSelectedComponent(scrollPane);
                    table.setRowSelectionInterval(row, row);
                    return true;
                }
            }
        }
        // A save-time check stays silent on success; only the toolbar check shows a message.
        if (notSave) { // if user pressed "check for errors" button
            Actions.showMessageDialog("No errors!");
        }
        return false;
    }

    //checks if save fb is used in this fb 
    public boolean isUsedThisFB(String newName) {
        // newName must contain a dot; "PID.jfb" is checked as "PID". C blocks always report false.
        // With the editor set up, the canvas viewables are scanned. Otherwise the file is
        // unmarshalled into the functionBlock field and its stored block objects are scanned.
        int indexOfDot = newName.indexOf(".");
        String fbName = newName.substring(0, indexOfDot);
        if (fbModule.isFb_C()) {
            return false;
        }
        if (fbEditor != null && fbEditor.getContext() != null && functionBlock != null) {
            for (Viewable viewable: fbEditor.getContext().getViewables()) {
                if (viewable instanceof ViewableBlockObject) {
                    BlockObject blockObject = ((ViewableBlockObject) viewable).getBlockObject();
                    String blockName = blockObject.getBlockName();
                    if (blockName.equals(fbName)) {
                        return true;
                    }
                }
            }
        } else {
            functionBlock = MarshallUtils.xmlUnmarshall(fbModule.getFile());
            for (ViewableBlockObject vbo : functionBlock.getBlockObjects()) {
                BlockObject blockObject = vbo.getBlockObject();
                String blockName = blockObject.getBlockName();
                if (blockName.equals(fbName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the selection with this single viewable, focuses it when the selection succeeds,
     * and repaints the canvas.
     */
    public void selectViewable(Viewable viewable) {
        fbEditor.getContext().getSelectedViewables().clear();
        List<Viewable> list = new ArrayList<>();
        list.add(viewable);
        if (fbEditor.getContext().selectedViewable(list)) {
            fbEditor.getContext().focusViewable(viewable);
        }
        fbEditor.getContext().repaint();
    }

    /**
     * Tab 0 is the C function for C blocks and Design otherwise, per reorderTabbedPane. Only the C
     * text has undo history; every other case shows a message and returns false.
     */
    public boolean canUndo(){
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                return cfbUndoManager.canUndo();
            }
            else {
                Actions.showMessageDialog("Undo is not currently supported in function block editor!");
                return false;
            }
        }
        else {
            Actions.showMessageDialog("Undo is not currently supported in definition tables!");
            return false;
        }
    }

    public boolean canRedo(){
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                return cfbUndoManager.canRedo();
            }
            else {
                Actions.showMessageDialog("Redo is not currently supported in function block editor!");
                return false;
            }
        }
        else {
            Actions.showMessageDialog("Redo is not currently supported in definition tables!");
            return false;
        }
    }

    /**
     * UndoManager.undo throws CannotUndoException when there is nothing to undo, which canUndo
     * tests.
     */
    public void undo(){
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                cfbUndoManager.undo();
            }
        }
    }

    public void redo(){
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                cfbUndoManager.redo();
            }
        }
    }

    /**
     * For C blocks, a selection counts when getSelectionText is non-null. The diagram can be cut
     * whenever it can be copied.
     */
    public boolean canCut() {
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                boolean selected = textAreaFunction.getSelectionText() != null;
                if (!selected){
                    Actions.showErrorDialog("No selected text to cut!");
                }
                return selected;
            }
            else {
                boolean canCopy = fbEditor.getContext().canCopy();
                if (!canCopy) {
                    Actions.showErrorDialog("No selected items to cut!");
                }
                return canCopy;
            }
        }
        else {
            Actions.showMessageDialog("Cut is not currently supported in definition tables!");
            return false;
        }
    }

    public boolean canCopy() {
        if (tabbedPane.getSelectedIndex() == 0) {
            if (!fbModule.isFb_C()) {
                boolean canCopy = fbEditor.getContext().canCopy();
                if (!canCopy) {
                    Actions.showErrorDialog("No selected items to copy!");
                }
                return canCopy;
            }
            else {
                boolean selected = textAreaFunction.getSelectionText() != null;
                if (!selected){
                    Actions.showErrorDialog("No selected text to copy!");
                }
                return selected;
            }
        }
        Actions.showMessageDialog("Copy is not currently supported in definition tables!");
        return false;
    }

    /**
     * For C text, any string on the system clipboard qualifies; for the diagram, its context
     * decides.
     */
    public boolean canPaste() {
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                boolean dataFlavorAvailable = Toolkit.getDefaultToolkit().getSystemClipboard()
                        .isDataFlavorAvailable(DataFlavor.stringFlavor);
                if (!dataFlavorAvailable){
                    Actions.showErrorDialog("Clipboard doesn't contains text to paste!");
                }
                return dataFlavorAvailable;
            }
            else {
                boolean canPaste = fbEditor.getContext().canPaste();
                if (!canPaste) {
                    Actions.showErrorDialog("Clipboard doesn't contains items to paste!");
                }
                return canPaste;
            }
        }
        Actions.showMessageDialog("Paste is not currently supported in definition tables!");
        return false;
    }

    /**
     * Cut, copy and paste act only on tab 0 and silently do nothing elsewhere. The diagram
     * operations re-check their precondition before acting.
     */
    public void cut(){
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                textAreaFunction.cut();
            }
            else {
                if (fbEditor.getContext().canCopy()) {
                    fbEditor.getContext().cut();
                }
            }
        }
    }

    public void copy(){
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                textAreaFunction.copy();
            }
            else {
                if (fbEditor.getContext().canCopy()) {
                    fbEditor.getContext().copy();
                }
            }
        }
    }

    public void paste(){
        System.out.println("PASTERS" );
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                textAreaFunction.paste();
            }
            else {
                if (fbEditor.getContext().canPaste()) {
                    fbEditor.getContext().paste();
                }
            }
        }
    }

    /**
     * Unlike cut, copy and paste, delete reports an empty selection with an error dialog.
     */
    public void delete() {
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                boolean selected = textAreaFunction.getSelectionText() != null;
                if (selected) {
                    textAreaFunction.delete();
                }
                else {
                    Actions.showErrorDialog("No selected text to delete!");
                }
            }
            else {
                if (fbEditor.getContext().canDelete()) {
                    fbEditor.getContext().delete();
                }
                else {
                    Actions.showErrorDialog("No selected items to delete!");
                }
            }
        }
        else {
            Actions.showMessageDialog("Delete is not currently supported in definition tables!");
        }
    }

    /**
     * Empties tab 0. For C blocks the body is set to "", which the document listener turns into a
     * modify call and the undo manager records. For diagrams every viewable is selected and then
     * removed.
     */
    public void clear() {
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                textAreaFunction.setText("");
            }
            else {
                fbEditor.getContext().selectedViewable(fbEditor.getViewables());
                fbEditor.getContext().removeSelected();
            }
        }
    }

    /**
     * C blocks use the text area's own search; diagrams open the application's find dialog.
     */
    public void find() {
        if (tabbedPane.getSelectedIndex() == 0) {
            if (fbModule.isFb_C()) {
                textAreaFunction.find();
            }
            else {
                Actions.showFindDialog();
            }
        }
        else {
            Actions.showMessageDialog("Find is not currently supported in definition tables!");
        }
    }

    /**
     * Zooms the diagram one step in (+1) or out (-1); C blocks ignore it.
     */
    public void zoomIn() {
        if (tabbedPane.getSelectedIndex() == 0) {
            if (!fbModule.isFb_C()) {
                fbEditor.getContext().zoom(1);
            }
        }
        else {
            Actions.showMessageDialog("Zoom is not supported in definition tables!");
        }
    }

    public void zoomOut() {
        if (tabbedPane.getSelectedIndex() == 0) {
            if (!fbModule.isFb_C()) {
                fbEditor.getContext().zoom(-1);
            }
        }
        else {
            Actions.showMessageDialog("Zoom is not supported in definition tables!");
        }
    }

    /**
     * Applies the project's address/symbol display setting to the editor.
     */
    public void updateShowAddressSymbol() {
        fbEditor.getContext().setDisplaySymbols(project.displaySymbols);
    }

    /**
     * Sets the value of every parameter with this name in every group of the project's parameters
     * tab, so equal names in several groups all change. The tab is reset after each group is
     * processed.
     */
    public void resetParameterInitValue(String param, String newValue) {
        ParametersTab paramTab = Projects.getProjects().getActiveProject().getParameters().getParametersTab();
        for (int i = 0; i < paramTab.getParameters().getGroups().size(); i++) {
            Group group = paramTab.getParameters().getGroups().get(i);
            for (int j = 0; j < group.getGroupParameters().size(); j++) {
                if (group.getGroupParameters().get(j).getName().equals(param)) {
                    group.getGroupParameters().get(j).setValue(new Value(newValue));
                }
            }
            paramTab.reset();
        }
    }

    /**
     * Updates locals and parameters of the block if they differ from its
     * current definition.
     */
    private ViewableBlockObject updateLocalAndParameters(ViewableBlockObject block) {
        // Looks up the definition by block name and input pin count. Locals are compared position
        // by position on name and C type; any difference or a size mismatch replaces them all from
        // the definition, and parameters follow the same rule. A missing definition leaves the
        // block as it is. The same block is returned.
        BlockObject currentObject = block.getBlockObject();
        // instanceof is true for any non-null object, so only a null block object yields no
        // definition.
        BlockMemento blockMemento = currentObject instanceof BlockObject
                ? BlockDefinition.getInstance().getFuncBlock(currentObject.getBlockName(),
                        currentObject.getInPinsNo(), null, null, false)
                : null;
        if (blockMemento != null) {
            boolean haveChange = false;
            List<LocalMemento> locals = blockMemento.getLocals();
            if (currentObject.getLocals().size() == blockMemento.getLocals().size()) {
                for (int i = 0; i < currentObject.getLocals().size(); i++) {
                    BlockObjectLocal localCurrent = block.getBlockObject().getLocals().get(i);
                    LocalMemento localNew = locals.get(i);
                    if (!localCurrent.getName().equals(localNew.getName())
                            || !localCurrent.getTypeC().equals(localNew.getTypeC())) {
                        haveChange = true;
                        break;
                    }
                }
            } else {
                haveChange = true;
            }
            if (haveChange) {
                block.getBlockObject().updateLocals(blockMemento.getLocals());
            }

            haveChange = false;
            List<BlockParameterMemento> parameters = blockMemento.getParameters();
            if (currentObject.getBlock().getBlockParameters().size() == blockMemento.getParameters().size()) {
                for (int i = 0; i < currentObject.getBlock().getParameters().size(); i++) {
                    BlockParameter paramCurrent = block.getBlockObject().getBlock().getParameters().get(i);
                    BlockParameterMemento paramNew = parameters.get(i);
                    if (!paramCurrent.getName().equals(paramNew.getName())
                            || !paramCurrent.getTypeC().equals(paramNew.getTypeC())) {
                        haveChange = true;
                        break;
                    }
                }
            } else {
                haveChange = true;
            }
            if (haveChange) {
                block.getBlockObject().updateParameters(blockMemento.getParameters());
            }
        }
        return block;
    }

    //</editor-fold>
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton checkForErrorsDug;
    private javax.swing.JPanel defPanel;
    /**
     * The index order Inputs, Outputs, Parameters, Locals drives the insert and remove switches.
     */
    private javax.swing.JTabbedPane defTabbedPane;
    private javax.swing.Box.Filler filler1;
    private javax.swing.JScrollPane inputsScrollPane;
    private javax.swing.JTable inputsTable;
    private javax.swing.JButton insertDug;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JScrollPane localsScrollPane;
    private javax.swing.JTable localsTable;
    private javax.swing.JScrollPane outputsScrollPane;
    private javax.swing.JTable outputsTable;
    private javax.swing.JPanel panelC;
    private javax.swing.JScrollPane parametersScrollPane;
    private javax.swing.JTable parametersTable;
    /**
     * Enabled and disabled only by the table selection listeners.
     */
    private javax.swing.JButton removeDug;
    private javax.swing.JScrollPane scrollPanel;
    /**
     * After reorderTabbedPane, index 0 holds Design or C function; the undo, clipboard, find and
     * zoom methods act only on that tab.
     */
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JToolBar toolbar;
    // End of variables declaration//GEN-END:variables
}
