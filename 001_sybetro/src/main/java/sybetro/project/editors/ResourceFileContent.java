/*
 * Holds one named, typed resource that belongs to a project, and moves its text between disk and
 * the public content field. The file reference, resource type and resource name are ordinary
 * fields. The content and project fields are marked transient, so after an instance is rebuilt
 * they have to be set again through setProject and importFromFile.
 */
package sybetro.project.editors;

import core.persist.Persistable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import sybetro.project.Project;

public class ResourceFileContent implements Persistable {

	public final static int LadderTypeC = 0;
    public final static int LadderTypeAsm = 1;
    public final static int LadderTypeLib = 2;
    public static final int LadderTypeText = 3;
    
    private String fileReference;
	private int resourceType;
	private String resourceName;
	public transient String content;
	private transient Project project;
	
	public ResourceFileContent() {
		
	}
	
	public ResourceFileContent(Project project, String resourceName, int resourceType) {
		this.project = project;
		this.resourceName = resourceName;
		this.resourceType = resourceType;
	}
	
	public String getFileReference() {
		return fileReference;
	}
	
	public void setFileReference(String fileReference) {
		this.fileReference = fileReference;
	}
	
	/**
	 * Reads the whole file into content, starting from an empty string.
	 */
	public void importFromFile(File f) throws IOException{
		BufferedInputStream in = new BufferedInputStream ( new FileInputStream ( f ) );
		try {
		content = "";
		// Reads until available() reports zero, turning each byte into one char, so the bytes 0x41
		// 0x42 become "AB". The stream is closed in the finally block even if a read fails.
		while ( in.available ( ) != 0 ){
			content = content + (char)( in.read ( ) );
		}
		} finally {
			in.close ( );
		}
	}
	
	/**
	 * Writes content to the file, replacing anything the file already held.
	 */
	public void exportToFile(File f) throws IOException{
		PrintStream out = new PrintStream ( new BufferedOutputStream ( new FileOutputStream ( f ) ) );
		out.print ( content );
		out.close ( );
		// PrintStream does not throw on write errors. checkError after close reports whether any
		// write or the final flush failed, and such a failure is raised again here as an
		// IOException naming the file.
		if ( out.checkError ( ) ) {
			throw new IOException ( "Error writing file " + f );
		}
	}
	
	public Project getProject() {
		return project;
	}
	
	public void setProject(Project project) {
		this.project = project;
	}

	public String getResourceName() {
		return this.resourceName;
	}

	public int getResourceType() {
		return this.resourceType;
	}
	
}
