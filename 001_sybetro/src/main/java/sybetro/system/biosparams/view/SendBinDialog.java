package sybetro.system.biosparams.view;

import javax.swing.JDialog;

/**
 * Dialog for sending a binary file to the device after reading its board type. For now only its name is used, as
 * the logger name of the BIOS reads.
 */
public class SendBinDialog extends JDialog {
}
