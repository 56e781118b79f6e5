package sybetro.project.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import sybetro.utils.ArrayUtils;

/**
 * <h1>
 * Project header class</h1>
 * <p>
 * <b>projectName</b>: (8) name of project (module with name same as project is
 * logically project file)
 * <p>
 * <b>displaySymbolOrAddress</b>: (short) whether symbols or addresses are
 * displayed
 * <p>
 * <b>modulesCount</b>: (short) number of modules in PRO file
 * <p>
 * total: 49 bytes
 *
 */
public class ProjectHeader {
	String projectName;
	short displaySymbolOrAddress;
	short modulesCount;

	/**
	 * Read ProjectHeader binary data from InputStream (49B) and decode from
	 * it.
	 *
	 * @param in InputStream that contains project header data
	 * @throws IOException
	 */
	public void read(InputStream in) throws IOException {
		// Layout: name 8, unused 7, display 2, unused 30, modules count 2, 49 bytes in all.
		byte[] projectName = new byte[8];
		in.read(projectName);
		this.projectName = ArrayUtils.stringFromArray(projectName);

		// These 7 bytes are ignored on read. write fills them with five zeros and then 0x1E 0x00.
		in.skip(7);
		byte[] headerBytes = new byte[4];
		// Both shorts are little-endian. Bytes 0-1 hold display and bytes 2-3 hold the count.
		ByteBuffer bufferHeader = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);

		// the two values are stored apart, separated by 30 unused bytes
		in.read(headerBytes, 0, 2);

		in.skip(30);
		in.read(headerBytes, 2, 2);
		
		// Reads from position 0 once both halves are filled.
		this.displaySymbolOrAddress = bufferHeader.getShort(); //0/1  C2 SYMBOL/ADDRESS
		this.modulesCount = bufferHeader.getShort();
	}

	/**
	 * Encode project data to save/write them to OutputStream.
	 *
	 * @param out OutputStream for saving encoded project data to
	 * @throws IOException
	 */
	public void write(OutputStream out) throws IOException {
		out.write(ArrayUtils.arrayFromString(this.projectName, 8));

		// Together with the next two bytes this pads to offset 15, matching the 7 bytes skipped in
		// read.
		out.write(new byte[5]);

		out.write(new byte[] { 0x1E, 0x00 });

		byte[] headerBytes = new byte[4];
		ByteBuffer bufferHeader = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);

		bufferHeader.putShort(this.displaySymbolOrAddress);
		bufferHeader.putShort(this.modulesCount);
		out.write(headerBytes, 0, 2);

		out.write(new byte[30]);

		out.write(headerBytes, 2, 2);
	}

}
