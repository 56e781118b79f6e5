package sybetro.project.binary;

import java.nio.ByteBuffer;

import sybetro.utils.ArrayUtils;

/**
 * <h1>
 * Modules header class</h1>
 * <p>
 * *<b>num</b>: (2) modules id ? (hole num -> it keeps the module unique and
 * avoids problem with modules with same names)
 * <p>
 * <b>name</b>: (11) name of module
 * <p>
 * <b>type</b>: (1) type of module ?
 * <p>
 * <b>startPos</b>: (4) position where the content of module starts
 * <p>
 * *<b>length</b>: (4) length of module in bytes
 * <p>
 * *<b>txtLength</b>: (4) length of jlpc comments at the end of module in bytes
 * <p>
 * total: 26 bytes
 *
 */
public class ModuleHeader {
	/**
	 * 2 + 11 + 1 + 4 + 4 + 4 = 26 bytes. read and write must keep this field order.
	 */
	static final int binarySize = 26;

	short num;
	String name; // 11B
	byte type;
	int startPos;
	int length;
	int txtLength;

	/**
	 * Read ModuleHeader binary data from ByteBuffer and decode from it.
	 *
	 * @param buffer byte buffer that contains module header data (26B)
	 */
	public void read(ByteBuffer buffer) {
		// Byte order comes from the caller's buffer, and the buffer position moves on by 26 bytes.
		num = buffer.getShort();

		byte[] moduleName = new byte[11];
		buffer.get(moduleName);
		this.name = ArrayUtils.stringFromArray(moduleName);

		this.type = buffer.get();

		this.startPos = buffer.getInt();
		this.length = buffer.getInt();
		this.txtLength = buffer.getInt();
	}

	/**
	 * Encode module header data and save them to ByteBuffer.
	 *
	 * @param buffer byte buffer for saving encoded data
	 */
	public void write(ByteBuffer buffer) {
		buffer.putShort(num);
		// The name always takes the 11-byte slot so the fields after it keep their offsets.
		buffer.put(ArrayUtils.arrayFromString(name, 11));
		buffer.put(this.type);
		buffer.putInt(this.startPos);
		buffer.putInt(this.length);
		buffer.putInt(this.txtLength);
	}

	@Override
	public String toString() {
		// Shows length plus txtLength as one total, the module's full size in the file.
		return "num: " + num + "\nname: " + name + "\nlength + txtl: " + (this.length + this.txtLength) + "\nstartPos: "
				+ startPos;
	}
}
