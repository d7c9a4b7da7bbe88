/*
 * Stand-in for the com.google.androidlib file helper library (served by no registry): only the
 * check the app calls.
 */
package com.google.androidlib.util;

import java.io.File;

public class FileUtils {

	public static boolean exist(String path) {
		return path != null && new File(path).exists();
	}
}
