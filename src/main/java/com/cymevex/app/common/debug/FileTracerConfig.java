package com.cymevex.app.common.debug;

import java.io.File;

/**
 * Where a FileTracer writes: the log folder and the file name in it, and how many buffered
 * characters trigger a write.
 */
public class FileTracerConfig {
	private final File rootFolder;

	private final String fileName;

	private final int maxBufferSize;

	public FileTracerConfig(File rootFolder, String fileName, int maxBufferSize) {
		this.rootFolder = rootFolder;
		this.fileName = fileName;
		this.maxBufferSize = maxBufferSize;
	}

	public File getRootFolder() {
		return rootFolder;
	}

	/**
	 * A new File is built on each call from the folder and the name; nothing here checks that the
	 * folder exists.
	 */
	public File getLogFile() {
		return new File(rootFolder, fileName);
	}

	public int getMaxBufferSize() {
		return maxBufferSize;
	}
}
