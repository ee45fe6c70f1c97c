package EvviRel;

import java.io.File;

/**
 * Path helpers for the file system connector.
 */
final class FilePathHelper {

	/**
	 * The platform's name separator: "/" on Unix-like systems and "\" on Windows.
	 */
	static String getSeparator() {
		return File.separator;
	}
}
