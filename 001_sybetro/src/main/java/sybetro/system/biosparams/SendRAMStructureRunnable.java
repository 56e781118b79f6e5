/*
 * Writes a buffer of parameter data to the PLC, starting at firstFileNum, by running
 * WriteFileRunnable on the current thread with a progress object that ignores updates. Dialogs
 * appear only when showDialogs is set. When inCalOrRep is set, the finally block restarts the
 * calibration panel timer on every path, and re-enables the tree only if showDialogs is also set.
 */
package sybetro.system.biosparams;

import java.nio.ByteBuffer;

import sybetro.actions.Actions;
import sybetro.online.communication.actions.WriteToPLCAction;
import sybetro.online.communication.view.WriteFileRunnable;
import sybetro.system.biosparams.view.BiosParamsTab;
import sybetro.system.biosparams.view.CalibrationPanel;

public class SendRAMStructureRunnable implements Runnable{
	
	private ByteBuffer buffer;
	private int firstFileNum;
	private boolean showDialogs;
	private boolean inCalOrRep;
        
        /**
         * Silent variant: no dialogs, and the tree and timer are not touched.
         */
        public SendRAMStructureRunnable(ByteBuffer buffer, int firstFileNum) {
            this(buffer, firstFileNum, false, false);
        }
	
	public SendRAMStructureRunnable(ByteBuffer buffer, int firstFileNum, boolean showDialogs, boolean inCalOrRep) {
		this.buffer = buffer;
		this.firstFileNum = firstFileNum;
		this.showDialogs = showDialogs;
		this.inCalOrRep = inCalOrRep;
	}

	@Override
	public void run() {
		// Progress callbacks are discarded, so no progress is shown.
		WriteToPLCAction.Progress progress = new WriteToPLCAction.Progress() {
			
			@Override
			public void setPercent(int value) {
			}

			@Override
			public void forceMode(int mode) {
			}
		};
		boolean sent = false;
		try {
			WriteFileRunnable runnable = new WriteFileRunnable(progress, buffer, firstFileNum, false, false);
			runnable.run();
			sent = runnable.getResult();
			if (sent) {
				if (showDialogs)
					Actions.showMessageDialog("Parameters are successfully sent.");
			}
		} catch (Exception ex) {
			if (showDialogs)
				Actions.showErrorDialog("Error in sending parametes.\n"+ex.getMessage());
			// The finally block still runs before this return, but only after the error dialog;
			// the return keeps the later failure dialog from showing a second time.
			return;
		} finally {
                    if (inCalOrRep) {
                        if (showDialogs)
                                BiosParamsTab.getBiosParamsTab().setTreeEnabled(true);
                        CalibrationPanel.getCalibrationPanel().startTimer();
                    }
		}
		// the failure dialog is shown only after the tree and timer were restored
		if (!sent && showDialogs)
			Actions.showErrorDialog("Error in sending parametes.");
	}

}
