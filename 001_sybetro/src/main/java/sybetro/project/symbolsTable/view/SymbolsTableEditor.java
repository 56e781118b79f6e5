/*
 * Declares a dialog type that adds no members to JDialog.
 */
package sybetro.project.symbolsTable.view;

import javax.swing.JDialog;

public class SymbolsTableEditor extends JDialog
{
}
