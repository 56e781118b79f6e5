package sybetro.online.communication.view;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.online.communication.actions.WriteToPLCAction;
import sybetro.online.communication.messages.Mode;
import sybetro.settings.Settings;

/**
 * This class is functional class and perform for write file method to PLC
 * memory
 * 
 * @see WriteToPLCAction
 * 
 */
public class WriteFileRunnable implements Runnable {

	/**
	 * Progress dialog instance
	 * 
	 * @see WriteToPLCAction.Progress
	 */
	private WriteToPLCAction.Progress progress;

	/**
	 * Binary file to upload
	 */
	private File binFile;
	
	/**
	 * Source used when binFile is null, read from position 0 up to its limit.
	 */
	private ByteBuffer buffer;

	/**
	 * Result of write
	 */
	private boolean result;

	/**
	 * Maximum file lenght
	 */
	private static final int MAX_FILE_LENGHT = 19968;

	/**
	 * Block size to read in half page mode.
	 */
	private static final int BUFFER_SIZE = 128;

	/**
	 * Maximum block size to read.
	 */
	private static final int MAX_BUFFER_SIZE = 240;

	/**
	 * Maximum try count to upload to PLC (if error)
	 */
	private static final int MAX_TRY_COUNT = 3;

	/**
	 * First file number on the PLC
	 */
	private int firstFileNum;
	
	private boolean halfPageMode;
	
	private boolean downloadUPGMode;

	/**
	 * Constructor with progress and binary file
	 * 
	 * @param progress
	 *           Progress dialog
	 * 
	 * @param binFile
	 *           Binary file to upload
	 */
	public WriteFileRunnable(WriteToPLCAction.Progress progress, File binFile, boolean downloadUPGMode)
         throws Exception {
		// Defaults are first PLC file 1 and 128-byte blocks.
		this(progress, binFile, 1, true, downloadUPGMode);
	}

	/**
	 * initialize fields
	 * 
	 * @param binFile
	 *            binary file
	 * @param progress
	 *            write progress
	 * @param firstFileNum
	 *            first file number on the PLC
	 */
	public WriteFileRunnable(WriteToPLCAction.Progress progress, File binFile, int firstFileNum, boolean halfPageMode, boolean downloadUPGMode) throws Exception {
		this.progress = progress;
		this.binFile = binFile;
		this.firstFileNum = firstFileNum;
		this.halfPageMode  = halfPageMode;
		this.downloadUPGMode = downloadUPGMode;
	}

	/**
	 * initialize fields
	 * 
	 * @param progress
	 *            write progress
	 * @param buffer
	 *           buffer to writing file
	 * @param firstFileNum
	 *            first file number on the PLC
	 */
	public WriteFileRunnable(WriteToPLCAction.Progress progress, ByteBuffer buffer, int firstFileNum, boolean halfPageMode, boolean downloadUPGMode)
	         throws Exception {
		this.progress = progress;
		this.buffer = buffer;
		this.firstFileNum = firstFileNum;
		this.halfPageMode  = halfPageMode;
		this.downloadUPGMode = downloadUPGMode;
	}
	
	/**
	 * Write file method
	 */
	@Override
	public void run() {
		RandomAccessFile file = null;
		int i;
		
		final int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        final String port = Settings.getSettings().getCommunicationSettings().getComPort();

        // Transfers over Modbus RTU on the configured COM port, opening and closing the connection
        // around each request.
        try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
			if(binFile != null)
				file = new RandomAccessFile(binFile, "r");

			if (progress != null)
				progress.setPercent(0);
				
			if(downloadUPGMode){
				// force UPG mode
				communicator.open();
				// Puts 4 into SW register 3 before the transfer. It is set back to 0 only after
				// all blocks are written, so an exception leaves it unchanged.
				communicator.forceValue(plcAddress, ModbusObjectRegisterType.SW, 3, 4);
				communicator.close();
				if(progress != null)
					progress.forceMode(Mode.DOWNLOAD);
			}			
			
			int lenght = 0;
			if(binFile != null)
			{
				lenght = (int) binFile.length();
				file.seek(0);
			}
			else{
				lenght = buffer.limit();
				buffer.position(0);
			}
					
			int sent = 0;
			long totalSent = 0;
			int fileNumber = firstFileNum;
			int recordNumber = 0;

			while (totalSent < lenght) {

				int len = 0;
				// Blocks are 128 bytes in half-page mode, otherwise 240.
				byte bytes[] = new byte[halfPageMode ? BUFFER_SIZE : MAX_BUFFER_SIZE];

				if(binFile != null)
					len = file.read(bytes);
				else{
					int curPosition = buffer.position();
					for(i=0;i<bytes.length;i++){
						if((curPosition+i)<buffer.limit()){
							bytes[i] = buffer.get();
							len++;
						}
					}
				}

				// The last, partial block is shortened so only the bytes actually read are sent.
				if (len != bytes.length) {
					byte second[] = new byte[len];
					System.arraycopy(bytes, 0, second, 0, len);
					bytes = second;
				}				

				// continue in the next PLC file when the current one is full
				if (sent + len > MAX_FILE_LENGHT) {
					// A PLC file holds 156 blocks of 128 bytes (exactly 19968) or 83 blocks of 240
					// bytes (19920).
					fileNumber++;
					recordNumber = 0;
					sent = 0;
				}

				i = 0;
				for (;;) {
					if (++i > MAX_TRY_COUNT){
						final String errorMsg = "<html>Error in sending file to PLC.<br/>Max send try count reached.<br/>Please try again.";
						throw new Exception(errorMsg);	
					}
	

					try {
						communicator.open();
						// The count is in 16-bit registers, so a 128-byte block is 64 registers.
						communicator.writeFile(plcAddress, fileNumber, recordNumber, (len + 1) / 2, bytes);
						communicator.close();
						break;
					} catch (Exception e) {
						System.err.println("Modbus send file exception: " + e.getMessage());
						// the next try opens the port again
						communicator.close();
						if (i >= MAX_TRY_COUNT)
							throw e;
					}
				}
				;

				sent += len;
				totalSent += len;
				// The record offset advances by bytes, not by registers.
				recordNumber += len;
				if(binFile != null)
					file.seek(totalSent);

				// Sending 128 of 1000 bytes gives round(12.8) = 13 percent.
				if (progress != null)
					progress.setPercent((int) Math.round(totalSent / (double) lenght * 100));
			}
				
			if(downloadUPGMode){
				// leave UPG mode
				communicator.open();
				communicator.forceValue(plcAddress, ModbusObjectRegisterType.SW, 3, 0);
				communicator.close();
				if(progress != null)
					progress.forceMode(Mode.IDLE);
			}	
				
				
			result = true;
		} catch (FileNotFoundException ex) {
			// This handler must come before the IOException one, since FileNotFoundException is
			// its subclass.
			Actions.showErrorDialog(RootData.language.getString("msg.err64") + ex.toString());
			result = false;
		} catch (IOException ex) {
			// I/O errors are only printed, not shown in a dialog.
			System.err.println(ex);
			result = false;
		} catch (Exception e){
			Actions.showErrorDialog(e.getMessage());
			result = false;
		} finally {
			try {
				if (file != null)
					file.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Return upload result
	 * 
	 * @return true if succesfull upload file false in other case
	 */
	public boolean getResult() {
		return result;
	}
}
