package edu.pelvolix.ps.datalog.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ReadWriteTextFile {

	/**
	 * The lines of the file. A file that cannot be read ends the run with a message naming it.
	 */
	public static String[] getContents(File file) {
		try {
			// Reads the file as UTF-8 and drops line terminators. An empty file gives an empty
			// array.
			return Files.readAllLines(file.toPath()).toArray(new String[0]);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read the program file " + file, e);
		}
	}
}
