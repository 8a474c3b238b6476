/*
 * Pairs a file with a long key; both fields are public and mutable.
 */
package garlavel.snowplayerhd.model;

import java.io.File;

public class ChunkFile {
	public File file;
	public long key;
	
	public ChunkFile(File file, long key){
		this.file = file;
		this.key = key;
	}
}
