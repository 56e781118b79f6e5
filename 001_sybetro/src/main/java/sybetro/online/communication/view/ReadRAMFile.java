/*
 * Keeps the three numbers of one file request and, on read, fetches that file's bytes from the
 * controller over Modbus RTU on the configured serial port.
 */
package sybetro.online.communication.view;

import com.velvefen.modbus.ModbusCommunicator;

import java.io.FileNotFoundException;
import java.io.IOException;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.settings.Settings;

public class ReadRAMFile {
	private final int firstFileNum, recordNumber, recordLenght;

	public ReadRAMFile(int firstFileNum, int recordNumber, int recordLenght) throws Exception {
		this.firstFileNum = firstFileNum;
		this.recordNumber = recordNumber;
		this.recordLenght = recordLenght;
	}

	/**
	 * Returns null when connecting, reading or closing fails.
	 */
	public byte[] read() {
		byte[] bytes = null;
		int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
		String port = Settings.getSettings().getCommunicationSettings().getComPort();
		try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)){			
			communicator.open();
			bytes = communicator.readFile(plcAddress, firstFileNum, recordNumber, recordLenght);
			communicator.close();
		} catch (FileNotFoundException ex) {
			Actions.showErrorDialog(RootData.language.getString("msg.err64") + ex.toString());
		} catch (IOException ex) {
			System.err.println(ex);
		} catch (Exception ex) {
			Actions.showErrorDialog(ex.getMessage());
		}
		return bytes;
	}
}
