/*
 * Draws each node of the project tree as a new JLabel whose icon, tooltip, font and colour depend
 * on what the node holds. The constructor fills a fixed table of icons once.
 * getTreeCellRendererComponent then asks isComponent, in a fixed order, whether the node's
 * ProjectTreeNodeInfo type string (or a Library user object) matches each known kind, and the
 * first match styles the label. Branches for single items such as modules, symbols, constants,
 * variables and functions look the item up by name in the active project held by RootData. They
 * build an HTML tooltip from its fields, using captions from RootData.language.
 */
package sybetro.window.view.treeView.projectView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import sybetro.RootData;
import sybetro.project.Lib.Lib;
import sybetro.project.Project;
import sybetro.project.constants.Constants;
import sybetro.project.constants.ConstantsEntry;
import sybetro.project.fb.FBModule;
import sybetro.project.functions.Functions;
import sybetro.project.functions.FunctionsEntry;
import sybetro.project.functions.Types;
import sybetro.project.libraries.Library;
import sybetro.project.module.Module;
import sybetro.project.symbolsTable.SymbolsTable;
import sybetro.project.symbolsTable.SymbolsTableEntry;
import sybetro.project.variables.VariableEntry;
import sybetro.project.variables.Variables;
import sybetro.system.biosparams.view.BiosParamsTab;

public class ProjectTreeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 5545169361105332171L;
	/**
	 * Icons are read by fixed index in the render method, so the length of 36 must cover the
	 * highest index used, 35 for universal inputs; reordering the loads changes which picture each
	 * node kind gets.
	 */
	private Icon[] icons = new Icon[36];


	public ProjectTreeRenderer() { 
		super();
		// An exception thrown by any load ends the block, so every slot after it stays null, and
		// the catch discards the exception without reporting it.
		try {
			// load images for the tree view
			icons[0] = new ImageIcon(ProjectsTree.class.getResource("/icons/project.gif"));
			// Several slots form open/closed pairs: ladders use 2 and 3, C modules 6 and 7, and
			// assembler modules 8 and 9; ProjectTreeNodeInfo.isOpen() picks one of each pair.
			icons[1] = new ImageIcon(ProjectsTree.class.getResource("/icons/curentProject.gif"));
			icons[2] = new ImageIcon(ProjectsTree.class.getResource("/icons/ladder_open.gif"));
			icons[3] = new ImageIcon(ProjectsTree.class.getResource("/icons/ladder.gif"));
			icons[4] = new ImageIcon(ProjectsTree.class.getResource("/icons/symbols_open.gif"));
			icons[5] = new ImageIcon(ProjectsTree.class.getResource("/icons/symbols.gif"));
			icons[6] = new ImageIcon(ProjectsTree.class.getResource("/icons/c_open.gif"));
			icons[7] = new ImageIcon(ProjectsTree.class.getResource("/icons/c.gif"));
			icons[8] = new ImageIcon(ProjectsTree.class.getResource("/icons/a51_open.gif"));
			icons[9] = new ImageIcon(ProjectsTree.class.getResource("/icons/a51.gif"));
			icons[10] = new ImageIcon(ProjectsTree.class.getResource("/icons/lib.gif"));
			icons[11] = new ImageIcon(ProjectsTree.class.getResource("/icons/libs.gif"));
			icons[12] = new ImageIcon(ProjectsTree.class.getResource("/icons/variables.gif"));
			icons[13] = new ImageIcon(ProjectsTree.class.getResource("/icons/variable.gif"));
			icons[14] = new ImageIcon(ProjectsTree.class.getResource("/icons/constants.gif"));
			icons[15] = new ImageIcon(ProjectsTree.class.getResource("/icons/constant.gif"));
			icons[16] = new ImageIcon(ProjectsTree.class.getResource("/icons/ladders.gif"));
			icons[17] = new ImageIcon(ProjectsTree.class.getResource("/icons/symbolstable.gif"));
			icons[18] = new ImageIcon(ProjectsTree.class.getResource("/icons/temp_ladder.gif"));
			icons[19] = new ImageIcon(ProjectsTree.class.getResource("/icons/temp_ladder_open.gif"));
			icons[20] = new ImageIcon(ProjectsTree.class.getResource("/icons/modules.gif"));
			icons[21] = new ImageIcon(ProjectsTree.class.getResource("/icons/text.gif"));
			icons[22] = new ImageIcon(ProjectsTree.class.getResource("/icons/text_open.gif"));
			icons[23] = new ImageIcon(ProjectsTree.class.getResource("/icons/configuration.png"));
			icons[24] = new ImageIcon(ProjectsTree.class.getResource("/icons/libu.png"));
			// Shown in place of a library's normal icon when that library does not exist.
			icons[25] = new ImageIcon(ProjectsTree.class.getResource("/icons/error.png"));
			// The path is absolute, so loading through BiosParamsTab instead of ProjectsTree only
			// changes the class loader consulted, not where the path is resolved.
			icons[26] = new ImageIcon(BiosParamsTab.class.getResource("/icons/bacnet.png"));
			icons[27] = new ImageIcon(ProjectsTree.class.getResource("/icons/blocks.png"));
			icons[28] = new ImageIcon(ProjectsTree.class.getResource("/icons/block.png"));
			icons[29] = new ImageIcon(ProjectsTree.class.getResource("/icons/block-c.png"));
			icons[30] = new ImageIcon(ProjectsTree.class.getResource("/icons/libs-user.gif"));
			icons[31] = new ImageIcon(ProjectsTree.class.getResource("/icons/libs-system.gif"));
			icons[32] = new ImageIcon(ProjectsTree.class.getResource("/icons/types.png"));
			icons[33] = new ImageIcon(ProjectsTree.class.getResource("/icons/parameters.png"));
			icons[34] = new ImageIcon(ProjectsTree.class.getResource("/icons/user-group.png"));
			icons[35] = new ImageIcon(ProjectsTree.class.getResource("/icons/universal-inputs.gif"));
		}
		catch(Exception e) {}
	}

	/**
	 * Returns a fresh label for every cell instead of reusing this renderer, so no style from one
	 * node can carry over to the next row.
	 */
	public Component getTreeCellRendererComponent(JTree tree, 
			Object value, boolean sel, boolean expanded, boolean leaf, 
			int row, boolean hasFocus) 
	{
		// The superclass call configures this renderer itself; the later getFont() calls read its
		// font as the name and size for bold labels.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// The node's toString() supplies the default text; only the library and functional block
		// branches replace it.
		JLabel label =new JLabel(value.toString());
		// The label is opaque only when selected, so the selection background is painted, while
		// unselected rows let the tree background show through.
		if(sel){
			label.setOpaque(true);
			label.setBackground(UIManager.getColor("Tree.selectionBackground"));
			label.setForeground(UIManager.getColor("Tree.selectionForeground"));
		}
		else{	
			label.setOpaque(false);
		}
		// The branches are tested top to bottom and the first match wins; the library branch alone
		// returns at once, while every other branch falls through to the shared return.
		if(isComponent(value, "LIBRARY")) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Library library = (Library) node.getUserObject();
			// System libraries get slot 10 and user libraries slot 24; this is set again below
			// once existence is known.
			label.setIcon((library.isSystemLib())?icons[10]:icons[24]);
			// For a required library the text becomes HTML with a bold localized marker after the
			// name, and it is greyed out.
			if (library.isRequired()) {
				label.setForeground(Color.GRAY);
				label.setText("<html>" + library.getName() + " <b>[" + RootData.language.getString("library.required") + "]");
			}
			// The missing-library check comes after the required check, so red and the error icon
			// override the grey colour, though the required marker text stays.
			if (!library.exist()) {
				label.setToolTipText(RootData.language.getString("library.notexists"));
				label.setForeground(Color.RED);
				label.setIcon(icons[25]);
			} else {
				label.setToolTipText(null);
				label.setIcon((library.isSystemLib())?icons[10]:icons[24]);
			}
			return label;
		} else if(isComponent(value, "EMPTY_FOLDER")) {
			setIcon(null);
			setLeafIcon(null);
		} else if(isComponent(value, "FOLDER")) { 
			// The folder tooltip shows the active project's directory only when a project is
			// active; the icon is set either way.
			Project project = RootData.getRootData().getProjects().getActiveProject();
			if (project != null) {
				label.setToolTipText(project.getDirectoryPath());
			}
			label.setIcon(icons[0]);
		} else if(isComponent(value, "LADDERS")) {
			label.setIcon(icons[16]);
		} else if(isComponent(value, "LADDER")) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
			// Open ladders use slot 2 and closed ones slot 3.
			if (nodeInfo.isOpen())
				label.setIcon(icons[2]);
			else
				label.setIcon(icons[3]);
			// The active ladder is shown bold in the renderer's own font family and size.
			if (nodeInfo.isActive())
				label.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		} else if(isComponent(value, "MODULE_C")) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
			// Relies on an active project and on a module registered under the node's name, since
			// the tooltip reads the module's name, type and file.
			Module module = RootData.getRootData().getProjects().getActiveProject().getModule(nodeInfo.getName());
			String tooltip = "<html>&nbsp;" + RootData.language.getString("tooltip.module") + ": <b>" + module.getModuleName() + "</b><br>";
			tooltip += "&nbsp;" + RootData.language.getString("tooltip.type") + ": <b>" + module.getStringModuleType() + "</b><br>";
			tooltip += "&nbsp;" + RootData.language.getString("tooltip.file") + ": <b>" + module.getFileReference() + "</b>";
			tooltip += "&nbsp;</html>";
			label.setToolTipText(tooltip);
			if (nodeInfo.isOpen())
				label.setIcon(icons[6]);
			else
				label.setIcon(icons[7]);
			if (nodeInfo.isActive())
				label.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
			if (!nodeInfo.isExist())
				label.setForeground(Color.RED);
		} else if(isComponent(value, "FB") || isComponent(value, "FB-C")) {			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
			FBModule fb = RootData.getRootData().getProjects().getActiveProject().getFunctionalBlock(nodeInfo.getName());
			// Unlike most branches, the label text is replaced by the block's display name instead
			// of the node's toString().
			label.setText(fb.getDisplayName());
			String tooltip = "<html>&nbsp;" + RootData.language.getString("tooltip.module") + ": <b>" + fb.getDisplayName() + "</b><br>";
			tooltip += "&nbsp;</html>";
			label.setToolTipText(tooltip);
			// C-based blocks get slot 29; other blocks get slot 28.
			if (fb.isFb_C())
				label.setIcon(icons[29]);
			else
				label.setIcon(icons[28]); 
	        if (nodeInfo.isActive())
	        	label.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
	        // A missing block turns red only when its display name does not end in "cfb". For
	        // example, a missing "pid.cfb" keeps its normal colour, while a missing "pid" turns
	        // red.
	        if (!nodeInfo.isExist() && !fb.getDisplayName().endsWith("cfb"))
	            label.setForeground(Color.RED);
		} else if(isComponent(value, "MODULE_ASM")) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
			// Same lookup and tooltip as the C module branch; only the icons differ, with slot 8
			// for open and slot 9 for closed.
			Module module = RootData.getRootData().getProjects().getActiveProject().getModule(nodeInfo.getName());
			String tooltip = "<html>&nbsp;" + RootData.language.getString("tooltip.module") + ": <b>" + module.getModuleName() + "</b><br>";
			tooltip += "&nbsp;" + RootData.language.getString("tooltip.type") + ": <b>" + module.getStringModuleType() + "</b><br>";
			tooltip += "&nbsp;" + RootData.language.getString("tooltip.file") + ": <b>" + module.getFileReference() + "</b>";
			tooltip += "&nbsp;</html>";
			label.setToolTipText(tooltip);
			if (nodeInfo.isOpen())
				label.setIcon(icons[8]);
			else
				label.setIcon(icons[9]);
			if (nodeInfo.isActive())
				label.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
			if (!nodeInfo.isExist())
				label.setForeground(Color.RED);
		} else if(isComponent(value, "MODULE_TXT")) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
			// Text modules follow the same pattern, but the open icon is slot 22 and the closed
			// icon is slot 21.
			Module module = RootData.getRootData().getProjects().getActiveProject().getModule(nodeInfo.getName());
			String tooltip = "<html>&nbsp;" + RootData.language.getString("tooltip.module") + ": <b>" + module.getModuleName() + "</b><br>";
			tooltip += "&nbsp;" + RootData.language.getString("tooltip.type") + ": <b>" + module.getStringModuleType() + "</b><br>";
			tooltip += "&nbsp;" + RootData.language.getString("tooltip.file") + ": <b>" + module.getFileReference() + "</b>";
			tooltip += "&nbsp;</html>";
			label.setToolTipText(tooltip);
			if (nodeInfo.isOpen())
				label.setIcon(icons[22]);
			else
				label.setIcon(icons[21]);
			if (nodeInfo.isActive())
				label.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
			if (!nodeInfo.isExist())
				label.setForeground(Color.RED);
		} else if(isComponent(value, "LIB")) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
			// These entries always use slot 10, whatever their kind, and are marked red when their
			// file is flagged as missing.
			Lib lib = RootData.getRootData().getProjects().getActiveProject().getLib(nodeInfo.getName());
			String tooltip = "<html>&nbsp;" + RootData.language.getString("tooltip.library") + ": <b>" + lib.getLibName() + "</b><br>";
			tooltip += "&nbsp;" + RootData.language.getString("tooltip.file") + ": <b>" + lib.getFileReference() + "</b>";
			tooltip += "&nbsp;</html>";
			label.setToolTipText(tooltip);
			label.setIcon(icons[10]);
			if (!nodeInfo.isExist())
				label.setForeground(Color.RED);
		} else if(isComponent(value, "MODULES")) {
			label.setIcon(icons[20]);
		} else if(isComponent(value, "LIBRARIES")) {
			label.setIcon(icons[11]);
		} else if(isComponent(value, "SYMBOLSTABLE")) {
			// The general, system and user symbol table folders all share slot 17.
			label.setIcon(icons[17]);
		} else if(isComponent(value, "SYSSYMBOLSTABLE")) {
			label.setIcon(icons[17]);
		} else if(isComponent(value, "USERSYMBOLSTABLE")) {
			label.setIcon(icons[17]);
		} else if(isComponent(value, "FBS")) {
			label.setIcon(icons[27]);
		} else if(isComponent(value, "SYMBOL")) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
			// Symbols are resolved only against the user symbols table, so the node's name must be
			// an entry there for the tooltip to be built.
			SymbolsTable symbolsTable = RootData.getRootData().getProjects().getActiveProject().getUserSymbolsTable();
			SymbolsTableEntry symbol = symbolsTable.getEntryForSymbol(nodeInfo.getName());
			String tooltip = "<html>&nbsp;" + RootData.language.getString("tooltip.symbol") + ": <b>" + symbol.getSymbol() + "</b><br>";
			tooltip += "&nbsp;" + RootData.language.getString("tooltip.address") + ": <b>" + symbol.getAddress() + "</b><br>";
			tooltip += "&nbsp;" + RootData.language.getString("tooltip.comment") + ": <b>" + symbol.getComment() + "</b>";
			tooltip += "&nbsp;</html>";
			label.setToolTipText(tooltip);
			label.setIcon(icons[5]);
		} else if(isComponent(value, "FUNCTIONS")) {
			label.setIcon(icons[12]);
		} else if(isComponent(value, "CONSTANTS")) {
			label.setIcon(icons[14]);
		} else if(isComponent(value, "USERCONSTANTS")) {
			label.setIcon(icons[14]);
		} else if(isComponent(value, "SYSCONSTANTS")) {
			label.setIcon(icons[14]);
		} else if(isComponent(value, "VARIABLES")) {
			label.setIcon(icons[12]);
		} else if(isComponent(value, "PARAMETERS")) {
			label.setIcon(icons[33]);
		} else if(isComponent(value, "USERS")) {
			label.setIcon(icons[34]);
		} else if(isComponent(value, "DATATYPES")) {
			label.setIcon(icons[32]);
		} else if(isComponent(value, "UNIVERSALINPUTS")) {
			label.setIcon(icons[35]);
		} else if(isComponent(value, "CONFIGURATION")) {
			label.setIcon(icons[23]);
		} else if(isComponent(value, "BACNETOBJECTS")) {
			label.setIcon(icons[26]); 
		} else if(isComponent(value, "CONSTANT")) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
			// Constant nodes are looked up only among the user constants, by name, to fill the
			// name, type and value tooltip.
			Constants constants = RootData.getRootData().getProjects().getActiveProject().getUserConstants();
			ConstantsEntry constantsEntry = constants.getEntryForName(nodeInfo.getName());
			label.setToolTipText("<html>&nbsp;" + RootData.language.getString("tooltip.name") + ":<b> " + constantsEntry.getName() + "</b><br>"
					+ "&nbsp;" + RootData.language.getString("tooltip.type") + " :<b> " +  constantsEntry.getType() + "</b><br>"
					+ "&nbsp;" + RootData.language.getString("tooltip.value") + " :<b> "+ constantsEntry.getValue() + "</b></html>");
			label.setIcon(icons[15]);
		} else if(isComponent(value, "VARIABLE")) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
			Variables variables = RootData.getRootData().getProjects().getActiveProject().getVariables();
			VariableEntry variableEntry = variables.getEntryForName(nodeInfo.getName());
			label.setToolTipText("<html>&nbsp;" + RootData.language.getString("tooltip.name") + ":<b> " + variableEntry.getName()  + "</b><br>"
					+ "&nbsp;" + RootData.language.getString("tooltip.type") + " :<b> " +  variableEntry.getType() + "</b><br>"
					+ "&nbsp;" + RootData.language.getString("tooltip.value") + " :<b> "+ variableEntry.getValue() + "</b></html>");
			label.setIcon(icons[13]);
		} else if(isComponent(value, "FUNCTION")) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			ProjectTreeNodeInfo nodeInfo = (ProjectTreeNodeInfo)node.getUserObject();
			Functions functions = RootData.getRootData().getProjects().getActiveProject().getFunctions();
			FunctionsEntry functionsEntry = functions.getEntryForName(nodeInfo.getName());
			// Builds a signature from the parameter types, separated by commas. For a function foo
			// with types INT and BOOL, i=0 is below size-1=1, so ", " follows; i=1 is not, so the
			// result is foo(<b>INT</b>, <b>BOOL</b>). With no types it gives foo().
			String tooltip = "<html> &nbsp;" + functionsEntry.getFunctionName() + "(";
			Types types = functionsEntry.getTypes();
			for(int i=0;i<types.size();i++)
				tooltip += "<b>" + types.get(i) + "</b>" + ((i<types.size()-1)?", ":"");
			tooltip += ")&nbsp;</html>";
			label.setToolTipText(tooltip);
			// Functions reuse slot 13, the same icon as a single variable.
			label.setIcon(icons[13]);
		} else if (value.toString().equals("Curent Project")) {
			label.setIcon(icons[1]);
		}
		// A node that matched none of the branches comes back with its text, its selection colours
		// and no icon.
		return label;
	}

	/**
	 * Reports whether the node is of the given kind. A ProjectTreeNodeInfo matches when its type
	 * string equals the name exactly, so "SYMBOL" never matches a "SYMBOLSTABLE" node. Any other
	 * user object matches only "LIBRARY", and only when it is a Library.
	 */
	protected boolean isComponent(Object value, String component) {
		// The value must be a DefaultMutableTreeNode or null; casting null succeeds, and null is
		// then answered false by the next check.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		if (value == null)
			return false;
		if (((DefaultMutableTreeNode) value).getUserObject() instanceof ProjectTreeNodeInfo)
			return ((ProjectTreeNodeInfo) (((DefaultMutableTreeNode) value).getUserObject())).getType().equals(component);
		else if (component.equals("LIBRARY") )
			return (node.getUserObject() instanceof Library);
		// Reached when the user object is neither a ProjectTreeNodeInfo nor checked for "LIBRARY",
		// such as a plain string node.
		return false;
	}

}
