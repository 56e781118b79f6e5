/*
 * One entry of a device file table: file number, its length and, once parsed, the segment built
 * from that file's bytes. Ordering, equality and hash code use only the file number, so two
 * entries with the same number but different lengths or segments count as equal;
 * ReadBIOSParameters relies on this when it uses contains to spot duplicate file numbers.
 */
package sybetro.system.biosparams;

import com.velvefen.cmanufactureutility.segment.Segment;

public class FATTableEntry implements Comparable<FATTableEntry>{
    
    private int fileNumber;
    /**
     * Length as stored in the table; readers halve it to get a count of two-byte records.
     */
    private int fileLenght;
    private Segment segment;

    /**
     * Leaves segment null until setSegment attaches the parsed file.
     */
    public FATTableEntry(int fileNumber, int fileLenght) {
        this.fileNumber = fileNumber;
        this.fileLenght = fileLenght;
    }
    
    public FATTableEntry(int fileNumber, int fileLenght, Segment segment) {
	this.fileNumber = fileNumber;
	this.fileLenght = fileLenght;
	this.segment = segment;
    }

    public int getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(int fileNumber) {
        this.fileNumber = fileNumber;
    }

    public int getFileLenght() {
        return fileLenght;
    }

    public void setFileLenght(int fileLenght) {
        this.fileLenght = fileLenght;
    }

    public Segment getSegment() {
	return segment;
    }

    public void setSegment(Segment segment) {
	this.segment = segment;
    }

    @Override
    public int compareTo(FATTableEntry o) {
        // Ascending by file number, e.g. 0x0100 against 0x00FF gives 1, so 0x00FF sorts first.
        return fileNumber - o.fileNumber;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + this.fileNumber;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FATTableEntry other = (FATTableEntry) obj;
        if (this.fileNumber != other.fileNumber) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // File number shown as upper-case hex, e.g. 256 prints as 100.
        return "FATTableEntry{" + "fileNumber=" + Integer.toHexString(this.fileNumber).toUpperCase() + ", fileLenght=" + fileLenght + '}';
    }
    
}
