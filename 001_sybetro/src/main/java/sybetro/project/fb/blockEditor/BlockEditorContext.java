/*
 * Provides the Swing editing surface for one Block's diagram: its inputs, outputs, block
 * instances, constants, comments, connectors and links, built on the CFC editor base class. Menu
 * items and keystrokes add objects to the parent Block. The parent's add notifications, subscribed
 * to in afterRead, come back through the on...Add handlers, which create viewables at the
 * multiselect rectangle's start grid point. Copy turns the selected viewables and link groups into
 * mementos, which go both to the system clipboard and to FBManager's shared copy content; paste
 * rebuilds viewables from that content and resolves block definitions through BlockDefinition.
 * setFunctionBlock must be called before the popup menu is shown. Delete, cut, the popup and
 * input/output creation do nothing while monitoring is active.
 */
package sybetro.project.fb.blockEditor;

import app.components.editor.cfcEditor.CFCEditorContext;
import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.TmpLine;
import app.components.editor.cfcEditor.Viewable;
import app.components.editor.cfcEditor.ViewableConnector;
import app.components.editor.cfcEditor.ViewableElement;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewableLink;
import app.components.editor.cfcEditor.ViewableLinkGroup;
import app.components.editor.cfcEditor.ViewableLinkGroupMemento;
import app.components.editor.cfcEditor.ViewablePin;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockConnector;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockConnectorMemento;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockLinkGroup;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockLinkGroupMemento;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObjectMemento;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockPin;
import app.moduls.iedpro.blockEditor.viewables.ViewableComment;
import app.moduls.iedpro.blockEditor.viewables.ViewableCommentMemento;
import app.moduls.iedpro.blockEditor.viewables.ViewableConstant;
import app.moduls.iedpro.blockEditor.viewables.ViewableConstantMemento;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableInMemento;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;
import app.moduls.iedpro.blockEditor.viewables.ViewableOutMemento;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.BlockMemento;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.BlockObjectMemento;
import app.moduls.iedpro.model.blockEditor.Comment;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;
import app.moduls.iedpro.model.blockEditor.Connector;
import app.moduls.iedpro.model.blockEditor.In;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.Link;
import app.moduls.iedpro.model.blockEditor.Out;
import app.moduls.iedpro.model.blockEditor.OutMemento;
import app.moduls.iedpro.model.blockEditor.Pin;
import app.moduls.iedpro.model.blockEditor.event.BlockObjectEvent;
import app.moduls.iedpro.model.blockEditor.event.CommentEvent;
import app.moduls.iedpro.model.blockEditor.event.ConstantEvent;
import app.moduls.iedpro.model.blockEditor.event.InEvent;
import app.moduls.iedpro.model.blockEditor.event.OutEvent;
import app.moduls.iedpro.model.blockEditor.lib.LibBlock;
import app.moduls.iedpro.model.blockEditor.lib.LibBlockMemento;
import app.moduls.iedpro.model.blockEditor.lib.PrimitiveLib;

import com.velvefen.util.fb.core.notification.ListenerListException;
import com.velvefen.util.fb.core.notification.ListenerUtils;
import com.velvefen.util.fb.core.persist.annotations.Persist;
import com.velvefen.util.fb.swing.ScrollableMenu;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.online.OnlineStatus;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.project.fb.FBManager;
import sybetro.project.fb.FunctionBlock;
import sybetro.project.fb.blockEditor.listeners.DoubleClickListener;
import sybetro.project.fb.blockEditor.listeners.PropertiesObjectListener;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.fb.utils.MenuScroller;
import sybetro.project.fb.view.dialog.CommentDialog;
import sybetro.project.symbolsTable.view.SymbolsTab;
import sybetro.window.view.mainWindow.MainWindow;

import org.apache.commons.lang3.tuple.Pair;

/**
 * implementation of cfc editor context.
 *
 */
public class BlockEditorContext extends CFCEditorContext {

    private static final long serialVersionUID = -6654772724053472018L;
    /**
     * Receives double clicks on block objects, inputs and outputs; it is set through
     * setDoubleClickListener and stays null until then.
     */
    private DoubleClickListener doubleClickListener;
    /**
     * Receives the viewable whose properties should be shown, or null when the selection becomes
     * empty. It is optional: every use checks it for null first.
     */
    private PropertiesObjectListener propertiesListener;
    /**
     * add physical input keyStroke
     */
    private KeyStroke addPhInKeyStroke;
    /**
     * add physical input action listener
     */
    private ActionListener addPhInActionListener;
    /**
     * add physical output keyStroke
     */
    private KeyStroke addPhOutKeyStroke;
    /**
     * add physical output action listener
     */
    private ActionListener addPhOutActionListener;
    @Persist
    private Block parent;

    /**
     * Function block whose input, output, parameter and local names fill the popup's Input and
     * Output submenus. Its name is also compared against library blocks to disable self-insertion.
     * It must be set through setFunctionBlock before showPopup runs.
     */
    private FunctionBlock functionBlock;

    /**
     * Leaves parent null and does not call afterRead, so no keystrokes or model listeners are
     * wired by this path.
     */
    private BlockEditorContext() {
        super();
    }

    public BlockEditorContext(Block parent) {
        super();
        this.parent = parent;
        // Runs the same setup as after a persisted read: keystroke bindings plus listener
        // registration on parent. That registration is why parent has to be assigned on the line
        // before.
        afterRead();
    }

    @Override
    public void afterRead() {
        super.afterRead();

        // Delete and Escape take no modifier; the others use Ctrl. Zoom in and zoom out each get
        // two strokes, equals/minus on the main keyboard and add/subtract on the keypad. The zoom
        // reset likewise binds both the main 0 and the keypad 0.
        KeyStroke delSelected = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        KeyStroke copySelected = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
        KeyStroke cutSelected = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK);
        KeyStroke pasteSelected = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK);
        KeyStroke zoomIn = KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_MASK);
        KeyStroke zoomIn2 = KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_MASK);
        KeyStroke zoomOut = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK);
        KeyStroke zoomOut2 = KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_MASK);
        KeyStroke zoomNormal = KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_MASK);
        KeyStroke zoomNormal2 = KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, InputEvent.CTRL_MASK);
        KeyStroke save = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK);
        KeyStroke escKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        addPhInKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_I, 0);
        addPhOutKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_O, 0);
        addPhInActionListener = (ActionEvent e) -> {
            // A physical input starts with FunctionBlock.DEFAULT_EMPTY_PHISICAL as its name and an
            // empty type; the true flag is what marks it physical.
            addInputWithSelectedName(FunctionBlock.DEFAULT_EMPTY_PHISICAL, "", true);
        };
        addPhOutActionListener = (ActionEvent e) -> {
            addOutputWithSelectedName(FunctionBlock.DEFAULT_EMPTY_PHISICAL, "", true);
        };

        //Keybord actions
        registerKeyboardAction(new DeleteAction(),
                delSelected,
                WHEN_IN_FOCUSED_WINDOW);
        // Each Action built here is a separate instance from those created for the popup menu, but
        // both kinds end in the same copy, cut, paste and delete methods of this class.
        registerKeyboardAction(new CopyAction(),
                copySelected,
                WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(new CutAction(),
                cutSelected,
                WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(new PasteAction(),
                pasteSelected,
                WHEN_IN_FOCUSED_WINDOW);
        // Both zoom-in strokes run zoom(1), one step of a factor of 1.3; the zoom-out pair runs
        // zoom(-1).
        registerKeyboardAction(new ZoomInAction(),
                zoomIn,
                WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(new ZoomInAction(),
                zoomIn2,
                WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(new ZoomOutAction(),
                zoomOut,
                WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(new ZoomOutAction(),
                zoomOut2,
                WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(new ZoomNormalAction(),
                zoomNormal,
                WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(new ZoomNormalAction(),
                zoomNormal2,
                WHEN_IN_FOCUSED_WINDOW);
        // Escape has two meanings. While the online monitor is active it stops monitoring.
        // Otherwise it cancels a link being drawn, but only if tmpLine already has a start, and
        // repaints so the unfinished line disappears.
        AbstractAction escAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (OnlineStatus.getOnlineStatus().isMonitorActive()) {
                    Actions.stopMonitor();
                } else {
                    if (tmpLine.isLineStart()) {
                        tmpLine.discardLink();
                        repaint();
                    }
                }
            }
        };
        // The same escape action is bound for both the focused window and the
        // ancestor-of-focused-component conditions, so Escape reaches it in either focus
        // situation.
        registerKeyboardAction(escAction,
                escKeyStroke,
                WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(escAction,
                escKeyStroke,
                WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        registerKeyboardAction(addPhInActionListener, addPhInKeyStroke, WHEN_FOCUSED);
        registerKeyboardAction(addPhOutActionListener, addPhOutKeyStroke, WHEN_FOCUSED);
        // Ctrl+S forwards to the main window's project save action, passing the same event.
        Action saveAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                MainWindow.getMainWindow().saveProjectAction.actionPerformed(ae);
            }
        };
        registerKeyboardAction(saveAction,
                save,
                WHEN_IN_FOCUSED_WINDOW);

        // Subscribes this context to the parent block's add notifications by name; onInAdd,
        // onOutAdd, onBlockObjectAdd, onConstantAdd and onCommentAdd below create the matching
        // viewables. A registration failure is only logged, and setup still completes.
        try {
            ListenerUtils.addListener(parent, this, "inAdd");
            ListenerUtils.addListener(parent, this, "outAdd");
            ListenerUtils.addListener(parent, this, "blockObjectAdd");
            ListenerUtils.addListener(parent, this, "constantAdd");
            ListenerUtils.addListener(parent, this, "commentAdd");
        } catch (ListenerListException ex) {
            Logger.getLogger(BlockEditorContext.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public int print(Graphics grphcs, PageFormat pf, final int pi) throws PrinterException {
        return Printable.PAGE_EXISTS;
    }

    public Block getBlock() {
        return parent;
    }

    /**
     * Initialize popup menu
     */
    private List<JMenuItem> initGlobalPopupMenu() {
        // Enabled states are computed once, from the selection and clipboard at build time, and
        // are not refreshed while the menu is open. Cut is gated by canCopy, the same test as
        // Copy.
        JMenuItem cut = new JMenuItem(new CutAction());
        if (!canCopy()) {
            cut.setEnabled(false);
        }
        JMenuItem copy = new JMenuItem(new CopyAction());
        if (!canCopy()) {
            copy.setEnabled(false);
        }
        // Paste from this menu targets the multiselect rectangle's start grid point as captured
        // now, whereas the keyboard paste goes through paste(), which uses the end grid point.
        JMenuItem paste = new JMenuItem(new PasteAction(multiselectRec.getStartGridPoint(sizeSettings)));
        if (!canPaste()) {
            paste.setEnabled(false);
        }
        JMenuItem del = new JMenuItem(new DeleteAction());
        if (!canDelete()) {
            del.setEnabled(false);
        }

        List<JMenuItem> menuItems = new LinkedList<>();
        menuItems.add(cut);
        menuItems.add(copy);
        menuItems.add(paste);
        menuItems.add(del);
        return menuItems;
    }

    @Override
    public void showPopup(int x, int y) {
        // While monitoring, no menu is shown at all.
        if (isMonitoring()) {
            return;
        }
        JPopupMenu popupMenu = new JPopupMenu();
        // Each Pair holds a name as key and a type as value. functionBlock must already be set,
        // because these four lists are fetched even when only the viewable branch below uses none
        // of them.
        final List<Pair<String, String>> functionIns = functionBlock.getFunctionInputNames();
        final List<Pair<String, String>> functionOuts = functionBlock.getFunctionOutNames();
        final List<Pair<String, String>> functionParams = functionBlock.getFunctionParamNames();
        final List<Pair<String, String>> functionLocals = functionBlock.getFunctionLocalNames();
        // Two menus are possible: one for the viewable under the mouse, and a global one for empty
        // canvas.
        if (mouseOverSelectionViewable != null) {
            //specific input or output
            List<JMenuItem> menuList = mouseOverSelectionViewable.getMenuItems();
            // A null entry in the viewable's own item list stands for a separator.
            for (JMenuItem item : menuList) {
                if (item == null) {
                    popupMenu.addSeparator();
                } else {
                    popupMenu.add(item);
                }
            }
            // A separator is added only when the viewable contributed items, so an empty list
            // leaves no leading line.
            if (!menuList.isEmpty()) {
                popupMenu.addSeparator();
            }
            //check input/output name
            final String inOutValue;
            // Only physical inputs and outputs get the table actions below. Non-physical ones and
            // all other viewables leave inOutValue null and skip straight to the edit items.
            if (mouseOverSelectionViewable instanceof ViewableIn) {
                ViewableIn vIn = (ViewableIn) mouseOverSelectionViewable;
                inOutValue = vIn.isPhysicalIn() ? vIn.getIn().getName() : null;
            } else if (mouseOverSelectionViewable instanceof ViewableOut) {
                ViewableOut vOut = (ViewableOut) mouseOverSelectionViewable;
                inOutValue = vOut.isPhysicalOut() ? vOut.getOut().getName() : null;
            } else {
                inOutValue = null;
            }
            if (inOutValue != null) {
                // Lookup order matters: a name in the user symbols table wins, then constants,
                // then variables. The Add actions are offered only when none of the three contains
                // the name.
                if (Projects.getProjects().getActiveProject().getUserSymbolsTable().containsSymbol(inOutValue)) {
                    popupMenu.add(new AbstractAction("Select in Symbols table", new ImageIcon(MainWindow.class.getResource("/icons/symbols.gif"))) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            MainWindow.getMainWindow().getTabbedEditor().showSymbolsTabAndSelect(inOutValue);
                        }
                    });
                } else if (Projects.getProjects().getActiveProject().getUserConstants().containsConstant(inOutValue)) {
                    popupMenu.add(new AbstractAction("Select in Constants table", new ImageIcon(MainWindow.class.getResource("/icons/constant.gif"))) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            MainWindow.getMainWindow().getTabbedEditor().showConstantsTabAndSelect(inOutValue);
                        }
                    });
                } else if (Projects.getProjects().getActiveProject().getVariables().containsVariable(inOutValue)) {
                    popupMenu.add(new AbstractAction("Select in Variables table", new ImageIcon(MainWindow.class.getResource("/icons/variable.gif"))) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            MainWindow.getMainWindow().getTabbedEditor().showVariablesTabAndSelect(inOutValue);
                        }
                    });
                } else {
                    popupMenu.add(new AbstractAction("Add to Symbols table", new ImageIcon(MainWindow.class.getResource("/icons/addSymbol.gif"))) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            MainWindow.getMainWindow().getTabbedEditor().showSymbolsTabAndAdd(inOutValue);
                        }
                    });
                    // Constants and Variables add actions are offered only for inputs whose name
                    // does not match SymbolsTab.addressFormat. Outputs, and inputs whose name has
                    // that address form, get only the symbols-table action.
                    if (mouseOverSelectionViewable instanceof ViewableIn && !SymbolsTab.addressFormat.matcher(inOutValue).matches()) {
                        //add physical constant or variable, not address
                        popupMenu.add(new AbstractAction("Add to Constants table", new ImageIcon(MainWindow.class.getResource("/icons/addConst.gif"))) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                MainWindow.getMainWindow().getTabbedEditor().showConstantsTabAndAdd(inOutValue);
                            }
                        });
                        popupMenu.add(new AbstractAction("Add to Variables table", new ImageIcon(MainWindow.class.getResource("/icons/addVar.gif"))) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                MainWindow.getMainWindow().getTabbedEditor().showVariablesTabAndAdd(inOutValue);
                            }
                        });
                    }
                }
                // Closes the table-action group, which is only present for physical inputs and
                // outputs.
                popupMenu.addSeparator();
            }
            //Init global popup menu part
            List<JMenuItem> menuList1 = initGlobalPopupMenu();
            // The cut/copy/paste/delete group always comes last, after the viewable's own items
            // and any table actions.
            for (JMenuItem item : menuList1) {
                popupMenu.add(item);
            }
        } else {
            //Global popup menu
            Project project = RootData.getRootData().getProjects().getActiveProject();
            //standard libraries
            for (int i = 0; i < parent.getCFCModel().getLibsCount(); i++) {
                //Add function blocks from library
                ScrollableMenu libMenu = new ScrollableMenu(parent.getCFCModel().getLib(i).getLibName());
                // One submenu per model library, listing only blocks whose isUseable is true; each
                // item inserts a fresh instance through createAddBlockMenuItem. Library items are
                // never marked recursive.
                for (int n = 0; n < parent.getCFCModel().getLib(i).getBlockCount(); n++) {
                    Block b = parent.getCFCModel().getLib(i).getBlock(n);
                    if (b.isUseable()) {
                        libMenu.add(createAddBlockMenuItem(b, false));
                    }
                }
                // An empty library still gets a submenu, shown disabled. A library containing only
                // unusable blocks stays enabled but has no items.
                if (parent.getCFCModel().getLib(i).getBlockCount() == 0) {
                    libMenu.setEnabled(false);
                }
                popupMenu.add(libMenu);
            }
            popupMenu.addSeparator();
            //custom blocks
            List<BlockMemento> customBlocks = BlockDefinition.getInstance().getBlockLibraries().get("main_func_blocks");
            // When BlockDefinition has no "main_func_blocks" entry, the custom submenu is left out
            // entirely.
            if (customBlocks != null) {
                JMenu customMenu = new JMenu(RootData.language.getString("funcblock.custom"));
                for (BlockMemento blockMemento : customBlocks) {
                    // Each memento becomes a temporary Block only to read isUseable and its name;
                    // the block actually inserted is fetched again from BlockDefinition on click.
                    Block b = new Block(parent.getCFCModel(), blockMemento);
                    if (b.isUseable()) {
                        // MAIN_FB is never offered as an insertable block. The block currently
                        // being edited is listed but disabled, so it cannot be placed inside
                        // itself.
                        if (!b.getName().equals("MAIN_FB")) {
                            JMenuItem blockItem = createAddBlockMenuItem(b, blockMemento.isRecursive());
                            if (b.getName().equals(functionBlock.getName())) {
                                blockItem.setEnabled(false);
                            }
                            customMenu.add(blockItem);
                        }
                    }
                }
                // The threshold counts every memento in the list, including unusable and skipped
                // ones: 21 mementos of which 5 are unusable still turns on the scroller for a menu
                // of 16 items.
                if (customBlocks.size() > 20) {
                    MenuScroller.setScrollerFor(customMenu, 20, 50);
                }
                popupMenu.add(customMenu);
            }
            //user library
            boolean isEmpty = true;
            JMenu userLibMenu = new JMenu(RootData.language.getString("tab.title.userlibs"));
            // Only libraries that the active project lists as user libraries and that hold at
            // least one memento become submenus. isEmpty stays true when none qualifies, and the
            // user-libraries menu is then omitted.
            for (String libName : BlockDefinition.getInstance().getBlockLibraries().keySet()) {
                if (project.containsUserLib(libName)) {
                    List<BlockMemento> blocks = BlockDefinition.getInstance().getBlockLibraries().get(libName);
                    if (blocks != null && !blocks.isEmpty()) {
                        JMenu subLibMenu = new JMenu(libName);
                        for (BlockMemento blockMemento : blocks) {
                            Block b = new Block(parent.getCFCModel(), blockMemento);
                            if (b.isUseable()) {
                                JMenuItem blockItem = createAddBlockMenuItem(b, blockMemento.isRecursive());
                                if (b.getName().equals(functionBlock.getName())) {
                                    blockItem.setEnabled(false);
                                }
                                subLibMenu.add(blockItem);
                            }
                        }
                        if (blocks.size() > 20) {
                            MenuScroller.setScrollerFor(subLibMenu, 20, 50);
                        }
                        userLibMenu.add(subLibMenu);
                        isEmpty = false;
                    }
                }
            }
            if (!isEmpty) {
                //add user library menu
                if (BlockDefinition.getInstance().getBlockLibraries().keySet().size() > 20) {
                    // This threshold uses the number of all library names known to
                    // BlockDefinition, not the number of user-library submenus actually added.
                    MenuScroller.setScrollerFor(userLibMenu, 20, 50);
                }
                popupMenu.add(userLibMenu);
            }
            //system library
            isEmpty = true;
            JMenu systemLibMenu = new JMenu(RootData.language.getString("tab.title.syslibs"));
            // System libraries use the same filtering as user libraries but get no scroller at
            // either level.
            for (String libName : BlockDefinition.getInstance().getBlockLibraries().keySet()) {
                if (project.containsSystemLib(libName)) {
                    List<BlockMemento> blocks = BlockDefinition.getInstance().getBlockLibraries().get(libName);
                    if (blocks != null && !blocks.isEmpty()) {
                        JMenu subLibMenu = new JMenu(libName);
                        for (BlockMemento blockMemento : blocks) {
                            Block b = new Block(parent.getCFCModel(), blockMemento);
                            if (b.isUseable()) {
                                JMenuItem blockItem = createAddBlockMenuItem(b, blockMemento.isRecursive());
                                if (b.getName().equals(functionBlock.getName())) {
                                    blockItem.setEnabled(false);
                                }
                                subLibMenu.add(blockItem);
                            }
                        }
                        systemLibMenu.add(subLibMenu);
                        isEmpty = false;
                    }
                }
            }
            if (!isEmpty) {
                popupMenu.add(systemLibMenu);
            }
            //final
            popupMenu.addSeparator();
            // add input menu item
            if (!FBManager.getInstance().getCurrentFbName().equals("MAIN_FB")) {
                // Outside MAIN_FB, Input is a submenu. It starts with the physical-input item,
                // followed by groups for function inputs, parameters, locals and outputs, each
                // group preceded by a separator only when it is non-empty. Every group item adds a
                // non-physical input carrying that entry's name and type. In MAIN_FB only the
                // single physical-input item appears.
                JMenu inMenu = new JMenu("Input");
                final JMenuItem phIn = new JMenuItem("Input");
                phIn.setAccelerator(addPhInKeyStroke);
                phIn.addActionListener(addPhInActionListener);
                inMenu.add(phIn);
                if (functionIns.size() > 0) {
                    inMenu.addSeparator();
                }
                for (Pair<String, String> pair : functionIns) {
                    JMenuItem inItem = new JMenuItem(pair.getKey());
                    final String inType = pair.getValue();
                    inItem.addActionListener((ActionEvent e) -> {
                        addInputWithSelectedName(pair.getKey(), inType, false);
                    });
                    inMenu.add(inItem);
                    inMenu.setEnabled(true);
                }
                if (functionParams.size() > 0) {
                    inMenu.addSeparator();
                }
                for (Pair<String, String> pair : functionParams) {
                    final String paramName = pair.getKey();
                    JMenuItem paramItem = new JMenuItem(paramName);
                    final String paramType = pair.getValue();
                    paramItem.addActionListener((ActionEvent e) -> {
                        addInputWithSelectedName(paramName, paramType, false);
                    });
                    inMenu.add(paramItem);
                    inMenu.setEnabled(true);
                }
                if (functionLocals.size() > 0) {
                    inMenu.addSeparator();
                }
                for (Pair<String, String> pair : functionLocals) {
                    final String localName = pair.getKey();
                    JMenuItem localItem = new JMenuItem(localName);
                    final String localType = pair.getValue();
                    localItem.addActionListener((ActionEvent e) -> {
                        addInputWithSelectedName(localName, localType, false);
                    });
                    inMenu.add(localItem);
                    inMenu.setEnabled(true);
                }
                if (functionOuts.size() > 0) {
                    inMenu.addSeparator();
                }
                for (Pair<String, String> pair : functionOuts) {
                    final String outName = pair.getKey();
                    JMenuItem outItem = new JMenuItem(outName);
                    final String outType = pair.getValue();
                    outItem.addActionListener((ActionEvent e) -> {
                        addInputWithSelectedName(outName, outType, false);
                    });
                    inMenu.add(outItem);
                    inMenu.setEnabled(true);
                }
                //add input
                popupMenu.add(inMenu);
            } else {
                final JMenuItem inItem = new JMenuItem("Input");
                inItem.setAccelerator(addPhInKeyStroke);
                inItem.addActionListener(addPhInActionListener);
                popupMenu.add(inItem);
            }
            //Add output menu item
            if (!FBManager.getInstance().getCurrentFbName().equals("MAIN_FB")) {
                // The Output submenu offers function outputs and locals only, not inputs or
                // parameters. Each entry adds a non-physical output with that entry's name and
                // type.
                JMenu outMenu = new JMenu("Output");
                final JMenuItem phOut = new JMenuItem("Output");
                phOut.setAccelerator(addPhOutKeyStroke);
                phOut.addActionListener(addPhOutActionListener);
                outMenu.add(phOut);
                if (functionOuts.size() > 0) {
                    outMenu.addSeparator();
                }
                for (Pair<String, String> pair : functionOuts) {
                    final String outName = pair.getKey();
                    JMenuItem outItem = new JMenuItem(outName);
                    final String outType = pair.getValue();
                    outItem.addActionListener((ActionEvent e) -> {
                        addOutputWithSelectedName(outName, outType, false);
                    });
                    outMenu.add(outItem);
                    outMenu.setEnabled(true);
                }
                if (functionLocals.size() > 0) {
                    outMenu.addSeparator();
                }
                for (Pair<String, String> pair : functionLocals) {
                    final String localName = pair.getKey();
                    JMenuItem localItem = new JMenuItem(localName);
                    final String localType = pair.getValue();
                    localItem.addActionListener((ActionEvent e) -> {
                        addOutputWithSelectedName(localName, localType, false);
                    });
                    outMenu.add(localItem);
                    outMenu.setEnabled(true);
                }
                //add output
                popupMenu.add(outMenu);
            } else {
                final JMenuItem outItem = new JMenuItem("Output");
                outItem.setAccelerator(addPhOutKeyStroke);
                outItem.addActionListener(addPhOutActionListener);
                popupMenu.add(outItem);
            }
            //DREC block item for the main function block
            if (FBManager.getInstance().getCurrentFbName().equals("MAIN_FB")) {
                // The DREC item appears only in MAIN_FB, and only when the active project's PLC
                // device string equals the one tested here.
                if (Projects.getProjects().getActiveProject().getConfiguration().getPLCDevice().equals("Tesla LET")) {
                    final JMenuItem drecBlockMenuItem = new JMenuItem("DREC Block");
                    drecBlockMenuItem.addActionListener((ActionEvent e) -> {
                        // Resolved by name with zero inputs and the enable flag false, then built
                        // as in createAddBlockMenuItem: a LibBlockMemento becomes a LibBlock from
                        // model library 0, anything else a plain Block. A null memento adds
                        // nothing.
                        BlockMemento blockMemento = BlockDefinition.getInstance().getFuncBlock("DREC", 0, null, null, false);
                        if (blockMemento != null) {
                            if (blockMemento instanceof LibBlockMemento) {
                                PrimitiveLib lib = parent.getCFCModel().getLib(0);
                                LibBlock libBlock = new LibBlock(lib, (LibBlockMemento) blockMemento);
                                libBlock.updateBlock(parent.getCFCModel(), blockMemento);
                                addBlockObject(libBlock);
                            } else {
                                Block block = new Block(parent.getCFCModel(), blockMemento);
                                addBlockObject(block);
                            }
                        }
                    });
                    // Project.isDrecUsed is a static flag; when it is set, the item stays visible
                    // but is disabled.
                    if (Project.isDrecUsed) {
                        drecBlockMenuItem.setEnabled(false);
                    }
                    popupMenu.add(drecBlockMenuItem);
                }
            }
            //comment menu item
            JMenuItem comment = new JMenuItem("Comment");
            // The comment is added to the parent with offsets 0,0; the viewable is then created in
            // onCommentAdd from the resulting event.
            comment.addActionListener((ActionEvent e) -> {
                Comment comment1 = new Comment(parent);
                parent.addComment(comment1, 0, 0);
            });
            popupMenu.add(comment);
            //paste menuItem;
            JMenuItem paste = new JMenuItem(new PasteAction(multiselectRec.getStartGridPoint(sizeSettings)));
            popupMenu.addSeparator();
            popupMenu.add(paste);
            if (!canPaste()) {
                paste.setEnabled(false);
            }
        }
        // A non-focusable popup leaves keyboard focus on the editor while the menu is open.
        popupMenu.setFocusable(false);
        popupMenu.show(this, x, y);
    }

    /**
     * Add input with selected name and type.
     *
     * @param name Input name
     * @param type Input type
     * @param isPhysical Input is physical
     */
    private void addInputWithSelectedName(final String name, final String type, final boolean isPhysical) {
        // Ignored while monitoring. Only the model changes here; the viewable for the new input is
        // created in onInAdd.
        if (!isMonitoring()) {
            InMemento inMemento = new InMemento();
            inMemento.setName(name);
            // isPhysical sets the In's physical flag; the fourth constructor argument is always
            // false from this method.
            In in = new In(parent, inMemento, isPhysical, false);
            in.setTypeC(type);
            parent.addIn(in);
        }
    }

    /**
     * Add output with selected name and type.
     *
     * @param name Output name
     * @param type Output type
     * @param isPhysical Output is physical
     */
    private void addOutputWithSelectedName(final String name, final String type, final boolean isPhysical) {
        // Mirrors addInputWithSelectedName for outputs; the viewable comes from onOutAdd, and
        // nothing happens while monitoring.
        if (!isMonitoring()) {
            OutMemento outMemento = new OutMemento();
            outMemento.setName(name);
            Out out = new Out(parent, outMemento, isPhysical, false);
            out.setTypeC(type);
            parent.addOut(out);
        }
    }

    @Override
    public void onDoubleClickAction() {
        // Acts only when the mouse is over a viewable and exactly one viewable is selected; with a
        // multiple selection, double clicks do nothing here.
        if (mouseOverSelectionViewable != null && selectedViewables.size() == 1) {
            // Block objects are handed to doubleClickListener along with their viewable; inputs
            // and outputs call its no-argument onDoubleClick instead.
            if (mouseOverSelectionViewable instanceof ViewableBlockObject) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick((ViewableBlockObject) mouseOverSelectionViewable);
                }
            } else if (mouseOverSelectionViewable instanceof ViewableComment) {
                if (!isMonitoring()) {
                    // renameComment is raised while the comment dialog is open and lowered in
                    // windowClosed.
                    renameComment = true;
                    String currentComment = ((ViewableComment) mouseOverSelectionViewable).getComment().getComment();
                    final CommentDialog commentDialog = CommentDialog.showDialog(currentComment);
                    // DISPOSE_ON_CLOSE makes closing the dialog fire windowClosed, which is where
                    // the edited text is applied.
                    commentDialog.getDialog().setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    commentDialog.getDialog().addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosed(WindowEvent e) {
                            // mouseOverSelectionViewable is read again at close time, because it
                            // can change while the dialog is open. The edit is applied only if the
                            // field still holds a comment viewable with a non-null model comment.
                            if (mouseOverSelectionViewable instanceof ViewableComment) {
                                String newComment = commentDialog.getComment();
                                if (mouseOverSelectionViewable == null || ((ViewableComment) mouseOverSelectionViewable).getComment() == null) {
                                    return;
                                }
                                // A null result, or text equal to the current comment, writes
                                // nothing and fires no modification. Otherwise the text is set,
                                // the modification listener runs and the properties listener is
                                // refreshed with the comment viewable.
                                if (newComment != null && !newComment.equals(((ViewableComment) mouseOverSelectionViewable).getComment().getComment())) {
                                    ((ViewableComment) mouseOverSelectionViewable).getComment().setComment(newComment);
                                    modificationListener.onModification();
                                    if (propertiesListener != null) {
                                        propertiesListener.propertiesAction(mouseOverSelectionViewable);
                                    }
                                }
                            }
                            renameComment = false;
                        }
                    });
                }
            } else if (mouseOverSelectionViewable instanceof ViewableOut) {
                doubleClickListener.onDoubleClick();
            } else if (mouseOverSelectionViewable instanceof ViewableIn) {
                doubleClickListener.onDoubleClick();
            }
        }
    }

    @Override
    public void onLinkCreate() {
        // Builds the model link and its group from tmpLine's two pins, and registers the group on
        // both ends before any segments are added.
        ViewableLinkGroup group = createViewableLinkGroup(tmpLine.getStartPin(), tmpLine.getEndPin());
        tmpLine.getStartPin().addViewableLinkGroup(group);
        tmpLine.getEndPin().addViewableLinkGroup(group);
        // Creates one ViewableLink per consecutive pair of drawn grid points, so four points give
        // three segments. The points are cloned so that later changes to tmpLine's list do not
        // move the stored segments.
        for (int i = 1; i < tmpLine.getDrownGridPoint().size(); i++) {
            ViewableLink viewableLink = new ViewableLink(group, tmpLine.getDrownGridPoint().get(i - 1).clone(), tmpLine.getDrownGridPoint().get(i).clone());
            addViewable(viewableLink);
            group.addLastMissing(viewableLink);
        }
        // Each pin records the other as an other-side pin, skipping it if it is already present,
        // so repeating a link between the same two pins adds no duplicate entry.
        if (!tmpLine.getStartPin().getOtherSidePins().contains(tmpLine.getEndPin())) {
            tmpLine.getStartPin().addOtherSidePin(tmpLine.getEndPin());
        }
        if (!tmpLine.getEndPin().getOtherSidePins().contains(tmpLine.getStartPin())) {
            tmpLine.getEndPin().addOtherSidePin(tmpLine.getStartPin());
        }
        // tmpLine is discarded last because its pins and points are read by every step above.
        tmpLine.discardLink();
        repaint();
    }

    @Override
    public ViewableLinkGroup createViewableLinkGroup(final ViewablePin startPin, final ViewablePin endPin) {
        // Both pins must be ViewableBlockPin. The model Link is created and handed to both model
        // pins before the viewable group wraps it.
        Pin start = ((ViewableBlockPin) startPin).getPin();
        Pin end = ((ViewableBlockPin) endPin).getPin();
        Link link = new Link(start, end);
        start.connectingLink(link);
        end.connectingLink(link);
        return new ViewableBlockLinkGroup(this, startPin, endPin, link);
    }

    @Override
    public ViewableConnector createViewableCnonnector(final GridPoint gridPoint) {
        // Each new connector viewable gets its own new model Connector at the given grid point.
        return new ViewableBlockConnector(gridPoint, new Connector());
    }

    @Override
    public void onInAdd(final InEvent e) {
        // Only event type 0 is handled; other types are ignored.
        switch (e.getType()) {
            case 0:
                // The order number is one more than the count of input viewables already present:
                // with two inputs shown, the new one gets 3. The count is recomputed on every add
                // rather than stored.
                int orderNum = 1;
                for (Viewable viewable : viewables) {
                    if (viewable instanceof ViewableIn) {
                        orderNum++;
                    }
                }
                // Placed at the multiselect rectangle's start grid point, which setMultiselectRec
                // or setStartGridPoint set beforehand.
                addViewable(new ViewableIn(e.getIn(), multiselectRec.getStartGridPoint(sizeSettings), orderNum));
                repaint();
                break;
        }
    }

    @Override
    public void onOutAdd(final OutEvent e) {
        switch (e.getType()) {
            case 0:
                // Output numbering works like inputs: it counts only ViewableOut instances, so
                // inputs and outputs are numbered independently.
                int orderNum = 1;
                for (Viewable viewable : viewables) {
                    if (viewable instanceof ViewableOut) {
                        orderNum++;
                    }
                }
                addViewable(new ViewableOut(e.getOut(), multiselectRec.getStartGridPoint(sizeSettings), orderNum));
                repaint();
                break;
        }
    }

    @Override
    public void onSelectChange() {
        // For each selected viewable other than type 1, the properties listener is called with
        // that viewable. When nothing is selected it is called with null.
        List<CommonBlockObject> blockObjects = new ArrayList<>(selectedViewables.size());
        for (Viewable viewable : selectedViewables) {
            if (viewable.getViewableType() != 1) {
                CommonBlockObject commonBlockObject = ((ViewableElement) viewable).getCommonBlockObject();
                blockObjects.add(commonBlockObject);
                if (propertiesListener != null) {
                    propertiesListener.propertiesAction(viewable);
                }
            }
        }
        if (selectedViewables.isEmpty() && propertiesListener != null) {
            propertiesListener.propertiesAction(null);
        }
    }

    @Override
    public void onDeselected() {
        // Deselection clears the block-object properties controller of the FB manager's model.
        FBManager.getInstance().getModel().getBlockObjectPropertiesController().clear();
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onBlockObjectAdd(final BlockObjectEvent e) {
        switch (e.getType()) {
            case 0:
                // The viewable returned by addViewable is cast back and given BlockDefinition as
                // its change-type listener, the same wiring paste gives block objects.
                ViewableBlockObject newViewable = (ViewableBlockObject) addViewable(new ViewableBlockObject(e.getBlockObject(), multiselectRec.getStartGridPoint(sizeSettings)));
                newViewable.setChangeTypeListener(BlockDefinition.getInstance());
                repaint();
                break;
        }
    }

    @Override
    public void onConstantAdd(final ConstantEvent e) {
        switch (e.getType()) {
            case 0:
                addViewable(new ViewableConstant(e.getConstant(), multiselectRec.getStartGridPoint(sizeSettings)));
                repaint();
                break;
        }
    }

    @Override
    public void onCommentAdd(final CommentEvent e) {
        switch (e.getType()) {
            case 0:
                // Comment viewables take their width and height from the event.
                addViewable(new ViewableComment(e.getComment(), multiselectRec.getStartGridPoint(sizeSettings), e.getWidth(), e.getHeight()));
                repaint();
                break;
        }
    }

    /**
     * Create Add block menu item.
     *
     * @param b Block.
     * @param recursion If true, the item is highlighted as a recursive block.
     * @return JMenuItem block.
     */
    private JMenuItem createAddBlockMenuItem(final Block b, boolean recursion) {
        // Only the name of b is used on click; the block is fetched again from BlockDefinition at
        // that moment, so insertion reflects the definition current at click time rather than at
        // menu build.
        JMenuItem item = new JMenuItem(b.getName());
        // Recursive blocks are shown in orange.
        if (recursion) {
            item.setForeground(Color.orange);
        }
        item.addActionListener((ActionEvent e) -> {
            // Zero inputs, the two null arguments and a false enable flag request the definition
            // by name alone. A LibBlockMemento is rebuilt as a LibBlock from model library 0 and
            // updated against the model; any other memento becomes a plain Block. A null result
            // adds nothing.
            BlockMemento blockMemento = BlockDefinition.getInstance().getFuncBlock(b.getName(), 0, null, null, false);
            if (blockMemento != null) {
                if (blockMemento instanceof LibBlockMemento) {
                    PrimitiveLib lib = parent.getCFCModel().getLib(0);
                    LibBlock libBlock = new LibBlock(lib, (LibBlockMemento) blockMemento);
                    libBlock.updateBlock(parent.getCFCModel(), blockMemento);
                    addBlockObject(libBlock);
                } else {
                    Block block = new Block(parent.getCFCModel(), blockMemento);
                    addBlockObject(block);
                }
            }
        });
        return item;
    }

    /**
     * Add block as a new block object of the parent block.
     *
     * @param block Shared block.
     */
    public void addBlockObject(final Block block) {
        // Refuses to add the edited block as an object of itself; otherwise wraps it in a new
        // BlockObject and passes -1 as the index.
        if (parent != block) {
            BlockObject blockObject = new BlockObject(parent, block);
            parent.addBlockObject(blockObject, -1);
        }
    }

    /**
     * Add block object to the parent block.
     *
     * @param blockObject Block object.
     */
    public void addBlockObject(BlockObject blockObject) {
        // Applies the same self-containment rule, checked on the object's block.
        if (parent != blockObject.getBlock()) {
            parent.addBlockObject(blockObject, -1);
        }
    }

    public void addBlockObject(BlockObject blockObject, int index) {
        if (parent != blockObject.getBlock()) {
            parent.addBlockObject(blockObject, index);
        }
    }

    /**
     * Add block object from xml to the parent block.
     *
     * @param blockObject Block object.
     */
    public void addBlockObjectFromXml(BlockObject blockObject) {
        // Unlike the other addBlockObject overloads, this one performs no self check.
        parent.addBlockObject(blockObject, -1);

    }

    @Override
    public GridPoint setMultiselectRec(Point point) {
        // Converts a panel pixel point to canvas coordinates by adding the scroll offset, which is
        // the scrollbar value times the real grid cell size. For example, x 50 with a horizontal
        // value of 3 and a grid width of 20 gives 110. Returns the grid point at that position.
        multiselectRec.setStartPoint(point.getX() + horizScrollbarModel.getValue() * sizeSettings.getRealGridWidth(),
                point.getY() + vertScrollbarModel.getValue() * sizeSettings.getRealGridHeight());
        return multiselectRec.getStartGridPoint(sizeSettings);
    }

    @Override
    public void setStartGridPoint(GridPoint gridPoint) {
        // replaceBlockObject passes the old position here and then null to reset it.
        multiselectRec.setStartGridPoint(gridPoint);
    }

    public void setDoubleClickListener(DoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public void setPropertiesListener(PropertiesObjectListener listener) {
        this.propertiesListener = listener;
    }

    /**
     * Clear all blocks, inputs and outputs in CenterPanel.
     */
    public void clearEditor() {
        // Selects every viewable and deletes them through removeSelected so the normal removal
        // runs for each. It then replaces the viewable list, grid cells, relations and temporary
        // line with fresh empty ones.
        selectedViewable(viewables);
        removeSelected();
        viewables = new ArrayList<>();
        deselectedAll();
        gridCells = new HashMap<>();
        relations = new HashMap<>();
        tmpLine = new TmpLine();
    }

    /**
     * Action behind the Delete key and the popup's delete item; the binding that works without the
     * menu is registered in afterRead.
     */
    class DeleteAction extends AbstractAction {

        public DeleteAction() {
            super(RootData.language.getString("deleteItem"), new ImageIcon(MainWindow.class.getResource("/icons/delete.gif")));
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            delete();
        }
    }

    class CopyAction extends AbstractAction {

        public CopyAction() {
            super(RootData.language.getString("copyItem"), new ImageIcon(MainWindow.class.getResource("/icons/copy.gif")));
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, MainWindow.SHORTCUT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            copy();
        }
    }

    class CutAction extends AbstractAction {

        public CutAction() {
            super(RootData.language.getString("cutItem"), new ImageIcon(MainWindow.class.getResource("/icons/cut.gif")));
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, MainWindow.SHORTCUT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            cut();
        }
    }

    class PasteAction extends AbstractAction {

        /**
         * null means paste() runs and uses the multiselect rectangle's end grid point; a point
         * captured when the popup was built is used otherwise.
         */
        private GridPoint startPoint = null;

        public PasteAction() {
            super(RootData.language.getString("pasteItem"), new ImageIcon(MainWindow.class.getResource("/icons/paste.gif")));
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, MainWindow.SHORTCUT_MASK));
        }

        public PasteAction(GridPoint startPoint) {
            this();
            this.startPoint = startPoint;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (startPoint == null) {
                paste();
            } else {
                paste(startPoint);
            }
        }
    }

    /**
     * Zoom in keyStroke action
     */
    class ZoomInAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // One step: the current zoom times 1.3; see zoom.
            zoom(1);
        }
    }

    /**
     * Zoom out keyStroke action
     */
    class ZoomOutAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            zoom(-1);
        }
    }

    class ZoomNormalAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // Level 0 resets to the default zoom level from viewSettings.
            setZoomLevel(0);
        }
    }

    @Override
    public void setToolTip(Viewable viewable, int x, int y) {
        // While monitoring, inputs and outputs show "name = current value", and any other viewable
        // clears the tooltip.
        if (monitoring) {
            if (viewable instanceof ViewableIn) {
                String name = ((ViewableIn) viewable).getIn().getName();
                this.setToolTipText(name + " = " + getInOutCurrentValue(name));
            } else if (viewable instanceof ViewableOut) {
                String name = ((ViewableOut) viewable).getOut().getName();
                this.setToolTipText(name + " = " + getInOutCurrentValue(name));
            } else {
                this.setToolTipText(null);
            }
        } else {
            if (viewable instanceof ViewableOut) {
                String name = ((ViewableOut) viewable).getOut().getName();
                // Outside monitoring, only names longer than 22 characters get a tooltip, which
                // shows the full name; shorter names leave the tooltip text as it was.
                if (name.length() > 22) {
                    this.setToolTipText(name);
                }
            } else if (viewable instanceof ViewableIn) {
                String name = ((ViewableIn) viewable).getIn().getName();
                if (name.length() > 22) {
                    this.setToolTipText(name);
                }
            }
        }
    }

    @Override
    public void onSelected() {
        // Selecting reuses onSelectChange, so the properties listener is updated in the same way.
        onSelectChange();
    }

    @Override
    public void onMouseClicked(MouseEvent e) {
        if (mouseOverSelectionViewable != null
                && mouseOverSelectionViewable.getViewableType() != 1
                && e.getClickCount() == 2
                && e.getButton() == MouseEvent.BUTTON1) {

            CommonBlockObject cbo = ((ViewableElement) mouseOverSelectionViewable).getCommonBlockObject();
            if (cbo.getObjectType() == 0) {
                BlockObject blockObject = (BlockObject) cbo;
                if (!(blockObject.getBlock() instanceof LibBlock)) {
                }
            }
        }
    }

    public void copy() {
        // Element mementos, link-group mementos and connector mementos are collected separately;
        // connectors are also kept in the element list until the cleanup pass below.
        List<ViewableElementMemento> copyViewableMementos = new java.util.LinkedList<>();
        List<ViewableLinkGroupMemento> copyViewableLinkGroupMementos = new java.util.LinkedList<>();
        List<ViewableBlockConnectorMemento> copyConnector = new java.util.LinkedList<>();
        // Maps each copied viewable pin to its memento. It is filled while elements are copied and
        // then read by the link-group copies, so elements must be copied first.
        Map<ViewablePin, ViewablePinMemento> pins = new HashMap<>();
        // Grid point from getMaxGridPoint over the selection; it is passed to every copy call, and
        // paste later pairs the mementos with its own start point.
        GridPoint startPoint = getMaxGridPoint(selectedViewables, true, true);
        // Iterates all viewables and tests membership, so mementos follow the editor's viewable
        // order rather than selection order. Type 1 viewables are not copied as elements.
        for (Viewable viewable : viewables) {
            if (selectedViewables.contains(viewable)) {
                if (viewable.getViewableType() != 1) {
                    copyViewableMementos.add(((ViewableElement) viewable).copy(startPoint, pins));
                }
                // For a type 3 viewable, the memento just appended above is also tracked as a
                // connector memento for the cleanup pass.
                if (viewable.getViewableType() == 3) {
                    copyConnector.add((ViewableBlockConnectorMemento) copyViewableMementos.get(copyViewableMementos.size() - 1));
                }
            }
        }
        for (ViewableLinkGroup group : selectedLinkGroup) {
            // A link group is copied only when both of its end pins belong to selected viewables;
            // links leading out of the selection are left behind.
            if (selectedViewables.contains(group.getStartPin().getParent()) && selectedViewables.contains(group.getEndPin().getParent())) {
                copyViewableLinkGroupMementos.add(((ViewableBlockLinkGroup) group).copy(startPoint, pins));
            }
        }
        // Repeats passes over the connector mementos as long as a pass removes one. Each connector
        // for which refactorCopyConnector returns true, given the copied link groups, is dropped
        // from both lists.
        boolean b = true;
        while (b) {
            b = false;
            for (int i = 0; i < copyConnector.size(); i++) {
                if (copyConnector.get(i).refactorCopyConnector(copyViewableLinkGroupMementos)) {
                    copyViewableMementos.remove(copyConnector.get(i));
                    copyConnector.remove(i);
                    b = true;
                }
            }
        }
        // The content goes to the clipboard and is read straight back into FBManager's shared copy
        // content. A read failure is logged and leaves the previous shared content in place.
        clipboard.setContents(new BlockEditorCopyTransferable(parent.getCFCModel(), copyViewableMementos, copyViewableLinkGroupMementos), null);
        try {
            FBManager.getInstance().setCopyContent((BlockEditorCopyContent) clipboard.getData(BlockEditorCopyTransferable.blockEditorDataFlovor));
        } catch (UnsupportedFlavorException ex) {
            Logger.getLogger(BlockEditorContext.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(BlockEditorContext.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean canDelete() {
        // Any non-empty selection, of any viewable type, can be deleted.
        return !selectedViewables.isEmpty();
    }

    @Override
    public void delete() {
        if (isMonitoring()) {
            return;
        }
        removeSelected();
        repaint();
    }

    @Override
    public boolean canCopy() {
        // Copy needs at least one selected viewable of type 0; a selection made only of other
        // types enables neither the Copy nor the Cut menu item.
        for (Viewable viewable : selectedViewables) {
            if (viewable.getViewableType() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cut() {
        if (isMonitoring()) {
            return;
        }
        // copy runs first because it reads the selected viewables that removeSelected then
        // deletes.
        copy();
        removeSelected();
        repaint();
    }

    @Override
    public void paste() {
        // Paste without a point, as from the keyboard, uses the multiselect rectangle's end grid
        // point.
        paste(multiselectRec.getEndGridPoint(sizeSettings));
    }

    public void paste(GridPoint startPoint) {
        // FBManager's shared copy content takes precedence. The clipboard is read only when no
        // shared content is held and canPaste accepts it for this model; if there is still
        // nothing, paste returns without changes.
        if (FBManager.getInstance().getCopyContent() == null && canPaste()) {
            try {
                FBManager.getInstance().setCopyContent((BlockEditorCopyContent) clipboard.getData(BlockEditorCopyTransferable.blockEditorDataFlovor));
            } catch (UnsupportedFlavorException | IOException ex) {
                Logger.getLogger(BlockEditorContext.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (FBManager.getInstance().getCopyContent() == null) {
            return;
        }
        // Filled by the element constructors below and read by the link-group constructors
        // afterwards, so elements must be rebuilt before link groups.
        Map<ViewablePinMemento, ViewablePin> pins = new HashMap<>();
        // The existing selection is cleared so that only the pasted items end up selected.
        deselectedAll();
        LinkedList<Viewable> selectedList = new LinkedList<>();
        for (ViewableElementMemento viewableMemento : FBManager.getInstance().getCopyContent().getViewables()) {
            // Element types 2 to 7 map to comment, connector, input, output, constant and block
            // object; any other type is skipped silently.
            switch (viewableMemento.getElementType()) {
                case 2:
                    ViewableComment viewableComment = new ViewableComment(this, parent, startPoint, (ViewableCommentMemento) viewableMemento);
                    addViewable(viewableComment);
                    selectedList.add(viewableComment);
                    break;
                case 3:
                    ViewableBlockConnector viewableBlockConnector = new ViewableBlockConnector(this, startPoint, (ViewableBlockConnectorMemento) viewableMemento, pins);
                    addViewable(viewableBlockConnector);
                    selectedList.add(viewableBlockConnector);
                    break;
                case 4:
                    ViewableIn viewableIn = new ViewableIn(this, parent, startPoint, (ViewableInMemento) viewableMemento, pins);
                    addViewable(viewableIn);
                    selectedList.add(viewableIn);
                    break;
                case 5:
                    ViewableOut viewableOut = new ViewableOut(this, parent, startPoint, (ViewableOutMemento) viewableMemento, pins);
                    addViewable(viewableOut);
                    selectedList.add(viewableOut);
                    break;
                case 6:
                    ViewableConstant viewableConstant = new ViewableConstant(this, parent, startPoint, (ViewableConstantMemento) viewableMemento, pins);
                    addViewable(viewableConstant);
                    selectedList.add(viewableConstant);
                    break;
                case 7:
                    BlockObjectMemento blockObjectMemento = ((ViewableBlockObjectMemento) viewableMemento).getBlockObject();
                    // The block definition is looked up by block name, pasted input count and the
                    // pasted enable flag.
                    BlockMemento blockMemento = BlockDefinition.getInstance().getFuncBlock(
                            blockObjectMemento.getBlock(),
                            blockObjectMemento.getInList().size(),
                            null,
                            null,
                            blockObjectMemento.isHaveEnable());
                    // If no definition is found, or its input or output count differs from the
                    // pasted pin lists, an error block is built from the pasted pins instead. For
                    // example, a pasted block with 3 inputs whose definition now has 2 becomes an
                    // error block.
                    if (blockMemento == null
                            || blockMemento.getInsNumber() != blockObjectMemento.getInList().size()
                            || blockMemento.getOutsNumber() != blockObjectMemento.getOutList().size()) {
                        blockMemento = BlockDefinition.getInstance().createErrorBlockFromPaste(
                                blockObjectMemento.getBlock(),
                                blockObjectMemento.getInList(),
                                blockObjectMemento.getOutList());
                    }
                    // With enable, the first input must be En and the first output En0; either one
                    // that is missing is inserted at index 0 as a BIT pin.
                    if (blockMemento.isHaveEnable()) {
                        if (!blockMemento.getIns().get(0).getName().equals("En")) {
                            InMemento inMemento = new InMemento("En", "BIT");
                            blockMemento.add(0, inMemento);
                        }
                        if (!blockMemento.getOuts().get(0).getName().equals("En0")) {
                            OutMemento outMemento = new OutMemento("En0", "BIT");
                            blockMemento.add(0, outMemento);
                        }
                    }
                    // The block is created against the CFC model stored with the copy content, not
                    // against this editor's parent model.
                    Block block = new Block(FBManager.getInstance().getCopyContent().getCfcModel(), blockMemento);
                    ViewableBlockObject viewableBlockObject = new ViewableBlockObject(this, parent, block, startPoint, (ViewableBlockObjectMemento) viewableMemento, pins);
                    viewableBlockObject.setChangeTypeListener(BlockDefinition.getInstance());
                    addViewable(viewableBlockObject);
                    selectedList.add(viewableBlockObject);
                    break;
            }
        }
        // The pasted elements are selected as a group; then every link group is rebuilt from its
        // memento and added to the selected link groups.
        selectedViewable(selectedList);
        for (ViewableLinkGroupMemento group : FBManager.getInstance().getCopyContent().getViewableLinkGroups()) {
            selectedLinkGroup.add(new ViewableBlockLinkGroup(this, startPoint, (ViewableBlockLinkGroupMemento) group, pins));
        }
        repaint();
    }

    @Override
    public void zoom(final int level) {
        // Each step multiplies the current zoom by 1.3 to the power of level: from 1.0, zoom(1)
        // gives 1.3 and zoom(-1) about 0.769. If sizeSettings rejects the value, nothing else
        // changes: zoomIntLevel, the zoom listener and the scroll models stay as they were.
        final double zoomLevel = sizeSettings.getZoomLevel() * Math.pow(1.3, level);
        final boolean zoomSet = sizeSettings.setZoomLevel(zoomLevel);
        if (zoomSet) {
            zoomIntLevel += level;
            zoomListener.onZoom();
            repaint();
            updateScrollModels();
        }
    }

    @Override
    public void setZoomLevel(final int level) {
        // Computed from the default zoom rather than the current one, so level 2 gives the default
        // times 1.69 and level 0 gives the default itself. On success zoomIntLevel is assigned,
        // not incremented.
        double zoomLevel = viewSettings.getDefaultZoomLevel();
        if (level != 0) {
            zoomLevel *= Math.pow(1.3, level);
        }
        final boolean zoomSet = sizeSettings.setZoomLevel(zoomLevel);
        if (zoomSet) {
            zoomIntLevel = level;
            zoomListener.onZoom();
            repaint();
            updateScrollModels();
        }
    }

    @Override
    public void find() {
    }

    @Override
    public boolean canPaste() {
        // Shared copy content counts first, whatever model it came from. Clipboard content counts
        // only when its CFC model equals this editor's model, and read errors are swallowed so the
        // method returns false.
        if (FBManager.getInstance().getCopyContent() != null) {
            return true;
        }
        if (clipboard.isDataFlavorAvailable(BlockEditorCopyTransferable.blockEditorDataFlovor)) {
            try {
                BlockEditorCopyContent copyContent = (BlockEditorCopyContent) clipboard.getData(BlockEditorCopyTransferable.blockEditorDataFlovor);
                return copyContent.getCfcModel().equals(parent.getCFCModel());
            } catch (UnsupportedFlavorException ust) {
            } catch (IOException ioe) {
            }
        }
        return false;
    }

    @Override
    public void onLanguageChange() {
    }

    public void setFunctionBlock(FunctionBlock functionBlock) {
        // Must be called before showPopup, which reads this block's names without checking for
        // null.
        this.functionBlock = functionBlock;
    }

    /**
     * These lookups delegate to the static Actions helpers, and the type checks below ask the
     * active project's data types; nothing is cached here.
     */
    public String getInOutAddress(String symbol) {
        return Actions.getInOutAddress(symbol);
    }

    public String getInOutSymbol(String address) {
        return Actions.getInOutSymbol(address);
    }

    public String isSymbolConstant(String symbol) {
        return Actions.isSymbolConstant(symbol);
    }

    public boolean isStruct(String type) {
        return Projects.getProjects().getActiveProject().getDataTypes().isStructure(type);
    }

    public boolean isArray(String type) {
        return Projects.getProjects().getActiveProject().getDataTypes().isArray(type);
    }

    public boolean isEnum(String type) {
        return Projects.getProjects().getActiveProject().getDataTypes().isEnum(type);
    }

    public void replaceBlockObject(ViewableBlockObject vbo, BlockObject blockObjectNew) {
        // Every link attached to a pin of the old viewable first drops that pin, detaching the old
        // object from the wiring before it is removed.
        for (ViewableBlockPin vPin : vbo.getViewablePins()) {
            for (Link link : vPin.getPin().getLinks()) {
                link.remove(vPin.getPin());
            }
        }
        // The index is taken before vbo.remove(), while the object is still in the parent's list;
        // indexOf gives -1 if it is absent.
        int index = parent.getBlocksAndOuts().indexOf(vbo.getBlockObject());
        vbo.remove();
        // A null replacement simply removes the old object.
        if (blockObjectNew != null) {
            // The start grid point is set to the old viewable's position so onBlockObjectAdd
            // places the replacement on the same spot, and is reset to null afterwards.
            setStartGridPoint(vbo.getGridPoint());
            addBlockObject(blockObjectNew, index);
            setStartGridPoint(null);
        }
        // Both paths end with viewablesModification followed by a repaint.
        viewablesModification();
        repaint();
    }
}
