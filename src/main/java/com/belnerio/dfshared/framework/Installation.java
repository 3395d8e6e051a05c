package com.belnerio.dfshared.framework;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the id that older versions kept in the app's private INSTALLATION file.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	public static boolean installationFileExists(Context context) {
		return new File(context.getFilesDir(), INSTALLATION).exists();
	}

	/**
	 * The file's whole content, trimmed. Callers check installationFileExists first.
	 */
	public static String id(Context context) {
		File file = new File(context.getFilesDir(), INSTALLATION);
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = in.read(bytes);
			in.close();
			return new String(bytes, 0, Math.max(read, 0), "UTF-8").trim();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
